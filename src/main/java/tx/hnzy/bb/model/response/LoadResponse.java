/*
 * Returns a user id and register time together with a nested Config that carries an audit flag and
 * a mergeNum count.
 */
package tx.hnzy.bb.model.response;

public class LoadResponse {

    /**
     * Null until setConf runs, so calling getConf().isAudit() on a fresh instance throws a
     * NullPointerException.
     */
    private Config conf;
    private long registerTime;
    private String userId;

    public Config getConf() {
        return conf;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setConf(Config conf) {
        this.conf = conf;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * A static nested class, so it can be built without a LoadResponse; its primitive fields
     * default to false and 0.
     */
    public static class Config {
        private boolean audit;
        private int mergeNum;

        public int getMergeNum() {
            return mergeNum;
        }

        public boolean isAudit() {
            return audit;
        }

        public void setAudit(boolean audit) {
            this.audit = audit;
        }

        public void setMergeNum(int mergeNum) {
            this.mergeNum = mergeNum;
        }
    }

}
