/*
 * Tracking model whose body is m plus one extendParam map, stored by reference and null until set.
 */
package tx.hnzy.bb.model.request;

import java.util.Map;

/**
 * Tracking request. All event data goes in the extendParam map.
 */
public class TrackRequest extends BaseRequest {
    private Map<String, Object> extendParam;

    public void setExtendParam(Map<String, Object> extendParam) {
        this.extendParam = extendParam;
    }
}
