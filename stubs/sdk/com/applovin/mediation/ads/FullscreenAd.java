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

/**
 * What the interstitial and the rewarded ad share: a load gives a ready ad for the unit once the
 * SDK is initialised, a show uses it up. Every callback is a post on the main looper to the
 * listener set at the time of the call.
 */
abstract class FullscreenAd<L extends MaxAdListener> {

    private final String tag;

    final Handler handler = new Handler(Looper.getMainLooper());

    final String adUnitId;

    final Activity activity;

    private L listener;

    private volatile MaxAd loadedAd;

    FullscreenAd(String tag, String adUnitId, Activity activity) {
        this.tag = tag;
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final L target = listener;
        if (TextUtils.isEmpty(adUnitId) || !AppLovinSdk.getInstance(activity).isInitialized()) {
            final MaxError error = new MaxError(-1, TextUtils.isEmpty(adUnitId) ? "Ad unit id is empty" : "SDK is not initialized");
            Log.i(tag, "load failed " + adUnitId + ": " + error.getMessage());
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
        // Every load with a unit id on an initialised SDK fills at once with no network request,
        // unlike real loads, which can fail for lack of fill.
        final MaxAd ad = new MaxAd(adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadedAd = ad;
                Log.i(tag, "loaded " + adUnitId + ", revenue=" + ad.getRevenue());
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
        final L target = listener;
        final MaxAd ad = loadedAd;
        if (ad == null) {
            final MaxError error = new MaxError(-1, "Ad is not ready");
            Log.i(tag, "show failed " + adUnitId + ": " + error.getMessage());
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
        Log.i(tag, "show " + adUnitId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdDisplayed(ad);
                }
            }
        });
        // Nothing is drawn: displayed, any reward and hidden are queued back to back in that
        // order, whereas the real SDK reports hidden only when the viewer closes the ad.
        whileShown(target, ad);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onAdHidden(ad);
                }
            }
        });
    }

    /**
     * Drops the listener, the loaded ad and every callback not yet delivered.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loadedAd = null;
    }

    /**
     * Between display and hide; the rewarded ad grants its reward here.
     */
    void whileShown(L target, MaxAd ad) {
    }
}
