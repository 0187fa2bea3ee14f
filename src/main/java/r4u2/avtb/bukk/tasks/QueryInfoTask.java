/*
 * Runs generate synchronously on the thread that calls start, writes the result into the shared
 * cache, then posts the outcome to the main looper; a failure stores nothing and leaves any
 * earlier entry for key in place.
 */
package r4u2.avtb.bukk.tasks;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.query.QueryInfo;

import r4u2.avtb.bukk.ads.AdCallback;
import r4u2.avtb.bukk.ads.AdRequest;
import r4u2.avtb.bukk.core.ContextInfo;
import r4u2.avtb.bukk.core.ProviderFactory;
import r4u2.avtb.bukk.core.SignalCallback;

/**
 * Generates query info for one ad unit and stores it under key in the cache that the factory's
 * ContextInfo exposes. The callbacks run on the main looper.
 */
public class QueryInfoTask {

    private final Context context;
    private final String key;
    private final AdRequest adRequest;
    private final ProviderFactory<ContextInfo> factory;
    private final SignalCallback signalCallback;
    private final Handler handler;

    public QueryInfoTask(Context context, String key, AdRequest adRequest, ProviderFactory<ContextInfo> factory, SignalCallback signalCallback) {
        this.context = context;
        this.key = key;
        this.adRequest = adRequest;
        this.factory = factory;
        this.signalCallback = signalCallback;
        // Built from the context's main looper, so callbacks reach the main thread whatever thread
        // start runs on.
        this.handler = new Handler(context.getMainLooper());
    }

    public void start(final AdCallback adCallback) {
        final QueryInfo queryInfo;
        try {
            // Only IllegalArgumentException is turned into a failure; any other exception thrown
            // here goes to start's caller and no callback runs.
            queryInfo = QueryInfo.generate(context, adRequest.getAdUnitId());
        } catch (IllegalArgumentException e) {
            // Read now, on the calling thread, so the posted runnable needs only the text.
            final String error = e.getMessage();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    signalCallback.onFailure(error);
                    adCallback.onError(error);
                }
            });
            return;
        }
        // Stored before the callback is posted, so a show asked for from onSuccess finds it.
        factory.get().getProvider().put(key, queryInfo);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The caller receives only the query string; the QueryInfo object itself stays in
                // the cache for ShowAdTask.
                signalCallback.onSuccess(queryInfo.getQuery());
                adCallback.onSuccess();
            }
        });
    }
}
