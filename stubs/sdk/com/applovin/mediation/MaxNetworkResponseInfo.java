// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation;

import android.os.Bundle;

public interface MaxNetworkResponseInfo {

    String getMediatedNetwork();

    long getLatencyMillis();

    Bundle getCredentials();

    MaxError getError();
}
