// Stand-in for the Adjust SDK, written for this project from its calls; not the real SDK.
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
