/*
 * Models withdraw data as a three-level tree: the response holds an account balance, a level and a
 * list of Amount entries, each Amount links one RuleGroup, and each RuleGroup lists its Rules.
 * WithdrawGearWindow reads this tree in bindAmount, taking the group title and only the first
 * entry of the rules list. Every field starts at null, 0 or false and is filled only through the
 * setters, which store objects and lists as given.
 */
package tx.hnzy.bb.model.response;

import java.util.List;

public class WithdrawResponse {

    private long account;
    private double accountDollar;
    /**
     * Null until setAmounts runs; each element carries its own RuleGroup.
     */
    private List<Amount> amounts;
    private int level;

    public long getAccount() {
        return account;
    }

    public double getAccountDollar() {
        return accountDollar;
    }

    public List<Amount> getAmounts() {
        return amounts;
    }

    public int getLevel() {
        return level;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public void setAccountDollar(double accountDollar) {
        this.accountDollar = accountDollar;
    }

    public void setAmounts(List<Amount> amounts) {
        this.amounts = amounts;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * One entry in amounts; amount is text while profit is a long, and this class does nothing to
     * keep the two in step.
     */
    public static class Amount {
        private String amount;
        private int amountid;
        private int defaultSelect;
        private long profit;
        private int remainingTimes;
        /**
         * May be null; WithdrawGearWindow dereferences it inside a catch-all, so a missing group
         * leaves that window's views as they were.
         */
        private RuleGroup ruleGroup;
        private int showMode;

        public String getAmount() {
            return amount;
        }

        public int getAmountid() {
            return amountid;
        }

        public int getDefaultSelect() {
            return defaultSelect;
        }

        public long getProfit() {
            return profit;
        }

        public int getRemainingTimes() {
            return remainingTimes;
        }

        public RuleGroup getRuleGroup() {
            return ruleGroup;
        }

        public int getShowMode() {
            return showMode;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setAmountid(int amountid) {
            this.amountid = amountid;
        }

        public void setDefaultSelect(int defaultSelect) {
            this.defaultSelect = defaultSelect;
        }

        public void setProfit(long profit) {
            this.profit = profit;
        }

        public void setRemainingTimes(int remainingTimes) {
            this.remainingTimes = remainingTimes;
        }

        public void setRuleGroup(RuleGroup ruleGroup) {
            this.ruleGroup = ruleGroup;
        }

        public void setShowMode(int showMode) {
            this.showMode = showMode;
        }
    }

    /**
     * Groups the rules attached to one Amount; its field and accessor names keep underscores, such
     * as getGroup_title, unlike the camelCase names in Amount.
     */
    public static class RuleGroup {
        private String btn_toast;
        private int finish_status;
        private int group_progress;
        private String group_title;
        /**
         * An ordered list; WithdrawGearWindow uses only get(0), so the rule to show must come
         * first, and an empty list makes that call throw.
         */
        private List<Rules> rules;

        public String getBtn_toast() {
            return btn_toast;
        }

        public int getFinish_status() {
            return finish_status;
        }

        public int getGroup_progress() {
            return group_progress;
        }

        public String getGroup_title() {
            return group_title;
        }

        public List<Rules> getRules() {
            return rules;
        }

        public void setBtn_toast(String btn_toast) {
            this.btn_toast = btn_toast;
        }

        public void setFinish_status(int finish_status) {
            this.finish_status = finish_status;
        }

        public void setGroup_progress(int group_progress) {
            this.group_progress = group_progress;
        }

        public void setGroup_title(String group_title) {
            this.group_title = group_title;
        }

        public void setRules(List<Rules> rules) {
            this.rules = rules;
        }
    }

    /**
     * One requirement inside a RuleGroup, with title and content text and a numeric progress
     * measured against a required total.
     */
    public static class Rules {
        private String rule_content;
        /**
         * rule_progress and rule_require become the progress bar's value and maximum in
         * WithdrawGearWindow; nothing here keeps progress at or below require.
         */
        private int rule_progress;
        private int rule_require;
        private int rule_status;
        /**
         * rule_title and rule_content are passed through Html.fromHtml there, so tags in them are
         * rendered as styled text rather than shown literally.
         */
        private String rule_title;
        private String rule_type;

        public String getRule_content() {
            return rule_content;
        }

        public int getRule_progress() {
            return rule_progress;
        }

        public int getRule_require() {
            return rule_require;
        }

        public int getRule_status() {
            return rule_status;
        }

        public String getRule_title() {
            return rule_title;
        }

        public String getRule_type() {
            return rule_type;
        }

        public void setRule_content(String rule_content) {
            this.rule_content = rule_content;
        }

        public void setRule_progress(int rule_progress) {
            this.rule_progress = rule_progress;
        }

        public void setRule_require(int rule_require) {
            this.rule_require = rule_require;
        }

        public void setRule_status(int rule_status) {
            this.rule_status = rule_status;
        }

        public void setRule_title(String rule_title) {
            this.rule_title = rule_title;
        }

        public void setRule_type(String rule_type) {
            this.rule_type = rule_type;
        }
    }
}
