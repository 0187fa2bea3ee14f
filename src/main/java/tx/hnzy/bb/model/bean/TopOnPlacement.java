/*
 * Plain bean with no checks. setTarget keeps the reference it gets, so the map is shared with the
 * caller and later changes to it show through getTarget; values are Object, so readers must check
 * each type.
 */
package tx.hnzy.bb.model.bean;

import java.util.Map;

/**
 * A placement built from the first ad source of a location. target is the loosely typed map of
 * the source response and may be null.
 */
public class TopOnPlacement {
    private String placementId;
    private String sourceType;
    private String id;
    private Map<String, Object> target;

    public String getPlacementId() {
        return placementId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getTarget() {
        return target;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTarget(Map<String, Object> target) {
        this.target = target;
    }
}
