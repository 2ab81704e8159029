package com.norvavik.blepb.activity;

import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TabHost;

import com.norvavik.blepb.R;
import com.norvavik.blepb.application.BLEPBApplication;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.log.MyLog;

/**
 * The tab screen: power bank, phone, more.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent battery = new Intent(this, BatteryActivity.class);
        Intent phone = new Intent(this, PhoneActivity.class);
        Intent more = new Intent(this, MoreActivity.class);
        TabHost tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec("battery")
                .setIndicator(getString(R.string.battery), getResources().getDrawable(R.drawable.main_icon_pb)).setContent(battery));
        tabHost.addTab(tabHost.newTabSpec("phone")
                .setIndicator(getString(R.string.phone), getResources().getDrawable(R.drawable.main_icon_phone)).setContent(phone));
        tabHost.addTab(tabHost.newTabSpec("more")
                .setIndicator(getString(R.string.more_title), getResources().getDrawable(R.drawable.main_icon_more)).setContent(more));
        // the tabs call each other through getInstance(): create all three now, the first one last
        // (the tab host reuses them by tag)
        getLocalActivityManager().startActivity("phone", phone);
        getLocalActivityManager().startActivity("more", more);
        getLocalActivityManager().startActivity("battery", battery);
    }

    /** Asks to turn Bluetooth on: from the tab screen, or from the application when there is none yet. */
    public static void openBLEAdapter() {
        if (!Constant.openbleonlyonce) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (mInstance != null) {
                mInstance.startActivityForResult(enableIntent, 1);
            } else {
                BLEPBApplication.sGlobalContext.startActivity(enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Constant.openbleonlyonce = true;
    }

    public static void appForeGround() {
        Constant.inback = false;
    }

    public static void appBackGround() {
        Constant.inback = true;
    }
}
