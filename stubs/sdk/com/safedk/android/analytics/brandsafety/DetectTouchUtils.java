// Stand-in for the SafeDK SDK, written for this project from its calls; not the real SDK.
package com.safedk.android.analytics.brandsafety;

import android.util.Log;
import android.view.MotionEvent;

public class DetectTouchUtils {

    private static final String TAG = "SafeDK";

    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
        Log.d(TAG, "activityOnTouch " + sdkPackage + " " + event);
    }
}
