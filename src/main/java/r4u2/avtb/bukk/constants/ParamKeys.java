/*
 * Shared key strings, so code that writes a param and code that reads it use one spelling.
 */
package r4u2.avtb.bukk.constants;

public class ParamKeys {

    public static final String DURATION = "duration";
    public static final String AD_CHANNEL = "adChannel";
    public static final String AD_GROUP_ID = "adGroupId";
}
