/*
 * Shared base of the request models; its only state is the server method name, set through setM.
 */
package tx.hnzy.bb.model.request;

/**
 * Every request names its server method in m. Gson writes the field as is into the POST body.
 */
public class BaseRequest {
    private String m;

    public void setM(String m) {
        this.m = m;
    }
}
