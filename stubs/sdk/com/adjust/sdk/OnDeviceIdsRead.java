// Stand-in for the Adjust SDK, written for this project from its calls; not the real SDK.
package com.adjust.sdk;

public interface OnDeviceIdsRead {

    void onGoogleAdIdRead(String googleAdId);
}
