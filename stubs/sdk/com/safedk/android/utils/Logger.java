// Stand-in for the SafeDK SDK, written for this project from its calls; not the real SDK.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
