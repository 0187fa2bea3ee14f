/*
 * Runs query-info loading and ad showing as task objects scheduled through ThreadUtils.execute,
 * with a shared queryInfoCache tying them together. The constructor hands that cache to the
 * QueryInfoProvider set as the base class's provider. Both entry points derive their key with
 * queryInfoCache.buildKey from the ad unit id. A query-info load and a later ad show for the same
 * unit therefore use the same key.
 */
package r4u2.avtb.bukk.adquery;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;

import r4u2.avtb.bukk.ads.AdCallback;
import r4u2.avtb.bukk.ads.AdRequest;
import r4u2.avtb.bukk.signals.QueryInfoProvider;
import r4u2.avtb.bukk.core.AdShowCallback;
import r4u2.avtb.bukk.core.BaseSignalProvider;
import r4u2.avtb.bukk.core.ContextInfo;
import r4u2.avtb.bukk.core.ProviderFactory;
import r4u2.avtb.bukk.core.SignalCallback;
import r4u2.avtb.bukk.core.SignalGenerator;
import r4u2.avtb.bukk.core.ThreadUtils;
import r4u2.avtb.bukk.storage.ValueHolder;
import r4u2.avtb.bukk.tasks.QueryInfoTask;
import r4u2.avtb.bukk.tasks.ShowAdTask;

public class QueryInfoAdLoader extends BaseSignalProvider implements SignalGenerator {

    /**
     * The provider holds the instance passed in the constructor, so assigning a new holder to this
     * field later would leave the provider and the key building on different objects.
     */
    public ValueHolder<QueryInfo> queryInfoCache = new ValueHolder<>();

    public QueryInfoAdLoader(ProviderFactory<ContextInfo> factory) {
        super(factory);
        provider = new QueryInfoProvider(queryInfoCache);
    }

    @Override
    public void loadQueryInfo(Context context, AdRequest adRequest, SignalCallback signalCallback) {
        // The task is built and its key computed on the caller's thread; only start runs inside
        // the scheduled Runnable.
        QueryInfoTask queryTask = new QueryInfoTask(context, queryInfoCache.buildKey(adRequest.getAdUnitId()), adRequest, factory, signalCallback);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                queryTask.start(new AdCallback() {

                });
            }
        });
    }

    @Override
    public void loadAd(Context context, AdRequest adRequest, AdShowCallback showCallback) {
        // Same key derivation as loadQueryInfo, so a show for an ad unit looks up the entry its
        // query-info load used.
        ShowAdTask showAdTask = new ShowAdTask(context, queryInfoCache.buildKey(adRequest.getAdUnitId()), adRequest, factory, showCallback);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                showAdTask.start(new AdCallback() {

                });
            }
        });
    }
}
