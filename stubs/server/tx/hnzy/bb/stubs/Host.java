/*
 * Stand-in for the Android system's part in running the app, on Robolectric: it launches
 * activities from intents, runs the main looper in step with real time, opens the activities the
 * app starts and destroys the ones it finishes. With verbose set it prints each screen, popup,
 * game script and Adjust event as it happens.
 */
package tx.hnzy.bb.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    private static final long STEP_MS = 20;
    private static final List<String> PRINTED_TAGS = Arrays.asList("Cocos2dxJsBridge", "Adjust", "AppLovinSdk", "MaxInterstitialAd", "MaxRewardedAd");

    public static boolean verbose;

    /** The server whose requests are printed with verbose. */
    public static GameServer server;

    private static final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private static PopupWindow printedPopup;
    private static boolean printedPopupShowing;
    private static int printedLogs;
    private static int printedRequests;

    /** Starts the app's launcher activity as a tap on its icon would. */
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        // Only intents that name a component open here; Android would resolve an implicit intent
        // through the package manager, but here getComponent() is null and this line throws.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Every intent builds a new instance, ignoring launch modes and flags that Android honors,
        // and the activity beneath is never paused or stopped, though Android pauses it before the
        // new one resumes.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        print("screen: " + type.getSimpleName() + " opens");
        controller.setup();
        return controller.get();
    }

    /** The newest activity the host has open and not destroyed, or null. */
    public static Activity top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                return controllers.get(i).get();
            }
        }
        return null;
    }

    public static void run(long ms) throws Exception {
        runUntil(() -> false, ms);
    }

    /** Runs the looper until the condition holds or timeoutMs of real time has passed. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (true) {
            // The looper's clock moves exactly STEP_MS per step, whatever real time passed, and
            // the real sleep below gives other threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > end) {
                return false;
            }
            Thread.sleep(STEP_MS);
        }
    }

    private static void step() throws ClassNotFoundException {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(next);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                print("screen: " + activity.getClass().getSimpleName() + " closed");
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && (popup != printedPopup || popup.isShowing() != printedPopupShowing)) {
            printedPopup = popup;
            printedPopupShowing = popup.isShowing();
            print("popup: " + (printedPopupShowing ? "shows" : "closed"));
        }
        if (server != null) {
            for (; printedRequests < server.requests.size(); printedRequests++) {
                JsonObject request = server.requests.get(printedRequests);
                StringBuilder line = new StringBuilder("server <- m=" + request.get("m").getAsString());
                for (String key : new String[]{"userId", "adLocationCode", "extendParam", "data"}) {
                    if (request.has(key)) {
                        line.append(' ').append(key).append('=').append(request.get(key));
                    }
                }
                print(line.toString());
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            if (PRINTED_TAGS.contains(item.tag)) {
                print(item.tag + ": " + item.msg);
            }
        }
    }

    /** Forgets the activities of a finished run. */
    public static void reset() {
        controllers.clear();
        printedPopup = null;
        printedLogs = 0;
        printedRequests = 0;
        server = null;
    }

    private static void print(String line) {
        if (verbose) {
            System.out.println(line);
        }
    }
}
