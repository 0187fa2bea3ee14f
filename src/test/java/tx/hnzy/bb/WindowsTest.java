/*
 * Checks the app's popup windows on MainActivity instances opened through Host. It covers
 * LoadingWindow's show and hide against the current activity and their timing,
 * WithdrawGearWindow's binding of a withdraw amount to its title, rule texts and progress bar, and
 * SoundManager's click sound once its SoundPool resource loads. The windows are reached through
 * their static sInstance references and public view fields, and amount builds each
 * WithdrawResponse.Amount from JSON through JsonUtil.
 */
package tx.hnzy.bb;

import android.app.Activity;
import android.content.Intent;

import com.android.game.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import r4u2.avtb.bukk.util.JsonUtil;
import r4u2.avtb.bukk.util.SoundManager;

import tx.hnzy.bb.model.response.WithdrawResponse;
import tx.hnzy.bb.stubs.Host;
import tx.hnzy.bb.window.LoadingWindow;
import tx.hnzy.bb.window.WithdrawGearWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WindowsTest extends AppTestBase {

    private Activity openGame() throws Exception {
        return Host.open(new Intent(app, MainActivity.class));
    }

    private static boolean loadingShown() {
        return LoadingWindow.sInstance != null && LoadingWindow.sInstance.get() != null && LoadingWindow.sInstance.get().isShowing();
    }

    /**
     * Builds an amount with one rule: progress goes both into the rule_content text and into
     * rule_progress, and the rule title holds <b> markup that the window shows as plain "Pass 10
     * levels".
     */
    private static WithdrawResponse.Amount amount(int progress, int require) {
        return JsonUtil.fromJson("{\"amount\":\"10\",\"ruleGroup\":{\"group_title\":\"Withdraw 10\",\"rules\":[{\"rule_title\":\"Pass <b>10</b> levels\","
                + "\"rule_content\":\"Levels passed: " + progress + "\",\"rule_progress\":" + progress + ",\"rule_require\":" + require + "}]}}", WithdrawResponse.Amount.class);
    }

    @Test
    public void loadingWindowShowsOnTheCurrentActivityAndHides() throws Exception {
        openGame();
        // Two games are opened so the check below proves the window attaches to the newer one, not
        // the first.
        Activity current = openGame();
        LoadingWindow.showWindow();
        runUntil("loading shown", WindowsTest::loadingShown);
        LoadingWindow window = LoadingWindow.sInstance.get();
        assertSame(current, window.getContext());
        LoadingWindow.hideWindow();
        runUntil("loading hidden", () -> !window.isShowing());
        // After a hide, sInstance itself stays set but no longer holds a window.
        assertNull(LoadingWindow.sInstance.get());

        // the next loading phase starts within the 200 ms of the hide
        LoadingWindow.showWindow();
        Host.run(50);
        LoadingWindow.hideWindow();
        LoadingWindow.showWindow();
        Host.run(300);
        // The hide issued just before this show did not close the newly requested window, which
        // still shows after Host.run(300).
        assertTrue(loadingShown());
    }

    @Test
    public void loadingWindowWaitsForAnActivityUnlessHidden() throws Exception {
        // No activity is open yet, so the show waits; the hide before the game opens cancels it,
        // and nothing shows even after Host.run(1300).
        LoadingWindow.showWindow();
        LoadingWindow.hideWindow();
        openGame();
        Host.run(1300);
        assertFalse(loadingShown());

        Host.top().finish();
        Host.run(100);
        // With the earlier game finished, a show again waits and appears once a new game is
        // opened.
        LoadingWindow.showWindow();
        openGame();
        runUntil("loading shown after retry", WindowsTest::loadingShown);
    }

    @Test
    public void withdrawGearWindowShowsTheFirstRuleAndItsProgress() throws Exception {
        WithdrawGearWindow window = new WithdrawGearWindow(openGame());
        window.bindAmount(amount(1, 100));
        window.showPopupWindow();
        assertTrue(window.isShowing());
        assertEquals("Withdraw 10", window.groupTitleView.getText().toString());
        assertEquals("Pass 10 levels", window.ruleTitleView.getText().toString());
        assertEquals("Levels passed: 1", window.ruleContentView.getText().toString());
        assertEquals("1/100", window.progressText.getText().toString());
        // The bar's maximum is the rule's require and started progress is raised to 5% of it, so 1
        // of 100 draws as 5.
        assertEquals(5, window.progressBar.getProgress());
    }

    @Test
    public void startedProgressIsDrawnAsAtLeastFivePercent() throws Exception {
        WithdrawGearWindow window = new WithdrawGearWindow(openGame());
        window.bindAmount(amount(0, 100));
        // Zero progress stays 0, because only started progress is raised.
        assertEquals(0, window.progressBar.getProgress());
        window.bindAmount(amount(3, 200));
        // 5% of 200 is 10, so 3 of 200 draws as 10 while the text still reads 3/200.
        assertEquals(10, window.progressBar.getProgress());
        assertEquals("3/200", window.progressText.getText().toString());
        window.bindAmount(amount(15, 200));
        // 15 is already above the floor of 10, so it is drawn as is.
        assertEquals(15, window.progressBar.getProgress());
        window.bindAmount(amount(1, 30));
        // 5% of 30 is 1.5, cut to 1, and progress 1 already meets it.
        assertEquals(1, window.progressBar.getProgress());
        window.bindAmount(new WithdrawResponse.Amount());
        // Binding an empty amount leaves the views as the last full amount set them.
        assertEquals("1/30", window.progressText.getText().toString());
    }

    @Test
    public void clickSoundPlaysAtTheRateOnceLoaded() {
        SoundManager.getInstance().playSound(1.5f);
        ShadowSoundPool pool = shadowOf(SoundManager.getInstance().soundPool);
        // A load that reports failure plays nothing; the play requested at rate 1.5 goes out only
        // on the successful load.
        pool.notifyResourceLoaded(R.raw.click, false);
        assertFalse(pool.wasResourcePlayed(R.raw.click));
        pool.notifyResourceLoaded(R.raw.click, true);
        assertEquals(1.5f, pool.getResourcePlaybacks(R.raw.click).get(0).rate, 0f);
    }
}
