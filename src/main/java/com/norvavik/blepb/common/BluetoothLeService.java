package com.norvavik.blepb.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvavik.blepb.db.DBManager;

/**
 * Scans the bound power bank's advertisements and feeds the screens. Smallest form for now.
 */
public class BluetoothLeService extends Service {
    private static BluetoothLeService mInstance = null;
    public DBManager mgr;

    public static BluetoothLeService getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mgr = new DBManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void sendoffon(int type) {
    }

    public void setshotalarm(int ms) {
    }

    public void InitLocation(int seconds) {
    }

    public void InitLocationstop() {
    }
}
