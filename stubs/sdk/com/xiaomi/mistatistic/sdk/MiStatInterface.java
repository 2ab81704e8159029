/*
 * Stand-in for the Xiaomi statistics SDK's com.xiaomi.mistatistic.sdk.MiStatInterface.
 * Sends nothing: each call is only recorded, as one line in calls.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MiStatInterface {
    public static final List<String> calls = new ArrayList<String>();

    public static void initialize(Context context, String appId, String appKey, String channel) {
        calls.add("initialize " + appId + " " + channel);
    }

    public static void enableLog() {
        calls.add("enableLog");
    }

    public static void setUploadPolicy(int policy, long interval) {
        calls.add("setUploadPolicy " + policy + " " + interval);
    }

    public static void triggerUploadManually() {
        calls.add("triggerUploadManually");
    }

    public static void recordPageStart(Context context, String pageName) {
        calls.add("recordPageStart " + pageName);
    }

    public static void recordPageEnd() {
        calls.add("recordPageEnd");
    }

    public static void recordCountEvent(String category, String key) {
        calls.add("recordCountEvent " + category + " " + key);
    }
}
