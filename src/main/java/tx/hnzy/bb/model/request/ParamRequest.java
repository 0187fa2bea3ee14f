package tx.hnzy.bb.model.request;

/**
 * Carries nothing beyond m; the common params make up the rest of the body.
 */
public class ParamRequest extends BaseRequest {
}
