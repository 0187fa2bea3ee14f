// Stand-in for the AppLovin MAX SDK, written for this project from its calls; not the real SDK.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppLovinSdk {

    private static final String TAG = "AppLovinSdk";

    private static AppLovinSdk instance;

    private String sdkKey;

    private AppLovinSdkSettings settings;

    private String mediationProvider;

    private volatile boolean initialized = false;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = getInstance(context);
        sdk.sdkKey = sdkKey;
        sdk.settings = settings;
        return sdk;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    // Used by the stand-in's ads: loads fail until initializeSdk has been called.
    public boolean isInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        // Marks the SDK initialised at once, before the listener's post runs and with no server
        // contact, whereas the real SDK initialises asynchronously.
        sdk.initialized = true;
        Log.i(TAG, "initializeSdk sdkKey=" + sdk.sdkKey + ", mediationProvider=" + sdk.mediationProvider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSdkInitialized(new AppLovinSdkConfiguration());
                }
            }
        });
    }

    // Test knob: drops the SDK instance, so it is not initialised until initializeSdk runs again.
    public static synchronized void reset() {
        instance = null;
    }

    public interface SdkInitializationListener {

        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
