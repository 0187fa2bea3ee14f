// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {

    private static final String TAG = "MaxRewardedAd";

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private static volatile boolean watchToEnd = true;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final String adUnitId;

    private final Activity activity;

    private MaxRewardedAdListener listener;

    private volatile MaxAd loadedAd;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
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

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxRewardedAdListener target = listener;
        if (TextUtils.isEmpty(adUnitId) || !AppLovinSdk.getInstance(activity).isInitialized()) {
            final MaxError error = new MaxError(-1, TextUtils.isEmpty(adUnitId) ? "Ad unit id is empty" : "SDK is not initialized");
            Log.i(TAG, "load failed " + adUnitId + ": " + error.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onAdLoadFailed(adUnitId, error);
                    }
                }
            });
            return;
        }
        final MaxAd ad = new MaxAd(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                Log.i(TAG, "loaded " + adUnitId + ", revenue=" + ad.getRevenue());
                if (target != null) {
                    target.onAdLoaded(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        final MaxRewardedAdListener target = listener;
        final MaxAd ad = loadedAd;
        if (ad == null) {
            final MaxError error = new MaxError(-1, "Ad is not ready");
            Log.i(TAG, "show failed " + adUnitId + ": " + error.getMessage());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onAdDisplayFailed(null, error);
                    }
                }
            });
            return;
        }
        loadedAd = null;
        final boolean rewarded = watchToEnd;
        Log.i(TAG, "show " + adUnitId + ", watched to the end=" + rewarded);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdDisplayed(ad);
                }
            }
        });
        if (rewarded) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        target.onUserRewarded(ad, new MaxReward());
                    }
                }
            });
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdHidden(ad);
                }
            }
        });
    }
}
