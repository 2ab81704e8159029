/*
 * Scans for Bluetooth LE advertisements and lists the devices whose raw scan record starts with
 * one of several fixed hex prefixes, with status text above the list. The scan callback only turns
 * each match into a handler message, and MessageHandler then makes every list change on the thread
 * that created it in onCreate. New devices are batched. A device is shown at once only if more
 * than a second has passed since the last display; otherwise it waits in a cache that a
 * self-rescheduling one-second refresh message moves into the list. Scanning starts in onResume
 * and stops in onPause, which also empties both lists. Adapter state broadcasts restart scanning
 * or switch to the Bluetooth-off view.
 */
package com.norvavik.blepb.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.BleDeviceInfo;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.adapter.DeviceListAdapter;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

public class BLEActivity extends XMActivity {
    /**
     * Set in the constructor and cleared in onDestroy only while it still points at this object,
     * so destroying an older instance never clears the reference to a newer one.
     */
    private static BLEActivity mInstance = null;
    private final static String TAG = "BLEActivity";

    public static BLEActivity getInstance() {
        return mInstance;
    }



    private DeviceListAdapter mDeviceAdapter = null;

    private ListView mDeviceListView = null;


    private static BluetoothManager mBluetoothManager;
    /**
     * Holds the result of the last startLeScan call and becomes false on stop; it stays unchanged
     * when the adapter is missing or disabled.
     */
    private boolean mScanning = false;


    private BluetoothAdapter mBtAdapter = null;

    private TextView connect_step1;
    private TextView connect_step2;

    private MessageHandler mHandler;
    /**
     * The list the adapter displays; the cache holds devices found within a second of the last
     * display until a later refresh moves them over.
     */
    private List<BleDeviceInfo> mDeviceInfoList;
    private List<BleDeviceInfo> mDeviceInfoListCache;

    Timer timer ;   //计时器

   /**
    * Count of checked devices computed by the latest notifyDataSetChanged.
    */
   int now = 0;

    /**
     * Cleared by message 1 and set again whenever a scan is started; while false,
     * notifyDataSetChanged does nothing at all.
     */
    private boolean mBleSupported = true;
    private IntentFilter mFilter;

    public BLEActivity() {
        super();
        mInstance = this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan);

        connect_step1 =  (TextView)findViewById(R.id.connect_step1);
        connect_step2 =  (TextView)findViewById(R.id.connect_step2);

        mDeviceListView = (ListView) findViewById(R.id.device_list);

        mDeviceInfoList = new ArrayList<BleDeviceInfo>();
        mDeviceInfoListCache = new ArrayList<BleDeviceInfo>();
        // The adapter keeps this same list object, so later additions show up only after
        // mDeviceAdapter.notifyDataSetChanged.
        mDeviceAdapter = new DeviceListAdapter(this, mDeviceInfoList);
        mDeviceListView.setAdapter(mDeviceAdapter);

        // Created during onCreate on the main thread, so it binds to the main looper and its
        // messages run there.
        mHandler = new MessageHandler();
        mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mReceiver, mFilter);
    }
    void startscan() {
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBluetoothManager.getAdapter();
        if (mBtAdapter == null || !mBtAdapter.isEnabled())
        {
            Message msg1 = mHandler.obtainMessage();
            msg1.what = 1;
            // Message 1 hides the list and shows the Bluetooth-off text.
            mHandler.sendMessageDelayed(msg1, 1);
            // The system enable prompt appears only while this flag is false; onActivityResult
            // sets it true, and the STATE_OFF broadcast sets it false again.
            if(Constant.openbleonlyonce == false)
            {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 1);
            }

            MyLog.warn("BLEActivityget OPEN_BLUETOOTH_ADAPTER");

        }
        else  {
            // Message 0 with no device object only makes the list visible.
            Message msg1 = mHandler.obtainMessage();
            msg1.what = 0;
            mHandler.sendMessageDelayed(msg1, 1);
            scanLeDevice(true);
            mBleSupported = true;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        startscan();

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        stopScan();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroy");

        stopScan();
        mHandler.removeMessages(3);
        unregisterReceiver(mReceiver);
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the enable request sent from startscan; on success scanning starts
        // right away.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            startscan();
              Constant.openbleonlyonce = true;
        } else {
            // A declined request, or any other request code, blocks further prompts and shows the
            // Bluetooth-off view.
            Constant.openbleonlyonce = true;

                Message msg1 = mHandler.obtainMessage();
                msg1.what = 1;
                mHandler.sendMessageDelayed(msg1, 1);

        }
    }

    /**
     * Because both lists are emptied here, every resume starts with an empty list that the next
     * scan fills again.
     */
    private synchronized void stopScan() {
        scanLeDevice(false);
        mDeviceInfoList.clear();
        mDeviceInfoListCache.clear();
        mDeviceAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the cache as well as the displayed list, so a device still waiting to be shown counts
     * as already known.
     */
    private synchronized boolean deviceInfoExists(String address) {
        for(int i = 0; i< mDeviceInfoList.size(); i++){
            if(mDeviceInfoList.get(i).getAddress().equals(address)) {
                return true;
            }
        }
        for (int i = 0; i < mDeviceInfoListCache.size(); i++) {
            if (mDeviceInfoListCache.get(i).getAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }



    /**
     * Searches the displayed list before the cache and returns the first entry with that address,
     * or null if neither list has one.
     */
    private synchronized BleDeviceInfo findDeviceInfo(String address){
        for(int i = 0; i< mDeviceInfoList.size(); i++){
            if(mDeviceInfoList.get(i).getAddress().equals(address)) {
                return mDeviceInfoList.get(i);
            }
        }
        for (int i = 0; i < mDeviceInfoListCache.size(); i++) {
            if (mDeviceInfoListCache.get(i).getAddress().equals(address)) {
                return mDeviceInfoListCache.get(i);
            }
        }

        return null;
    }

  
  
    /**
     * Runs on each message 3. It moves any cached devices into the display list, asks every device
     * whether its tick check changed it, and redraws only if something changed. It always
     * reschedules itself, so the one-second loop continues until onDestroy removes the pending
     * message.
     */
    private synchronized void reflashTimehandle(){

        boolean isneedFlash = false;
        if(mDeviceInfoListCache.size() > 0){
            for(int i = 0; i< mDeviceInfoListCache.size(); i++){
                mDeviceInfoList.add(mDeviceInfoListCache.get(i));
            }
            mDeviceInfoListCache.clear();
            isneedFlash = true;
        }

        for(int i = 0; i< mDeviceInfoList.size(); i++){
            BleDeviceInfo info = mDeviceInfoList.get(i);
            if(info.checkTickReflash()){
                isneedFlash = true;
            }
        }

        if(isneedFlash){
            notifyDataSetChanged();
        }
        reflashCheckTimeMsgSend();
    }
  

    private boolean scanLeDevice(boolean enable) {
        // Fetches the adapter again, so a call made after Bluetooth was switched off does nothing
        // and returns the previous mScanning value.
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBluetoothManager.getAdapter();
        if (mBtAdapter != null && mBtAdapter.isEnabled())
        {
            if (enable) {
                mScanning = mBtAdapter.startLeScan(mLeScanCallback);
            } else {
                mScanning = false;
                mBtAdapter.stopLeScan(mLeScanCallback);
            }
        }
        return mScanning;
    }





    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {


            {
                // Compares the first 38 hex characters (19 bytes) of the record with a fixed
                // prefix. On a match, characters 52–53 (one byte) become the shared version,
                // characters 38–49 (six bytes) become the device key, and kickflag is 0.
                if("0201041aff4c000215975fb7e92181fe7b0000".equals(Utils.bytesToHexString(scanRecord).substring(0,38)))    //shb
                {
                    MyLog.warn("BLEActivity:" + Utils.bytesToHexString(scanRecord) + "true11111111111111");
                    Constant.pbversionnumber=  Utils.bytesToHexString(scanRecord).substring(52,54);
                    String address = Utils.bytesToHexString(scanRecord).substring(38,50);
                    updatelist(address,rssi,0);

                }
                else if ("0201041aff4c000215f29944a1cacd54bf00".equals(Utils.bytesToHexString(scanRecord).substring(0,36)))    //shb踢人
                {
                    MyLog.warn("BLEActivity:" + Utils.bytesToHexString(scanRecord) + "true222222222");

                    String address = Utils.bytesToHexString(scanRecord).substring(38,50);
                    updatelist(address,rssi,1);

                }

                else if ("0201041aff4c000215f29944a2cacd54bf00".equals(Utils.bytesToHexString(scanRecord).substring(0,36)))    //shb踢人
                {
                    MyLog.warn("BLEActivity:" + Utils.bytesToHexString(scanRecord) + "true3333333333333");

                    String address = Utils.bytesToHexString(scanRecord).substring(38,50);
                    updatelist(address,rssi,1);

                }

                else if ("0201041aff4c000215f29944a3cacd54bf00".equals(Utils.bytesToHexString(scanRecord).substring(0,36)))    //shb踢人
                {
                    MyLog.warn("BLEActivity:" + Utils.bytesToHexString(scanRecord) + "true4444444444444");

                    String address = Utils.bytesToHexString(scanRecord).substring(38,50);
                    updatelist(address,rssi,1);

                }

                else if ("0201041aff4c000215f29944a4cacd54bf00".equals(Utils.bytesToHexString(scanRecord).substring(0,36)))    //shb踢人
                {
                    MyLog.warn("BLEActivity:" + Utils.bytesToHexString(scanRecord) + "true5555555555555");

                    String address = Utils.bytesToHexString(scanRecord).substring(38,50);
                    updatelist(address,rssi,1);

                }
            }

        }
    };
    void updatelist(String address, int rssi, int kickflag) {
        // A device is created only for an unseen address and only once some record has supplied a
        // version; until then matching records add nothing.
        if ((deviceInfoExists(address) == false)&&!(Constant.pbversionnumber.equals("")))//必需去除不正确的版本号
        {

            // The version is read as hex, so a stored "1f" becomes 31.
            BleDeviceInfo deviceInfo = new BleDeviceInfo(address, rssi, Integer.parseInt(Constant.pbversionnumber, 16), false);
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = deviceInfo;
            mHandler.sendMessageDelayed(msg, 1);
        }

        // The kick message is sent even for an address that is already known; the handler ignores
        // addresses found in neither list.
        if (kickflag == 1) {
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.obj = address;
            msg.arg2 = kickflag;
            mHandler.sendMessageDelayed(msg, 1);
        }

    }


    /**
     * Starts at 0, so the first device after launch is always displayed immediately.
     */
    private long lastdisplaytick =0;

    /**
     * Example: device A arrives at t=0 and is shown at once, which sets lastdisplaytick and
     * schedules a refresh for t=1000. Device B arrives at t=400 and only goes into the cache. The
     * refresh at t=1000 then moves B into the displayed list.
     */
    private synchronized void addDevice2List(BleDeviceInfo device){


        long nowon = System.currentTimeMillis();
        if(((nowon - lastdisplaytick)) > 1000)
        {
            mDeviceInfoList.add(device);
            for(int i = 0; i< mDeviceInfoListCache.size(); i++){
                mDeviceInfoList.add(mDeviceInfoListCache.get(i));
            }
            mDeviceInfoListCache.clear();
            notifyDataSetChanged();
            reflashCheckTimeMsgSend();
            lastdisplaytick = System.currentTimeMillis();
        }
        else
        {
            mDeviceInfoListCache.add(device);
        }
    }

    private void reflashCheckTimeMsgSend(){
        // Removing before sending keeps at most one refresh pending, so each display pushes the
        // next check a full second forward.
        mHandler.removeMessages(3);
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        mHandler.sendMessageDelayed(msg, 1 * 1000);
    }


    private void handleKickFlagChange(BleDeviceInfo deviceInfo){

        // Marks the device as checked; the cache flush and redraw that follow apply the change at
        // once instead of waiting for the next refresh.
        deviceInfo.updatedata(0,true);//更新踢人下的相关信息
        for(int i = 0; i< mDeviceInfoListCache.size(); i++){
            mDeviceInfoList.add(mDeviceInfoListCache.get(i));
        }
        mDeviceInfoListCache.clear();
        notifyDataSetChanged();
        reflashCheckTimeMsgSend();
    }


    /**
     * Counts checked devices into w. With none it shows the two-step hint, with exactly one only
     * the first line, and with two or more the first hint plus a third message. It then sorts and
     * redraws. Resetting lastdisplaytick here also delays the next immediate add by a second.
     */
    public synchronized void notifyDataSetChanged() {
        long nowon = System.currentTimeMillis();
        if (mBleSupported)
        {

        lastdisplaytick = nowon;
        int w = 0;
        if (mDeviceInfoList != null && mDeviceInfoList.size() > 0) {
            for (int i = 0; i < mDeviceInfoList.size(); i++) {
                if (mDeviceInfoList.get(i).getMisCheck()) w++;
            }
        }

        if (w == 0) {
            connect_step1.setText(getString(R.string.ble_tv1_1));
            connect_step2.setText(getString(R.string.ble_tv1_2));
            connect_step2.setVisibility(View.VISIBLE);
        } else if (w == 1) {
            connect_step1.setText(getString(R.string.ble_tv2));
            connect_step2.setVisibility(View.GONE);
        } else {
            connect_step1.setText(getString(R.string.ble_tv1_1));
            connect_step2.setText(getString(R.string.ble_tv3));
            connect_step2.setVisibility(View.VISIBLE);

        }
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // sortLst sorts in place and returns the same object, so the adapter still holds this
        // list.
        mDeviceInfoList = sortLst(mDeviceInfoList);
        mDeviceAdapter.notifyDataSetChanged(); //刷新UI
        now = w;
        }

    }

    private List<BleDeviceInfo> sortLst(List<BleDeviceInfo> mDeviceInfoList) {
        // Collections.sort is stable. The comparator returns -1 when only lhs is checked, 1 when
        // only rhs is, and 0 otherwise, so checked devices move to the front and each group keeps
        // its arrival order.
        Collections.sort(mDeviceInfoList, new Comparator<BleDeviceInfo>() {
            @Override
            public int compare(BleDeviceInfo lhs, BleDeviceInfo rhs) {
                int ret = 0;
                if (lhs.getMisCheck()) {
                    if (!rhs.getMisCheck())
                        ret = -1;
                } else {
                    if (rhs.getMisCheck())
                        ret = 1;
                }
                return ret;
            }
        });
        return mDeviceInfoList;
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which matches no case; other states such as the turning-on
            // and turning-off steps are ignored too.
            switch ((intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1))) {
                case BluetoothAdapter.STATE_OFF:
                    // Allows the enable prompt to appear again once Bluetooth has gone off.
                    Constant.openbleonlyonce = false;
                    Message msg1 = mHandler.obtainMessage();
                    msg1.what = 1;
                    mHandler.sendMessageDelayed(msg1, 1);
                    break;
                case BluetoothAdapter.STATE_ON:
                    startscan();
                    mBleSupported = true;
                    break;
            }
        }
    };

    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The codes are 0 to show the list and add an optional device, 1 for adapter off, 2
            // for a kick flag on an address, and 3 for the periodic refresh.
            switch (msg.what) {
                case 0: // update device list
                    mDeviceListView.setVisibility(View.VISIBLE);
                    if (msg.obj != null) addDevice2List((BleDeviceInfo) msg.obj);
                    break;
                case 1: // bluetooth adapter is off
                    mBleSupported = false;
                    mDeviceListView.setVisibility(View.GONE);
                    connect_step1.setText(getString(R.string.ble_tv1_3));
                    connect_step2.setVisibility(View.GONE);
                    break;
                case 2: // kick flag received
                    // The address comes from updatelist; an address that has not yet been added to
                    // either list is skipped.
                    BleDeviceInfo deviceInfo = findDeviceInfo((String) msg.obj);
                    if (deviceInfo != null) {
                        if (deviceInfo.getMisCheck() == false) {
                            handleKickFlagChange(deviceInfo);
                        } else {
                            deviceInfo.updatedata(0, true);//更新踢人下的相关信息
                        }
                    }
                    break;

                case 3: // periodic refresh check
                    reflashTimehandle();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {


            // Back ends the whole process instead of finishing only this activity.
            android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
            System.exit(0);   //常规java、c#的标准退出法，返回值为0代表正常退出
    }
}
