/*
 * Holder for one ad request outcome, filled only through setters. With no getters, its four values
 * are read only by whatever serializes the fields.
 */
package tx.hnzy.bb.model.request;

/**
 * One entry of an ad request result list. It is not a request itself: callers put it in a list
 * and serialize that list into an event message.
 */
public class ReqestObject {
    private String adId;
    private int rType;
    private String codeId;
    private String rMsg;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setrType(int rType) {
        this.rType = rType;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setrMsg(String rMsg) {
        this.rMsg = rMsg;
    }
}
