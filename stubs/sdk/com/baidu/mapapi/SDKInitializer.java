/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. The real one checks the app's
 * key and loads the native map engine; the stand-in has neither, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
