/*
 * Bridges a Cocos2d-x game's JavaScript layer to the server's reward, withdrawal and account
 * endpoints, plus attribution and analytics reporting. Requests are built, sent through ApiClient,
 * and answered with encrypted payloads that are decrypted with CipherUtil and parsed with
 * JsonUtil. Results are written to AppPrefs or Preferences, and most are pushed back to the game
 * by evalJs calling functions on JstSDK.delegate. Level rewards are fetched first and kept in
 * rewardCache under the key "reward". A later claim then reads that entry's extData and sends it
 * back with the ad eCPM.
 */
package r4u2.avtb.bukk.tracking;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.multidex.MultiDex;

import com.adjust.sdk.AdjustAttribution;
import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import r4u2.avtb.bukk.util.HashUtils;
import r4u2.avtb.bukk.util.JsonUtil;
import r4u2.avtb.bukk.util.LocaleProvider;
import r4u2.avtb.bukk.util.Logger2;
import r4u2.avtb.bukk.util.Preferences;

import r4u2.avtb.bukk.util.CipherUtil;
import r4u2.avtb.bukk.util.DeviceInfo;
import r4u2.avtb.bukk.util.NotificationHelper;

import r4u2.avtb.bukk.net.ResponseObserver;

import tx.hnzy.bb.R;
import tx.hnzy.bb.model.bean.DefaultConfigBean;
import tx.hnzy.bb.model.request.AttributionRequest;
import tx.hnzy.bb.model.request.BaseRequest;
import tx.hnzy.bb.model.request.ParamRequest;
import tx.hnzy.bb.model.request.ProfitRequest;
import tx.hnzy.bb.model.request.ZeusEvent;
import tx.hnzy.bb.model.response.AccountResponse;
import tx.hnzy.bb.model.response.ParamResponse;
import tx.hnzy.bb.model.response.ProfitResponse;
import tx.hnzy.bb.model.response.RewardResponse;
import tx.hnzy.bb.model.response.WithdrawResponse;

public class RewardBridge {

    /**
     * Written by requestLevelReward and read by reportRewardEcpm and claimCachedReward. It is
     * public and can be replaced through setRewardCache, so readers null-check it first.
     */
    public static ConcurrentHashMap<String, ProfitResponse> rewardCache = new ConcurrentHashMap<>();

    /**
     * Synchronized so that two callers cannot both read the same non-zero counters and report them
     * twice.
     */
    public static synchronized void checkInternetPopup() {
        int showCount = AppPrefs.getNetErrorShowCount();
        int clickCount = AppPrefs.getNetErrorClickCount();
        // Nothing is reported while the show count is zero. When it is positive, the click count
        // is reported too, even if it is zero.
        if (showCount > 0) {
            // The counters are zeroed before the reports go out. If a report fails, those counts
            // are not sent again.
            AppPrefs.setNetErrorShowCount(0);
            AppPrefs.setNetErrorClickCount(0);
            EventTracker.reportLog("Internet_Popup_Show", showCount + "", "");
            EventTracker.reportLog("Internet_Popup_Click", clickCount + "", "");
        }
    }

    /**
     * Builds the fields common to each request, using a new requestId and the current time on
     * every call.
     */
    public static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("appCode", AppPrefs.getAppTag());
        long time = System.currentTimeMillis();
        params.put("requestTime", time);
        String requestId = UUID.randomUUID().toString();
        params.put("requestId", requestId);
        params.put("userId", AppPrefs.getUserId());
        // The signature is computed from the same time and requestId placed in the map. Replacing
        // either value after this point would leave the signature no longer matching the map.
        params.put("secret", computeSignature(time, requestId));
        params.put("country", AppPrefs.getCountry());
        params.put("chour", DeviceInfo.getHourOfDay());
        params.put("timeZone", AppPrefs.getTimeZone());
        params.put("sessionId", AppPrefs.getSessionId());
        params.put("language", Locale.getDefault().getLanguage());
        return params;
    }

    /**
     * On success, updates the stored balance and user level from the decrypted response.
     */
    public static void loadWithdrawPage() {
        BaseRequest request = new ParamRequest();
        request.setM("J_WDI");
        ApiClient.send(request, new ResponseObserver<ParamResponse>() {
            @Override
            public void onNext(ParamResponse data) {
                String decodeData = CipherUtil.decrypt(data.getData());
                WithdrawResponse withdrawResponse = JsonUtil.fromJson(decodeData, WithdrawResponse.class);
                AppPrefs.setBalance(String.valueOf(withdrawResponse.getAccountDollar()));
                AppPrefs.setUserLevel(withdrawResponse.getLevel());
                // Stores the still-encrypted payload, not decodeData. getMaxWithdrawValue decrypts
                // it again when it needs it.
                Preferences.putString("WITHDRAW_PAGE", data.getData());
                Logger2.log(decodeData);
            }
        });
    }

    /**
     * Parses the stored balance and falls back to 0 if parsing fails, giving "0.00". For country
     * "id" the value is shown in thousands: 12345.6 becomes 12.3456 and then "12.35k".
     */
    public static String getFormattedBalance() {
        String balance = AppPrefs.getBalance();
        double amount = 0;
        try {
            amount = Double.parseDouble(balance);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String text;
        // The country is read here from the "country" preference with an empty default, not from
        // AppPrefs.getCountry.
        if (Preferences.getString("country", "").equalsIgnoreCase("id")) {
            double k = amount / 1000;
            text = String.format("%.2f", k) + "k";
        } else {
            text = String.format("%.2f", amount);
        }
        // String.format uses the default locale, which may write a comma as the decimal separator.
        // The comma is turned back into a dot.
        text = text.replace(",", ".");
        return text;


    }


    /**
     * 请求关卡奖励
     */
    public static void requestLevelReward(int number) {
        // LEVEL is incremented and saved before the request is sent, so it advances even if the
        // request fails. The captured level value is used in every log line in both callbacks.
        int level = Preferences.getInt("LEVEL", 0) + 1;
        Preferences.putInt("LEVEL", level);
        BaseRequest request = new ParamRequest();
        request.setM("J_PP");
        ApiClient.sendWithFlag(request, new ResponseObserver<ParamResponse>() {
            @Override
            public void onNext(ParamResponse data) {
                String decodeData = CipherUtil.decrypt(data.getData());
                Logger2.log(decodeData);
                ProfitResponse profitResponse = JsonUtil.fromJson(decodeData, ProfitResponse.class);
                try {
                    if (profitResponse.getIsNew() == 1) {
                        EventTracker.reportLog("debug_reward_show_first", "Level=" + level + ",Prize=" + profitResponse.getRewardDollar(), level + "");
                    }
                } catch (Throwable ignored) {

                }
                // Recreates the cache if it was set to null, so the put below cannot throw.
                if (RewardBridge.getRewardCache() == null) {
                    setRewardCache(new ConcurrentHashMap<>());
                }
                RewardBridge.getRewardCache().put("reward", profitResponse);
                // When the response asks for no ad and the player is not new, the reward is
                // claimed at once with eCPM 0. reportRewardEcpmNoAd sends no video callback to the
                // game.
                if (profitResponse.getShowAdv() == 0 && profitResponse.getIsNew() == 0) {
                    RewardBridge.reportRewardEcpmNoAd("reward", 0);
                }
                try {
                    JSONObject dataJs = new JSONObject();
                    dataJs.put("reward", profitResponse.getRewardDollar());
                    dataJs.put("isnewplayer", profitResponse.getIsNew());
                    dataJs.put("showad", profitResponse.getShowAdv());
                    // The JSON is embedded inside single quotes in the JavaScript call, so it
                    // reaches the game as a string argument.
                    String evalString = "JstSDK.delegate.getMergeRewardAmountCallBack('" + dataJs.toString() + "')";
                    evalJs(evalString);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // If building the JSON throws, the game gets the same callback with no
                    // argument, which it receives as a failure.
                    notifyMergeRewardFailed();
                }

                ZeusEvent zeusEvent = new ZeusEvent();
                zeusEvent.setEvent("ext_pass");
                zeusEvent.setMoney(String.valueOf(profitResponse.getRewardDollar()));
                EventTracker.trackMoneyEvent(zeusEvent);
                // New players are logged by the earlier debug_reward_show_first branch, so they
                // are skipped here.
                if (profitResponse.getIsNew() != 1) {
                    EventTracker.reportLog("debug_reward_show", "Level=" + level + ",Prize=" + profitResponse.getRewardDollar(), "ShowAd=" + profitResponse.getShowAdv());
                }

            }

            @Override
            public void onError(Throwable e) {
                // On failure the money event is still tracked, with "unknown" in place of an
                // amount.
                ZeusEvent zeusEvent = new ZeusEvent();
                zeusEvent.setEvent("ext_pass");
                zeusEvent.setMoney("unknown");
                EventTracker.trackMoneyEvent(zeusEvent);
                EventTracker.reportLog("debug_reward_show", "Level=" + level, e.getMessage());

                // Tells the game the reward lookup failed, so its merge-reward flow still gets an
                // answer.
                notifyMergeRewardFailed();
            }
        }, true);
    }

    /**
     * 多dex支持
     */
    public static void installMultiDex(Application app) {
        // Installs MultiDex for the application.
        MultiDex.install(app);

    }

    /**
     * Calls the merge-reward callback with no arguments. The game treats this as a failure signal,
     * and any error here is swallowed.
     */
    public static void notifyMergeRewardFailed() {
        try {
            String evalString = "JstSDK.delegate.getMergeRewardAmountCallBack()";
            evalJs(evalString);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Sends the reward amount and an eCPM string to showVideoCallBack. In reportRewardEcpm, that
     * eCPM string is either a display ratio from randomRewardRatio or "0".
     */
    public static void sendVideoEcpmCallback(Object amount, String ecpm) {
        try {
            JSONObject dataJs = new JSONObject();
            dataJs.put("ecpm", ecpm);
            dataJs.put("amount", amount);
            String evalString = "JstSDK.delegate.showVideoCallBack('" + dataJs.toString() + "')";
            evalJs(evalString);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Math.random gives a value in [0,1), so base starts in [1,2). Anything above 1.5 is lowered
     * by 0.5, so the result stays within 1.00 to 1.50; for example 1.8 becomes 1.3, shown as
     * "1.30".
     */
    public static String randomRewardRatio() {
        double base = 1 + Math.random();
        if (base > 1.5) {
            base = base - 0.5f;
        }
        // This is formatted with the default locale, so a comma decimal separator is replaced by a
        // dot.
        String result = String.format("%.2f", base);
        result = result.replace(",", ".");
        return result;
    }

    /**
     * Returns the device language when it is one of the three supported codes, and "en" for
     * everything else.
     */
    public static String getSupportedLanguage() {
        String language = LocaleProvider.getCurrentLocale().getLanguage();
        Logger2.log(language);
        // Java's Locale may report Indonesian as the legacy code "in", which is why that code is
        // matched.
        if (language.equalsIgnoreCase("in") || language.equalsIgnoreCase("pt") || language.equalsIgnoreCase("ur")) {
            return language;
        }
        return "en";
    }

    public static ConcurrentHashMap getRewardCache() {
        return rewardCache;
    }

    /**
     * Replaces the shared cache and returns the map it was given, so the call can be used as an
     * expression.
     */
    public static ConcurrentHashMap setRewardCache(ConcurrentHashMap map) {
        rewardCache = map;
        return map;
    }

    /**
     * Uses the same game function as sendVideoEcpmCallback but without an ecpm key.
     * reportRewardEcpm calls it with 0 when a claim fails.
     */
    public static void notifyVideoAmountCallback(Object amount) {
        try {
            JSONObject dataJs = new JSONObject();
            dataJs.put("amount", amount);
            String evalString = "JstSDK.delegate.showVideoCallBack('" + dataJs.toString() + "')";
            evalJs(evalString);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure a user id exists and stores the network type before the ad manager starts.
     * Failures in those steps are ignored.
     */
    public static void initNetwork(Context context) {
        try {
            String userId = AppPrefs.getUserId();
            if (TextUtils.isEmpty(userId)) {
                AppPrefs.generateUserId();
            }
            String network = DeviceInfo.getNetworkType(context);
            Preferences.putString("network", network);
        } catch (Throwable ignored) {

        }
        // Sits outside the try, so the ad manager is initialised even if the user id or network
        // step threw.
        AdManager.getInstance().init(context);
    }


    /**
     * Builds the signature input from the user id (if any), the app tag, the request time and the
     * request id, in that order. The joined text is uppercased before hashing.
     */
    public static String computeSignature(long requestTime, String requestId) {
        String secret = "";
        try {
            StringBuilder sb = new StringBuilder();
            String userId = AppPrefs.getUserId();
            // A missing user id is left out rather than appended as "null" or an empty value.
            if (!TextUtils.isEmpty(userId)) {
                sb.append(userId);
            }
            sb.append(AppPrefs.getAppTag());
            sb.append(requestTime);
            sb.append(requestId);
            // If any step throws an Exception, an empty string is returned as the signature.
            secret = HashUtils.hash(sb.toString().toUpperCase());
        } catch (Exception ignored) {

        }
        return secret;
    }

    /**
     * Sends the Adjust attribution once. The "AdjustAttribution" flag is set only in onNext, so a
     * failed send is tried again on the next call.
     */
    public static void reportAdjustAttribution(final AdjustAttribution attribution) {
        try {
            // A null attribution, or one that has already been reported, does nothing.
            if (attribution != null && !Preferences.getBoolean("AdjustAttribution", false)) {
                final AttributionRequest request = new AttributionRequest();
                request.setM("J");
                request.setFbInstallReferrer(attribution.fbInstallReferrer);
                request.setAdgroup(attribution.adgroup);
                request.setAdid(attribution.adid);
                request.setCampaign(attribution.campaign);

                request.setClickLabel(attribution.clickLabel);
                // A null or NaN cost is sent as 0.0, so the request always carries a number.
                if (attribution.costAmount != null && !Double.isNaN(attribution.costAmount)) {
                    request.setCostAmount(attribution.costAmount);
                } else {
                    request.setCostAmount(0.0);
                }
                request.setCostCurrency(attribution.costCurrency);
                request.setCostType(attribution.costType);
                request.setCreative(attribution.creative);
                request.setEvent("app_home");
                request.setNetwork(attribution.network);

                request.setTrackerName(attribution.trackerName);
                request.setTrackerToken(attribution.trackerToken);
                request.setDeepLinkUrl("");
                request.setGgClickTime("");
                // The channel and ad group are saved locally before the request, whatever the
                // server answers.
                AppPrefs.setAdChannel(attribution.network);
                AppPrefs.setAdGroupId(attribution.adgroup);
                ApiClient.send(request, new ResponseObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // Marks the attribution as sent, refreshes base info through the ad
                        // manager, and logs the request JSON with the raw response.
                        Preferences.putBoolean("AdjustAttribution", true);
                        AdManager.getInstance().fetchBaseInfo();
                        EventTracker.reportLog("debug_adjust_report", JsonUtil.toJson(request), s);
                    }

                });
            }

        } catch (Throwable ignored) {

        }
    }


    /**
     * Claims a cached reward after an ad was shown, and sends the video callback to the game.
     */
    public static void reportRewardEcpmWithAd(String key, double ecpm, boolean showhtml) {
        reportRewardEcpm(key, ecpm, showhtml, true);
    }

    /**
     * Claims a cached reward without sending the success callback to the game. onError in
     * reportRewardEcpm still sends an amount of 0.
     */
    public static void reportRewardEcpmNoAd(String key, double ecpm) {
        reportRewardEcpm(key, ecpm, false, false);
    }

    /**
     * Works only when the cache holds key; otherwise nothing is sent. The cached entry's extData
     * is what links this claim to the earlier level-reward response.
     */
    public static void reportRewardEcpm(String key, double ecpm, boolean showhtml, boolean sendEvalString) {

        try {
            ConcurrentHashMap<String, ProfitResponse> map = rewardCache;
            // The null check is on a local copy of the field. The following get reads the field
            // again and could return null, which the reward check below handles.
            if (map != null && map.containsKey(key)) {
                ProfitResponse reward = rewardCache.get(key);

                Map<String, Object> params = new HashMap<>();
                params.put("biztype", "answer");
                params.put("ecpm", ecpm);
                String rewardDollar = "";
                if (reward != null) {
                    params.put("extData", reward.getExtData());
                    rewardDollar = reward.getRewardDollar()+"";
                }
                int level = Preferences.getInt("LEVEL", 0);
                // The eCPM is logged multiplied by 1000, so an ecpm of 0.002 appears as
                // "ecpm=2.0".
                EventTracker.reportLog("debug_reward_get", "Level=" + level + ",Prize=" + rewardDollar, "ecpm=" + (ecpm * 1000));
                ProfitRequest request = new ProfitRequest();
                request.setM("J_PR");
                request.setData(params);

                ApiClient.sendWithFlag(request, new ResponseObserver<ParamResponse>() {
                    @Override
                    public void onNext(ParamResponse data) {
                        String decodeData = CipherUtil.decrypt(data.getData());
                        Logger2.log(decodeData);
                        RewardResponse response = JsonUtil.fromJson(decodeData, RewardResponse.class);
                        AppPrefs.setBalance(response.getAccountDollar());
                        // The balance is always updated. The game callback is sent only for the
                        // with-ad path, carrying a random ratio when showhtml is true and "0"
                        // otherwise.
                        if (sendEvalString) {
                            String rewardDollar = response.getRewardDollar();
                            if (showhtml) {
                                sendVideoEcpmCallback(rewardDollar, randomRewardRatio());
                            } else {
                                sendVideoEcpmCallback(rewardDollar, "0");
                            }
                        }
                        ZeusEvent event = new ZeusEvent();
                        event.setEvent("ext_bonus");
                        event.setMoney(response.getRewardDollar());
                        EventTracker.trackMoneyEvent(event);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failed claim answers the game with an amount of 0, even when
                        // sendEvalString is false.
                        notifyVideoAmountCallback(0);
                    }


                }, true);

            }
        } catch (Throwable ignored) {

        }

    }

    /**
     * 保存默认配置并初始化SDK
     */
    public static void initApp(Application app, DefaultConfigBean defaultConfigBean) {
        // Saves the default config and sets up logging, toasts, the session and notifications. Any
        // throw jumps to the catch, which runs the same closing steps before returning.
        try {
            AppPrefs.setChannel(defaultConfigBean.getChannel());
            AppPrefs.setAppCode(defaultConfigBean.getAppCode());
            AppPrefs.setAppVersionCode(defaultConfigBean.getAppVersionCode());
            AppPrefs.setAppVersionName(defaultConfigBean.getAppVersionName());
            Preferences.putString("APP_NAME", defaultConfigBean.getAppName());
            Preferences.putBoolean("DEBUG_MODE", defaultConfigBean.isDebug());
            Preferences.putString("currency", app.getResources().getString(R.string.sdk_currency));
            Logger2.getSdkConfig().setShowLog(false);
            Logger2.getSdkConfig().setChannelTag("GameManager");
            Logger2.getSdkConfig().setMaxRetry(3);
            Logger2.getSdkConfig().setLogLevel(1);
            ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0);
            AppPrefs.resetSessionId();
            AppPrefs.incrementOpenTimes();
            NotificationHelper.getInstance().updateNotification();
        } catch (Throwable e) {
            // Both exit paths send the health event and record the first-open time.
            // checkActiveUser depends on that time.
            EventTracker.sendHealth();
            // FIRST_OPEN_MILLIS is written only while it is still 0, so it keeps the time of the
            // first launch.
            if (Preferences.getLong("FIRST_OPEN_MILLIS", 0L) == 0) {
                Preferences.putLong("FIRST_OPEN_MILLIS", System.currentTimeMillis());
            }
            return;
        }
        EventTracker.sendHealth();
        if (Preferences.getLong("FIRST_OPEN_MILLIS", 0L) == 0) {
            Preferences.putLong("FIRST_OPEN_MILLIS", System.currentTimeMillis());
        }
    }

    /**
     * Returns a map holding only appCode. The key is a string literal, so it stays strongly
     * reachable and the weak map does not drop it.
     */
    public static Map<String, String> buildAnalyticsParams() {
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("appCode", AppPrefs.getAppTag());
        Logger2.log(AppPrefs.getAppTag());
        return params;
    }

    public static void cancelPendingAds() {
        AdManager.getInstance().cancelPendingMessages();
    }

    /**
     * Fires the Adjust open event when an ad's eCPM reaches the configured threshold within five
     * hours of first open. The whole check is skipped once ACTIVE_USER_DONE is true.
     */
    public static void checkActiveUser(double ecpm) {
        try {

            if (!Preferences.getBoolean("ACTIVE_USER_DONE", false)) {
                long startTime = Preferences.getLong("FIRST_OPEN_MILLIS", 0L);
                long currentTime = System.currentTimeMillis();
                // Minutes since first open; the limit of 60 * 5 allows 300 minutes.
                long gap = (currentTime - startTime) / (60 * 1000);
                long maxGap = 60 * 5;
                if (gap <= maxGap) {
                    // Scaled by 1000 to match the threshold, which defaults to 1.0. For example,
                    // an ecpm of 0.002 gives 2.0 and passes the check.
                    double value = ecpm * 1000;
                    double activeEcpmValue = Preferences.getFloat("ACTIVE_USER_ECPM_VALUE", 1.0f);
                    if (value >= activeEcpmValue) {
                        AdjustTracker.getInstance().trackEvent(ActivityProvider.getOpenEventToken());
                        AppPrefs.setEnAdjust(true);
                        EventTracker.reportLog("debug_adjust_init_start", "activeEcpm=" + value + ",ruleEcpm=" + activeEcpmValue, "gap=" + gap);
                    }
                }

            }
        } catch (Throwable ignored) {

        }

    }

    /**
     * Cocos2dxJavascriptJavaBridge.evalString is posted to the GL thread through runOnGLThread.
     * Errors in scheduling or in evaluation are logged, not thrown.
     */
    public static void evalJs(final String script) {
        try {
            Logger2.log("evalStringToCocos=" + script);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Cocos2dxJavascriptJavaBridge.evalString(script);
                    } catch (Throwable e) {
                        Logger2.log("evalStringToCocos=" + e.getMessage());
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest withdraw amount above the current balance, defaulting to 2000. For
     * example, amounts $5, $10 and $20 with a balance of 7.5 give diffs of -2.5, 2.5 and 12.5, so
     * the result is 10.
     */
    public static int getMaxWithdrawValue() {
        Logger2.log("getMaxValueReward ");
        String responseJson = Preferences.getString("WITHDRAW_PAGE", "");
        String country = Preferences.getString("country", "en");
        // This default is returned when nothing is cached or no amount is above the balance.
        int maxCurrValue = 2000;
        double balance = 0;
        if (!TextUtils.isEmpty(responseJson)) {
            String json = CipherUtil.decrypt(responseJson);
            WithdrawResponse response = JsonUtil.fromJson(json, WithdrawResponse.class);
            // An empty amount list returns 2000 directly, without the ID +1 applied at the end.
            if (response.getAmounts() == null || response.getAmounts().isEmpty()) {
                return 2000;
            }

            try {
                // The balance is read from the "BALANCE" preference, and an unparseable value
                // leaves it at 0.
                String balanceStr = Preferences.getString("BALANCE", "0.00");
                balance = Double.parseDouble(balanceStr);
            } catch (Throwable e) {
                e.printStackTrace();

            }
            // Only positive diffs are kept, so amounts equal to or below the balance are never
            // chosen.
            double minDiff = Integer.MAX_VALUE;
            for (WithdrawResponse.Amount amount : response.getAmounts()) {
                // An amount that fails to parse is skipped.
                int value = maxCurrValue;
                try {
                    value = Integer.parseInt(stripNonDigits(amount.getAmount()));
                    if (country.equalsIgnoreCase("ID")) {
                        value = value * 1000;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    continue;
                }
                // For ID, the amount has already been multiplied by 1000 to match a balance stored
                // in full units.
                double diff = value - balance;
                if (diff > 0 && minDiff > diff) {
                    minDiff = diff;
                    maxCurrValue = value;
                }

            }
        }
        // For ID, 1 is added to the result, including to the 2000 default; for example 10000
        // becomes 10001.
        if (country.equalsIgnoreCase("ID")) {
            maxCurrValue += 1;
        }
        return maxCurrValue;
    }

    /**
     * Removes every character that is not 0-9; "$10" becomes "10". The pattern is compiled again
     * on each call.
     */
    public static String stripNonDigits(final String input) {
        final Pattern NON_DIGITS = Pattern.compile("[^0-9]");
        final Matcher matcher = NON_DIGITS.matcher(input);
        return matcher.replaceAll("").trim();
    }


    /**
     * Starts the base-info, account and withdraw-page requests one after another.
     */
    public static void refreshUserData() {
        AdManager.getInstance().fetchBaseInfo();
        loadAccountInfo();
        loadWithdrawPage();

    }

    /**
     * Updates only the stored balance from the account response. Decryption or parse errors are
     * swallowed.
     */
    public static void loadAccountInfo() {
        BaseRequest request = new ParamRequest();
        request.setM("J_ACI");

        ApiClient.send(request, new ResponseObserver<ParamResponse>() {
            @Override
            public void onNext(ParamResponse data) {
                try {
                    Logger2.log(CipherUtil.decrypt(data.getData()));
                    // The payload is decrypted a second time here, separately from the log line
                    // above.
                    AccountResponse accountResponse = JsonUtil.fromJson(CipherUtil.decrypt(data.getData()), AccountResponse.class);
                    AppPrefs.setBalance(String.valueOf(accountResponse.getAccountDollar()));
                } catch (Throwable ignored) {
                }
            }
        });
    }

    /**
     * Claims the cached level reward without an ad. A null cache is replaced first, so the lookup
     * cannot throw.
     */
    public static void claimCachedReward() {
        if (rewardCache == null) {
            rewardCache = new ConcurrentHashMap<>();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("biztype", "answer");
        // The eCPM is sent as an empty string. If no cached reward exists, extData is sent as ""
        // too.
        params.put("ecpm", "");
        ProfitResponse reward = rewardCache.get("reward");
        if (reward != null) {
            params.put("extData", reward.getExtData());
        } else {
            params.put("extData", "");
        }
        ProfitRequest request = new ProfitRequest();
        request.setM("J_PR");
        request.setData(params);

        ApiClient.sendWithFlag(request, new ResponseObserver<ParamResponse>() {
            @Override
            public void onNext(ParamResponse data) {
                String decodeData = CipherUtil.decrypt(data.getData());
                Logger2.log(decodeData);
                RewardResponse response = JsonUtil.fromJson(decodeData, RewardResponse.class);
                AppPrefs.setBalance(response.getAccountDollar());
                // Success always sends the video callback with eCPM "0". The money event is
                // tracked with the response amount.
                sendVideoEcpmCallback(response.getRewardDollar() + "", "0");
                ZeusEvent event = new ZeusEvent();
                event.setEvent("ext_bonus");
                event.setMoney(response.getRewardDollar());
                EventTracker.trackMoneyEvent(event);
            }

            @Override
            public void onError(Throwable e) {
                Logger2.log(e.getMessage());
                // On failure the game still gets a callback, with amount and eCPM both "0".
                sendVideoEcpmCallback("0", "0");
            }

        }, true);
    }
}
