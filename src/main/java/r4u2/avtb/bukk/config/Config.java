/*
 * One process-wide switch that any code may read or set; it starts false each time the process
 * starts.
 */
package r4u2.avtb.bukk.config;

public class Config {

    public static boolean isNotificationHidden = false;
}
