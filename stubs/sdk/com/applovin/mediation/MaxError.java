// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation;

public class MaxError {

    private final int code;

    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    // The stand-in mediates no other network and runs no waterfall, so these report none.
    public int getMediatedNetworkErrorCode() {
        return 0;
    }

    public String getMediatedNetworkErrorMessage() {
        return "";
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }
}
