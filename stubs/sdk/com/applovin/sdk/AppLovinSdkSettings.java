// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.sdk;

import android.content.Context;

/**
 * Flags are only stored; unlike the real settings, muting or verbose logging changes nothing here.
 */
public class AppLovinSdkSettings {

    private boolean muted;

    private boolean verboseLogging;

    private boolean exceptionHandlerEnabled;

    private boolean locationCollectionEnabled;

    public AppLovinSdkSettings(Context context) {
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setExceptionHandlerEnabled(boolean exceptionHandlerEnabled) {
        this.exceptionHandlerEnabled = exceptionHandlerEnabled;
    }

    public void setLocationCollectionEnabled(boolean locationCollectionEnabled) {
        this.locationCollectionEnabled = locationCollectionEnabled;
    }
}
