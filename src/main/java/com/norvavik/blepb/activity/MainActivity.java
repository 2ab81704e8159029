package com.norvavik.blepb.activity;

import android.app.TabActivity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvavik.blepb.common.log.MyLog;

/**
 * The tab screen (power bank, phone, more). Smallest form for now.
 */
public class MainActivity extends TabActivity {
    private static MainActivity mInstance = null;
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MyLog.i("MainActivity handler: " + msg.what + " " + msg.obj);
        }
    };

    public MainActivity() {
        mInstance = this;
    }

    public static MainActivity getInstance() {
        return mInstance;
    }

    public static Handler getHandler() {
        return mHandler;
    }

    public void openBLEAdapter() {
    }

    public void appForeGround() {
    }

    public void appBackGround() {
    }
}
