/*
 * Read-only: with no setter, only reflection-based parsing such as Gson can fill enAdjust.
 */
package tx.hnzy.bb.model.bean;

/**
 * App switches from base info. enAdjust defaults to false when absent.
 */
public class AppInfo {
    private boolean enAdjust;

    public boolean isEnAdjust() {
        return enAdjust;
    }
}
