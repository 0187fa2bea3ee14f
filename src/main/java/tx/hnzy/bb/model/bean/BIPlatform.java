package tx.hnzy.bb.model.bean;

/**
 * Platform entry from base info. No field of it is read, so none is declared.
 */
public class BIPlatform {
}
