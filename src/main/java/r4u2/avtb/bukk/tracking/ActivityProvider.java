/*
 * Records every activity the Application creates, reorders on resume and drops on destroy, so the
 * list's last entry is the most recently resumed live activity.
 */
package r4u2.avtb.bukk.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tx.hnzy.bb.R;

/**
 * The application context and the live activities, the last resumed one on top. Set up by the
 * Application.
 */
public class ActivityProvider {

    /**
     * null until init runs; getContext, getOpenEventToken and anything built on them need init
     * first.
     */
    private static Context context;

    /**
     * Copy-on-write, so readers on any thread see a consistent list while the main thread changes
     * it.
     */
    private static final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static void init(Application application) {
        context = application;
        // Emptied so a second init starts from no activities.
        activities.clear();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Removed then added so an activity appears once, at the end. With A then B
                // created the list is [A, B]; resuming A gives [B, A], so A is current.
                activities.remove(activity);
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Dropped on destroy, so the previous entry becomes current again.
                activities.remove(activity);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Throws when no activity is alive.
     */
    public static Activity getActivity() {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            throw new IllegalStateException("no activity is alive");
        }
        return activity;
    }

    public static Activity getCurrentActivity() {
        int size = activities.size();
        // null for an empty list, where getActivity throws instead.
        return size == 0 ? null : activities.get(size - 1);
    }

    public static String getOpenEventToken() {
        return context.getString(R.string.adjust_open_event_token);
    }
}
