/*
 * Outcome codes for reports, so callers compare against named constants instead of bare 1 and 0.
 */
package r4u2.avtb.bukk.constants;

public class ReportType {

    public static final int SUCCESS = 1;
    public static final int ERROR = 0;
}
