/*
 * Stand-in for the Cocos2d-x JS bridge: there is no JS engine, so every script the Java side hands
 * to the game is logged under the tag "Cocos2dxJavascriptJavaBridge", so that a run shows it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
