/*
 * Carries a float reward with a double dollar value, two int fields isNew and showAdv, and a
 * string extData.
 */
package tx.hnzy.bb.model.response;

public class ProfitResponse {
    private String extData;
    /**
     * isNew and showAdv are ints, not booleans, so callers compare them to numbers, and any int,
     * not just 0 or 1, can be stored.
     */
    private int isNew;
    private float reward;
    private double rewardDollar;
    private int showAdv;

    public String getExtData() {
        return extData;
    }

    public int getIsNew() {
        return isNew;
    }

    public float getReward() {
        return reward;
    }

    public double getRewardDollar() {
        return rewardDollar;
    }

    public int getShowAdv() {
        return showAdv;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setReward(float reward) {
        this.reward = reward;
    }

    public void setRewardDollar(double rewardDollar) {
        this.rewardDollar = rewardDollar;
    }

    public void setShowAdv(int showAdv) {
        this.showAdv = showAdv;
    }
}
