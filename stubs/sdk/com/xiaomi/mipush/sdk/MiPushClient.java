/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushClient. There is no push server:
 * registerPush answers at once with a "register" command result (code 0, a new regId as its
 * argument), and pushMessage plays a message arriving from the server. Both reach the app as a
 * broadcast with action ACTION_RECEIVE_MESSAGE to its own package, carrying the message as the
 * serializable extra EXTRA_MESSAGE; the manifest routes it to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "key_message";

    public static void registerPush(Context context, String appId, String appKey) {
        List<String> arguments = new ArrayList<String>();
        arguments.add(UUID.randomUUID().toString());
        send(context, new MiPushCommandMessage(COMMAND_REGISTER, 0L, null, arguments));
    }

    /** Delivers a pushed message to the app, as the push server would. */
    public static void pushMessage(Context context, String content, boolean notified) {
        send(context, new MiPushMessage(content, notified));
    }

    private static void send(Context context, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
