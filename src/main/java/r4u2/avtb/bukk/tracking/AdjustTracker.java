/*
 * One shared instance that sends each event token to the Adjust SDK as a new event; nothing is
 * kept between calls.
 */
package r4u2.avtb.bukk.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustTracker {

    private static final AdjustTracker instance = new AdjustTracker();

    public static AdjustTracker getInstance() {
        return instance;
    }

    public void trackEvent(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }
}
