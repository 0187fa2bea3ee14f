// Stand-in for the SafeDK SDK, written for this project from its calls; not the real SDK.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public class BrandSafetyUtils {

    private static final String TAG = "SafeDK";

    public static void detectAdClick(Intent intent, String sdkPackage) {
        Log.d(TAG, "detectAdClick " + sdkPackage + " " + intent);
    }
}
