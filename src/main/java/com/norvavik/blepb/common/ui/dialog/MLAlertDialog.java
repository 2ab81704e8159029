package com.norvavik.blepb.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert dialog: a message and a positive button.
 */
public class MLAlertDialog extends AlertDialog {

    protected MLAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public MLAlertDialog show() {
            MLAlertDialog dialog = new MLAlertDialog(mContext);
            dialog.setMessage(mMessage);
            dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            dialog.show();
            return dialog;
        }
    }
}
