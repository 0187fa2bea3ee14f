/*
 * Plain mutable bean; adLocationCode stays null until it is set or filled from JSON.
 */
package tx.hnzy.bb.model.bean;

/**
 * One ad location from base info. adLocationCode is the code the ad sources are requested for.
 */
public class BILocation {
    private String adLocationCode;

    public String getAdLocationCode() {
        return adLocationCode;
    }

    public void setAdLocationCode(String adLocationCode) {
        this.adLocationCode = adLocationCode;
    }
}
