package com.norvavik.blepb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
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

public class ChargeActivity extends XMActivity {

    private static String TAG = "ChargeActivity";
    private Handler mHandler = null;

    TextView message, switch_button;
    ImageView view_img;
    XQProgressDialog dialog = null;
    Timer timer = null;
    Timer dialogtimer = null;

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

        setContentView(R.layout.charge);
        ImageView back = (ImageView) this.findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view_img = (ImageView) this.findViewById(R.id.view_img);
        message = (TextView) this.findViewById(R.id.message);
        switch_button = (TextView) this.findViewById(R.id.switch_button);
        mHandler = new Handler();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.norvavik.blepb.common.LAMP_GETCONTROL");
        mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
        mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
        mFilter.addAction("com.norvavik.blepb.common.ADVERTISERNULL");
        registerReceiver(mReceiver, mFilter);
        switch_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showdialog();
                if (Constant.chargebox) {
                    Constant.chargebox = false;
                    BluetoothLeService.getInstance().sendoffon(2);
                } else {
                    Constant.chargebox = true;
                    BluetoothLeService.getInstance().sendoffon(3);
                }
                MyLog.warn(TAG + " :Constant.chargebox=" + Constant.chargebox);
            }
        });
    }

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
            dialog = null;
        }
    }

    void checkisok() {
        Constant.ischeckresult = false;
        getUI();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.norvavik.blepb.common.LAMP_GETCONTROL".equals(action)) {
                if (Constant.lampsendtype == Constant.lampgettype && Constant.ischeckresult) {
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timer.schedule(new RemindTask(), 1000 * 4);
                }
                if (Constant.lampgettype == 1 && Constant.lampsendtype == 1) {
                    checkisok();
                }
                if (Constant.lampgettype == 8 && Constant.lampsendtype != 1) {
                    BluetoothLeService.getInstance().sendoffon(1);
                }
                MyLog.warn(TAG + "：收ischeckresult：" + Constant.lampsendtype + Constant.lampgettype);
            } else if ("com.norvavik.blepb.common.BATTERY_MSG".equals(action)) {
                if (Constant.ischeckresult && Constant.lampsendtype == Constant.lampgettype) {
                    if (Constant.chargebox) {
                        if (Constant.batteryoutpower > 0) {
                            checkisok();
                        }
                    } else if (Constant.batterystate == Constant.STATUS_WAIT
                            || Constant.batterystate == Constant.STATUS_CHARGING) {
                        checkisok();
                    }
                }
            } else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
                if (Constant.signal_style != Constant.SIGNAL_GOOD) {
                    getUI();
                }
            } else if ("com.norvavik.blepb.common.ADVERTISERNULL".equals(action)) {
                getUI();
            }
        }
    };

    public void getUI() {
        Constant.chargebox = Constant.lampgettype == 3 && Constant.batteryoutpower > 0;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constant.lampgettype != 8 && Constant.signal_style == Constant.SIGNAL_GOOD && Constant.lampgetcontrol) {
                    closedialog();
                    switch_button.setClickable(true);
                    if (Constant.chargebox) {
                        view_img.setImageResource(R.drawable.charge_on);
                        message.setText(getString(R.string.charge_on));
                        switch_button.setText(R.string.close);
                        switch_button.setBackgroundResource(R.drawable.btn_close);
                    } else {
                        view_img.setImageResource(R.drawable.charge_off);
                        message.setText(getString(R.string.charge_off));
                        switch_button.setText(R.string.open);
                        switch_button.setBackgroundResource(R.drawable.btn_open);
                    }
                } else {
                    view_img.setImageResource(R.drawable.charge_off);
                    switch_button.setClickable(false);
                    switch_button.setBackgroundResource(R.drawable.btn_gray);
                    switch_button.setText(getString(R.string.close_off));
                    if (Constant.signal_style == Constant.SIGNAL_OFF || Constant.signal_style == Constant.SIGNAL_ON) {
                        message.setText(getString(R.string.charge_lost));
                    } else if (Constant.signal_style == Constant.SIGNAL_BLE_OFF) {
                        message.setText(getString(R.string.lamp_ble_off));
                    } else {
                        message.setText(getString(R.string.lamp_power));
                    }
                    closedialog();
                }
            }
        }, 10);

        MyLog.warn(TAG + ";setui:控制：" + Constant.lampgetcontrol + ";开关：" + Constant.chargebox);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MiStatInterface.recordPageStart(this, "ChargeActivity page");
        MainActivity.getInstance().appForeGround();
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
        MainActivity.getInstance().appBackGround();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closedialog();
        unregisterReceiver(mReceiver);
    }

}
