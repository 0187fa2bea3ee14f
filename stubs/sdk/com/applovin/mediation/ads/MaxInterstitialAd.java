// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd {

    private static final String TAG = "MaxInterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final String adUnitId;

    private final Activity activity;

    private MaxAdListener listener;

    private volatile MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final MaxAdListener target = listener;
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
        final MaxAdListener target = listener;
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
        Log.i(TAG, "show " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdDisplayed(ad);
                }
            }
        });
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
