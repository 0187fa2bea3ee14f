/*
 * Immutable pair of activity and provider; only code in this package can attach a provider,
 * through the package-private constructor.
 */
package r4u2.avtb.bukk.core;

import android.app.Activity;

import r4u2.avtb.bukk.signals.QueryInfoProvider;

/**
 * The activity an ad is shown on. The caller's factory makes it with the activity alone;
 * BaseSignalProvider hands it on to the tasks with its own provider added, so the tasks reach
 * the loader's cache through it.
 */
public class ContextInfo {

    private final Activity activity;
    private final QueryInfoProvider provider;

    public ContextInfo(Activity activity) {
        // A ContextInfo made here has a null provider, so one handed straight to QueryInfoTask or
        // ShowAdTask fails at getProvider(); it must pass through BaseSignalProvider's factory
        // first.
        this(activity, null);
    }

    ContextInfo(Activity activity, QueryInfoProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public Activity getActivity() {
        return activity;
    }

    public QueryInfoProvider getProvider() {
        return provider;
    }
}
