/*
 * Key/value pair with getters only. Both strings come from deserialization and are null when the
 * response omits them.
 */
package tx.hnzy.bb.model.response;

/**
 * One key/value pair of a price rule. value is kept as a string; parse it before use.
 */
public class ResponseParams {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
