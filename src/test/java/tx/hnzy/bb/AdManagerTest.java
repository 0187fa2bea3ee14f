/*
 * Drives AdManager against the test GameServer and the test SDK classes, checking placement
 * fetching, ad loading, showing and the reward flow through what the server records. Requests are
 * grouped by m: one B fetch brings two S requests with it, and RP and J_RP carry event reports
 * whose extendParam the count helper searches. Most tests call startGame so the game screen and
 * both placements exist, then startSdk so both MAX units have loaded. The @After hook puts both
 * unit revenues back to 0.001 because some tests raise them.
 */
package tx.hnzy.bb;

import com.android.game.MainActivity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

import r4u2.avtb.bukk.tracking.AdManager;
import r4u2.avtb.bukk.tracking.RewardBridge;
import r4u2.avtb.bukk.util.CipherUtil;
import r4u2.avtb.bukk.util.Preferences;

import tx.hnzy.bb.model.bean.TopOnPlacement;
import tx.hnzy.bb.stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdManagerTest extends AppTestBase {

    private static final String R_UNIT = "max-reward-unit";
    private static final String I_UNIT = "max-interstitial-unit";
    /**
     * Report fragments naming the MAX unit id (NET_) or the placement source id (SRC_); an event
     * counts when its params contain one of them.
     */
    private static final String NET_R = "\"networkId\":\"" + R_UNIT + "\"";
    private static final String NET_I = "\"networkId\":\"" + I_UNIT + "\"";
    private static final String SRC_R = "\"sourceId\":\"src-reward\"";
    private static final String SRC_I = "\"sourceId\":\"src-interstitial\"";
    /**
     * The script the game receives when a reward video ends without paying anything.
     */
    private static final String ZERO = "showVideoCallBack('{\"amount\":0}')";

    @After
    public void defaultRevenues() {
        // The revenue set through MaxAd is static, so a raised value would otherwise carry into
        // the next test.
        MaxAd.setRevenue(R_UNIT, 0.001);
        MaxAd.setRevenue(I_UNIT, 0.001);
    }

    /**
     * Both keys must be present; the tests never wait on any other placement.
     */
    private static boolean placed() {
        return AdManager.placements.containsKey("reward") && AdManager.placements.containsKey("interstitial");
    }

    /** RP reports of this event whose params contain the text. */
    private static int count(String event, String text) {
        // Matches the event by its exact quoted value but the text by plain substring, so one
        // report counts at most once even if the text occurs twice in it.
        int n = 0;
        for (String report : reports("RP")) {
            if (report.contains("\"event\":\"" + event + "\"") && report.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Reads a private field of the singleton, here the listeners AdManager hands to the SDK, so
     * tests can replay SDK callbacks directly.
     */
    private static Object field(String name) throws Exception {
        Field field = AdManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(AdManager.getInstance());
    }

    /**
     * Showing needs both the game screen on top and the placements, so the wait covers both
     * instead of racing one of them.
     */
    private void startGame() throws Exception {
        Host.launch();
        runUntil("game screen and placements", () -> Host.top() instanceof MainActivity && placed());
    }

    /**
     * Done once each MAX unit has reported a request success, which is how the tests know both ads
     * preloaded.
     */
    private void startSdk() throws Exception {
        AdManager.getInstance().initSdk("app-id", "sdk-key");
        runUntil("both ads loaded", () -> count("ad_request_success", NET_R) > 0 && count("ad_request_success", NET_I) > 0);
    }

    @Test
    public void adConfigIsFetchedKeptAndUsedOffline() throws Exception {
        AdManager.getInstance().init(app);
        runUntil("placements", AdManagerTest::placed);
        // One B fetch with two S requests is what a single successful init produces.
        assertEquals(1, server.requests("B").size());
        assertEquals(2, server.requests("S").size());
        assertEquals(R_UNIT, AdManager.placements.get("reward").getPlacementId());
        // HEALTH_TIME and BASEINFO are written from the fetched config, which the offline part
        // below depends on.
        assertEquals(300, Preferences.getInt("HEALTH_TIME", 0));
        assertFalse(Preferences.getString("BASEINFO", "").isEmpty());

        // With the server down, init restores placements from what was stored, and does so
        // synchronously since the next assert checks at once. fetchBaseInfo falls back to the
        // stored base info.
        server.stop();
        try {
            AdManager.placements.clear();
            AdManager.getInstance().init(app);
            assertEquals(I_UNIT, AdManager.placements.get("interstitial").getPlacementId());
            AdManager.placements.clear();
            AdManager.baseInfo = null;
            AdManager.getInstance().fetchBaseInfo();
            runUntil("offline config", () -> AdManager.baseInfo != null && placed());
        } finally {
            // The server instance is shared by all tests, so it must be running again whatever
            // happens here.
            server.start();
        }
    }

    @Test
    public void initSdkStartsTheSdkOnceAndPreloadsBothAds() throws Exception {
        startGame();
        startSdk();
        // A second initSdk after the first finished must neither re-report adsdkinit_req nor
        // reload either unit.
        AdManager.getInstance().initSdk("app-id", "sdk-key");
        Host.run(300);
        assertTrue(AdManager.getSdkInitFlag().get());
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of occurrences.
        assertEquals(1, reports("J_RP").toString().split("adsdkinit_req", -1).length - 1);
        assertEquals(1, count("ad_request_success", NET_R));
        assertEquals(1, count("ad_request_success", NET_I));
    }

    @Test
    public void interstitialShowsWhenReadyAndReloadsWhenNot() throws Exception {
        startGame();
        AdManager ads = AdManager.getInstance();
        // Before the SDK starts no interstitial is ready, so both calls refuse. The waits below
        // show one ext_ad_loading and two request successes for the source.
        assertFalse(ads.showInterstitial(false));
        assertFalse(ads.showInterstitial(false));
        Host.run(500);
        assertEquals(1, count("ext_ad_loading", SRC_I));
        assertEquals(2, count("ad_request_success", SRC_I));
        startSdk();
        // Now that it is ready, the show succeeds and the ad reloads, bringing the network success
        // count to two. ext_ad_user_show counts all three show calls, the refused ones included.
        assertTrue(ads.showInterstitial(false));
        runUntil("show and reload", () -> count("ad_show", SRC_I) == 1 && count("ad_request_success", NET_I) == 2);
        assertEquals(3, count("ext_ad_user_show", SRC_I));
    }

    @Test
    public void rewardedVideoClaimsTheLevelRewardOnce() throws Exception {
        startGame();
        startSdk();
        RewardBridge.requestLevelReward(1);
        // The cached reward must exist before the video, or the claim after it has nothing to pay.
        runUntil("level reward", () -> RewardBridge.rewardCache.containsKey("reward"));
        AdManager ads = AdManager.getInstance();
        assertTrue(ads.showRewardVideo());
        MaxRewardedAdListener listener = (MaxRewardedAdListener) field("rewardAdListener");
        runUntil("reward claimed", () -> scripts().contains("showVideoCallBack"));
        // The regex admits an ecpm from 1.00 to 1.59 and the fixed amount 1.00 of level 1.
        assertTrue(Pattern.compile("showVideoCallBack\\('\\{\"ecpm\":\"1\\.[0-5]\\d\",\"amount\":\"1\\.00\"\\}'\\)").matcher(scripts()).find());
        MaxAd ad = new MaxAd(R_UNIT);
        // Replaying display and reward on the same ad after the claim must not pay again; the
        // single ext_ad_reward and J_PR at the end prove it.
        listener.onAdDisplayed(ad);
        listener.onUserRewarded(ad, new MaxReward());

        RewardBridge.rewardCache.clear();
        // With the cache empty and the video not watched to the end, the second show must answer
        // amount 0.
        MaxRewardedAd.setWatchToEnd(false);
        // The reward unit must reload after the first show before a second one can be shown.
        runUntil("reward reloaded", () -> count("ad_request_success", NET_R) == 2);
        assertFalse(scripts().contains(ZERO));
        assertTrue(ads.showRewardVideo());
        runUntil("amount 0", () -> scripts().contains(ZERO) && count("ad_show", SRC_R) == 2);
        assertEquals(1, count("ext_ad_reward", SRC_R));
        assertEquals(1, server.requests("J_PR").size());
    }

    @Test
    public void rewardClickShowsTheReadyAdWithTheHigherRevenue() throws Exception {
        startGame();
        // Before the SDK starts neither ad is ready, so the click answers the game with amount 0.
        AdManager.getInstance().onRewardClicked();
        runUntil("amount 0", () -> scripts().contains(ZERO));
        // Now above the interstitial's 0.001, the rewarded ad earns more and is the one shown.
        MaxAd.setRevenue(R_UNIT, 0.005);
        startSdk();
        AdManager.getInstance().onRewardClicked();
        runUntil("reward shown", () -> count("ad_show", SRC_R) == 1);
        assertEquals(0, count("ad_show", SRC_I));
    }

    @Test
    public void aRevenueTieGoesToTheInterstitial() throws Exception {
        // Equal revenues pick the interstitial, so the rewarded ad is never shown.
        MaxAd.setRevenue(R_UNIT, 0.002);
        MaxAd.setRevenue(I_UNIT, 0.002);
        startGame();
        startSdk();
        AdManager.getInstance().onRewardClicked();
        runUntil("interstitial shown", () -> count("ad_show", SRC_I) == 1);
        assertEquals(0, count("ad_show", SRC_R));
    }

    @Test
    public void aPlacementMissFetchesBaseInfoUntilBothPayloadsAreKept() throws Exception {
        AdManager ads = AdManager.getInstance();
        // Each miss returns null at once and starts a base-info fetch, hence two B requests.
        assertNull(ads.getPlacement("reward"));
        assertNull(ads.getPlacement("interstitial"));
        runUntil("placements", AdManagerTest::placed);
        assertEquals(2, server.requests("B").size());
        assertEquals(R_UNIT, ads.getPlacement("reward").getPlacementId());
        // An unknown key is null too, but once both payloads are kept it fetches nothing, as the
        // unchanged B count shows.
        assertNull(ads.getPlacement("banner"));
        Host.run(300);
        assertEquals(2, server.requests("B").size());
    }

    @Test
    public void anUnreadableStoredPayloadLeavesThePlacementAsItWas() throws Exception {
        AdManager.getInstance().init(app);
        runUntil("placements", AdManagerTest::placed);
        TopOnPlacement reward = AdManager.placements.get("reward");
        TopOnPlacement interstitial = AdManager.placements.get("interstitial");
        // Three kinds of unreadable payload: text that is not a stored payload, a source with an
        // empty codeId, and a stored value that is not a JSON object.
        String notAnObject = CipherUtil.encrypt("[1]");
        for (String bad : new String[]{"not-a-payload", CipherUtil.encrypt("{\"sourceInfoList\":[{\"codeId\":\"\"}]}"), notAnObject}) {
            Preferences.putString("reward", bad);
            Preferences.putString("interstitial", bad);
            // init must keep the placement objects already loaded, neither replacing nor dropping
            // them.
            AdManager.getInstance().init(app);
            assertSame(reward, AdManager.placements.get("reward"));
            assertSame(interstitial, AdManager.placements.get("interstitial"));
        }
        // Only the non-object payload is waited for in a J_RP report.
        runUntil("bad payload reported", () -> reports("J_RP").toString().contains(notAnObject));
    }

    @Test
    public void aSecondDisplayOrClickCallbackIsNotReportedAgain() throws Exception {
        startGame();
        startSdk();
        AdManager.getInstance().showInterstitial(false);
        MaxAdListener listener = (MaxAdListener) field("interstitialAdListener");
        MaxAd ad = new MaxAd(I_UNIT);
        // Clicking twice on one ad reports a single ad_click. A display callback after the show
        // was reported adds no second ad_show.
        listener.onAdClicked(ad);
        listener.onAdClicked(ad);
        runUntil("show and click", () -> count("ad_show", SRC_I) == 1 && count("ad_click", SRC_I) == 1);
        listener.onAdDisplayed(ad);
        Host.run(300);
        assertEquals(1, count("ad_show", SRC_I));
        assertEquals(1, count("ad_click", SRC_I));
    }
}
