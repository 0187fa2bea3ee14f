/*
 * Drives the splash screen through Host against the server object of AppTestBase. It covers a
 * first launch that registers and reaches MainActivity, a second launch that only logs in, a
 * launch with the server stopped that must go through the net-error retry, and stage messages sent
 * by hand to the splash handler. Each flow test runs until a predicate such as gameShown holds,
 * then checks saved preferences, server requests by name and the reported J_RP events.
 */
package tx.hnzy.bb;

import android.os.Message;

import com.android.game.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import r4u2.avtb.bukk.splash.SplashActivity2;
import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.util.Preferences;

import tx.hnzy.bb.stubs.Host;
import tx.hnzy.bb.window.NetErrorWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SplashFlowTest extends AppTestBase {

    private static boolean gameShown() {
        return Host.top() instanceof MainActivity;
    }

    /**
     * Each step guards the next, so this is false before any window exists, once the held
     * reference is cleared and once the window is closed.
     */
    private static boolean netErrorShown() {
        return NetErrorWindow.sInstance != null && NetErrorWindow.sInstance.get() != null && NetErrorWindow.sInstance.get().isShowing();
    }

    @Test
    public void newPlayerRegistersLogsInAndReachesTheGame() throws Exception {
        SplashActivity2 splash = (SplashActivity2) Host.launch();
        runUntil("game screen", SplashFlowTest::gameShown);

        assertTrue(splash.isFinishing());
        assertTrue(reports("J_RP").get(0).contains("open_normal"));
        assertEquals("unknown", Preferences.getString("network", ""));
        assertFalse(Preferences.getString("GID", "").isEmpty());
        assertFalse(server.requests("B").isEmpty());
        assertEquals(1, server.requests("register").size());
        assertTrue(AppPrefs.getUserId().startsWith("u"));
        assertEquals("$ ", Preferences.getString("CURRENCY_UNIT", ""));
        assertTrue(Preferences.getLong("REG_TIME", 0L) > 0);
        assertTrue(Preferences.getLong("REG_DATE", 0L) > 0);
        assertEquals(0.5f, Preferences.getFloat("ACTIVE_USER_ECPM_VALUE", 0f), 0f);
        assertEquals(3, Preferences.getInt("mergeNum", 0));
        assertFalse(AppPrefs.isAudit());
        runUntil("player data", () -> !Preferences.getString("WITHDRAW_PAGE", "").isEmpty());
    }

    @Test
    public void knownPlayerGoesStraightToLogin() throws Exception {
        Host.launch();
        runUntil("game screen", SplashFlowTest::gameShown);
        // Finishing the game and running Host.run(100) lets it close, so the second gameShown
        // check can only pass on the activity from the second launch.
        Host.top().finish();
        Host.run(100);

        Host.launch();
        runUntil("game screen", SplashFlowTest::gameShown);
        // There is one register across both launches but two J_L requests, so the second launch
        // skips registration and only logs in again.
        assertEquals(1, server.requests("register").size());
        assertEquals(2, server.requests("J_L").size());
    }

    @Test
    public void serverDownShowsNetErrorAndRetryReachesTheGame() throws Exception {
        server.stop();
        // The finally block restarts the server even if these checks fail, and the retry click
        // below needs the server running.
        try {
            Host.launch();
            runUntil("net error window", SplashFlowTest::netErrorShown);
            assertEquals(1, AppPrefs.getNetErrorShowCount());
        } finally {
            server.start();
        }
        NetErrorWindow.sInstance.get().retryButton.performClick();
        assertEquals(1, AppPrefs.getNetErrorClickCount());
        runUntil("game screen", SplashFlowTest::gameShown);
        runUntil("net error counts", () -> reports("J_RP").toString().contains("Internet_Popup_Click"));
        // The Internet_Popup_Show report carries the count 1, while the stored show count reads 0
        // by the time the game is shown.
        assertTrue(reports("J_RP").toString().contains("\"CategoryOne\":\"Internet_Popup_Show\",\"CategoryTwo\":\"1\""));
        assertEquals(0, AppPrefs.getNetErrorShowCount());
        runUntil("net error window closed", () -> !netErrorShown());
    }

    @Test
    public void aRepeatedStageMessageDoesNothing() throws Exception {
        // get() returns the activity without running onCreate, so only the handler messages and
        // init below act on it.
        SplashActivity2 splash = Robolectric.buildActivity(SplashActivity2.class).get();
        splash.loadState.set(1);
        splash.handler.dispatchMessage(Message.obtain(splash.handler, 259));
        splash.loadState.set(2);
        splash.handler.dispatchMessage(Message.obtain(splash.handler, 256));
        // an ad-id callback that comes after the timeout, once login has started
        splash.handler.dispatchMessage(Message.obtain(splash.handler, 259));
        splash.loadState.set(0);
        splash.init();
        Host.run(300);
        // Neither the repeated stage messages, with loadState set by hand before each, nor init
        // with loadState 0 sent any request.
        assertTrue(server.requests.isEmpty());
    }
}
