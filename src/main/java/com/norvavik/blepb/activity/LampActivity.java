/*
 * Shows a lamp switch screen whose state comes from fields on Constant and from broadcasts sent by
 * the Bluetooth service. A tap on the switch shows a blocking progress dialog and asks
 * BluetoothLeService to toggle through sendoffon; the "on" request is delayed through mHandler. A
 * 12-second dialog timer, and timers scheduled by broadcasts, later call checkisok, which picks a
 * refresh type for getUI. getUI derives lampbox from Constant.batteryoutpower and, 10 ms later on
 * the main looper, redraws the image, message and button and closes the dialog. The receiver is
 * registered in onCreate and unregistered in onDestroy.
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
import android.view.View.OnClickListener;
import android.view.Window;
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

public class LampActivity extends XMActivity {


    private static String TAG = "LampActivity";
    private Handler mHandler = null;


    LinearLayout img_layout;
    TextView message, switch_button;
    ImageView view_img;
    XQProgressDialog dialog = null;
    /**
     * Believed lamp state: set by a switch tap to the requested state, then overwritten by
     * getUI(1) from the output power reading.
     */
    boolean lampbox = false;
    /**
     * Created lazily by LAMP_GETCONTROL broadcasts to run checkisok after 4 or 8 seconds;
     * closedialog cancels it and sets it to null.
     */
    Timer timer = null;
    /**
     * Created in showdialog for a 12-second fallback checkisok. A cancelled Timer cannot be
     * scheduled again, so closedialog nulls it and the next showdialog builds a new one.
     */
    Timer dialogtimer = null;

    /**
     * Timer tasks run on the timer's own thread, so this posts checkisok to the UI thread before
     * any view is touched.
     */
    private class RemindTask extends TimerTask {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    checkisok();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.lamp);
        ImageView bandback = (ImageView) this.findViewById(R.id.back);
        bandback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_layout = (LinearLayout) this.findViewById(R.id.img_layout);
        TextView lamptitle = (TextView) this.findViewById(R.id.text_title);
        lamptitle.setText(R.string.lamp_title);
        view_img = (ImageView) this.findViewById(R.id.view_img);
        message = (TextView) this.findViewById(R.id.message);
        switch_button = (TextView) this.findViewById(R.id.switch_button);
        // Message 1 is posted by a switch tap that turns the lamp on; it sends sendoffon(3) on the
        // main thread once the delay has passed.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        BluetoothLeService.getInstance().sendoffon(3);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.norvavik.blepb.common.LAMP_GETCONTROL");
        mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
        mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
        mFilter.addAction("com.norvavik.blepb.common.ADVERTISERNULL");
        registerReceiver(mReceiver, mFilter);
        switch_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showdialog does nothing while a dialog exists, so repeated taps neither stack
                // dialogs nor add timers.
                showdialog();
                // Turning off sends sendoffon(2) at once. Turning on goes through message 1,
                // delayed 4000 ms when Constant.lampgettype is 7 and 1 ms otherwise.
                if (lampbox) {
                    lampbox = false;
                    BluetoothLeService.getInstance().sendoffon(2);

                } else {
                    lampbox = true;
                    Message msg = new Message();
                    msg.what = 1;
                    if (Constant.lampgettype == 7) {
                        mHandler.sendMessageDelayed(msg, 4000);
                    } else {
                        mHandler.sendMessageDelayed(msg, 1);
                    }

                }
                MyLog.warn(TAG + " :Constant.lampbox=" + lampbox);
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog and schedules a RemindTask 12 seconds later, so the
     * screen is re-evaluated even if no broadcast arrives.
     */
    void showdialog() {
        if (dialog == null) {
            dialog = new XQProgressDialog(this);
            dialog.setMessage(getString(R.string.dialog));
            dialog.setCancelable(false);
            dialog.show();
            if (dialogtimer == null) {
                dialogtimer = new Timer();
            }
            dialogtimer.schedule(new RemindTask(), 1000 * 12);
        }
    }

    /**
     * Cancels both timers so a pending RemindTask cannot fire after the UI has settled, then
     * dismisses the dialog. Each step checks for null, so the method can be called repeatedly.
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

    /**
     * Clears Constant.ischeckresult, then chooses the refresh type. When lampbox is true and
     * lampgettype is 7, output power below 50 or above 300 gives type 2; every other case gives
     * type 1. Example: lampbox true, type 7, power 20 gives getUI(2); power 120 gives getUI(1);
     * exactly 50 or 300 also gives getUI(1).
     */
    void checkisok() {
        Constant.ischeckresult = false;
        if (lampbox) {
            if (Constant.batteryoutpower < 50 && Constant.lampgettype == 7) {
                getUI(2);
            } else {
                if (Constant.batteryoutpower > 300 && Constant.lampgettype == 7) {
                    getUI(2);
                } else {
                    getUI(1);
                }

            }
        } else {
            getUI(1);
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.norvavik.blepb.common.LAMP_GETCONTROL".equals(action)) {

                // When the last sent type matches the received type and ischeckresult is set, a
                // check is scheduled 4 s later if the lamp is believed off, or 8 s later if on.
                // The same Timer is reused, so several tasks can queue on it.
                if (Constant.lampsendtype == Constant.lampgettype) {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    if (Constant.ischeckresult) {
                        if (!lampbox) {
                            timer.schedule(new RemindTask(), 1000 * 4);
                        } else {
                            timer.schedule(new RemindTask(), 1000 * 8);

                        }

                    }

                }
                // Type 1 on both sides is checked immediately rather than through a timer.
                if (Constant.lampgettype == 1 && Constant.lampsendtype == 1) {
                    checkisok();
                }
                // A received type of 8 triggers sendoffon(1) unless type 1 was the last one sent.
                if (Constant.lampgettype == 8) {
                    if (Constant.lampsendtype != 1) {
                        BluetoothLeService.getInstance().sendoffon(1);
                    }

                }

                MyLog.warn(TAG + "：收ischeckresult：" + Constant.lampsendtype + Constant.lampgettype);
            } else if ("com.norvavik.blepb.common.BATTERY_MSG".equals(action)) {
                // Only while a check is pending and the lamp is believed off does a waiting
                // battery state, or else a charging state, trigger checkisok.
                if (Constant.ischeckresult) {
                    if (!lampbox) {
                        if (Constant.batterystate == Constant.STATUS_WAIT) {
                            checkisok();
                        } else if (Constant.batterychargestate == Constant.STATUS_CHARGING) {
                            checkisok();
                        }
                    }

                }
                // Redraws only when power moved by strictly more than 100 and less than 300 since
                // the last recorded value. Example: last 100, now 250, diff 150, so 250 is
                // recorded and getUI(1) runs; now 450, diff 350, so nothing happens and last stays
                // 100.
                if (Math.abs(Constant.batteryoutpower - Constant.batteryoutpower_last) > 100 &&
                        Math.abs(Constant.batteryoutpower - Constant.batteryoutpower_last) < 300) {
                    MyLog.warn(TAG + "：1刷信号" + Constant.batterystate + Constant.batteryoutpower_last + Constant.batteryoutpower);
                    Constant.batteryoutpower_last = Constant.batteryoutpower;
                    getUI(1);
                }

            } else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
                // Any signal other than good redraws through getUI(1), which then takes the
                // disabled branch.
                if (Constant.signal_style != Constant.SIGNAL_GOOD) {
                    getUI(1);
                }
            } else if ("com.norvavik.blepb.common.ADVERTISERNULL".equals(action)) {
                getUI(1);
            }

        }

    };

    /**
     * For type 1, lampbox is derived from power. Strictly between 50 and 300 means on; otherwise
     * off, and above 300 upgrades the type to 2. Example: 400 gives off and type 2; 30 gives off
     * and type 1; exactly 300 gives off and type 1.
     */
    public void getUI(int type) {
        if (type == 1) {
            if (Constant.batteryoutpower > 50 && Constant.batteryoutpower < 300) {
                lampbox = true;
            } else {
                lampbox = false;
                if (Constant.batteryoutpower > 300) {
                    type = 2;
                }

            }

        }
        // A final copy is needed because type may be reassigned above and the anonymous Runnable
        // can only capture final locals.
        final int finalType = type;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The enabled layout is used only when lampgettype is not 8, the signal is good
                // and lampgetcontrol is set. Otherwise the button is greyed out and unclickable,
                // and the message follows signal_style.
                if (!(Constant.lampgettype == 8) && Constant.signal_style == Constant.SIGNAL_GOOD && Constant.lampgetcontrol) {
                    closedialog();
                    // Type 2 shows the lamp as off with the lamp_no message and leaves the
                    // button's clickable state as it was.
                    if (finalType == 2) {
                        view_img.setImageResource(R.drawable.lampoff);
                        message.setText(getString(R.string.lamp_no));
                        switch_button.setBackgroundResource(R.drawable.btn_open);
                        switch_button.setText(R.string.open);
                    } else {
                        switch_button.setClickable(true);
                        if (lampbox) {
                            view_img.setImageResource(R.drawable.lampon);
                            message.setText(getString(R.string.lamp_on));
                            switch_button.setText(R.string.close);
                            switch_button.setBackgroundResource(R.drawable.btn_close);
                            closedialog();
                        } else {
                            view_img.setImageResource(R.drawable.lampoff);
                            switch_button.setBackgroundResource(R.drawable.btn_open);
                            message.setText(getString(R.string.lamp_off));
                            switch_button.setText(R.string.open);
                        }
                    }


                } else {
                    view_img.setImageResource(R.drawable.lampoff);
                    switch_button.setClickable(false);
                    switch_button.setBackgroundResource(R.drawable.btn_gray);
                    switch_button.setText(getString(R.string.close_off));
                    // Signal off and on both show lamp_lost. Bluetooth off has its own text, and
                    // any other state shows lamp_power.
                    if (Constant.signal_style == Constant.SIGNAL_OFF || Constant.signal_style == Constant.SIGNAL_ON) {
                        message.setText(getString(R.string.lamp_lost));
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

        MyLog.warn(TAG + ";setui:控制：" + Constant.lampgetcontrol + ";开关：" + lampbox + ";刷新类型:" + type);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(this, "LampActivity page");
        MainActivity.getInstance().appForeGround();
        // Re-evaluates on every return to the screen so the display catches up with state changed
        // while away.
        checkisok();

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
        // Cancelling timers before unregistering keeps a queued RemindTask from updating this
        // destroyed activity.
        closedialog();
        unregisterReceiver(mReceiver);

    }

}
