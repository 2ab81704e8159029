/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage: a pushed message that
 * PushMessageReceiver.onReceiveMessage gets.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private final String content;
    private final boolean notified;

    MiPushMessage(String content, boolean notified) {
        this.content = content;
        this.notified = notified;
    }

    public String getContent() {
        return content;
    }

    /** Whether the message was shown as a notification. */
    public boolean isNotified() {
        return notified;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, notified={" + notified + "}";
    }
}
