// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.mediation;

import java.util.List;

public interface MaxAdWaterfallInfo {

    String getName();

    String getTestName();

    long getLatencyMillis();

    List<MaxNetworkResponseInfo> getNetworkResponses();
}
