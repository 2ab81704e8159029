package com.norvavik.blepb.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog (a spinner with a message).
 */
public class XQProgressDialog extends ProgressDialog {

    public XQProgressDialog(Context context) {
        super(context);
    }
}
