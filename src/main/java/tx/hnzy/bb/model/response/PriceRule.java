/*
 * Price rule response with no setter, so only deserialization fills responseParams; callers must
 * null-check what the getter returns.
 */
package tx.hnzy.bb.model.response;

import java.util.List;

/**
 * Price rule sent at register. responseParams stays null when the rule is absent.
 */
public class PriceRule {
    private List<ResponseParams> responseParams;

    public List<ResponseParams> getResponseParams() {
        return responseParams;
    }
}
