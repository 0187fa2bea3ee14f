// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd<MaxRewardedAdListener> {

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private static volatile boolean watchToEnd = true;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super("MaxRewardedAd", adUnitId, activity);
    }

    /**
     * One instance per unit id. An instance is bound to its activity, so a call with another
     * activity replaces it with a new one.
     */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.activity != activity) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    // Test knob: whether the viewer watches rewarded ads to the end and is rewarded (default true).
    public static void setWatchToEnd(boolean watches) {
        watchToEnd = watches;
    }

    @Override
    void whileShown(final MaxRewardedAdListener target, final MaxAd ad) {
        Log.i("MaxRewardedAd", "watched to the end=" + watchToEnd);
        // Whether a reward comes is set by setWatchToEnd, not by an actual viewing as in the real
        // SDK.
        if (watchToEnd) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onUserRewarded(ad, new MaxReward());
                    }
                }
            });
        }
    }
}
