/*
 * Checks RewardBridge.checkActiveUser. A revenue of at least 0.001 within 300 minutes of first
 * open tracks the Adjust token open01 and sets the isEnAdjust flag. A smaller revenue, or a call
 * past the window, sends nothing and leaves the flag off.
 */
package tx.hnzy.bb;

import com.adjust.sdk.Adjust;

import org.junit.Test;

import java.util.Collections;

import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.tracking.RewardBridge;
import r4u2.avtb.bukk.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActiveUserTest extends AppTestBase {

    @Test
    public void anEarlyAdAtTheRuleSendsTheAdjustEvent() {
        assertFalse(AppPrefs.isEnAdjust());
        RewardBridge.checkActiveUser(0.001);
        assertEquals(Collections.singletonList("open01"), Adjust.trackedEventTokens);
        assertTrue(AppPrefs.isEnAdjust());
    }

    @Test
    public void belowTheRuleOrAfter300MinutesNothingIsSent() {
        RewardBridge.checkActiveUser(0.00099);
        // Moves first open 301 minutes back, one past the window, so even 0.01 is refused on time
        // alone.
        Preferences.putLong("FIRST_OPEN_MILLIS", System.currentTimeMillis() - 301 * 60000L);
        RewardBridge.checkActiveUser(0.01);
        assertTrue(Adjust.trackedEventTokens.isEmpty());
        assertFalse(AppPrefs.isEnAdjust());
    }
}
