/*
 * Fills a popup from one WithdrawResponse.Amount, showing the group title, the first rule's HTML
 * title and content, and a progress bar with a progress/require label; setLayoutBackground swaps
 * the content layout's background.
 */
package tx.hnzy.bb.window;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import razerdp.basepopup.BasePopupWindow;

import tx.hnzy.bb.R;
import tx.hnzy.bb.model.response.WithdrawResponse;

public class WithdrawGearWindow extends BasePopupWindow {

    public TextView groupTitleView;
    public TextView ruleTitleView;
    public TextView ruleContentView;
    public ProgressBar progressBar;
    public TextView progressText;
    public RelativeLayout contentLayout;

    public WithdrawGearWindow(Context context) {
        super(context);
        setContentView(R.layout.w_withdraw_gear);
        setBackgroundColor(Color.TRANSPARENT);
        contentLayout = findViewById(R.id.content_layout);
        groupTitleView = findViewById(R.id.group_title_tv);
        ruleTitleView = findViewById(R.id.rule_title_tv);
        ruleContentView = findViewById(R.id.rule_content_tv);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
    }


    public void bindAmount(WithdrawResponse.Amount amount) {

        // Everything runs inside a catch-all, so a null rule group or an empty rules list stops
        // binding silently and leaves only the views set before the failure.
        try {

            groupTitleView.setText(amount.getRuleGroup().getGroup_title());

            Spanned ruleTitle = Html.fromHtml(amount.getRuleGroup().getRules().get(0).getRule_title());
            ruleTitleView.setText(ruleTitle);

            Spanned ruleContent = Html.fromHtml(amount.getRuleGroup().getRules().get(0).getRule_content());
            ruleContentView.setText(ruleContent);

            int require = amount.getRuleGroup().getRules().get(0).getRule_require();
            progressBar.setMax(require);

            int progress = amount.getRuleGroup().getRules().get(0).getRule_progress();
            // The label shows the real numbers even when the bar is raised below.
            progressText.setText(progress + "/" + require);

            // any started progress is shown as at least 5% of the bar
            if (progress > 0) {
                // Example: require 100 and progress 3 give minProgress 5.0, so the bar shows 5
                // while the label reads 3/100; require 30 and progress 1 give 1.5, which casts
                // back to 1.
                double minProgress = require * 0.05;
                if (progress < minProgress) {
                    progress = (int) minProgress;
                }
            }

            progressBar.setProgress(progress);
        } catch (Throwable ignored) {

        }
    }

    public void setLayoutBackground(int bgRes) {

        if (contentLayout != null) {
            contentLayout.setBackgroundResource(bgRes);
        }
    }
}
