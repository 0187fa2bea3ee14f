// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MaxAd {

    private static final double DEFAULT_REVENUE = 0.001;

    private static final Map<String, Double> revenues = new ConcurrentHashMap<>();

    private final String adUnitId;

    private final double revenue;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
        Double set = revenues.get(adUnitId);
        this.revenue = set != null ? set : DEFAULT_REVENUE;
    }

    // Test knob: the revenue reported by ads loaded from now on for this unit (default 0.001).
    public static void setRevenue(String adUnitId, double revenue) {
        revenues.put(adUnitId, revenue);
    }

    public double getRevenue() {
        return revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Always AppLovin here; the real SDK names the mediated network that served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getRevenuePrecision() {
        return "exact";
    }
}
