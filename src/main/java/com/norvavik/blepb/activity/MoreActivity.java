/*
 * A menu screen with four feature entries. The lamp, fan and micro-current entries are enabled
 * only while the shared signal state in Constant is good, a BLE advertiser is available and the
 * device model does not start with "NX"; the lost entry is always enabled. setUI applies these
 * rules to the views, and runs at creation and again whenever the registered receiver sees a
 * battery or signal broadcast or a Bluetooth on/off change. Taps on entries go through one shared
 * listener that checks the same conditions again before opening each feature screen. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.norvavik.blepb.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.ui.dialog.MLAlertDialog;

public class MoreActivity extends XMActivity {

    private static String TAG = "MoreActivity";

    /**
     * Set by the constructor, so getInstance returns the most recently created instance and
     * returns null before any has been created.
     */
    private static MoreActivity mInstance = null;
    private IntentFilter mFilter;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    /**
     * Stays null below API 21 or when the adapter cannot give an advertiser; a null value disables
     * the three advertiser-based entries.
     */
    BluetoothLeAdvertiser advertiser = null;

    LinearLayout lamp_layout, fan_layout, micro_current_layout, local_layout;
    TextView lamp_title, fan_title, local_title, micro_current_title;
    ImageView lamp_img, fan_img, local_img, micro_current_img;

    public MoreActivity() {
        mInstance = this;
    }

    public static MoreActivity getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From KitKat on, the status bar is made translucent so the layout can draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.more_new);
        lamp_title = (TextView) findViewById(R.id.lamp_title);
        lamp_img = (ImageView) findViewById(R.id.lamp_img);
        lamp_layout = (LinearLayout) findViewById(R.id.lamp_layout);
        // All four entries share RlayoutClickListener, which tells them apart by view id.
        lamp_layout.setOnClickListener(RlayoutClickListener);

        fan_title = (TextView) findViewById(R.id.fan_title);
        fan_img = (ImageView) findViewById(R.id.fan_img);
        fan_layout = (LinearLayout) findViewById(R.id.fan_layout);
        fan_layout.setOnClickListener(RlayoutClickListener);


        micro_current_title = (TextView) findViewById(R.id.micro_current_title);
        micro_current_img = (ImageView) findViewById(R.id.micro_current_img);
        micro_current_layout = (LinearLayout) findViewById(R.id.micro_current_layout);
        micro_current_layout.setOnClickListener(RlayoutClickListener);

        local_title = (TextView) findViewById(R.id.local_title);
        local_img = (ImageView) findViewById(R.id.local_img);
        local_layout = (LinearLayout) findViewById(R.id.local_layout);
        local_layout.setOnClickListener(RlayoutClickListener);

        // Must come after the listeners are set, because setOnClickListener makes a view clickable
        // again and would undo a disabled state set earlier.
        setUI();
        mFilter = new IntentFilter();
        mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
        mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Receiver stays registered for the whole life of the screen and is released in onDestroy.
        registerReceiver(mReceiver, mFilter);

    }
    /**
     * setUI disables the advertiser-based entries, but each case still checks API level,
     * advertiser and model, so a tap that does get through still gets a dialog instead of a
     * feature screen.
     */
    OnClickListener RlayoutClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Order of checks: below API 21 shows the "doing" dialog; with no advertiser or an
                // "NX" model it shows the not-supported dialog; otherwise it opens the lamp
                // screen.
                case R.id.lamp_layout:
                    // The count event is recorded before any checks, so every tap is counted, even
                    // ones that only show a dialog.
                    MiStatInterface.recordCountEvent("1", "Button_1_click");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (advertiser != null) {
                            if (Build.MODEL.substring(0, 2).equals("NX")) {
                                new MLAlertDialog.Builder(MoreActivity.this)
                                        .setMessage(R.string.lamp_notsup)
                                        .setPositiveButton(R.string.main_ok, null).show();
                            } else {
                                Intent intent = new Intent(MoreActivity.this,
                                        LampActivity.class);
                                MoreActivity.this.startActivity(intent);
                            }
                        } else
                            new MLAlertDialog.Builder(MoreActivity.this)
                                    .setMessage(R.string.lamp_notsup)
                                    .setPositiveButton(R.string.main_ok, null).show();
                    } else
                        new MLAlertDialog.Builder(MoreActivity.this)
                                .setMessage(R.string.doing)
                                .setPositiveButton(R.string.main_ok, null).show();
                    break;

                case R.id.fan_layout:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Unlike the lamp and micro-current cases, this event is recorded only
                        // when the API level is at least 21.
                        MiStatInterface.recordCountEvent("2", "Button_2_click");
                        if (advertiser != null) {
                            if (Build.MODEL.substring(0, 2).equals("NX")) {
                                new MLAlertDialog.Builder(MoreActivity.this)
                                        .setMessage(R.string.lamp_notsup)
                                        .setPositiveButton(R.string.main_ok, null).show();
                            } else {
                                Intent intent = new Intent(MoreActivity.this,
                                        FanActivity.class);
                                MoreActivity.this.startActivity(intent);
                            }
                        } else
                            new MLAlertDialog.Builder(MoreActivity.this)
                                    .setMessage(R.string.lamp_notsup)
                                    .setPositiveButton(R.string.main_ok, null).show();
                    } else
                        new MLAlertDialog.Builder(MoreActivity.this)
                                .setMessage(R.string.doing)
                                .setPositiveButton(R.string.main_ok, null).show();
                    break;

                // Same three-way check as the lamp entry, leading to ChargeActivity.
                case R.id.micro_current_layout:
                    MiStatInterface.recordCountEvent("3", "Button_3_click");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (advertiser != null) {
                            if (Build.MODEL.substring(0, 2).equals("NX")) {
                                new MLAlertDialog.Builder(MoreActivity.this)
                                        .setMessage(R.string.lamp_notsup)
                                        .setPositiveButton(R.string.main_ok, null).show();
                            } else {
                                Intent intent = new Intent(MoreActivity.this,
                                        ChargeActivity.class);
                                // Only this entry adds FLAG_ACTIVITY_NEW_TASK to its intent.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MoreActivity.this.startActivity(intent);
                            }
                        } else
                            new MLAlertDialog.Builder(MoreActivity.this)
                                    .setMessage(R.string.lamp_notsup)
                                    .setPositiveButton(R.string.main_ok, null).show();
                    } else
                        new MLAlertDialog.Builder(MoreActivity.this)
                                .setMessage(R.string.doing)
                                .setPositiveButton(R.string.main_ok, null).show();
                    break;

                // No Bluetooth or API checks, so this entry opens LostActivity on any device; the
                // event is recorded after the launch.
                case R.id.local_layout:
                    Intent intent8 = new Intent(MoreActivity.this,
                            LostActivity.class);
                    MoreActivity.this.startActivity(intent8);
                    MiStatInterface.recordCountEvent("8", "Button_8_click");
                    break;
            }

        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Battery and signal broadcasts carry no data used here; they only trigger a redraw
            // from the current Constant values.
            if ("com.norvavik.blepb.common.BATTERY_MSG".equals(action)) {
                setUI();
            } else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
                setUI();
            }

            // For actions other than ACTION_STATE_CHANGED the extra is absent and state is -1; it
            // is read only inside the check below.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (state) {
                    // On Bluetooth off, the shared connection state is reset (signal off, progress
                    // 0, battery waiting) before the redraw, so the advertiser entries become
                    // disabled.
                    case BluetoothAdapter.STATE_OFF:
                        MyLog.warn(TAG + " BluetoothAdapter STATE_OFF");
                        Constant.openbleonlyonce = false;
                        Constant.signal_style = Constant.SIGNAL_BLE_OFF;
                        Constant.progress = 0;
                        Constant.batterystate = Constant.STATUS_WAIT;
                        setUI();
                        break;
                    // On Bluetooth on, the flags are set so a new first search can start;
                    // signal_style becomes SIGNAL_ON, not SIGNAL_GOOD, so the advertiser entries
                    // stay disabled until a good signal is reported.
                    case BluetoothAdapter.STATE_ON:
                        MyLog.warn(TAG + "BluetoothAdapter STATE_ON");
                        Constant.openbleonlyonce = true;
                        Constant.scan_result_true = 0;
                        Constant.isFirstSearch = true;
                        Constant.signal_style = Constant.SIGNAL_ON;
                        setUI();
                        break;
                    // Transitional states such as turning on or off are ignored.
                    default:
                }
            }

        }
    };

    /**
     * The adapter is looked up once and kept, but the advertiser is read again on each call
     * because getBluetoothLeAdvertiser returns null while Bluetooth is off.
     */
    public void setUI() {
        if (mBtAdapter == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBtAdapter = mBluetoothManager.getAdapter();
        }
        // BLE advertising only exists from API 21 on
        if (null != mBtAdapter && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            advertiser = mBtAdapter.getBluetoothLeAdvertiser();
        }
        // The lost entry is reset to fully visible and clickable on every call, whatever the
        // Bluetooth state.
        local_title.setAlpha(1.0f);
        local_layout.setClickable(true);
        local_img.setAlpha(1.0f);

        // The advertiser-based features need a good signal, BLE advertising and a non-"NX" model
        if (Constant.signal_style == Constant.SIGNAL_GOOD && advertiser != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !Build.MODEL.substring(0, 2).equals("NX")) {
            lamp_title.setAlpha(1.0f);
            lamp_layout.setClickable(true);
            lamp_img.setAlpha(1.0f);
            fan_title.setAlpha(1.0f);
            fan_layout.setClickable(true);
            fan_img.setAlpha(1.0f);
            micro_current_title.setAlpha(1.0f);
            micro_current_layout.setClickable(true);
            micro_current_img.setAlpha(1.0f);
        } else {
            // Example: with Bluetooth on but signal_style still SIGNAL_ON, the first condition
            // fails, so the three entries drop to 20% opacity and stop taking clicks.
            lamp_title.setAlpha(0.2f);
            lamp_layout.setClickable(false);
            lamp_img.setAlpha(0.2f);
            fan_title.setAlpha(0.2f);
            fan_layout.setClickable(false);
            fan_img.setAlpha(0.2f);
            micro_current_title.setAlpha(0.2f);
            micro_current_layout.setClickable(false);
            micro_current_img.setAlpha(0.2f);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();

    }



}
