/*
 * Event-report model. Both maps are stored by reference, so changing a map after setting it
 * changes what gets serialized.
 */
package tx.hnzy.bb.model.request;

import java.util.Map;

/**
 * Event report. extendParam and target are loosely typed maps and stay null until set.
 */
public class ReportRequest extends BaseRequest {
    private Map<String, Object> extendParam;
    private Map<String, Object> target;

    public void setExtendParam(Map<String, Object> extendParam) {
        this.extendParam = extendParam;
    }

    public void setTarget(Map<String, Object> target) {
        this.target = target;
    }
}
