/*
 * Exercises QueryInfoAdLoader against a real MainActivity opened through Host. loadQueryInfo hands
 * back a query per ad unit and keeps it in queryInfoCache, and loadAd shows only a unit whose
 * query is cached. All callbacks append to one list; each helper waits until the list grows and
 * returns the entry its own call added.
 */
package tx.hnzy.bb;

import android.app.Activity;
import android.content.Intent;

import com.android.game.MainActivity;
import com.google.android.gms.ads.query.QueryInfo;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import r4u2.avtb.bukk.adquery.QueryInfoAdLoader;
import r4u2.avtb.bukk.ads.AdRequest;
import r4u2.avtb.bukk.core.AdShowCallback;
import r4u2.avtb.bukk.core.ContextInfo;
import r4u2.avtb.bukk.core.ProviderFactory;
import r4u2.avtb.bukk.core.SignalCallback;

import tx.hnzy.bb.stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QueryInfoAdLoaderTest extends AppTestBase {

    /**
     * A thread-safe list, so a callback can append while runUntil polls the size.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private Activity activity;

    private QueryInfoAdLoader loader() throws Exception {
        activity = Host.open(new Intent(app, MainActivity.class));
        // The factory wraps the activity field on each get, so finishing that activity later is
        // what the loader then sees.
        return new QueryInfoAdLoader(new ProviderFactory<ContextInfo>() {
            @Override
            public ContextInfo get() {
                return new ContextInfo(activity);
            }
        });
    }

    private String load(QueryInfoAdLoader loader, String unit) throws Exception {
        // The entry at the old size is this call's first result; the helpers assume one result per
        // call.
        int before = heard.size();
        loader.loadQueryInfo(app, new AdRequest(unit), new SignalCallback() {
            @Override
            public void onSuccess(String query) {
                heard.add(query);
            }

            @Override
            public void onFailure(String error) {
                heard.add("failure: " + error);
            }
        });
        runUntil("signal", () -> heard.size() > before);
        return heard.get(before);
    }

    private String show(QueryInfoAdLoader loader, String unit) throws Exception {
        int before = heard.size();
        loader.loadAd(app, new AdRequest(unit), new AdShowCallback() {
            @Override
            public void onAdShown() {
                heard.add("shown");
            }

            @Override
            public void onAdFailedToShow(String error) {
                heard.add("failed: " + error);
            }
        });
        runUntil("show result", () -> heard.size() > before);
        return heard.get(before);
    }

    @Test
    public void loadQueryInfoHandsOverTheQueryAndKeepsItPerAdUnit() throws Exception {
        QueryInfoAdLoader loader = loader();
        String query = load(loader, "unit-a");
        // The query starts with the package name and the unit, each followed by a colon.
        assertTrue(query, query.startsWith(app.getPackageName() + ":unit-a:"));
        // The cache key comes from buildKey, not the raw unit id.
        assertEquals(query, loader.queryInfoCache.get(loader.queryInfoCache.buildKey("unit-a")).getQuery());
    }

    @Test
    public void loadAdShowsOnlyAUnitWithCachedQueryInfo() throws Exception {
        QueryInfoAdLoader loader = loader();
        load(loader, "unit-a");
        assertEquals("shown", show(loader, "unit-a"));
        // unit-b never had a query loaded, so it fails, and only unit-a counts as shown.
        assertEquals("failed: No query info loaded for ad unit unit-b", show(loader, "unit-b"));
        assertEquals("[unit-a]", QueryInfo.SHOWN_AD_UNITS.toString());
    }

    @Test
    public void anEmptyUnitOrAFinishingActivityIsReportedAsAnError() throws Exception {
        QueryInfoAdLoader loader = loader();
        // An empty unit fails at once through onFailure.
        assertEquals("failure: Ad unit id is empty", load(loader, ""));
        load(loader, "unit-a");
        // Once the activity finishes, showing a unit with a cached query still fails and nothing
        // is shown.
        activity.finish();
        assertTrue(show(loader, "unit-a").startsWith("failed: Activity is finishing"));
        assertTrue(QueryInfo.SHOWN_AD_UNITS.isEmpty());
    }
}
