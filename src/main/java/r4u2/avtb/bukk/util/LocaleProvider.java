/*
 * Reads the JVM default locale on every call, so a later change to the default is seen at once.
 */
package r4u2.avtb.bukk.util;

import java.util.Locale;

public class LocaleProvider {

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }
}
