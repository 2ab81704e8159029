package com.norvavik.blepb.common;

import android.app.Activity;

/**
 * Base activity of the app's screens.
 */
public class XMActivity extends Activity {
}
