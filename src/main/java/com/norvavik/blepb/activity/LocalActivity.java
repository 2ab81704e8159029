/*
 * Shows the lost-alarm screen: a checkbox persisted as "lostboxring" in the "ble" preferences and
 * mirrored into Constant.lostboxring, and a link that restarts location in BluetoothLeService and
 * opens GPSLocationActivity. onCreate takes the shared LocationClient from the application, loads
 * saved records into Constant.mInfoListshow through DBManager, and posts MSG_INIT so the client is
 * configured and started from the handler. SIGNAL_STYLE broadcasts choose between getUI, which
 * draws the enabled or disabled state, and setlostUI, which draws the disconnected state and
 * offers the last recorded location only when records exist.
 */
package com.norvavik.blepb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.application.BLEPBApplication;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.db.DBManager;

public class LocalActivity extends XMActivity {


    private static final int MSG_INIT = 100;
    private static String TAG = "LocalActivity";
    private LocationClient mLocationClient;
    /**
     * Set in the constructor, so getInstance returns the most recently constructed instance, or
     * null before the first one.
     */
    private static LocalActivity mInstance = null;
    private DBManager mgr;
    ImageView lost_img;
    LinearLayout lost_layout;
    TextView lost_msg, lost_msglocal;
    CheckBox lost_checkbox;

    /**
     * MSG_INIT configures the client with GPS on, bd09ll coordinates and a scan span of 1000, then
     * starts it.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT: {
                    LocationClientOption option = new LocationClientOption();
                    option.setOpenGps(true);
                    option.setCoorType("bd09ll");
                    option.setScanSpan(1000);
                    mLocationClient.setLocOption(option);
                    mLocationClient.start();
                }
                break;
            }
        }
    };

    public LocalActivity() {
        mInstance = this;
    }

    public static LocalActivity getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.local_activity);
        // The client belongs to the application; this activity only configures and starts it.
        mLocationClient = ((BLEPBApplication) getApplication()).mLocationClient;
        mgr = new DBManager(this);
        // The query result is kept in the static Constant so that setlostUI can decide whether a
        // last location can be offered.
        Constant.mInfoListshow = mgr.query();
        lost_layout = (LinearLayout) this.findViewById(R.id.lost_layout);
        lost_img = (ImageView) this.findViewById(R.id.lost_img);
        lost_msg = (TextView) this.findViewById(R.id.lost_msg);
        lost_msglocal = (TextView) this.findViewById(R.id.lost_msglocal);
        // Location is stopped and restarted with mode 2 before the map opens; the null check skips
        // this when no service instance exists.
        lost_msglocal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothLeService.getInstance() != null) {
                    BluetoothLeService.getInstance().InitLocationstop();//停止定位
                    BluetoothLeService.getInstance().InitLocation(2);
                }
                final Intent intentsetting = new Intent(LocalActivity.this, GPSLocationActivity.class);

                startActivity(intentsetting);
            }
        });
        SharedPreferences preferences = getSharedPreferences("ble", MODE_PRIVATE);
        // Defaults to true when the preference has never been saved.
        Constant.lostboxring = preferences.getBoolean("lostboxring", true);
        lost_checkbox = (CheckBox) this.findViewById(R.id.lost_checkbox);
        // The checked state is set before the listener is attached, so restoring it does not fire
        // onCheckedChanged.
        lost_checkbox.setChecked(Constant.lostboxring);
        lost_checkbox.setClickable(true);
        lost_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only enabling the alarm restarts location; disabling just saves and redraws.
                if (isChecked) {
                    if (BluetoothLeService.getInstance() != null) {
                        BluetoothLeService.getInstance().InitLocationstop();//停止定位
                        BluetoothLeService.getInstance().InitLocation(2);
                    }
                }
                SharedPreferences preferences = getSharedPreferences("ble",
                        MODE_PRIVATE);
                Editor editor = preferences.edit();
                // commit writes synchronously, so the preference is stored before the static flag
                // and the UI change.
                editor.putBoolean("lostboxring", isChecked).commit();
                Constant.lostboxring = isChecked;
                getUI(Constant.lostboxring);
                MyLog.warn(TAG + " :Constant.lostbox=" + isChecked);
            }
        });
        // Queued rather than called directly, so the client starts after onCreate returns.
        mMsgHandler.sendEmptyMessage(MSG_INIT);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
        registerReceiver(mReceiver, mFilter);
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
                // A good signal redraws from the saved alarm flag; any other signal shows the
                // disconnected state.
                if (Constant.signal_style == Constant.SIGNAL_GOOD) {
                    getUI(Constant.lostboxring);
                } else {
                    setlostUI();
                }
            }
        }

    };

    /**
     * When Constant.havenolocationpower is false, the control is greyed out and disabled with the
     * local_unlocal message whatever b is. Otherwise the controls are enabled and b picks the
     * image, message and button text.
     */
    public void getUI(boolean b) {
        if (!Constant.havenolocationpower) {
            lost_msg.setText(getString(R.string.local_unlocal));
            lost_checkbox.setClickable(false);
            lost_checkbox.setBackgroundResource(R.drawable.btn_gray);
            lost_checkbox.setText(getString(R.string.close_off));
            lost_msglocal.setVisibility(View.GONE);
            lost_layout.setBackgroundColor(getResources().getColor(R.color.blue_2));
            lost_img.setImageResource(R.drawable.lost_gray);
        } else {
            lost_msglocal.setVisibility(View.VISIBLE);
            lost_checkbox.setClickable(true);
            lost_msglocal.setClickable(true);
            lost_checkbox.setBackgroundResource(R.drawable.lost_check_icon);
            lost_msglocal.setText(getString(R.string.lostalarm_local));
            lost_layout.setBackgroundColor(getResources().getColor(R.color.blue_2));
            if (b) {
                lost_img.setImageResource(R.drawable.lost_white);
                lost_msg.setText(getString(R.string.lostalarm_on));
                lost_checkbox.setText(getString(R.string.close));
            } else {
                lost_img.setImageResource(R.drawable.lost_gray);
                lost_msg.setText(getString(R.string.lostalarm_off));
                lost_checkbox.setText(getString(R.string.open));
            }

        }
    }

    /**
     * Always disables the checkbox. With no saved records (list null or empty), the location link
     * is hidden and the message depends on havenolocationpower. With records, the link offers the
     * last recorded location.
     */
    public void setlostUI() {
        lost_checkbox.setClickable(false);
        lost_checkbox.setBackgroundResource(R.drawable.btn_gray);
        lost_layout.setBackgroundColor(getResources().getColor(R.color.blue_2));
        lost_img.setImageResource(R.drawable.lost_gray);
        lost_checkbox.setText(getString(R.string.close_off));
        if (Constant.mInfoListshow == null || Constant.mInfoListshow.size() == 0) {
            lost_msglocal.setVisibility(View.GONE);
            if (!Constant.havenolocationpower) {
                lost_msg.setText(getString(R.string.local_unlocal));
            } else {
                lost_msg.setText(getString(R.string.lostalarm_lost));
            }
        } else {
            lost_msg.setText(getString(R.string.lostalarm_lost_last));
            lost_msglocal.setText(getString(R.string.lostalarm_lost_local));
            lost_msglocal.setClickable(true);
            lost_msglocal.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(mReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(this, "LostActivity page");
        MainActivity.getInstance().appForeGround();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainActivity.getInstance().appBackGround();
    }


}
