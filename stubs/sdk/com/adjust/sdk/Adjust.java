// Stand-in for the Adjust SDK, written for this project from its calls; not the real SDK.
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";

    /**
     * A random UUID made once per process replaces the device's Google advertising ID that the
     * real SDK reads.
     */
    private static final String googleAdId = UUID.randomUUID().toString();

    // The tokens of all events tracked in this process, in order, for a run or a test to read.
    public static final List<String> trackedEventTokens = Collections.synchronizedList(new ArrayList<String>());

    public static void getGoogleAdId(Context context, final OnDeviceIdsRead onDeviceIdsRead) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onDeviceIdsRead != null) {
                    onDeviceIdsRead.onGoogleAdIdRead(googleAdId);
                }
            }
        });
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent " + event.eventToken);
        trackedEventTokens.add(event.eventToken);
    }
}
