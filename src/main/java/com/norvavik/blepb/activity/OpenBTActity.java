/*
 * A screen that asks the user to turn on Bluetooth and then sends them on to BLE setup or the main
 * screen. setble reads the adapter state and sets the button text; it runs on each resume and on
 * every on/off broadcast. A tap on the button calls the no-argument startActivity, which records
 * the setup step and either requests Bluetooth enable or, when Bluetooth is on, chooses
 * BLEActivity when no device address is saved and MainActivity when one is. onActivityResult sets
 * the button text and the shared Constant.openbleonlyonce flag from the user's answer to the
 * enable request.
 */
package com.norvavik.blepb.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;

public class OpenBTActity extends XMActivity implements OnClickListener {

    private static String TAG = "OpenBTActity";

    private final int SPLASH_DISPLAY_LENGHT = 2000;

    private static BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBtAdapter = null;
    private boolean mBleSupported = true;

    private TextView enterButton;
    private TextView btInfoText2;

    SharedPreferences bleInfo;
    private IntentFilter mFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.open_bt_actvity);
        enterButton = (TextView) findViewById(R.id.next_btn);
        btInfoText2 = (TextView) findViewById(R.id.info_2);

        if (enterButton != null) {
            enterButton.setOnClickListener(this);
        }
        mFilter = new IntentFilter();
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * Only ACTION_STATE_CHANGED is registered, so the action is not checked; turning states fall
     * to the empty default.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    Constant.openbleonlyonce = true;
                    setble();
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Constant.openbleonlyonce = false;
                    setble();
                    break;
                default:
            }

        }
    };

    /**
     * Called from onResume and the receiver; it also refreshes mBtAdapter, which startActivity
     * reads.
     */
    void setble() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            mBleSupported = false;
        }

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBtAdapter = mBluetoothManager.getAdapter();

        // A missing adapter is treated the same as a disabled one: the button offers to open
        // Bluetooth.
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            enterButton.setText(R.string.open_bt);
        } else {
            btInfoText2.setVisibility(View.INVISIBLE);
            enterButton.setText(R.string.next_step);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                startActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Not the framework startActivity(Intent); this no-argument method only runs from the next
     * button.
     */
    void startActivity() {
        Constant.isFirstSearch = true;
        bleInfo = getSharedPreferences("ble", MODE_PRIVATE);
        // commit writes synchronously, so the step value is stored before this screen may finish
        // below.
        bleInfo.edit().putInt("FirstStep", 2).commit();
        Intent mainIntent;
        String addressin = bleInfo.getString("address", "");
        if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
            // If Bluetooth is off but openbleonlyonce is already true, the tap does nothing.
            if (!Constant.openbleonlyonce) {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(enableIntent, 1);
            }
        } else {

            // The stored address defaults to "" when none was saved, which selects BLE device
            // setup; a saved address goes straight to MainActivity.
            if ("".equals(addressin)) {
                mainIntent = new Intent(this, BLEActivity.class);
                startActivity(mainIntent);
                // finish removes this screen so Back does not return to it.
                finish();

            } else {
                mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            enterButton.setText(R.string.next_step);
            Constant.openbleonlyonce = true;
        } else {
            enterButton.setText(R.string.open_bt);
            Constant.openbleonlyonce = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the button whenever the screen comes back, such as after the system enable
        // dialog closes.
        setble();
        MiStatInterface.recordPageStart(this, "OpenBTActity page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page record started in onResume.
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
