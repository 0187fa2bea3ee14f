/*
 * Immutable: the id is fixed at construction, and the tasks pass it unchanged to
 * QueryInfo.generate and QueryInfo.show.
 */
package r4u2.avtb.bukk.ads;

/**
 * Names the ad unit a query-info load or an ad show is for.
 */
public class AdRequest {

    private final String adUnitId;

    public AdRequest(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
