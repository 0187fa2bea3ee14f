/*
 * Reward request model; data stays null until setData stores the given map by reference.
 */
package tx.hnzy.bb.model.request;

import java.util.Map;

/**
 * Reward request. The reward parameters travel in the data map.
 */
public class ProfitRequest extends BaseRequest {
    private Map<String, Object> data;

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
