/*
 * Shows whether a fan is running, judging from the output power and signal values kept in the
 * shared Constant fields, and lets the user switch it through BluetoothLeService. A click on the
 * switch shows a progress dialog with a 15-second timeout, flips the local fanbox flag and sends a
 * command, either straight away or through the Handler after a delay. Broadcasts about control
 * replies, battery data, signal changes and a missing advertiser either schedule a delayed
 * checkisok through a Timer or refresh the view at once. checkisok chooses a display type, and
 * getUI then re-derives fanbox from the power and posts the view update, which also closes the
 * dialog.
 */
package com.norvavik.blepb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.ui.dialog.XQProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class FanActivity extends XMActivity {
    private static String TAG = "FanActivity";
    /**
     * Created in onCreate on the UI thread, so its messages and posted runnables run there; null
     * before onCreate.
     */
    private Handler mHandler = null;
    LinearLayout img_layout;
    ImageView view_img;
    TextView message, switch_button;
    XQProgressDialog dialog = null;
    /**
     * Local view of the fan state: toggled by the switch click and recomputed from batteryoutpower
     * whenever getUI runs with type 1.
     */
    boolean fanbox = false;
    /**
     * Both timers are cancelled and set to null by closedialog, and the code creates a new Timer
     * whenever the field is null, because a cancelled Timer cannot schedule further tasks.
     */
    Timer timer = null;
    Timer dialogtimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar is only requested on API 19 and above, where the flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
        setContentView(R.layout.fan);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FanActivity.this.finish();
            }
        });
        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.fan_title);
        img_layout = (LinearLayout) findViewById(R.id.img_layout);
        view_img = (ImageView) findViewById(R.id.view_img);
        message = (TextView) findViewById(R.id.message);
        switch_button = (TextView) findViewById(R.id.switch_button);
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only what == 1 is handled; it is the deferred "switch on" path queued by the
                // click listener.
                if (msg.what == 1) {
                    BluetoothLeService.getInstance().sendoffon(3);
                }
                super.handleMessage(msg);
            }
        };
        // 注册广播接收
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.norvavik.blepb.common.LAMP_GETCONTROL");
        mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
        mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
        mFilter.addAction("com.norvavik.blepb.common.ADVERTISERNULL");

        // Paired with unregisterReceiver in onDestroy; the receiver must stay registered for the
        // whole life of the screen.
        registerReceiver(mReceiver, mFilter);
        switch_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened before the command so it stays up until a later getUI
                // closes it or its 15-second timeout runs checkisok.
                showdialog();
                if (fanbox) {
                    fanbox = false;
                    BluetoothLeService.getInstance().sendoffon(2);
                } else {
                    fanbox = true;
                    Message msg = new Message();
                    msg.what = 1;
                    // When lampgettype is 7 the command is held back 5 seconds; otherwise it goes
                    // out after 1 ms through the same Handler path.
                    if (Constant.lampgettype == 7) {
                        mHandler.sendMessageDelayed(msg, 5 * 1000);
                    } else
                        mHandler.sendMessageDelayed(msg, 1);
                }
                MyLog.warn(TAG + " :Constant.lampbox=" + fanbox);
            }
        });

    }

    void showdialog() {
        // Guarded so repeated clicks while a dialog is open neither stack dialogs nor schedule
        // extra timeout tasks.
        if (dialog == null) {
            dialog = new XQProgressDialog(FanActivity.this);
            dialog.setMessage(getString(R.string.dialog));
            dialog.setCancelable(false);
            dialog.show();
            if (dialogtimer == null)
                dialogtimer = new Timer();
            dialogtimer.schedule(new RemindTask(), 15 * 1000);
        }
    }

    // 根据输出功率判断风扇状态并刷新界面
    void checkisok() {
        // Clearing the flag stops the ischeckresult-gated branches in the receiver from scheduling
        // more checks until it is set true again elsewhere.
        Constant.ischeckresult = false;
        // Example: with fanbox true, lampgettype 7 and batteryoutpower 30 (or 350), getUI(2) shows
        // the "no fan" state; with power 120 it calls getUI(1), which derives fanbox true because
        // 50 < 120 < 300.
        if (fanbox) {
            if ((Constant.batteryoutpower < 50)
                    && (Constant.lampgettype == 7)) {
                getUI(2);
            } else if ((Constant.batteryoutpower > 300)
                    && (Constant.lampgettype == 7)) {
                getUI(2);
            } else {
                getUI(1);
            }
        } else {
            getUI(1);
        }
    }

    /**
     * Every step tests for null first, so calling it again or with nothing open has no further
     * effect.
     */
    void closedialog() {
        if (dialogtimer != null) {
            dialogtimer.cancel();
            dialogtimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog.cancel();
            dialog = null;
        }
    }

    // 广播消息
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.norvavik.blepb.common.LAMP_GETCONTROL".equals(action)) {
                // A reply whose received type matches the sent type schedules a check 4 s later
                // when fanbox is false and 8 s later when it is true, but only while ischeckresult
                // is set; all tasks share one Timer.
                if (Constant.lampsendtype == Constant.lampgettype) {
                    if (timer == null)
                        timer = new Timer();
                    if (Constant.ischeckresult) {
                        if (!fanbox) {
                            timer.schedule(new RemindTask(),
                                    4 * 1000);
                        } else {
                            timer.schedule(new RemindTask(), 8 * 1000);
                        }
                    }
                }
                // Type 1 on both sides is checked immediately, in addition to any delayed check
                // scheduled above.
                if ((Constant.lampgettype == 1) && (Constant.lampsendtype == 1)) {
                    checkisok();
                }
                // A received type 8 answers any sent type other than 1 with sendoffon(1).
                if ((Constant.lampgettype == 8) && (Constant.lampsendtype != 1)) {
                    BluetoothLeService.getInstance().sendoffon(1);
                }
                MyLog.warn(TAG + "：收ischeckresult：" + Constant.lampsendtype
                        + Constant.lampgettype);
            } else if ("com.norvavik.blepb.common.BATTERY_MSG".equals(action)) {
                // While a result is awaited and the fan is off, a waiting or charging battery
                // status triggers an immediate check.
                if (Constant.ischeckresult && !fanbox) {
                    if ((Constant.batterystate == Constant.STATUS_WAIT)
                            || (Constant.batterychargestate == Constant.STATUS_CHARGING)) {
                        checkisok();
                    }
                }
                // Refreshes only when power moved by strictly between 100 and 300: last 40 and now
                // 200 gives 160, so last becomes 200 and the view is refreshed; a change of 80 or
                // 350 leaves last unchanged and does nothing.
                if ((Math.abs(Constant.batteryoutpower
                        - Constant.batteryoutpower_last) > 100)
                        && ((Math.abs(Constant.batteryoutpower
                        - Constant.batteryoutpower_last) < 300))) {
                    MyLog.warn(TAG + "：刷信号" + Constant.batterystate + "||"
                            + Constant.batteryoutpower_last + "||"
                            + Constant.batteryoutpower);
                    Constant.batteryoutpower_last = Constant.batteryoutpower;
                    getUI(1);
                }
            } else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
                // Any signal other than good refreshes the view so getUI can show the disabled
                // state.
                if (Constant.signal_style != Constant.SIGNAL_GOOD) {
                    getUI(1);
                }
            } else if ("com.norvavik.blepb.common.ADVERTISERNULL".equals(action)) {
                getUI(1);
            }
        }
    };

    // 计时器

    private class RemindTask extends TimerTask {
        public void run() {
            // TimerTask.run executes on the Timer's own thread, so the check is moved to the UI
            // thread before it touches fanbox and the views.
            runOnUiThread(new Runnable() {
                public void run() {
                    checkisok();
                }
            });
        }
    }

    // 条件判断刷新界面
    public void getUI(int type) {
        // Type 1 re-derives fanbox: power strictly between 50 and 300 means on. Power 350 sets
        // fanbox false and promotes the call to type 2; exactly 50 or 300 sets it false and keeps
        // type 1.
        if (type == 1) {
            if (Constant.batteryoutpower > 50
                    && Constant.batteryoutpower < 300) {
                fanbox = true;
            } else {
                fanbox = false;
                if (Constant.batteryoutpower > 300) {
                    type = 2;
                }
            }
        }
        // Copied into a final local so the anonymous Runnable can read the possibly changed type.
        final int finalType = type;
        // The view change runs 10 ms later on mHandler, so the log line below is written before
        // the screen updates.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Normal controls appear only when lampgettype is not 8 and the signal is good;
                // otherwise the switch is greyed and disabled, and the message is chosen from
                // signal_style. Every branch closes the dialog.
                if (Constant.lampgettype != 8
                        && Constant.signal_style == Constant.SIGNAL_GOOD) {
                    closedialog();
                    switch_button.setClickable(true);
                    if (finalType == 2) {
                        message.setText(getString(R.string.fan_no));
                        view_img.setBackgroundResource(R.drawable.fan_off);
                        switch_button
                                .setBackgroundResource(R.drawable.btn_open);
                        switch_button.setText(R.string.open);
                    } else {
                        switch_button.setClickable(true);
                        if (fanbox) {
                            message.setText(getString(R.string.fan_on));
                            view_img.setBackgroundResource(R.drawable.fan_on);
                            switch_button
                                    .setBackgroundResource(R.drawable.btn_close);
                            switch_button.setText(R.string.close);
                        } else {
                            img_layout.setBackgroundResource(R.drawable.none);
                            message.setText(getString(R.string.fan_off));
                            view_img.setBackgroundResource(R.drawable.fan_off);
                            switch_button
                                    .setBackgroundResource(R.drawable.btn_open);
                            switch_button.setText(R.string.open);
                        }
                    }
                } else {
                    switch_button.setClickable(false);
                    switch_button.setBackgroundResource(R.drawable.btn_gray);
                    switch_button.setText(getString(R.string.close_off));
                    img_layout.setBackgroundResource(R.drawable.none);
                    view_img.setBackgroundResource(R.drawable.fan_off);
                    if ((Constant.signal_style == Constant.SIGNAL_OFF)
                            || (Constant.signal_style == Constant.SIGNAL_ON)) {
                        message.setText(getString(R.string.fan_lost));
                        closedialog();
                    } else if (Constant.signal_style == Constant.SIGNAL_BLE_OFF) {
                        message.setText(getString(R.string.lamp_ble_off));
                        closedialog();
                    } else {
                        message.setText(getString(R.string.lamp_power));
                        closedialog();
                    }
                }
            }
        }, 10);
        MyLog.warn(TAG + ";setui:控制：" + Constant.lampgetcontrol + ";开关：" + fanbox
                + ";刷新类型:" + type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluates the fan state each time the screen returns to the front.
        checkisok();
        MiStatInterface.recordPageStart(this, "FanActivity page");
        // Paired with appBackGround in onStop.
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
        checkisok();
        MainActivity.getInstance().appBackGround();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers before teardown so no queued check runs after the screen is gone.
        closedialog();
        unregisterReceiver(mReceiver);
    }
}
