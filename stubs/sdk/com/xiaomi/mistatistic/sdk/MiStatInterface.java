/*
 * Stand-in for the Xiaomi statistics SDK's com.xiaomi.mistatistic.sdk.MiStatInterface.
 * Sends and keeps nothing: each call does nothing.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

public class MiStatInterface {
    public static void initialize(Context context, String appId, String appKey, String channel) {
    }

    public static void enableLog() {
    }

    public static void setUploadPolicy(int policy, long interval) {
    }

    public static void triggerUploadManually() {
    }

    public static void recordPageStart(Context context, String pageName) {
    }

    public static void recordPageEnd() {
    }

    public static void recordCountEvent(String category, String key) {
    }
}
