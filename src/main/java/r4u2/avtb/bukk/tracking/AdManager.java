/*
 * Manages AppLovin MAX interstitial and rewarded ads: it resolves a placement for each location
 * code, preloads ads, shows them and reports their lifecycle events. Placements come from two
 * embedded encrypted configs, then from stored or server-fetched configs that replace them when
 * present. A fetched base-info payload posts location codes to a main-thread handler, which
 * requests per-location sources in the background and stores each result. The handler also
 * serializes reloads: a load failure, hidden ad or unready show posts 257 for rewarded or 258 for
 * interstitial. The listeners cache loaded ads so that a user click can pick the higher-revenue
 * ready format.
 */
package r4u2.avtb.bukk.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import r4u2.avtb.bukk.constants.ParamKeys;
import r4u2.avtb.bukk.constants.ReportType;
import r4u2.avtb.bukk.util.CipherUtil;
import r4u2.avtb.bukk.net.ResponseObserver;
import r4u2.avtb.bukk.util.BackgroundTask;
import r4u2.avtb.bukk.util.JsonUtil;
import r4u2.avtb.bukk.util.Logger2;
import r4u2.avtb.bukk.util.Preferences;

import tx.hnzy.bb.model.bean.BILocation;
import tx.hnzy.bb.model.bean.TopOnPlacement;
import tx.hnzy.bb.model.request.AdSouceRequest;
import tx.hnzy.bb.model.request.BaseInfoRequest;
import tx.hnzy.bb.model.request.ReportRequest;
import tx.hnzy.bb.model.request.ReqestObject;
import tx.hnzy.bb.model.response.AdSouceResponse;
import tx.hnzy.bb.model.response.BaseInfoResponse;
import tx.hnzy.bb.model.response.SourceInfo;
import tx.hnzy.bb.model.response.ParamResponse;

/**
 * Process-wide ad coordinator reached through getInstance; the placement map and the ad references
 * are static, so every instance would share them anyway.
 */
public class AdManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AdManager instance;

    /**
     * Last loaded ad per location code, filled by both listeners' onAdLoaded and read by
     * getPkWinResult to compare revenue; an entry is overwritten on each load and never removed,
     * so it can outlive the ad it came from.
     */
    private ConcurrentHashMap<String, MaxAd> adCache = new ConcurrentHashMap<>();

    private InterstitialAdListener interstitialAdListener;

    private RewardAdListener rewardAdListener;

    /**
     * Set only in the SDK's initialization callback, so initSdk calls made before that callback
     * fires all pass its guard and start initialization again.
     */
    private static AtomicBoolean initEnable = new AtomicBoolean(false);

    public static AtomicBoolean getSdkInitFlag() {
        return initEnable;
    }

    /**
     * Main-looper handler that carries deferred work: 256 carries a location list for
     * requestAdSources, 257 and 258 reload rewarded and interstitial ads, and 259 reports a
     * rewarded eCPM of zero with no ad.
     */
    private Handler tryHandle = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request ad sources for the given locations
                case 256:
                    try {
                        // An unchecked cast of the list posted by initLocalBaseInfo; a wrong
                        // payload type, like any failure in requestAdSources, is swallowed by the
                        // catch.
                        List<BILocation> locations = (List) msg.obj;
                        requestAdSources(locations);
                    } catch (Throwable e) {
                    }
                    break;
                // reload the rewarded video
                case 257:
                    // Dropping queued 257 messages first collapses several pending retries (2 s
                    // activity retry, 5 s load retry, hidden-ad reload) into this single load.
                    tryHandle.removeMessages(257);
                    loadRewardVideo("reward");
                    break;
                // reload the interstitial
                case 258:
                    // Same de-duplication as the rewarded case, for queued interstitial reloads.
                    tryHandle.removeMessages(258);
                    loadInterstitial("interstitial");
                    break;
                case 259:
                    RewardBridge.reportRewardEcpmNoAd("reward", 0);
                    break;
            }
        }
    };

    /**
     * Last parsed base-info payload, replaced each time initLocalBaseInfo succeeds in decrypting
     * and parsing.
     */
    public static BaseInfoResponse baseInfo = null;

    /**
     * Placements keyed by "interstitial" and "reward"; the null checks elsewhere re-create it
     * lazily, since it is a public mutable static.
     */
    public static ConcurrentHashMap<String, TopOnPlacement> placements = new ConcurrentHashMap<>(8);

    /**
     * Lazily created holder for the current rewarded ad; each load replaces its content with the
     * SDK instance for the placement id.
     */
    private static AtomicReference<MaxRewardedAd> rewardedAd;

    /**
     * Lazily created holder for the current interstitial; loadInterstitial swaps in a new object
     * each time and destroys the old one.
     */
    private static AtomicReference<MaxInterstitialAd> interstitialAd;

    /**
     * Only fills the placement map and does not load ads; preloading starts when initSdk's
     * callback posts 257 and 258.
     */
    public void init(Context context) {
        if (placements == null) {
            placements = new ConcurrentHashMap<>(8);
        }
        loadPlacements();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves both placements in order: the embedded encrypted configs go in first as defaults.
     * Stored configs then replace them only when both stored strings are present. Otherwise it
     * starts an async base-info fetch, which later refreshes the stored configs through
     * requestAdSources.
     */
    private void loadPlacements() {

        // The embedded string is decrypted and parsed by fetchPlacement; a failure there is
        // reported and yields null, leaving the key unset.
        TopOnPlacement placement = fetchPlacement("VmUlmdSzQpikvSPzeUQrC/2oAV6VQoxFI6Lb4d50xtnQg+PTcZbz2jMd7ljFOQtGIDWehUrpZosFXBO2lEKPzdPQEj05+mPnc6lLFg2qeXR6CoFpwGaziMLEo4acQKkHSHXNYj6dAWtS5FnBa2zAzW+T4BbyceO0q5Qy2SzqO00nYlU3cParA9uEriUqiYsE3tE05RapL+Op63wJNZmgRkNk7VGktfO/rNbPGTQyl+N+v7uh3nccXONFrk/n92EuQDBFnJpCbYVHdVFbi1lUt6uO8jhRsdvYS6gIwA0WHazQXDIacPbqyzcFIbrmhAm/Vo1K3782hs4YePy3IPNMiF+myDirDo8eV4N8hcPnDCuB3fnMjR5O3oT2/Kubndie4yeNt8pbelOLwpC4fxxqHTBSp3zKn7Yyjm5pQ/QwzEvhpVWdDSyUhQrkpNL6UcBhqe5/5U+3F+ARLwipXmtkDb7NvWyR32EPVQ6P3+3JKSyNA4aQ4QMybyR3a8hwwMsEeZCTTJ/uVwge6HKhhSzNZq7iBi2uy0PP7RMo1TUUhTU=");
        if (placements == null) {
            placements = new ConcurrentHashMap<>();
        }
        if (placement != null) {
            Logger2.log(placement.getPlacementId());
            placements.put("interstitial", placement);
        }


        placement = fetchPlacement("ksOrXMJlPZE1fPY7z/KqYiF1yFRc7kt9P9r86LlbGKnJ5oW+ejHNRfs3uKFafehLuA/tWYydazRAxscOK8oNlC1qj8UZXCi5DdYrCbFdtfZu36BxZc0eqjDYtH1HETO5eHX6gULabaUGSUUTKKeVLCU0wrCUSh660190IgyrqeePvLDrVAZQjAucbNC+qWmZYZqX61H0BzfnhPC7x9NFCUP13B0zRqAH0UJyh7sFfBbTSsqjehhENO+Oq8yymIgyXc8hk2xtQGwuK0XSC+Ngp6wEZLHCz8q0c7isehNQvTFyRqq4OZS6+K0xntLMy2Qfh+PnYUbnt3em0OLiVgaohbEfUaf9eHouV4kE+iqK4KKGVHt8vmN8y67crA9whfYC3Ws+vy3XMBemdTinjgn9YpsugMNyezuQ6IkYkTMv36ZzEM/vow4n90f3NbXAc1OtzpwPynYNMcpDX20XCNxGBixDBccccvuZHCjk0xJFiUAITDRU9DUBHaNT3A/hbpT9Vf1sOJJKKAOdf6BCRErCf6NF5AilV4k=");
        if (placement != null) {
            Logger2.log(placement.getPlacementId());
            placements.put("reward", placement);
        }



        String interstitialJson = Preferences.getString("interstitial", "");
        String rewardJson = Preferences.getString("reward", "");

        // Both stored configs must be non-empty to skip the network; if either is missing, neither
        // is applied here, and the embedded defaults stay until requestAdSources stores fresh
        // data.
        if (TextUtils.isEmpty(interstitialJson) || TextUtils.isEmpty(rewardJson)) {
            fetchBaseInfo();
        } else {
            storePlacement("interstitial", interstitialJson);
            storePlacement("reward", rewardJson);
        }

    }

    /**
     * Starts a rewarded load for the placement under code, tying a fresh load-time listener
     * (user_click false) to the SDK's rewarded instance for that placement id and activity.
     */
    private void loadRewardVideo(String code) {

        Logger2.log("preload MaxRewardVideo");

        TopOnPlacement placement = getPlacement(code);


        Activity activity = null;
        // The SDK instance needs an activity; when the provider throws, the load is retried
        // through message 257 after 2000 ms instead of going on without one.
        try {
            activity = ActivityProvider.getActivity();
        } catch (Throwable e) {
            e.printStackTrace();
            EventTracker.reportLog("debug_ad_error","loadRewardVideo activity is null", e.getMessage());
            tryHandle.sendEmptyMessageDelayed(257, 2000);
            return;
        }

        if (rewardedAd == null) {
            rewardedAd = new AtomicReference<>();
        }

        if (placement != null) {
            EventTracker.reportLog("preload_start", code, placement.getPlacementId());
            // getInstance is keyed by placement id, so repeated loads for the same placement can
            // return the same SDK object; setting a new listener replaces the old one's click,
            // show and reward flags.
            rewardedAd.set(MaxRewardedAd.getInstance(placement.getPlacementId(), activity));
            if (rewardedAd.get() != null) {
                rewardAdListener = new RewardAdListener(placement);
                rewardedAd.get().setListener(rewardAdListener);
                rewardedAd.get().loadAd();
            } else {
                EventTracker.reportLog("debug_ad_error", "topOnPlacement is null", code);
            }
        } else {
            EventTracker.reportLog("debug_ad_error", code, code + " TopOnPlacement is empty");
            Logger2.log(code + " TopOnPlacement is empty");
        }

    }

    /**
     * Starts an interstitial load for the placement under code; like the rewarded path, it retries
     * through message 258 after 2000 ms when no activity is available.
     */
    private void loadInterstitial(String code) {

        Logger2.log("perload Interstitial");

        Activity activity = null;
        try {
            activity = ActivityProvider.getActivity();
        } catch (Exception e) {
            e.printStackTrace();
            EventTracker.reportLog("debug_ad_error", "loadInterstitial activity is null", e.getMessage());
            tryHandle.sendEmptyMessageDelayed(258, 2000);
            return;
        }

        if (interstitialAd == null) {
            interstitialAd = new AtomicReference<>();
        }


        TopOnPlacement placement = getPlacement(code);
        if (placement != null) {
            EventTracker.reportLog("preload_start", code, placement.getPlacementId());
            // A new interstitial object is created on every load, replacing the previous one in
            // the shared reference; the previous one is destroyed with its listener and load.
            MaxInterstitialAd previous = interstitialAd.getAndSet(new MaxInterstitialAd(placement.getPlacementId(), activity));
            if (previous != null) {
                previous.destroy();
            }
            // Load-time listener with user_click false, so a load failure here never fires the
            // zero-amount reward callback.
            interstitialAdListener = new InterstitialAdListener(placement, false);
            interstitialAd.get().setListener(interstitialAdListener);
            interstitialAd.get().loadAd();
        } else {
            Logger2.log(code + " TopOnPlacement is empty");
            EventTracker.reportLog("debug_ad_error", code, "TopOnPlacement is empty");
        }

    }


    /**
     * Reports the user's show request, then shows the current interstitial if ready; it returns
     * true only when showAd was called. It returns false when there is no placement, no ad object,
     * the ad is not ready, or anything throws.
     */
    public boolean showInterstitial(boolean user_click) {
        boolean result = false;
        try {

            TopOnPlacement placement = getPlacement("interstitial");

            if (placement == null) {
                return result;
            }

            ReportRequest reportRequest = new ReportRequest();
            // Reported before readiness is checked, so every attempt with a placement is counted
            // even when nothing is shown.
            reportRequest.setExtendParam(buildEventParams("ext_ad_user_show", "ad_user_show", placement.getSourceType(), placement.getId(), null));
            reportRequest.setTarget(placement.getTarget());
            EventTracker.report(reportRequest);

            if (interstitialAd == null) {
                interstitialAd = new AtomicReference<>();
            }

            // With no ad object yet, this starts a first load and returns false; the caller gets
            // nothing on this attempt.
            if (interstitialAd.get() == null) {
                loadInterstitial("interstitial");
                EventTracker.reportLog("debug_ad_error", "showInterstitial_error", "interstitial: maxInterstitialAd is null");
            } else {
                if (interstitialAd.get().isReady()) {
                    // A new listener carrying user_click replaces the load-time one, so its
                    // failure and display callbacks know this show came from a click and its
                    // once-only flags start fresh.
                    interstitialAdListener = new InterstitialAdListener(placement, user_click);
                    interstitialAd.get().setListener(interstitialAdListener);
                    interstitialAd.get().showAd();
                    result = true;

                    int level = Preferences.getInt("LEVEL", 0);
                    EventTracker.reportLog("debug_reward_close_full_show", "Level=" + level, "" + level);

                } else {
                    // Not ready: queue a reload through the handler (which also drops other
                    // pending 258s) and report the loading state.
                    tryHandle.sendEmptyMessage(258);
                    ReportRequest loadingRequest = new ReportRequest();
                    loadingRequest.setExtendParam(buildEventParams("ext_ad_loading", "ad_loading", placement.getSourceType(), placement.getId(), null));
                    loadingRequest.setTarget(placement.getTarget());
                    EventTracker.report(loadingRequest);

                    result = false;
                }
                // Logged for both the ready and the not-ready branch, but not when the ad object
                // was missing.
                int level = Preferences.getInt("LEVEL", 0);
                EventTracker.reportLog("debug_reward_close", "Level=" + level, "" + level);
            }

        } catch (Throwable e) {
            EventTracker.reportLog("debug_ad_error", "showInterstitial", "" + e.getMessage());
        }
        return result;
    }

    /**
     * Same flow as showInterstitial for the rewarded ad, but without a catch, so a throw from the
     * SDK or reporting reaches the caller; returns true only when showAd was called.
     */
    public boolean showRewardVideo() {
        boolean result = false;

        TopOnPlacement placement = getPlacement("reward");
        if (placement == null) {
            return result;
        }

        ReportRequest reportRequest = new ReportRequest();
        reportRequest.setExtendParam(buildEventParams("ext_ad_user_show", "ad_user_show\uff1areward", placement.getSourceType(), placement.getId(), null));
        reportRequest.setTarget(placement.getTarget());
        EventTracker.report(reportRequest);

        //展示激励视频
        if (rewardedAd == null) {
            rewardedAd = new AtomicReference<>();
        }

        MaxRewardedAd maxRewardedAd = rewardedAd.get();
        if (maxRewardedAd == null) {
            loadRewardVideo("reward");
            EventTracker.reportLog("debug_ad_error", "showReward_error", "reward: maxRewardedAd is null");
        } else {
            if (maxRewardedAd.isReady()) {
                // Swapping in a user_click listener at show time also restarts its timer, so
                // durations reported for this show count from now rather than from the load.
                rewardAdListener = new RewardAdListener(placement, true);
                maxRewardedAd.setListener(rewardAdListener);
                maxRewardedAd.showAd();
                result = true;
            } else {
                // The reload goes through message 257 after the report here, while
                // showInterstitial queues 258 before its report; either way the load itself runs
                // later on the main looper.
                ReportRequest loadingRequest = new ReportRequest();
                loadingRequest.setExtendParam(buildEventParams("ext_ad_loading", "ad_loading", placement.getSourceType(), placement.getId(), null));
                loadingRequest.setTarget(placement.getTarget());
                EventTracker.report(loadingRequest);
                tryHandle.sendEmptyMessage(257);
            }
        }
        return result;
    }

    /**
     * Logs the stored LEVEL value; both listeners call it once per listener on the first display.
     */
    private void reportRewardShow() {
        int level = Preferences.getInt("LEVEL", 0);
        EventTracker.reportLog("debug_reward_ad_show", "Level=" + level, "" + level);
    }

    /**
     * Builds a placement from an encrypted config: decrypt, parse as a source response, take only
     * the first source entry, and keep it only when its code id is non-empty. Empty input, an
     * empty source list, a blank code id or any exception all return null.
     */
    private TopOnPlacement fetchPlacement(String data) {

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        TopOnPlacement placement = null;

        try {
            String json = CipherUtil.decrypt(data);
            if (!TextUtils.isEmpty(json)) {
                AdSouceResponse response = JsonUtil.fromJson(json, AdSouceResponse.class);
                List<SourceInfo> sourceInfoList = null;
                if (response != null) {
                    sourceInfoList = response.getSourceInfoList();
                }
                if (sourceInfoList != null && sourceInfoList.size() > 0) {
                    SourceInfo sourceInfo = sourceInfoList.get(0);
                    String codeId = sourceInfo.getCodeId();
                    String sourceType = sourceInfo.getSourceType();
                    String id = sourceInfo.getId();
                    if (!TextUtils.isEmpty(codeId)) {
                        placement = new TopOnPlacement();
                        placement.setPlacementId(codeId);
                        placement.setSourceType(sourceType);
                        placement.setId(id);
                        // The target map comes from the response, not the source entry; listeners
                        // later read its "locationCode" value to key adCache.
                        placement.setTarget(response.getTarget());
                    }
                }
            }
        } catch (Throwable e) {
            // The encrypted input itself is reported as the event's label when decryption or
            // parsing fails.
            EventTracker.reportLog("debug_ad_error", data, e.getMessage());
        }

        return placement;
    }

    /**
     * Parses json and stores the result under code only if it yields a placement, so a bad or
     * empty payload leaves the existing placement in place.
     */
    private void storePlacement(String code, String json) {

        if (placements == null) {
            placements = new ConcurrentHashMap<>();
        }

        // Null is mapped to an empty string, which fetchPlacement rejects at once.
        String data = json == null ? "" : json;

        Logger2.log("code=" + code + ", data=" + json);

        TopOnPlacement placement = fetchPlacement(data);
        if (placement != null) {
            placements.put(code, placement);
        }

    }


    /**
     * Synchronized so concurrent lookups do not run loadPlacements at the same time; a miss
     * reloads every placement and then retries the lookup once.
     */
    public synchronized TopOnPlacement getPlacement(String code) {

        if (placements == null) {
            placements = new ConcurrentHashMap<>();
        }

        if (code == null) {
            // A null code becomes "", which never matches a stored key, so it always triggers a
            // reload and reports a null placement.
            code = "";
        }
        TopOnPlacement placement = placements.get(code);
        if (placement == null) {
            // A miss can start a network base-info fetch whose result lands asynchronously, so the
            // retry just below may still miss on this call.
            loadPlacements();
            placement = placements.get(code);
        }
        if (placement == null) {
            EventTracker.reportLog("debug_ad_error", code, code + " TopOnPlacement = null");
        }

        return placement;
    }

    /**
     * Picks the format to show by cached revenue: key 1 holds "interstitial", "reward" or "" when
     * neither is ready with a cached ad, and key 2 holds a per-location summary.
     */
    private Map<Integer, String> getPkWinResult() {

        Map<Integer, String> map = new HashMap<>();
        String winner = "";
        StringBuilder builder = new StringBuilder();
        List<String> list;
        try {
            if (adCache == null) {
                adCache = new ConcurrentHashMap<>();
            }

            if (rewardedAd == null) {
                rewardedAd = new AtomicReference<>();
            }

            if (interstitialAd == null) {
                interstitialAd = new AtomicReference<>();
            }

            // Starting at zero means any ready ad with non-negative revenue can win the comparison
            // below.
            double maxEcpm = 0;

            list = new ArrayList<>();
            list.add("interstitial");
            list.add("reward");

            // Interstitial is always checked first, so the order decides ties.
            for (String locationCode : list) {

                MaxAd maxAd = adCache.get(locationCode);

                // A missing ad object starts a load and is skipped without a summary entry.
                if (locationCode.equals("interstitial")) {
                    if (interstitialAd.get() == null) {
                        loadInterstitial("interstitial");
                        continue;
                    } else {
                        if (interstitialAd.get().isReady() && maxAd != null) {
                            double ecpm = maxAd.getRevenue();
                            // Uses >= so a ready interstitial wins even at zero revenue; for
                            // example, revenue 0.0 makes it the winner with maxEcpm 0.
                            if (ecpm >= maxEcpm) {
                                winner = locationCode;
                                maxEcpm = ecpm;
                            }
                            // Revenue is multiplied by 1000 for the summary, so 0.0025 is logged
                            // as 2.5.
                            builder.append("locationCode=" + locationCode + ",adUnitId=" + maxAd.getAdUnitId() + ",ecpm=" + ecpm * 1000d + ",");
                        } else {
                            builder.append("locationCode=" + locationCode + ",ecpm=NoCache" + ",");
                        }
                    }
                } else {
                    if (rewardedAd.get() == null) {
                        loadRewardVideo("reward");
                        continue;
                    } else {
                        if (rewardedAd.get().isReady() && maxAd != null) {
                            double ecpm = maxAd.getRevenue();
                            // Strict >, so the reward ad must beat the interstitial outright: if
                            // both report 0.002, the interstitial stays the winner.
                            if (ecpm > maxEcpm) {
                                maxEcpm = ecpm;
                                winner = locationCode;
                            }
                            builder.append("locationCode=" + locationCode + ",adUnitId=" + maxAd.getAdUnitId() + ",ecpm=" + ecpm * 1000d + ",");
                        } else {
                            builder.append("locationCode=" + locationCode + ",ecpm=NoCache" + ",");
                        }
                    }
                }

            }

        } catch (Throwable e) {

        }

        EventTracker.reportLog("PK_Win", winner, builder.toString());

        map.put(1, winner);
        map.put(2, builder.toString());

        return map;
    }


    /**
     * Requests a source config for each location on a background task, storing each response in
     * preferences under the location code and parsing it into the placement map. On request
     * failure it falls back to the stored config for that code.
     */
    private void requestAdSources(List<BILocation> locations) {

        // With no locations, both known codes are requested, reward first.
        if (locations == null || locations.isEmpty()) {
            BILocation rewardBILocation = new BILocation();
            rewardBILocation.setAdLocationCode("reward");
            BILocation interstitialBILocation = new BILocation();
            interstitialBILocation.setAdLocationCode("interstitial");
            locations = Arrays.asList(rewardBILocation, interstitialBILocation);
        }

        // Effectively final copy so the anonymous task can capture the possibly replaced list.
        List<BILocation> finalLocations = locations;
        BackgroundTask.execute(new BackgroundTask.TaskCallback<Object>() {
            @Override
            public Object call() throws Throwable {
                try {
                    for (BILocation biLocation : finalLocations) {
                        String adLocationCode = biLocation.getAdLocationCode();
                        AdSouceRequest request = new AdSouceRequest();
                        request.setAdLocationCode(adLocationCode);
                        // "S" is the value the request type is sent with here; fetchBaseInfo sends
                        // "B".
                        request.setM("S");
                        ApiClient.send(request, new ResponseObserver<ParamResponse>() {
                            @Override
                            public void onError(Throwable e) {
                                try {
                                    // Falls back to the last stored config for this code; if none
                                    // was ever stored, storePlacement gets an empty string and
                                    // changes nothing.
                                    String data = Preferences.getString(adLocationCode, "");
                                    storePlacement(adLocationCode, data);
                                } catch (Throwable ignored) {
                                }
                            }

                            @Override
                            public void onNext(ParamResponse response) {
                                try {
                                    Logger2.log(JsonUtil.toJson(response));
                                    String data = response.getData();
                                    // Raw response data is stored before parsing, so a config that
                                    // later fails to parse is still kept and will be retried from
                                    // preferences on the next loadPlacements.
                                    Preferences.putString(adLocationCode, data);
                                    storePlacement(adLocationCode, data);
                                } catch (Throwable ignored) {
                                }
                            }
                        });
                    }
                } catch (Throwable ignored) {
                }
                return null;
            }

            @Override
            public void onResult(Object result) {

            }
        });

    }

    /**
     * Decrypts and parses a base-info payload, then posts its location list to the handler so
     * source requests start from the main looper. It also applies the adjust and health-interval
     * settings; empty input does nothing.
     */
    private void initLocalBaseInfo(String data) {

        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            String json = CipherUtil.decrypt(data);
            Logger2.logData("baseinfo --> " + json);
            baseInfo = JsonUtil.fromJson(json, BaseInfoResponse.class);
            List<BILocation> locations = baseInfo.getLocationInfoList();
            //后台初始化广告码位信息
            tryHandle.sendMessage(Message.obtain(tryHandle, 256, locations));

            // Adjust is only ever turned off here, never turned back on, so an earlier false
            // setting stays.
            if (!baseInfo.getAppInfo().isEnAdjust()) {
                AppPrefs.setEnAdjust(false);
            }

            AppPrefs.setHealthTime(baseInfo.getHealthIntervalTime());

        } catch (Throwable e) {
            // A null parse result or missing app info ends here as a reported exception; if the
            // message was already posted, the location requests still go ahead.
            EventTracker.reportLog("debug_ad_error", "initLocalBaseInfo-->" + data, e.getMessage());
        }

    }

    /**
     * Fetches base info from the server; on success it parses the payload and caches it under
     * "BASEINFO", and on failure it re-parses the cached copy.
     */
    public void fetchBaseInfo() {
        //基础信息
        BaseInfoRequest baseInfoRequest = new BaseInfoRequest();
        baseInfoRequest.setM("B");
        ApiClient.send(baseInfoRequest, new ResponseObserver<ParamResponse>() {
            @Override
            public void onError(Throwable e) {
                String base = Preferences.getString("BASEINFO", "");
                Logger2.log(base);
                initLocalBaseInfo(base);
            }

            @Override
            public void onNext(ParamResponse response) {
                String base = response.getData();
                Logger2.log(base);
                initLocalBaseInfo(base);
                // The payload is cached after parsing, and even when parsing failed, so a bad
                // payload replaces the previous good one.
                Preferences.putString("BASEINFO", base);
            }
        });
    }


    /**
     * Event map with a zero duration, for events that carry no timing.
     */
    private Map<String, Object> buildEventParams(String event, String eventMsg, String sourceType, String sourceId, MaxAd ad) {
        return buildEventMap(event, eventMsg, sourceType, sourceId, ad, 0);
    }

    /**
     * Builds the report parameters; ad details are added only for a non-null ad. The ad's revenue
     * is reported as ecpm after multiplying by 1000, e.g. 0.0025 becomes 2.5, and its revenue
     * precision goes under "currencyCode".
     */
    private Map<String, Object> buildEventMap(String event, String eventMsg, String sourceType, String sourceId, MaxAd ad, long duration) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("eventMsg", eventMsg);

        if (ad != null) {
            params.put("mediaPlatform", ad.getNetworkName());
            params.put("mediaCodeId", ad.getNetworkPlacement());
            params.put("networkId", ad.getAdUnitId());
            params.put("ecpm", ad.getRevenue() * 1000d);
            params.put("currencyCode", ad.getRevenuePrecision());
        }

        params.put("sourceId", sourceId);
        params.put("platform", "max");
        params.put("sourceType", sourceType);
        params.put(ParamKeys.DURATION, duration);

        return params;
    }

    /**
     * Flattens a MaxError, its waterfall and each network response into one line for reporting; it
     * returns early when the waterfall or its response list is missing.
     */
    private String describeError(MaxError error) {
        StringBuilder builder = new StringBuilder("");
        try {
            builder = new StringBuilder("Code=" + error.getCode() + ", Message=" + error.getMessage() + ", MediatedNetworkErrorCode=" + error.getMediatedNetworkErrorCode() + ", MediatedNetworkErrorMessage=" + error.getMediatedNetworkErrorMessage());

            MaxAdWaterfallInfo waterfallInfo = error.getWaterfall();
            if (waterfallInfo == null) {
                return builder.toString();
            }

            builder.append(", waterfall_Name=");
            builder.append(waterfallInfo.getName());
            builder.append(", waterfall_TestName=");
            builder.append(waterfallInfo.getTestName());
            builder.append(", waterfall_LatencyMillis=");
            builder.append(waterfallInfo.getLatencyMillis());

            List<MaxNetworkResponseInfo> networkResponseInfoList = waterfallInfo.getNetworkResponses();
            if (networkResponseInfoList == null || networkResponseInfoList.isEmpty()) {
                return builder.toString();
            }

            for (MaxNetworkResponseInfo info : networkResponseInfoList) {
                builder.append(", Network -> ");
                builder.append(info.getMediatedNetwork());
                builder.append("...latency: ");
                builder.append(info.getLatencyMillis());
                builder.append("...credentials: ");
                builder.append(info.getCredentials());
                builder.append(" milliseconds");
                builder.append("...error: ");
                builder.append(info.getError());
            }

        } catch (Throwable e) {
            e.printStackTrace();
            builder.append(", e=");
            builder.append(e.getMessage());
        }
        return builder.toString();
    }

    /**
     * Starts AppLovin SDK initialization once it has succeeded; the app key is applied through the
     * settings-based getInstance call before initialization.
     */
    public void initSdk(String appId, String appKey) {
        if (initEnable.get()) {
            return;
        }
        // The app id and key are included in the reported event and the success log.
        EventTracker.reportLog("adsdk", "adsdkinit_req", "appId=" + appId + ",appKey=" + appKey);
        Logger2.log("Init SDK start ");
        AppLovinSdkSettings settings = new AppLovinSdkSettings(ActivityProvider.getContext());
        settings.setMuted(false);
        settings.setVerboseLogging(true);
        settings.setExceptionHandlerEnabled(true);
        settings.setLocationCollectionEnabled(true);
        AppLovinSdk.getInstance(appKey, settings, ActivityProvider.getContext());
        AppLovinSdk.getInstance(ActivityProvider.getContext()).setMediationProvider("max");
        AppLovinSdk.initializeSdk(ActivityProvider.getContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                initEnable.set(true);
                EventTracker.reportLog("adsdk", "adsdkinit_success", "appId=" + appId + ",appKey=" + appKey);
                // Preloading of both formats starts only after the SDK reports initialization,
                // posted through the handler so it runs on the main looper.
                tryHandle.sendEmptyMessage(257);
                tryHandle.sendEmptyMessage(258);
                Logger2.log("Init SDK successful " + appId + "," + appKey);
            }
        });
    }

    /**
     * Handles a reward click: shows the format with the higher cached revenue, defaults to the
     * interstitial when neither wins, and sends a zero amount callback when nothing was shown.
     */
    public void onRewardClicked() {
        int level = Preferences.getInt("LEVEL", 0);
        EventTracker.reportLog("debug_reward_click", "Level=" + level, "" + level);
        Map<Integer, String> map = getPkWinResult();
        String winner = map.get(1);
        boolean result = false;
        if (!TextUtils.isEmpty(winner)) {
            if (winner.equals("interstitial")) {
                result = showInterstitial(true);
            } else {
                result = showRewardVideo();
            }
        } else {
            result = showInterstitial(true);
        }
        // A false result covers every no-show case, including a missing ad or placement, so the
        // caller is told zero right away; a later load failure can still send another zero through
        // a user_click listener.
        if (!result) {
            RewardBridge.notifyVideoAmountCallback(0);
        }
    }

    /**
     * Clears every pending message, including scheduled load retries, so ads are not reloaded
     * until something posts again.
     */
    public void cancelPendingMessages() {
        try {
            tryHandle.removeCallbacksAndMessages(null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Interstitial callbacks bound to one placement; the flags make click and show reports fire at
     * most once per listener instance, and a new instance is made for each load and each show.
     */
    private class InterstitialAdListener implements MaxAdListener {

        private boolean clicked = false;
        private boolean showed = false;
        private TopOnPlacement placement;
        private boolean user_click = false;

        public InterstitialAdListener(TopOnPlacement placement, boolean user_click) {
            this.placement = placement;
            this.user_click = user_click;
        }

        /**
         * Caches the loaded ad under the target's "locationCode" value, which getPkWinResult looks
         * up as "interstitial" or "reward", then reports a success record.
         */
        @Override
        public void onAdLoaded(MaxAd ad) {
            try {
                if (adCache == null) {
                    adCache = new ConcurrentHashMap<>();
                }
                adCache.put(String.valueOf(placement.getTarget().get("locationCode")), ad);
                Logger2.log("onAdLoaded --> MaxInterstitial --> " + ad.getRevenue() * 1000);
                ReqestObject requestObject = new ReqestObject();
                requestObject.setAdId(placement.getId());
                requestObject.setrType(ReportType.SUCCESS);
                requestObject.setCodeId(placement.getPlacementId());
                requestObject.setrMsg("Request Success");
                List<ReqestObject> responses = new ArrayList<>();
                responses.add(requestObject);

                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setExtendParam(buildEventParams("ad_request_success", JsonUtil.toJson(responses), placement.getSourceType(), placement.getId(), ad));
                reportRequest.setTarget(placement.getTarget());
                EventTracker.report(reportRequest);
            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Interstitial onAdLoaded", "" + e.getMessage());
            }
        }

        /**
         * A failed load tells a waiting click caller the amount is zero, reports an error record,
         * and always schedules a retry 5000 ms later from the finally block.
         */
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            try {

                if (user_click) {
                    RewardBridge.notifyVideoAmountCallback(0);
                }

                ReqestObject requestObject = new ReqestObject();
                requestObject.setAdId(placement.getId());
                requestObject.setrType(ReportType.ERROR);
                requestObject.setCodeId(placement.getPlacementId());
                requestObject.setrMsg(describeError(error));
                List<ReqestObject> responses = new ArrayList<>();
                responses.add(requestObject);

                ReportRequest reportRequest = new ReportRequest();
                // The event name matches the success path while the record's type is ERROR, so
                // reports tell the two apart by rType.
                reportRequest.setExtendParam(buildEventParams("ad_request_success", JsonUtil.toJson(responses), placement.getSourceType(), placement.getId(), null));
                reportRequest.setTarget(placement.getTarget());
                EventTracker.report(reportRequest);
            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Interstitial onAdLoadFailed", "" + e.getMessage());
            } finally {
                tryHandle.sendEmptyMessageDelayed(258, 5000);
            }
        }

        /**
         * A failed display reports the error with the ad's details and reloads at once through the
         * handler.
         */
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            try {

                if (user_click) {
                    RewardBridge.notifyVideoAmountCallback(0);
                }

                ReqestObject requestObject = new ReqestObject();
                requestObject.setAdId(placement.getId());
                requestObject.setrType(ReportType.ERROR);
                requestObject.setCodeId(placement.getPlacementId());
                requestObject.setrMsg(describeError(error));
                List<ReqestObject> responses = new ArrayList<>();
                responses.add(requestObject);

                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setExtendParam(buildEventParams("ad_error", JsonUtil.toJson(responses), placement.getSourceType(), placement.getId(), ad));
                reportRequest.setTarget(placement.getTarget());
                EventTracker.report(reportRequest);
            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Interstitial onAdDisplayFailed", "" + e.getMessage());
            } finally {
                tryHandle.sendEmptyMessage(258);
            }

        }

        @Override
        public void onAdClicked(MaxAd ad) {
            try {
                if (ad != null) {
                    if (!clicked) {
                        clicked = true;
                        ReportRequest reportRequest = new ReportRequest();
                        reportRequest.setExtendParam(buildEventParams("ad_click", "ad_click", placement.getSourceType(), placement.getId(), ad));
                        reportRequest.setTarget(placement.getTarget());
                        EventTracker.report(reportRequest);
                    }
                } else {
                    EventTracker.reportLog("debug_ad_error", "Interstitial onAdClicked", "ad == null");
                }
            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Interstitial onAdClicked", "" + e.getMessage());
            }
        }

        /**
         * checkActiveUser runs on every display callback, while the show report, level log and
         * click-driven reward eCPM report run only on the first.
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
            try {
                if (ad != null) {
                    Logger2.log("onAdDisplayed -----> ");
                    RewardBridge.checkActiveUser(ad.getRevenue());
                    if (!showed) {
                        showed = true;
                        if (user_click) {
                            // Click-driven interstitials report their revenue under the "reward"
                            // location, since this show stands in for a rewarded ad.
                            RewardBridge.reportRewardEcpmWithAd("reward", ad.getRevenue(), true);

                        }

                        ReportRequest reportRequest = new ReportRequest();
                        reportRequest.setExtendParam(buildEventParams("ad_show", "ad_show", placement.getSourceType(), placement.getId(), ad));
                        reportRequest.setTarget(placement.getTarget());
                        EventTracker.report(reportRequest);

                        reportRewardShow();

                    } else {
                        Logger2.log("onAdDisplayed -----> null");
                    }
                } else {
                    EventTracker.reportLog("debug_ad_error", "Interstitial onAdDisplayed", "ad == null");
                }

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Interstitial onAdDisplayed", "" + e.getMessage());
                Logger2.log("onAdDisplayed -----> " + e.getMessage());
            }
        }

        /**
         * Closing the interstitial queues the next preload right away.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            Logger2.log("onAdHidden -----> " + placement.getTarget().get("locationCode"));
            tryHandle.sendEmptyMessage(258);
        }
    }

    /**
     * Rewarded callbacks bound to one placement; startTime is taken at construction, so load-time
     * listeners time from the load and show-time listeners from the show.
     */
    private class RewardAdListener implements MaxRewardedAdListener {

        private long startTime;
        private TopOnPlacement placement;
        private boolean clicked = false;
        private boolean shown = false;
        private boolean rewarded = false;
        private boolean user_click = false;

        /**
         * Load-time constructor: user_click stays false, so load failures do not fire the
         * zero-amount callback.
         */
        public RewardAdListener(TopOnPlacement placement) {
            this.placement = placement;
            this.startTime = System.currentTimeMillis();
        }

        public RewardAdListener(TopOnPlacement placement, boolean user_click) {
            this.placement = placement;
            this.user_click = user_click;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Reports the reward once per listener with the elapsed time since startTime; a later
         * onAdHidden checks the rewarded flag set here.
         */
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {

            try {
                Logger2.log("onUserRewarded");

                if (ad != null) {
                    if (!rewarded) {
                        rewarded = true;

                        ReportRequest reportRequest = new ReportRequest();
                        reportRequest.setExtendParam(buildEventMap("ext_ad_reward", "ad_reward", placement.getSourceType(), placement.getId(), ad, System.currentTimeMillis() - startTime));
                        reportRequest.setTarget(placement.getTarget());
                        EventTracker.report(reportRequest);
                    }
                }
            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onUserRewarded", "" + e.getMessage());
            }

        }

        /**
         * Same failure handling as the interstitial: zero-amount callback for click-driven shows,
         * an ERROR record, and a retry 5000 ms later.
         */
        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            try {

                if (user_click) {
                    RewardBridge.notifyVideoAmountCallback(0);
                }

                ReqestObject requestObject = new ReqestObject();
                requestObject.setAdId(placement.getId());
                requestObject.setrType(ReportType.ERROR);
                requestObject.setCodeId(placement.getPlacementId());
                requestObject.setrMsg(describeError(error));
                List<ReqestObject> responses = new ArrayList<>();
                responses.add(requestObject);

                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setExtendParam(buildEventMap("ad_request_success", JsonUtil.toJson(responses), placement.getSourceType(), placement.getId(), null, System.currentTimeMillis() - startTime));
                reportRequest.setTarget(placement.getTarget());
                EventTracker.report(reportRequest);

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onAdLoadFailed", "" + e.getMessage());
            } finally {
                tryHandle.sendEmptyMessageDelayed(257, 5000);
            }

        }

        /**
         * A failed display reports the error with timing and reloads at once through the handler.
         */
        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            try {
                if (user_click) {
                    RewardBridge.notifyVideoAmountCallback(0);
                }

                ReqestObject requestObject = new ReqestObject();
                requestObject.setAdId(placement.getId());
                requestObject.setrType(ReportType.ERROR);
                requestObject.setCodeId(placement.getPlacementId());
                requestObject.setrMsg(describeError(error));
                List<ReqestObject> responses = new ArrayList<>();
                responses.add(requestObject);

                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setExtendParam(buildEventMap("ad_error", JsonUtil.toJson(responses), placement.getSourceType(), placement.getId(), ad, System.currentTimeMillis() - startTime));
                reportRequest.setTarget(placement.getTarget());
                EventTracker.report(reportRequest);

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onAdDisplayFailed", "" + e.getMessage());
            } finally {
                tryHandle.sendEmptyMessage(257);
            }
        }

        /**
         * Closing without a reward sends a zero amount callback whatever user_click is; either way
         * the next rewarded ad is queued.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            try {
                Logger2.log("onAdHidden " + rewarded);
                if (!rewarded) {
                    RewardBridge.notifyVideoAmountCallback(0);
                }

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onAdHidden", "" + e.getMessage());
            } finally {
                tryHandle.sendEmptyMessage(257);
            }
        }

        /**
         * Caches the ad for revenue comparison under the target's location code and reports
         * success with load time.
         */
        @Override
        public void onAdLoaded(MaxAd ad) {
            try {
                if (adCache == null) {
                    adCache = new ConcurrentHashMap<>();
                }
                adCache.put(String.valueOf(placement.getTarget().get("locationCode")), ad);
                Logger2.log("onAdLoaded --> MaxRewardVideo --> " + ad.getRevenue() * 1000);
                ReqestObject requestObject = new ReqestObject();
                requestObject.setAdId(placement.getId());
                requestObject.setrType(ReportType.SUCCESS);
                requestObject.setCodeId(placement.getPlacementId());
                requestObject.setrMsg("Request Success");
                List<ReqestObject> responses = new ArrayList<>();
                responses.add(requestObject);

                ReportRequest reportRequest = new ReportRequest();
                reportRequest.setExtendParam(buildEventMap("ad_request_success", JsonUtil.toJson(responses), placement.getSourceType(), placement.getId(), ad, System.currentTimeMillis() - startTime));
                reportRequest.setTarget(placement.getTarget());
                EventTracker.report(reportRequest);

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onAdLoaded", "" + e.getMessage());
            }
        }

        /**
         * On the first display it reports revenue under the target's location code, then the show
         * event and level log; checkActiveUser runs on every call.
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
            try {
                if (ad != null) {
                    RewardBridge.checkActiveUser(ad.getRevenue());
                    if (!shown) {
                        RewardBridge.reportRewardEcpmWithAd(String.valueOf(placement.getTarget().get("locationCode")), ad.getRevenue(), true);
                        shown = true;
                        ReportRequest reportRequest = new ReportRequest();
                        reportRequest.setExtendParam(buildEventMap("ad_show", "ad_show", placement.getSourceType(), placement.getId(), ad, System.currentTimeMillis() - startTime));
                        reportRequest.setTarget(placement.getTarget());
                        EventTracker.report(reportRequest);

                        reportRewardShow();
                    }
                } else {
                    EventTracker.reportLog("debug_ad_error", "Reward onAdDisplayed", "ad == null");
                }

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onAdDisplayed", "" + e.getMessage());
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            try {
                if (ad != null) {
                    if (!clicked) {
                        clicked = true;
                        ReportRequest reportRequest = new ReportRequest();
                        reportRequest.setExtendParam(buildEventMap("ad_click", "ad_click", placement.getSourceType(), placement.getId(), ad, System.currentTimeMillis() - startTime));
                        reportRequest.setTarget(placement.getTarget());
                        EventTracker.report(reportRequest);
                    }
                } else {
                    EventTracker.reportLog("debug_ad_error", "Reward onAdClicked", "ad == null");
                }

            } catch (Throwable e) {
                EventTracker.reportLog("debug_ad_error", "Reward onAdClicked", "" + e.getMessage());
            }
        }

        /**
         * Video start and completion are only logged; the reward itself is handled by
         * onUserRewarded.
         */
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            Logger2.log("onRewardedVideoStarted ");
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            Logger2.log("onRewardedVideoCompleted ");
        }
    }

}
