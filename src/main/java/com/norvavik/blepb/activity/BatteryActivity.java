/*
 * Shows the live state of a Bluetooth LE battery pack: its charge percent in a circular progress
 * bar, whether it is waiting, charging or supplying power, its current, its charge time and an
 * estimated phone charge time. A broadcast receiver sets shared static fields in Constant and
 * posts message 1 to a handler. setUI then redraws the screen from those fields, at most once per
 * second, and a delayed message 2 catches the last skipped update. setSignal chooses between the
 * battery view and a wait panel whose text and click action follow Constant.signal_style. If no
 * device address is saved, onCreate opens the device picker and finishes.
 */
package com.norvavik.blepb.activity;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.CircleProgressBar;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;
import com.norvavik.blepb.notify.BatteryNotifycation;

import java.text.DecimalFormat;
import java.util.Timer;

public class BatteryActivity extends XMActivity {
    static final String TAG = "BatteryActivity";

    /**
     * Set by the constructor so other screens can reach the activity through getInstance; the most
     * recently constructed instance replaces any earlier one.
     */
    private static BatteryActivity mInstance = null;

    CircleProgressBar progressBar;



    private BatteryNotifycation mbattery;
    LinearLayout wait,batterystyle,wait_img_layout;
    RelativeLayout battery_in_time_layout;
    TextView battery_in_time,batterytype,batteryinpower,battery_in_error,phonetype_time,
            phonetype_name,wait_msg,wait_title;
    LinearLayout phonetype_name_layout;
    ProgressBar wait_img;
    boolean isblack = true;
    private IntentFilter mFilter;
    Timer timer ;
    public BatteryActivity() {
        mInstance = this;
    }
    public static BatteryActivity getInstance() {
        return mInstance;
    }
    /**
     * Remaining capacity estimate, recomputed in setUI as total capacity times percent over 100.
     */
    private int batterymahtotal = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery);
        mbattery = new BatteryNotifycation(mInstance);
        // isScreenLocked returns the negation of the keyguard check, so this holds true when input
        // is not keyguard-restricted.
        isblack = isScreenLocked(this);
        // Created before the receiver is registered below, because onReceive posts straight to
        // mHandler.
        mHandler = new MessageHandler();
        progressBar = (CircleProgressBar) findViewById(R.id.circleProgressbar);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        // Converts 5 dp to pixels, rounded to nearest: density 2.0 gives 10.5, which becomes 10;
        // density 1.5 gives 8.0, which becomes 8.
        int strokeWidth = (int) (5 * density + 0.5);
        progressBar.setStrokeWidth(strokeWidth);
        batterystyle = (LinearLayout) findViewById(R.id.batterystyle);
        wait_img_layout= (LinearLayout) findViewById(R.id.wait_img_layout);
        battery_in_time_layout= (RelativeLayout) findViewById(R.id.battery_in_time_layout);
        battery_in_error = (TextView) findViewById(R.id.battery_in_error);
        wait_img = (ProgressBar) findViewById(R.id.wait_img);
        wait_msg = (TextView) findViewById(R.id.wait_msg);
        wait_title = (TextView) findViewById(R.id.wait_title);
        wait = (LinearLayout) findViewById(R.id.wait);

        phonetype_name_layout = (LinearLayout) findViewById(R.id.phonetype_name_layout);
        batterytype = (TextView) findViewById(R.id.batterytype);
        batteryinpower = (TextView) findViewById(R.id.batteryinpower);
        batteryinpower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(BatteryActivity.this, ReportActivity.class);
                startActivity(mainIntent);
            }
        });
        battery_in_time = (TextView) findViewById(R.id.battery_in_time);
        phonetype_time = (TextView) findViewById(R.id.phonetype_time);
        String sModelFormat = getResources().getString(R.string.phone_charge);
        String model = Build.MODEL;
        // Falls back to the phone_self string when Build.MODEL is empty, then fills the
        // phone_charge template with the result.
        String sFinalModel = String.format(sModelFormat, model.isEmpty() ?
                getResources().getString(R.string.phone_self) : model);
        phonetype_name = (TextView) findViewById(R.id.phonetype_name);
        phonetype_name.setText(sFinalModel);


        mFilter = new IntentFilter();
        mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
        mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Stays registered until onDestroy, not just while visible, so updates keep arriving while
        // the activity is stopped.
        this.registerReceiver(mReceiver, mFilter);

        getBLEscan();
    }
    /**
     * Reads the saved device address from the private "ble" preferences, defaulting to "", and
     * publishes it to Constant.address, which the receiver checks before showing the notification.
     * With no address it opens BLEActivity and finishes this screen.
     */
    void getBLEscan() {
        SharedPreferences sp_ble = getSharedPreferences("ble", MODE_PRIVATE);

        String addressin = sp_ble.getString("address", "");
        Constant.address = addressin;
        if ("".equals(addressin) || addressin == null) {
            Intent intentsetting = new Intent(BatteryActivity.this, BLEActivity.class);
            startActivity(intentsetting);
            finish();
        }
    }


    /**
     * A good signal with a nonzero percent shows the battery view. Any other case stops the
     * notification, hides the battery details, clears progress_low and configures the wait panel
     * for the current signal style. A style matching none of the three branches leaves the wait
     * panel as it was.
     */
    public void setSignal(){
        if ((Constant.signal_style == Constant.SIGNAL_GOOD) && (Constant.progress != 0)) {

            phonetype_name_layout.setVisibility(View.VISIBLE);
            phonetype_time.setVisibility(View.VISIBLE);
            wait.setVisibility(View.GONE);
            // Colour mode 0 is used for the live view and 1 for every wait state.
            progressBar.setcolor(0);
            progressBar.setProgressNotInUiThread(Constant.progress);

        } else {
            mbattery.stopNotification();
            phonetype_name_layout.setVisibility(View.INVISIBLE);
            Constant.progress_low = false;
            battery_in_time_layout.setVisibility(View.GONE);
            battery_in_error.setVisibility(View.GONE);
            phonetype_time.setVisibility(View.GONE);
            batterystyle.setVisibility(View.GONE);
            progressBar.setcolor(1);
            // Bluetooth off: tapping the panel asks MainActivity to enable the adapter. The
            // message uses the same red as the title at alpha 0x80, about half opacity.
            if (Constant.signal_style == Constant.SIGNAL_BLE_OFF) {
                PhoneActivity.getInstance().settimelayout();
                wait.setVisibility(View.VISIBLE);
                wait.setClickable(true);
                wait.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity.getInstance().openBLEAdapter();
                    }
                });
                wait_img_layout.setVisibility(View.GONE);
                wait_title.setText(getString(R.string.battery_signal_off_title));
                wait_msg.setText(getString(R.string.battery_signal_msg));
                wait_title.setTextColor(Color.parseColor("#EE2C2C"));
                wait_msg.setTextColor(Color.parseColor("#80EE2C2C"));
            } else if (Constant.signal_style == Constant.SIGNAL_ON) {
                wait.setVisibility(View.VISIBLE);
                wait_img_layout.setVisibility(View.VISIBLE);
                wait.setClickable(false);
                wait_title.setText(getString(R.string.battery_signal_on_title));
                wait_msg.setText(getString(R.string.battery_signal_msg));
                wait_title.setTextColor(getResources().getColor(R.color.black));
                wait_msg.setTextColor(getResources().getColor(R.color.gray));
            } else if(Constant.signal_style == Constant.SIGNAL_OFF){
                PhoneActivity.getInstance().settimelayout();
                wait.setVisibility(View.VISIBLE);
                wait.setClickable(true);
                wait.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Constant.scan_result_true = 0;
                        Constant.isFirstSearch = true;
                        Constant.signal_style = Constant.SIGNAL_ON;
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                        BluetoothLeService.getInstance().setshotalarm(4000);
                    }
                });
                wait_img_layout.setVisibility(View.GONE);
                wait_title.setText(getString(R.string.battery_signal_no_again_title));
                wait_msg.setText(getString(R.string.battery_signal_msg));
                wait_title.setTextColor(Color.parseColor("#EE2C2C"));
                wait_msg.setTextColor(Color.parseColor("#80EE2C2C"));
            }
        }
    }



    /**
     * Static, so any Context can call it; true when the keyguard is not restricting input.
     */
    public static final boolean isScreenLocked(Context c) {
        KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return !mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    private MessageHandler mHandler;

    /**
     * Runs on the looper of the thread that built it, which is the UI thread since onCreate builds
     * it. Both message types redraw; they differ only in whether a throttled call schedules a
     * retry.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setUI(1);
                    break;
                case 2:
                    setUI(2);
                    break;
            }
        }
    }


    /**
     * Throttles redraws to one per second. For example, with the last draw at 10000 ms, a type 1
     * call at 10400 ms is skipped, and message 2 is posted with a delay of 1001 - 400 = 601 ms. It
     * arrives at 11001 ms, where the gap is 1001 > 1000, so it draws. A type 2 that is still early
     * schedules nothing, so retries never chain.
     */
    void setUI(int type){

        long nowon = System.currentTimeMillis();
        if(nowon - lastdisplaytick>1000){
            // Any pending deferred redraw is dropped because this draw already reflects the latest
            // fields.
            mHandler.removeMessages(2);
            
            lastdisplaytick = nowon ;
            // Only on API levels above KITKAT_WATCH (20), that is 21 and up.
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
                MoreActivity.getInstance().setUI();
            }
            // Runs first: the visibility choices below check signal_style again and would
            // otherwise be overwritten.
            setSignal();

            // Multiplies before dividing so integer division does not truncate to zero: a total of
            // 10000 at 45 percent gives 4500.
            batterymahtotal = Constant.batterytotalpower * Constant.progress / 100;

            Typeface fontFace = Typeface.createFromAsset(getAssets(), "avenirltstd_light.otf");

            phonetype_time.setTypeface(fontFace);
            // Passes two thirds of the remaining capacity to the discharge-time estimate: 4500
            // becomes 2970.0.
            phonetype_time.setText(getString(R.string.battery_phone_type_time) + RemainingTimeService2.getPowerDischargeTimes(mInstance, (float) (batterymahtotal * 0.66)) + getString(R.string.battery_phone_type_time_unit));
            battery_in_time.setTypeface(fontFace);
            batteryinpower.setTypeface(fontFace);
            // Waiting state, neither charging nor supplying power: below 10 percent it shows the
            // low-battery warning and overrides the phone time with 0.
            if (Constant.batterystate == Constant.STATUS_WAIT) {
                battery_in_time_layout.setVisibility(View.GONE);
                battery_in_error.setVisibility(View.GONE);
                progressBar.settv(getString(R.string.battery_last));
                // progress_low is set only here; every other branch and setSignal clear it.
                if (Constant.progress < 10) {
                    Constant.progress_low = true;
                    if(Constant.signal_style == Constant.SIGNAL_GOOD){
                        batterystyle.setVisibility(View.VISIBLE);
                    }
                    batterytype.setText(getString(R.string.battery_low));
                    batteryinpower.setCompoundDrawables(null, null, null, null);
                    batteryinpower.setClickable(false);
                    batteryinpower.setText(getString(R.string.battery_low_pl));
                    batteryinpower.setTextColor(getResources().getColor(R.color.main_red));
                    phonetype_time.setText(getString(R.string.battery_phone_type_time) + "0" +getString(R.string.battery_phone_type_time_unit));
                } else {
                    Constant.progress_low = false;
                    batterystyle.setVisibility(View.GONE);
                }

            } else {
                // Charging, charging while supplying power, or supplying power.
                Constant.progress_low = false;
                if(Constant.signal_style == Constant.SIGNAL_GOOD){
                    batterystyle.setVisibility(View.VISIBLE);
                }
                if (Constant.batterystate == Constant.STATUS_CHARGING|| Constant.batterystate == Constant.STATUS_CHARGING_OUTPUT) {
                    battery_in_error.setVisibility(View.GONE);
                    if(Constant.signal_style == Constant.SIGNAL_GOOD){
                        battery_in_time_layout.setVisibility(View.VISIBLE);
                    }
                    batterytype.setText(getString(R.string.in_power_style));

                    // Full: forces Constant.progress to 100 so the ring and later calculations
                    // treat the pack as full, and hides the charge time.
                    if (Constant.batterychargestate == Constant.CHARGE_FULL) {
                        progressBar.settv(getString(R.string.in_power_full));
                        batteryinpower.setText(getString(R.string.in_power_full));
                        batteryinpower.setCompoundDrawables(null, null, null, null);
                        batteryinpower.setTextColor(getResources().getColor(R.color.black));
                        batteryinpower.setClickable(false);
                        battery_in_time_layout.setVisibility(View.GONE);
                        Constant.progress = 100;

                    } else if (Constant.batterychargestate == Constant.CHARGE_NOT) {
                        progressBar.settv(getString(R.string.in_power_error));
                        batteryinpower.setText(getString(R.string.in_power_error));
                        if(Constant.signal_style == Constant.SIGNAL_GOOD){
                            batterystyle.setVisibility(View.VISIBLE);
                        }
                        batteryinpower.setCompoundDrawables(null, null, null, null);
                        batteryinpower.setClickable(false);
                        batteryinpower.setTextColor(getResources().getColor(R.color.main_red));
                        battery_in_error.setVisibility(View.VISIBLE);
                        battery_in_error.setText(getString(R.string.battery_inpower_low_error));
                        battery_in_error.setTextColor(getResources().getColor(R.color.main_red));
                    } else if (Constant.batterychargestate == Constant.CHARGE_IN) {
                        if(Constant.PbDeviceBattmsg != null){
                            progressBar.settv(getString(R.string.in_power));
                            batteryinpower.setTextColor(getResources().getColor(R.color.black));
                            if (Constant.PbDeviceBattmsg.getCurrentReport() == 0) {
                                battery_in_time_layout.setVisibility(View.GONE);
                                int inpower = Constant.batteryinpower;
                                DecimalFormat dft = new DecimalFormat("0.0");
                                // Milliamps to amps with one decimal: 1530 gives 1.53, shown as
                                // "1.5".
                                float oneinpower = (float) inpower / 1000;
                                batteryinpower.setText(dft.format(oneinpower) + getString(R.string.in_power_unit));
                                batteryinpower.setCompoundDrawables(null, null, null, null);
                                batteryinpower.setClickable(false);
                            } else {
                                // A zero charge time hides the time row; otherwise batteryintimess
                                // is formatted in seconds.
                                if(Constant.batteryintime == 0){
                                    battery_in_time_layout.setVisibility(View.GONE);
                                }else {
                                    if(Constant.signal_style == Constant.SIGNAL_GOOD){
                                        battery_in_time_layout.setVisibility(View.VISIBLE);
                                    }
                                    Constant.batteryintimeDDHHMM = formatHHMM(Constant.batteryintimess);
                                    battery_in_time.setText(Constant.batteryintimeDDHHMM);
                                }
                                if(Constant.PbDeviceBattmsg != null) {
                                    int inpower = Constant.batteryinpower;
                                    DecimalFormat dft = new DecimalFormat("0.0");
                                    float oneinpower = (float) inpower / 1000;

                                    Drawable drawable = getResources().getDrawable(R.drawable.icon_next_g);
                                    // setCompoundDrawables draws only drawables with bounds, so
                                    // the bounds are set to the drawable's minimum size first.
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                            drawable.getMinimumHeight());
                                    batteryinpower.setCompoundDrawables(null, null, drawable, null);
                                    batteryinpower.setClickable(true);
                                    // Battery type 5 always uses the battery_charge_m label,
                                    // whatever the voltage or current.
                                    if (Constant.batterytype == 5) {
                                        batteryinpower.setText(getString(R.string.battery_charge_m) + getinpower(inpower));
                                    } else {
                                        // The current sets the label. Above 4300 mV: up to 1400 mA
                                        // uses jm, 1401 to 2500 uses k, higher uses ck. Otherwise:
                                        // up to 700 uses m, 701 to 1400 uses yb, then k and ck as
                                        // before. For example, 1800 mA at 4200 mV shows the k
                                        // label and "1.8".
                                        if(Constant.batterymv > 4300.0f) {
                                            if (inpower < 1401) {
                                                batteryinpower.setText(getString(R.string.battery_charge_jm) + getinpower(inpower));
                                            } else if (inpower > 1400 && inpower < 2501) {
                                                batteryinpower.setText(getString(R.string.battery_charge_k) + dft.format(oneinpower) + getString(R.string.in_power_unit));
                                            } else {
                                                batteryinpower.setText(getString(R.string.battery_charge_ck) + dft.format(oneinpower) + getString(R.string.in_power_unit));
                                            }
                                        }else{
                                            if (inpower < 701) {
                                                batteryinpower.setText(getString(R.string.battery_charge_m) + getinpower(inpower));
                                            } else if (inpower < 1401 && inpower > 700) {
                                                batteryinpower.setText(getString(R.string.battery_charge_yb) + getinpower(inpower));
                                            } else if (inpower > 1400 && inpower < 2501) {
                                                batteryinpower.setText(getString(R.string.battery_charge_k) + dft.format(oneinpower) + getString(R.string.in_power_unit));
                                            } else {
                                                batteryinpower.setText(getString(R.string.battery_charge_ck) + dft.format(oneinpower) + getString(R.string.in_power_unit));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }else if (Constant.batterystate == Constant.STATUS_OUTPUT) {
                    battery_in_time_layout.setVisibility(View.GONE);
                    battery_in_error.setVisibility(View.GONE);
                    progressBar.settv(getString(R.string.out_power));
                    batterytype.setText(getString(R.string.out_power_num));
                    batteryinpower.setTextColor(getResources().getColor(R.color.black));
                    batteryinpower.setClickable(false);
                    int outpower = Constant.batteryoutpower;
                    DecimalFormat dft = new DecimalFormat("0.0");
                    float oneinpower = 0;
                    // A nonzero output below 100 mA is shown as the minimum prefix plus "0.1", so
                    // a small load never reads 0.0; exactly 0 reads "0.0".
                    if(outpower != 0){
                        oneinpower = (float) outpower / 1000;
                        if(outpower<100){
                            batteryinpower.setText(getString(R.string.in_power_unit_min) + "0.1" + getString(R.string.in_power_unit));
                        }else{
                            batteryinpower.setText(dft.format(oneinpower) + getString(R.string.in_power_unit));
                        }
                    }else{
                        oneinpower = (float) outpower / 1000;
                        batteryinpower.setText(dft.format(oneinpower) + getString(R.string.in_power_unit));
                    }
                    // Stores the displayed text with a space before "A", so "1.2A" becomes "1.2
                    // A"; this relies on the unit string containing "A".
                    Constant.batteryoutpowercurrent = batteryinpower.getText().toString().replace("A"," A");
                    batteryinpower.setCompoundDrawables(null, null, null, null);
                }
            }
        }else{
            // Only a throttled type 1 call schedules the deferred redraw; a throttled type 2 is
            // simply dropped.
            if(type==1){
                mHandler.removeMessages(2);
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                mHandler.sendMessageDelayed(msg, 1001 - (nowon - lastdisplaytick));
            }
        }

    }
    /**
     * Starts at 0, so the first setUI call always draws.
     */
    private long lastdisplaytick = 0;
    /**
     * Turns seconds into a coarse duration. Up to 0 gives an empty string; 1 to 1800 gives "30"
     * minutes. Under 6 hours, minutes go in 5-minute steps: 5000 gives 1 hour, and 1400/300 = 4
     * steps, so 20 minutes. Under 12 hours, minutes round to the nearest half hour: 25000 gives 6
     * h 55 min, which rounds to 7 h. From 12 hours on, minutes over 30 add an hour and only days
     * and hours are shown: 90000 gives 1 day 1 hour.
     */
    public String formatHHMM(int theTime){
        StringBuffer sb = new StringBuffer();
        int days =  theTime/86400;
        int hours =  (theTime%86400)/3600;
        // Taken from the remainder within the hour, so days and hours never affect it.
        int minutes = ((theTime%3600)/300)*5;
        if(theTime <= 1800) {
            if (theTime <= 0) {
                sb.append("");
            } else {
                sb.append("30" + getString(R.string.minuteex));
            }
        }else if(theTime < 21600){
            if( hours > 0)
                sb.append(hours+getString(R.string.hour));
            if(minutes >0){
                sb.append(minutes+getString(R.string.minuteex));
            }
        }else if(theTime < 43200){
            minutes = ((minutes+15)/30)*30;
            if (minutes >= 60){
                minutes -= 60;
                hours +=1;
            }
            if( hours > 0)
                sb.append(hours+getString(R.string.hour));
            if(minutes >0){
                sb.append(minutes+getString(R.string.minuteex));
            }
        }else{
            // A carried hour that reaches 24 rolls into days, so 23 h 45 min becomes 1 day with no
            // hours.
            if (minutes >30)
                hours +=1;
            if (hours >= 24){
                hours -= 24;
                days ++;
            }
            if (days >0)
                sb.append(days+getString(R.string.day));
            if(hours > 0)
                sb.append(hours+getString(R.string.hour));

        }
        MyLog.warn(TAG+sb.toString()+theTime);
        return sb.toString();
    }
    /**
     * Formats milliamps as amps with one decimal. Values under 100 get the minimum prefix, as 80
     * gives the prefix plus "0.1"; larger values get two leading spaces instead.
     */
    private String getinpower(int inpower) {
        DecimalFormat dft = new DecimalFormat("0.0");
        float oneinpower = (float) inpower / 1000;
        if (inpower < 100) {
            return getString(R.string.in_power_unit_min) + dft.format(oneinpower) + getString(R.string.in_power_unit);
        }else{
            return "  " + dft.format(oneinpower) + getString(R.string.in_power_unit);
        }
    }
    @Override
    protected void onResume() {

        // Calls setshotalarm(4000) each time the screen becomes visible, and creates a Timer if
        // onStop has cleared it.
        BluetoothLeService.getInstance().setshotalarm(4000);
        if (timer == null) {
            timer = new Timer();
        }
        super.onResume();


    }
    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelled and cleared here, so the next onResume builds a new Timer; a cancelled Timer
        // cannot be reused.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }
    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; the receiver lives for the whole activity
        // lifetime.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read for every action with -1 as default, but used only for adapter state changes.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (state) {
                    // Adapter off: resets the percent to 0 and the state to waiting so the redraw
                    // shows the Bluetooth-off panel. The break falls through to the checks below,
                    // which do not match this action.
                    case BluetoothAdapter.STATE_OFF:
                        MyLog.warn(TAG+" BluetoothAdapter STATE_OFF");
                        Constant.openbleonlyonce = false;
                        Constant.signal_style = Constant.SIGNAL_BLE_OFF;
                        Constant.progress = 0;
                        Constant.batterystate = Constant.STATUS_WAIT;
                        Message msg1 = mHandler.obtainMessage();
                        msg1.what = 1;
                        mHandler.sendMessage(msg1);

                        break;
                    // Adapter on: prepares a fresh search and shows the searching panel.
                    // Intermediate states such as turning on or off are ignored.
                    case BluetoothAdapter.STATE_ON:
                        MyLog.warn(TAG+"BluetoothAdapter STATE_ON");
                        Constant.openbleonlyonce = true;
                        Constant.scan_result_true = 0;
                        Constant.isFirstSearch = true;
                        Constant.signal_style = Constant.SIGNAL_ON;
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        mHandler.sendMessage(msg);

                        return;
                    default:
                        return;
                }
            }

            if ("com.norvavik.blepb.common.BATTERY_MSG".equals(action)
                    ) {
                // Battery data triggers a redraw only while the signal is good. The notification
                // updates whenever an address is saved, even while no redraw happens.
                if(Constant.signal_style == Constant.SIGNAL_GOOD){
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
                if (!"".equals(Constant.address)) {
                        mbattery.Show_Batterystatus();
                }
            } else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }
        }
    };

}
