// Stand-in for the Cocos2d-x engine, written for this project from its calls; not the real engine.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    private static final String TAG = "Cocos2dxJsBridge";

    // Every script the game was told to evaluate in this process, in order.
    public static final List<String> evaluatedScripts = Collections.synchronizedList(new ArrayList<String>());

    /**
     * In Cocos2d-x this is native and runs the script in the JavaScript engine; here it is only
     * logged and kept.
     */
    public static void evalString(String script) {
        Log.i(TAG, "evalString " + script);
        evaluatedScripts.add(script);
    }
}
