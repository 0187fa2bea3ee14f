// Stand-in for the Cocos2d-x engine, written for this project from its calls; not the real engine.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxHelper {

    // There is no GL thread without the engine, so the runnable runs on the main looper.
    public static void runOnGLThread(Runnable runnable) {
        // Cocos2d-x itself queues the runnable on its GLSurfaceView's render thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
