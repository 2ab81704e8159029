// Host configuration for Robolectric, not app code: Robolectric 4.18 on SDK 35 cannot answer the SDK-sandbox check
// that LocalActivityManager (MainActivity's tabs) makes, so this shadow says no intent is an SDK-sandbox activity.
package com.norvavik.blepb.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
