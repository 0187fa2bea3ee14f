/*
 * One tap debounce shared by every caller in the process, synchronized so taps from any thread see
 * one lastClickTime.
 */
package r4u2.avtb.bukk.utils;

import android.os.SystemClock;

public class FastClickUtils {

    private static final long MIN_CLICK_INTERVAL = 500L;

    private static long lastClickTime = -1L;

    /**
     * True for a tap within MIN_CLICK_INTERVAL of the last tap that went through.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        // Updated only for taps that pass: taps at 1000, 1300 and 1600 ms give false, true, false,
        // since 1300 is 300 ms after 1000 and 1600 is 600 ms after it.
        lastClickTime = now;
        return false;
    }
}
