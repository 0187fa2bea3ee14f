/*
 * Holds a user id, a register time, an int tab, an attribution flag and a PriceRule, each with a
 * plain getter and setter.
 */
package tx.hnzy.bb.model.response;

public class DataResponse {

    /**
     * Read through the is-prefixed getter, and false until setNeedAttribution is called.
     */
    private boolean needAttribution;

    private long registerTime;

    /**
     * Null until setRules is called, so callers must check it before reading from it.
     */
    private PriceRule rules;

    private int tab;

    private String userId;

    public long getRegisterTime() {
        return registerTime;
    }

    public PriceRule getRules() {
        return rules;
    }

    public int getTab() {
        return tab;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isNeedAttribution() {
        return needAttribution;
    }

    public void setNeedAttribution(boolean needAttribution) {
        this.needAttribution = needAttribution;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setRules(PriceRule rules) {
        this.rules = rules;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
