/*
 * Shows the user-licence screen that gates the first run. Ticking the agreement checkbox restyles
 * the enter button. Pressing it while the box is ticked stores FirstStep = 1 in the private "ble"
 * preferences, sets Constant.isFirstSearch, opens OpenBTActity and closes this screen. The help
 * text opens MallActivity with a "message" type extra. Page time is reported to the statistics SDK
 * between onResume and onPause.
 */
package com.norvavik.blepb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;

public class UserLicenseActivity extends XMActivity implements View.OnClickListener {
    private static String TAG			=		"UserLicenseActivity";

    private final int SPLASH_DISPLAY_LENGHT = 2000;
    Button enterButton;
    CheckBox next_btn_img;
    private TextView next_help;
    Intent mServiceIntent;

    SharedPreferences bleInfo;

    Boolean chose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.user_license);
        enterButton = (Button) findViewById(R.id.next_btn);
        next_help = (TextView) findViewById(R.id.next_help);
        next_help.setOnClickListener(this);
        // The button starts unclickable until the checkbox is ticked.
        enterButton.setClickable(false);
        next_btn_img = (CheckBox) findViewById(R.id.next_btn_img);
        next_btn_img.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                enterButton.setText("立即体验");
                if(b){
                    enterButton.setBackgroundResource(R.drawable.common_btn_pressed_dialog);
                    enterButton.setClickable(true);
                    enterButton.setTextColor(getResources().getColor(R.color.white));
                }else {
                    enterButton.setBackgroundResource(R.drawable.common_btn_normal);
                    enterButton.setClickable(false);
                    enterButton.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
        if (enterButton != null) {
            enterButton.setOnClickListener(this);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                // The ticked state is read again at press time, so the screen only moves on while
                // the agreement box is checked, whatever the button's clickable flag says.
                if (next_btn_img.isChecked()){//如果协议被勾选则执行下面命令
                    SharedPreferences bleInfo = getSharedPreferences("ble", Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the flag is on disk before this activity
                    // is finished.
                    bleInfo.edit().putInt("FirstStep", 1).commit();
                    startActivity();
                }
                break;
            case R.id.next_help:
                Intent mainIntent = new Intent(this,
                        MallActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "message");
                mainIntent.putExtras(bundle);
                startActivity(mainIntent);
                break;
            default:
                break;
        }
    }

    /**
     * This no-argument overload differs from Activity.startActivity(Intent). finish() takes the
     * licence screen off the back stack, so Back from the next screen does not return here.
     */
    void startActivity() {

        Constant.isFirstSearch = true;
        Intent mainIntent = new Intent(this,
                OpenBTActity.class);
        startActivity(mainIntent);
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is reported under the label "SplashActivity page". recordPageEnd in onPause
        // closes each page start recorded here.
        MiStatInterface.recordPageStart(this, "SplashActivity page");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiStatInterface.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
