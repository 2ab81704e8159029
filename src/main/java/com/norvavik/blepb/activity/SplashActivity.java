/*
 * Shows a splash screen for two seconds and then routes the user by the setup progress saved in
 * the "ble" preferences. onCreate applies a font from assets, posts the delayed routing runnable
 * and triggers a statistics upload. A stored FirstStep of 0 leads to the licence screen and 1 to
 * the Bluetooth-enable screen. Any other step leads to BLEActivity when no address is stored, or
 * to MainActivity otherwise, and the splash finishes itself after starting the target. Pressing
 * back both removes the pending runnable and sets bExit, so the routing is skipped.
 */
package com.norvavik.blepb.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;

public class SplashActivity extends XMActivity {
	private static String TAG="SplashActivity";
	/**
	 * Delay in milliseconds before routing.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 2000;
    private Handler mHandler;  
    private Runnable mRunnable;  
    /**
     * Set by onBackPressed and checked by the runnable so that no navigation happens after the
     * user backs out.
     */
    boolean bExit=false;
    SharedPreferences bleInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.splash);
		TextView texttime=(TextView)findViewById(R.id.texttime);
		Typeface typeface=Typeface.createFromAsset(getAssets(), "kaiu.otf");
		texttime.setTypeface(typeface);
		mHandler = new Handler();  
		mRunnable = new Runnable() {  
	            public void run() {
	            	if(bExit==false){
	            		// Set on every route, before the destination is chosen.
	            		Constant.isFirstSearch=true;
	            		SharedPreferences bleInfo =getSharedPreferences("ble",Activity.MODE_PRIVATE);
						int step =bleInfo.getInt("FirstStep",0);
							if(step==0){
								Intent mainIntent = new Intent(SplashActivity.this,UserLicenseActivity.class);
								mainIntent.putExtra("from", "splash");
								SplashActivity.this.startActivity(mainIntent);
								SplashActivity.this.finish();
							}else if(step==1){
								Intent mainIntent = new Intent(SplashActivity.this,OpenBTActity.class);
								SplashActivity.this.startActivity(mainIntent);
								SplashActivity.this.finish();
							}
							else{
								String addressin = bleInfo.getString("address", "");
								if("".equals(addressin)){
									Intent mainIntent = new Intent(SplashActivity.this,BLEActivity.class);
									mainIntent.putExtra("from", "splash");
									SplashActivity.this.startActivity(mainIntent);
									SplashActivity.this.finish();
								}else{
									Intent mainIntent = new Intent(SplashActivity.this,MainActivity.class);
									mainIntent.putExtra("from", "splash");
									SplashActivity.this.startActivity(mainIntent);
									SplashActivity.this.finish(); 
								}
							}
						
	            	}

	            }  
	        };
	        
	     // The runnable is posted on the main-thread handler, so the preference read and the
	     // navigation run on the UI thread.
	     mHandler.postDelayed(mRunnable, SPLASH_DISPLAY_LENGHT);
	     MiStatInterface.setUploadPolicy(5,0L);
	     MiStatInterface.triggerUploadManually();
	}
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        // Cancels the pending routing if it has not run yet, and returns false from the override
        // only if the superclass does.
        if (KeyEvent.KEYCODE_BACK == keyCode) {   
                //去除Handler对象mHandler的Runnable对象mRunnable   
                mHandler.removeCallbacks(mRunnable);   
        }   
        return super.onKeyDown(keyCode, event);   
    }          
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};

	
	@Override
	protected void onResume() {
		super.onResume();
		// Page timing for the statistics SDK is opened here and closed in onPause.
		MiStatInterface.recordPageStart(this, "SplashActivity page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MiStatInterface. recordPageEnd();;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		bExit=true;
	}
}
