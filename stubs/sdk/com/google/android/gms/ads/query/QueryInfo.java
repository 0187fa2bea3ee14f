// Stand-in for Google Mobile Ads' query-info API (com.google.android.gms.ads.query.QueryInfo),
// written for this project from how its tasks call it. It is not the real SDK: no ad is fetched
// or drawn; a show checks its inputs and records the ad unit in SHOWN_AD_UNITS.
package com.google.android.gms.ads.query;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class QueryInfo {

    /**
     * Ad units shown so far, in order. Tests may read and clear it.
     */
    public static final List<String> SHOWN_AD_UNITS = new CopyOnWriteArrayList<>();

    private final String adUnitId;
    private final String query;

    private QueryInfo(String adUnitId, String query) {
        this.adUnitId = adUnitId;
        this.query = query;
    }

    /**
     * Makes query info for one ad unit. Throws IllegalArgumentException for an empty ad unit id.
     */
    public static QueryInfo generate(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            throw new IllegalArgumentException("Ad unit id is empty");
        }
        // The query is only the package name, the ad unit id and a random UUID joined by colons,
        // returned at once, whereas the SDK's generate takes an ad format and ad request and hands
        // the query to a callback.
        String query = context.getPackageName() + ":" + adUnitId + ":" + UUID.randomUUID();
        return new QueryInfo(adUnitId, query);
    }

    public String getQuery() {
        return query;
    }

    /**
     * Shows the ad of adUnitId on activity. Throws IllegalStateException when this query info was
     * made for another unit or the activity is null or finishing.
     */
    public void show(Activity activity, String adUnitId) {
        if (!this.adUnitId.equals(adUnitId)) {
            throw new IllegalStateException("Query info was made for ad unit " + this.adUnitId + ", not " + adUnitId);
        }
        if (activity == null) {
            throw new IllegalStateException("No activity to show ad unit " + adUnitId + " on");
        }
        if (activity.isFinishing()) {
            throw new IllegalStateException("Activity is finishing; ad unit " + adUnitId + " not shown");
        }
        SHOWN_AD_UNITS.add(adUnitId);
    }
}
