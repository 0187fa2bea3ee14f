/*
 * Splits the work in two: the cache lookup on the thread that calls start, and the show plus both
 * callbacks in one runnable posted to the main looper, so every outcome is reported in a single
 * place.
 */
package r4u2.avtb.bukk.tasks;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.query.QueryInfo;

import r4u2.avtb.bukk.ads.AdCallback;
import r4u2.avtb.bukk.ads.AdRequest;
import r4u2.avtb.bukk.core.AdShowCallback;
import r4u2.avtb.bukk.core.ContextInfo;
import r4u2.avtb.bukk.core.ProviderFactory;

/**
 * Shows the ad of one ad unit with the query info cached under key, on the activity of the
 * factory's ContextInfo. With nothing cached for the unit nothing is shown and the error is
 * reported. The show and the callbacks run on the main looper.
 */
public class ShowAdTask {

    private final String key;
    private final AdRequest adRequest;
    private final ProviderFactory<ContextInfo> factory;
    private final AdShowCallback showCallback;
    private final Handler handler;

    public ShowAdTask(Context context, String key, AdRequest adRequest, ProviderFactory<ContextInfo> factory, AdShowCallback showCallback) {
        this.key = key;
        this.adRequest = adRequest;
        this.factory = factory;
        this.showCallback = showCallback;
        this.handler = new Handler(context.getMainLooper());
    }

    public void start(final AdCallback adCallback) {
        // Both values are fixed here, so an entry put after start is not seen by this show.
        final ContextInfo contextInfo = factory.get();
        final QueryInfo queryInfo = contextInfo.getProvider().get(key);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = null;
                if (queryInfo == null) {
                    // For ad unit "abc" the message is "No query info loaded for ad unit abc".
                    error = "No query info loaded for ad unit " + adRequest.getAdUnitId();
                } else {
                    try {
                        // Only IllegalStateException is caught; any other exception from show
                        // leaves the runnable and neither callback runs.
                        queryInfo.show(contextInfo.getActivity(), adRequest.getAdUnitId());
                    } catch (IllegalStateException e) {
                        error = e.getMessage();
                    }
                }
                // On both paths showCallback runs before adCallback.
                if (error == null) {
                    showCallback.onAdShown();
                    adCallback.onSuccess();
                } else {
                    showCallback.onAdFailedToShow(error);
                    adCallback.onError(error);
                }
            }
        });
    }
}
