/*
 * Shows the activity_main layout when the activity is created and does nothing else; it holds no
 * state, so a recreated activity looks the same.
 */
package com.android.game;

import android.app.Activity;
import android.os.Bundle;

import tx.hnzy.bb.R;

/**
 * The game screen. The Cocos2d-x engine that runs the game here is not part of this build, so the
 * screen shows a plain placeholder where the game would run.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
