/*
 * ApiClient sends adLocationCode under this field name, laid over the common params; left unset it
 * is omitted.
 */
package tx.hnzy.bb.model.request;

/**
 * Asks for the ad sources of one location code.
 */
public class AdSouceRequest extends BaseRequest {
    private String adLocationCode;

    public void setAdLocationCode(String adLocationCode) {
        this.adLocationCode = adLocationCode;
    }
}
