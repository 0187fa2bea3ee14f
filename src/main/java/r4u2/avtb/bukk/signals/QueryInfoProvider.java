/*
 * A thin view over a ValueHolder; providers built on the same holder share every entry, so a put
 * through one is seen by all.
 */
package r4u2.avtb.bukk.signals;

import com.google.android.gms.ads.query.QueryInfo;

import r4u2.avtb.bukk.storage.ValueHolder;

/**
 * Reads and writes query info in the cache it was given; it keeps no copy of its own.
 */
public class QueryInfoProvider {

    private final ValueHolder<QueryInfo> cache;

    public QueryInfoProvider(ValueHolder<QueryInfo> cache) {
        this.cache = cache;
    }

    public QueryInfo get(String key) {
        // Gives null when nothing was stored under key, which ShowAdTask reports as an error.
        return cache.get(key);
    }

    public void put(String key, QueryInfo queryInfo) {
        cache.put(key, queryInfo);
    }
}
