/*
 * Subclasses get a factory whose ContextInfo always carries their provider, which is how the tasks
 * reach the query-info cache.
 */
package r4u2.avtb.bukk.core;

import r4u2.avtb.bukk.signals.QueryInfoProvider;

/**
 * factory wraps the caller's factory: each ContextInfo it gives carries the caller's activity and
 * this object's provider. provider is read when get() is called, so a subclass may set it after
 * this constructor has run.
 */
public abstract class BaseSignalProvider {

    protected ProviderFactory<ContextInfo> factory;
    protected QueryInfoProvider provider;

    public BaseSignalProvider(final ProviderFactory<ContextInfo> factory) {
        this.factory = new ProviderFactory<ContextInfo>() {
            @Override
            public ContextInfo get() {
                ContextInfo info = factory.get();
                // A null from the caller's factory still gives a ContextInfo, with a null activity
                // but with the provider, so the cache stays reachable.
                return new ContextInfo(info == null ? null : info.getActivity(), provider);
            }
        };
    }
}
