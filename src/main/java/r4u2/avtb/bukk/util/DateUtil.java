/*
 * Both methods build a new SimpleDateFormat per call, since one instance is not safe to share
 * across threads, and use Locale.US so month and day names do not follow the device language.
 */
package r4u2.avtb.bukk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /**
     * Returns 0 when the text does not match the pattern.
     */
    public static long parseTime(String time, String pattern) {
        try {
            // The text is read in the default time zone, and parse may stop before the end of the
            // text, so trailing characters do not make it fail.
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
