package com.norvavik.blepb.common;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.location.LocationClientOption;
import com.norvavik.blepb.activity.LockPromptActivity;
import com.norvavik.blepb.activity.LostPromptActivity;
import com.norvavik.blepb.application.BLEPBApplication;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.util.Utils;
import com.norvavik.blepb.db.DBManager;

/**
 * Scans the bound power bank's advertisements, keeps its state in Constant and tells the screens.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";
    private static BluetoothLeService mInstance = null;
    public DBManager mgr;

    private BluetoothAdapter mBtAdapter;
    private ScanCallback mScanCallback;
    private AdvertiseCallback mAdvertiseCallback;
    private Handler mHandler;
    private int misscount = 0;
    private int mVersion = 0;
    private int mControl = -1;
    private long mLocationTick = 0;

    public static BluetoothLeService getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mgr = new DBManager(this);
        mHandler = new Handler(Looper.getMainLooper());
        mBtAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Constant.lostboxring = getSharedPreferences("ble", MODE_PRIVATE).getBoolean("lostboxring", true);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mReceiver, filter);

        if (mBtAdapter.isEnabled()) {
            Constant.signal_style = Constant.SIGNAL_ON;
            startScan();
        } else {
            Constant.signal_style = Constant.SIGNAL_BLE_OFF;
        }
        setshotalarm(4000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCheck);
        if (mBtAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            } else {
                mBtAdapter.stopLeScan(mLeScanCallback);
            }
        }
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void startScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mScanCallback == null) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        byte[] data = result.getScanRecord().getManufacturerSpecificData(0x004C);
                        if (data != null) {
                            onPacket(Utils.bytesToHexString(data), result.getRssi(), 0);
                        }
                    }
                };
            }
            mBtAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            mBtAdapter.getBluetoothLeScanner().startScan(mScanCallback);
        } else {
            mBtAdapter.startLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // the raw record is "0201041aff4c00" + the manufacturer data: 14 hex further on
            onPacket(Utils.bytesToHexString(scanRecord), rssi, 14);
        }
    };

    private boolean isBound() {
        if (Constant.address == null || "".equals(Constant.address)) {
            Constant.address = getSharedPreferences("ble", MODE_PRIVATE).getString("address", "");
        }
        return !"".equals(Constant.address);
    }

    /** One advertisement: hex of the manufacturer data starting at offset o. */
    void onPacket(String hex, int rssi, int o) {
        if (hex.length() < o + 46 || !isBound()) {
            return;
        }
        Utils.isSearch(hex, Constant.address, rssi);
        if (!hex.substring(o + 24, o + 36).equals(Constant.address)) {
            return;
        }
        if (hex.startsWith("0215975fb7e92181fe7b0000", o)) {
            Constant.pbversionnumber = hex.substring(o + 38, o + 40);
            mVersion = Integer.parseInt(Constant.pbversionnumber, 16);
            return;
        }
        boolean isdata = hex.startsWith("0215975faa55", o);
        boolean getcontrol = false;
        if (isdata) {
            Constant.progress = Integer.parseInt(hex.substring(o + 12, o + 14), 16);
            int state = Integer.parseInt(hex.substring(o + 14, o + 16), 16);
            Constant.batterystate = state >> 4;
            Constant.batterychargestate = state & 0x0f;
            Constant.batteryinpower = Integer.parseInt(hex.substring(o + 16, o + 20), 16);
            Constant.batteryoutpower = Integer.parseInt(hex.substring(o + 20, o + 24), 16);
            Constant.batterymv = Integer.parseInt(hex.substring(o + 36, o + 40), 16);
            int charger = Integer.parseInt(hex.substring(o + 40, o + 42), 16);
            Constant.batterytype = charger >> 4;
            Constant.batterycap = charger & 0x0f;
            int control = Integer.parseInt(hex.substring(o + 42, o + 44), 16);
            Constant.lampgettype = control & 0x0f;
            Constant.lampgetcontrol = (control & 0x10) != 0;
            getcontrol = control != mControl || Constant.lampgettype == 8;
            mControl = control;
        } else if (hex.startsWith("0215f29944a", o) && hex.startsWith("cacd54bf00", o + 12)) {
            String nonce = hex.substring(o + 22, o + 24);
            String part = hex.substring(o + 36, o + 44);
            switch (hex.charAt(o + 11)) {
                case '1':
                    Constant.appraisalstr1 = part;
                    Constant.randomNumber1 = nonce;
                    Constant.randomNumber = nonce;
                    break;
                case '2':
                    Constant.appraisalstr2 = part;
                    Constant.randomNumber2 = nonce;
                    break;
                case '3':
                    Constant.appraisalstr3 = part;
                    Constant.randomNumber3 = nonce;
                    break;
                case '4':
                    Constant.appraisalstr4 = part;
                    Constant.randomNumber4 = nonce;
                    break;
                default:
                    return;
            }
        } else {
            return;
        }
        Constant.scanRecord = hex;
        Utils.setPbDeviceBattmsg(Constant.address, mVersion);
        if (isdata) {
            setChargeTime();
        }
        Intent intent = new Intent("com.norvavik.blepb.common.BATTERY_MSG");
        intent.putExtra("com.norvavik.blepb.common.BATTERY_MSG", "GET_NUM");
        sendBroadcast(intent);
        if (getcontrol) {
            // the control byte changed, or the bank waits for an app to take control (8)
            sendBroadcast(new Intent("com.norvavik.blepb.common.LAMP_GETCONTROL"));
        }
    }

    /** Input-current samples while charging; time left from their average once there are enough. */
    void setChargeTime() {
        if ((Constant.batterystate == Constant.STATUS_CHARGING || Constant.batterystate == Constant.STATUS_CHARGING_OUTPUT)
                && Constant.batterychargestate == Constant.CHARGE_IN) {
            Constant.PbDeviceBattmsg.addCurrent(Constant.batteryinpower);
        } else {
            Constant.PbDeviceBattmsg.CurrentCacheClear();
        }
        int report = Constant.PbDeviceBattmsg.getCurrentReport();
        if (report > 0) {
            Constant.batteryintimess = Math.round(Constant.batterytotalpower * (100 - Constant.progress) / 100f / report * 3600);
            Constant.batteryintime = Utils.formatSeconds(Constant.batteryintimess);
        } else {
            Constant.batteryintimess = 0;
            Constant.batteryintime = 0;
            Constant.batteryintimeDDHHMM = "";
        }
    }

    void setSignalStyle(int style) {
        if (Constant.signal_style != style) {
            Constant.signal_style = style;
            sendBroadcast(new Intent("com.norvavik.blepb.common.SIGNAL_STYLE"));
        }
    }

    private Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkSignal();
            mHandler.postDelayed(this, 4000);
        }
    };

    /** (Re)arms the signal check in ms; each check arms the next one 4 s later. */
    public void setshotalarm(int ms) {
        mHandler.removeCallbacks(mCheck);
        mHandler.postDelayed(mCheck, ms);
    }

    void checkSignal() {
        if (Constant.signal_style == Constant.SIGNAL_BLE_OFF || !isBound()) {
            return;
        }
        if (Constant.isSearchSignal) {
            Constant.isSearchSignal = false;
            misscount = 0;
            Constant.islost = false;
            long now = SystemClock.elapsedRealtime();
            if (Constant.lostboxring && (Constant.signal_style != Constant.SIGNAL_GOOD || now - mLocationTick >= 60 * 1000)) {
                mLocationTick = now;
                Constant.islostaddlocation = true;
                InitLocation(1);
            }
            setSignalStyle(Constant.SIGNAL_GOOD);
        } else if (Constant.signal_style == Constant.SIGNAL_GOOD || Constant.signal_style == Constant.SIGNAL_ON) {
            misscount++;
            if (misscount >= 3) {
                misscount = 0;
                Constant.islost = true;
                MyLog.warn(TAG + " power bank lost");
                // the anti-lost screens offer the last place recorded
                Constant.mInfoListshow = mgr.query();
                setSignalStyle(Constant.SIGNAL_OFF);
                if (Constant.lostboxring) {
                    Intent intent = new Intent(this, LostPromptActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    ((BLEPBApplication) getApplication()).mVibrator.vibrate(2000);
                }
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                if (LockPromptActivity.isLockPromptNeeded()) {
                    Intent lock = new Intent(context, LockPromptActivity.class);
                    lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(lock);
                }
                return;
            }
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                case BluetoothAdapter.STATE_OFF:
                    MyLog.warn(TAG + " BluetoothAdapter STATE_OFF");
                    Constant.signal_style = Constant.SIGNAL_BLE_OFF;
                    Constant.mInfoListshow = mgr.query();
                    sendBroadcast(new Intent("com.norvavik.blepb.common.SIGNAL_STYLE"));
                    if (Constant.lostboxring && isBound()) {
                        Intent lost = new Intent(context, LostPromptActivity.class);
                        lost.putExtra("from", "SIGNAL_BLE_OFF");
                        lost.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(lost);
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    MyLog.warn(TAG + " BluetoothAdapter STATE_ON");
                    startScan();
                    misscount = 0;
                    Constant.isSearchSignal = false;
                    Constant.signal_style = Constant.SIGNAL_ON;
                    sendBroadcast(new Intent("com.norvavik.blepb.common.SIGNAL_STYLE"));
                    break;
            }
        }
    };

    /** Advertises command t (1 take control, 2 output off, 3 output on) to the bound bank for about 2 s. */
    public void sendoffon(int type) {
        Constant.lampsendtype = type;
        Constant.ischeckresult = true;
        BluetoothLeAdvertiser advertiser = mBtAdapter.getBluetoothLeAdvertiser();
        if (advertiser == null || !mBtAdapter.isMultipleAdvertisementSupported()) {
            sendBroadcast(new Intent("com.norvavik.blepb.common.ADVERTISERNULL"));
            return;
        }
        if (mAdvertiseCallback == null) {
            mAdvertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartFailure(int errorCode) {
                    MyLog.warn(TAG + " advertise failed " + errorCode);
                }
            };
        }
        String m = "0215975fcc33" + "0000000000" + String.format("%02x", type) + Constant.address + "0000" + "0000" + "c5";
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .setTimeout(2000)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .addManufacturerData(0x004C, Utils.HexStringToBytes(m))
                .build();
        advertiser.stopAdvertising(mAdvertiseCallback);
        advertiser.startAdvertising(settings, data, mAdvertiseCallback);
        MyLog.warn(TAG + " sendoffon " + m);
    }

    public void InitLocation(int seconds) {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(seconds * 1000);
        ((BLEPBApplication) getApplication()).mLocationClient.setLocOption(option);
        ((BLEPBApplication) getApplication()).mLocationClient.start();
    }

    public void InitLocationstop() {
        ((BLEPBApplication) getApplication()).mLocationClient.stop();
    }
}
