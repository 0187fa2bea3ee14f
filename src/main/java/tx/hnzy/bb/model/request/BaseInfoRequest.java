package tx.hnzy.bb.model.request;

/**
 * Base-info request. Like ParamRequest it carries nothing beyond m.
 */
public class BaseInfoRequest extends BaseRequest {
}
