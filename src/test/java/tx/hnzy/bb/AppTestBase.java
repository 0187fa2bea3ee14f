/*
 * Base for every test here. Robolectric supplies the Application, one GameServer is shared across
 * tests, and startFresh resets the program's singletons and the SDK test classes. Helpers set
 * private statics by reflection, run the main looper until a condition holds, and read back what
 * the server and the JS bridge recorded; tests read results only through these.
 */
package tx.hnzy.bb;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.query.QueryInfo;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import r4u2.avtb.bukk.tracking.AdManager;
import r4u2.avtb.bukk.tracking.RewardBridge;
import r4u2.avtb.bukk.util.NotificationHelper;
import r4u2.avtb.bukk.util.SoundManager;
import r4u2.avtb.bukk.utils.FastClickUtils;

import tx.hnzy.bb.stubs.GameServer;
import tx.hnzy.bb.stubs.Host;
import tx.hnzy.bb.window.LoadingWindow;
import tx.hnzy.bb.window.NetErrorWindow;

/**
 * Robolectric has created the Application from the manifest before each test. The game server
 * stand-in runs once per JVM; the program's singletons are cleared so each test starts as a fresh
 * process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static GameServer server;

    protected Application app;

    @Before
    public void startFresh() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started once per JVM at the URL the app itself reads from resources; after that, only
        // its request log is cleared per test.
        if (server == null) {
            server = new GameServer(app.getString(R.string.server_url)).start();
        }
        server.requests.clear();
        Host.reset();
        // These fields are private, so reflection is the only way to reset them.
        setStatic(AdManager.class, "instance", null);
        setStatic(AdManager.class, "rewardedAd", null);
        setStatic(AdManager.class, "interstitialAd", null);
        setStatic(AdManager.class, "initEnable", new AtomicBoolean(false));
        // Public statics are replaced with fresh, empty objects rather than cleared.
        AdManager.placements = new ConcurrentHashMap<>(8);
        AdManager.baseInfo = null;
        RewardBridge.rewardCache = new ConcurrentHashMap<>();
        NotificationHelper.instance = null;
        SoundManager.instance = null;
        LoadingWindow.sInstance = null;
        NetErrorWindow.sInstance = null;
        setStatic(FastClickUtils.class, "lastClickTime", -1L);
        AppLovinSdk.reset();
        // Resets the test SDK behaviours a test may change: watching to the end, tracked Adjust
        // tokens, evaluated scripts and shown units.
        MaxRewardedAd.setWatchToEnd(true);
        Adjust.trackedEventTokens.clear();
        Cocos2dxJavascriptJavaBridge.evaluatedScripts.clear();
        QueryInfo.SHOWN_AD_UNITS.clear();
    }

    /**
     * field.set with a null target works only for static fields; an instance field would throw.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; fails the test after 10 s. */
    protected static void runUntil(String what, BooleanSupplier condition) throws Exception {
        // Host.runUntil returns false on timeout; the message names the condition, so a failure
        // says what never happened.
        if (!Host.runUntil(condition, 10000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /** The extendParam of each request sent with this m. */
    protected static List<String> reports(String m) {
        // String.valueOf turns a missing extendParam into the text null, so every request of that
        // m still gets one entry.
        List<String> found = new ArrayList<>();
        for (com.google.gson.JsonObject request : server.requests(m)) {
            found.add(String.valueOf(request.get("extendParam")));
        }
        return found;
    }

    /**
     * Joining lets a test search every script evaluated since startFresh with one contains.
     */
    protected static String scripts() {
        return String.join("\n", Cocos2dxJavascriptJavaBridge.evaluatedScripts);
    }
}
