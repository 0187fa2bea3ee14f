/*
 * Checks what Application startup leaves behind: build config read back through AppPrefs, USD
 * currency, first-open bookkeeping and an ongoing balance notification. A second onCreate for a
 * player with a stored user id must count the open, start a new session, keep the first-open time
 * and send a health report.
 */
package tx.hnzy.bb;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;

import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.util.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    @Test
    public void startStoresConfigAndPostsTheBalanceNotification() {
        assertEquals("google", AppPrefs.getChannel());
        assertEquals("hnzybb", AppPrefs.getAppTag());
        assertEquals(104, AppPrefs.getAppVersionCode());
        assertEquals("1.0.4", AppPrefs.getAppVersionName());
        assertEquals("USD", Preferences.getString("currency", ""));
        assertEquals(1, Preferences.getInt("OPEN_TIMES", 0));
        // Written on the first start only; the second test shows that a later start keeps it.
        assertTrue(Preferences.getLong("FIRST_OPEN_MILLIS", 0L) > 0);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by the id the app posts it under; the ongoing flag keeps it from being swiped
        // away.
        Notification notification = shadowOf(manager).getNotification(20221222);
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Applying the RemoteViews into a throwaway parent renders the text; a zero balance with
        // the default unit reads $ 0.00.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Balance: $ 0.00;", ((TextView) view.findViewById(R.id.tvContentShow)).getText().toString());
    }

    @Test
    public void nextStartOfAKnownPlayerCountsItAndSendsHealth() throws Exception {
        String session = AppPrefs.getSessionId();
        long firstOpen = Preferences.getLong("FIRST_OPEN_MILLIS", 0L);
        // A stored user id is what makes this start a known player's.
        AppPrefs.setUserId("u-start");

        app.onCreate();
        runUntil("health event", () -> !server.requests("RP").isEmpty());

        // The first RP report is the bare health event, with nothing else in its params.
        assertEquals("{\"event\":\"health\"}", reports("RP").get(0));
        assertEquals(2, Preferences.getInt("OPEN_TIMES", 0));
        assertNotEquals(session, AppPrefs.getSessionId());
        assertEquals(firstOpen, Preferences.getLong("FIRST_OPEN_MILLIS", 0L));
    }
}
