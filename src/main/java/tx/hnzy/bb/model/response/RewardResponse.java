/*
 * Holds a long account and a float reward, each paired with a dollar amount kept as a String
 * rather than a number.
 */
package tx.hnzy.bb.model.response;

public class RewardResponse {
    private long account;
    /**
     * Unlike the double in AccountResponse, these dollar fields are Strings stored as given, so
     * any parsing or formatting is left to the caller.
     */
    private String accountDollar;
    private float reward;
    private String rewardDollar;

    public long getAccount() {
        return account;
    }

    public String getAccountDollar() {
        return accountDollar;
    }

    public float getReward() {
        return reward;
    }

    public String getRewardDollar() {
        return rewardDollar;
    }

    public void setAccount(long account) {
        this.account = account;
    }

    public void setAccountDollar(String accountDollar) {
        this.accountDollar = accountDollar;
    }

    public void setReward(float reward) {
        this.reward = reward;
    }

    public void setRewardDollar(String rewardDollar) {
        this.rewardDollar = rewardDollar;
    }
}
