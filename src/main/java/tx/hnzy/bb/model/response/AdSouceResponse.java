/*
 * Carries a list of SourceInfo entries and a loosely typed target map whose values callers must
 * cast; both setters keep the given collections themselves, not copies.
 */
package tx.hnzy.bb.model.response;

import java.util.List;
import java.util.Map;

public class AdSouceResponse {
    private List<SourceInfo> sourceInfoList;
    private Map<String,Object> target;

    public List<SourceInfo> getSourceInfoList() {
        return sourceInfoList;
    }

    public Map<String, Object> getTarget() {
        return target;
    }

    public void setSourceInfoList(List<SourceInfo> sourceInfoList) {
        this.sourceInfoList = sourceInfoList;
    }

    public void setTarget(Map<String, Object> target) {
        this.target = target;
    }
}
