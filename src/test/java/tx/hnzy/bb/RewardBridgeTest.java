/*
 * Tests RewardBridge, which answers the game's JS calls: level rewards, claims, player data and
 * attribution, plus helpers for language, balance, withdraw limits, reward ratio and signing.
 * Results are checked where the game sees them, in scripts evaluated on the JS bridge, and where
 * the server does, in the requests it recorded. logIn starts the game and waits until player data
 * has stored the withdraw page, which the flow tests need first.
 */
package tx.hnzy.bb;

import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.AdjustAttribution;
import com.android.game.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import r4u2.avtb.bukk.tracking.AdManager;
import r4u2.avtb.bukk.tracking.AppPrefs;
import r4u2.avtb.bukk.tracking.RewardBridge;
import r4u2.avtb.bukk.util.CipherUtil;
import r4u2.avtb.bukk.util.Preferences;

import tx.hnzy.bb.stubs.Host;
import tx.hnzy.bb.window.LoadingWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RewardBridgeTest extends AppTestBase {

    private static void logIn() throws Exception {
        Host.launch();
        runUntil("game screen", () -> Host.top() instanceof MainActivity);
        runUntil("player data", () -> !Preferences.getString("WITHDRAW_PAGE", "").isEmpty());
    }

    /**
     * Stores the page through CipherUtil.encrypt, the form in which the app's own readers expect
     * it.
     */
    private static void keepWithdrawPage(String amounts) {
        Preferences.putString("WITHDRAW_PAGE", CipherUtil.encrypt("{\"amounts\":" + amounts + "}"));
    }

    @Test
    public void refreshUserDataStoresTheAccountAndTheWithdrawPage() throws Exception {
        logIn();
        // Clears the page and sets a wrong balance and level, so the refresh must overwrite all
        // three.
        Preferences.putString("WITHDRAW_PAGE", "");
        AppPrefs.setBalance("x");
        AppPrefs.setUserLevel(9);
        server.requests.clear();
        RewardBridge.refreshUserData();
        // A refresh sends B and J_ACI, and it is done only when the balance is back to 0.0 and the
        // page is stored again.
        runUntil("player data", () -> server.requests("B").size() == 1 && server.requests("J_ACI").size() == 1
                && "0.0".equals(AppPrefs.getBalance()) && !Preferences.getString("WITHDRAW_PAGE", "").isEmpty());
        assertEquals(0, AppPrefs.getUserLevel());
        Preferences.putString("country", "id");
        // With country id the balance is shown in thousands: 0 reads 0.00k.
        assertEquals("0.00k", RewardBridge.getFormattedBalance());
        // The limit now follows the page the server sent.
        assertEquals(10001, RewardBridge.getMaxWithdrawValue());
    }

    @Test
    public void levelRewardReachesTheGameAndANoAdLevelIsClaimedAtOnce() throws Exception {
        logIn();
        // Read after logIn, since the level request raises it by one.
        int level = Preferences.getInt("LEVEL", 0);
        // frames wait for the clock, or idling would play the show animation past the hide
        ShadowChoreographer.setPaused(true);
        RewardBridge.requestLevelReward(1);
        // LEVEL advances at once, before any answer arrives.
        assertEquals(level + 1, Preferences.getInt("LEVEL", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The loading window shows while the request is out and closes after the answer.
        assertTrue(LoadingWindow.sInstance.get().isShowing());
        runUntil("reward callback", () -> scripts().contains("getMergeRewardAmountCallBack('{\"reward\":1,\"isnewplayer\":1,\"showad\":1}')"));
        runUntil("loading closed", () -> LoadingWindow.sInstance.get() == null);
        // Level 1 asks for an ad, so nothing is claimed yet and no J_PR is sent.
        assertTrue(server.requests("J_PR").isEmpty());

        // Level 2 answers showad 0, so the reward is claimed at once, the balance becomes 2.00 and
        // no video callback is sent.
        RewardBridge.requestLevelReward(2);
        runUntil("claimed", () -> "2.00".equals(AppPrefs.getBalance()));
        assertTrue(scripts().contains("{\"reward\":2,\"isnewplayer\":0,\"showad\":0}"));
        assertFalse(scripts().contains("showVideoCallBack"));
    }

    @Test
    public void claimCachedRewardPaysTheLevelAndTellsTheGame() throws Exception {
        logIn();
        RewardBridge.requestLevelReward(1);
        runUntil("level reward", () -> RewardBridge.rewardCache.containsKey("reward"));
        // Claiming without an ad pays the cached 1.00 and reports ecpm 0.
        RewardBridge.claimCachedReward();
        runUntil("video callback", () -> scripts().contains("showVideoCallBack"));
        assertTrue(scripts().contains("showVideoCallBack('{\"ecpm\":\"0\",\"amount\":\"1.00\"}')"));
        assertEquals("1.00", AppPrefs.getBalance());
    }

    @Test
    public void failedLevelAndClaimRequestsStillAnswerTheGame() throws Exception {
        // Without logIn, LEVEL still advances and the game gets a callback with no argument.
        RewardBridge.requestLevelReward(1);
        assertEquals(1, Preferences.getInt("LEVEL", 0));
        runUntil("failure callback", () -> scripts().contains("getMergeRewardAmountCallBack()"));
        // The claim fails too, yet the game gets amount 0, J_PR went out with an empty extData,
        // and the money event reports unknown.
        RewardBridge.claimCachedReward();
        runUntil("zero callback", () -> scripts().contains("showVideoCallBack('{\"ecpm\":\"0\",\"amount\":\"0\"}')"));
        assertEquals("", server.requests("J_PR").get(0).getAsJsonObject("data").get("extData").getAsString());
        assertTrue(reports("RP").toString().contains("\"money\":\"unknown\""));
    }

    @Test
    public void attributionIsSentOnceItIsAnsweredAndRefreshesTheAdConfig() throws Exception {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "fb";
        attribution.adgroup = "g7";
        // A NaN cost is sent as 0.0, as the J request below shows.
        attribution.costAmount = Double.NaN;
        // With the server down, the channel and group are still kept, but the AdjustAttribution
        // flag stays false, so a later call sends again.
        server.stop();
        try {
            RewardBridge.reportAdjustAttribution(attribution);
            Host.run(300);
        } finally {
            server.start();
        }
        assertEquals("fb", AppPrefs.getAdChannel());
        assertEquals("g7", AppPrefs.getAdGroupId());
        assertFalse(Preferences.getBoolean("AdjustAttribution", false));

        // Once the server answers, the flag is set and the ad config is fetched again through B.
        RewardBridge.reportAdjustAttribution(attribution);
        runUntil("ad config", () -> !server.requests("B").isEmpty());
        assertTrue(Preferences.getBoolean("AdjustAttribution", false));
        JsonObject sent = server.requests("J").get(0);
        assertEquals("g7", sent.get("adgroup").getAsString());
        assertEquals(0.0, sent.get("costAmount").getAsDouble(), 0);
        // A third call with the flag set sends no second J.
        RewardBridge.reportAdjustAttribution(attribution);
        Host.run(300);
        assertEquals(1, server.requests("J").size());
    }

    @Test
    public void jsHelpersAnswerAsDocumented() throws Exception {
        Locale before = Locale.getDefault();
        try {
            // pt-BR gives pt, while German is unsupported and falls back to en; the default locale
            // is restored in finally.
            Locale.setDefault(new Locale("pt", "BR"));
            assertEquals("pt", RewardBridge.getSupportedLanguage());
            Locale.setDefault(Locale.GERMANY);
            assertEquals("en", RewardBridge.getSupportedLanguage());
        } finally {
            Locale.setDefault(before);
        }
        assertTrue(RewardBridge.randomRewardRatio().matches("1\\.[0-5]\\d"));
        AppPrefs.setUserId("u1");
        Map<String, Object> params = RewardBridge.buildCommonParams();
        // The secret in the common params is the signature of that same requestTime and requestId.
        assertEquals(RewardBridge.computeSignature((Long) params.get("requestTime"), (String) params.get("requestId")), params.get("secret"));
        assertEquals("u1", params.get("userId"));
        assertEquals(AppPrefs.getSessionId(), params.get("sessionId"));
        assertEquals("hnzybb", RewardBridge.buildAnalyticsParams().get("appCode"));

        Field field = AdManager.class.getDeclaredField("tryHandle");
        field.setAccessible(true);
        Handler ads = (Handler) field.get(AdManager.getInstance());
        // cancelPendingAds must remove a delayed message already posted on AdManager's tryHandle.
        ads.sendEmptyMessageDelayed(257, 60000);
        RewardBridge.cancelPendingAds();
        assertFalse(ads.hasMessages(257));
    }

    @Test
    public void maxWithdrawValueIsTheNextAmountAboveTheBalance() {
        // With no page stored the limit is 2000, or 2001 with country id.
        assertEquals(2000, RewardBridge.getMaxWithdrawValue());
        Preferences.putString("country", "id");
        assertEquals(2001, RewardBridge.getMaxWithdrawValue());
        keepWithdrawPage("[]");
        assertEquals(2000, RewardBridge.getMaxWithdrawValue());
        // abc is skipped rather than failing the list; against a balance of 10000 with country id
        // the answer is 50001.
        keepWithdrawPage("[{\"amount\":\"10\"},{\"amount\":\"abc\"},{\"amount\":\"50\"}]");
        AppPrefs.setBalance("10000");
        assertEquals(50001, RewardBridge.getMaxWithdrawValue());

        Preferences.putString("country", "br");
        // stripNonDigits turns R$ 1.000 into 1000 and 50,0 into 500. A balance of 12 then picks
        // 500, the smallest amount above it.
        keepWithdrawPage("[{\"amount\":\"R$ 1.000\"},{\"amount\":\"50,0\"}]");
        AppPrefs.setBalance("12");
        assertEquals(500, RewardBridge.getMaxWithdrawValue());
        // At 1000 no amount lies above the balance, so the answer falls back to 2000; with abc and
        // 3000 listed it is 3000.
        AppPrefs.setBalance("1000");
        assertEquals(2000, RewardBridge.getMaxWithdrawValue());
        keepWithdrawPage("[{\"amount\":\"abc\"},{\"amount\":\"3000\"}]");
        assertEquals(3000, RewardBridge.getMaxWithdrawValue());
        // Separators are dropped, not read as decimals, so 1,5 becomes 15.
        assertEquals("15", RewardBridge.stripNonDigits("1,5"));
    }

    @Test
    public void formattedBalanceUsesThousandsForIdAndADot() {
        Locale before = Locale.getDefault();
        try {
            // German uses a comma for decimals, yet the output must keep a dot.
            Locale.setDefault(Locale.GERMANY);
            Preferences.putString("country", "ID");
            // With id, 25000 reads 25.00k and an unparsable balance reads 0.00k. Other countries
            // show two decimals with no grouping, so 1234.5 reads 1234.50.
            AppPrefs.setBalance("25000");
            assertEquals("25.00k", RewardBridge.getFormattedBalance());
            AppPrefs.setBalance("n/a");
            assertEquals("0.00k", RewardBridge.getFormattedBalance());
            Preferences.putString("country", "br");
            AppPrefs.setBalance("1234.5");
            assertEquals("1234.50", RewardBridge.getFormattedBalance());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void rewardRatioStaysBetweenOneAndOneAndAHalfWithADot() {
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // Takes 2000 samples. The pattern admits 1.00 to 1.49 and exactly 1.50, never 1.51 or
            // above.
            for (int i = 0; i < 2000; i++) {
                String ratio = RewardBridge.randomRewardRatio();
                assertTrue(ratio, ratio.matches("1\\.([0-4]\\d|50)"));
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void signatureIsTheHashOfTheUpperCasedJoinedValues() {
        AppPrefs.setAppCode("abc");
        AppPrefs.setUserId("u1");
        // Fixed inputs give a fixed hash. Emptying USER_ID changes it, so the user id is part of
        // the hashed input.
        assertEquals("f4c9c2ea82cdd8dbdfba9663597cc57f", RewardBridge.computeSignature(123, "x"));
        Preferences.putString("USER_ID", "");
        assertEquals("bf30fb5420f65c54027ea448843eeb16", RewardBridge.computeSignature(123, "x"));
    }
}
