package com.norvavik.blepb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The app registers for push as it starts; the result and a pushed message reach MainActivity's handler. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static boolean logged(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BLEPB")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void registerResultAndMessageReachMainHandler() {
        assertTrue(logged("Register push success."));
        MiPushClient.pushMessage(RuntimeEnvironment.getApplication(), "bank offer", true);
        assertTrue(logged("Receive a message. Content is bank offer"));
    }
}
