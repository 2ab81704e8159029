/*
 * Shows the estimated remaining battery time, split into hours and minutes, once phone
 * optimization has finished. onCreate makes the status bar translucent on KitKat and later, wires
 * the back button and applies the asset font. It then asks RemainingTimeService2 for the remaining
 * minutes and hands them to OnDisplayTime. The lifecycle methods report page start and end to
 * MiStatInterface, and tell MainActivity when the app comes to the foreground or goes to the
 * background.
 */
package com.norvavik.blepb.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;

public class PhoneOpimizationFinishActivity extends XMActivity
{	
	/**
	 * Each constructed instance overwrites this, so getInstance returns the most recently
	 * constructed activity, or null before the first one exists.
	 */
	private static PhoneOpimizationFinishActivity mInstance = null;
	private static String TAG = "PhoneOpimizationFinishActivity";
	private TextView mMinuteTextView = null;
	private TextView mHourTextView = null;
	
	@SuppressWarnings("unused")
	public PhoneOpimizationFinishActivity()
	{
		mInstance = this;
	}	
	public static PhoneOpimizationFinishActivity getInstance() 
	{		   
		return mInstance;
	}
	

	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.phone_opimization_finish_activity);
		ImageView backImageView = (ImageView)findViewById(R.id.back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneOpimizationFinishActivity.this.finish();
			}
		});
		
		TextView titleTextView = (TextView)findViewById(R.id.text_title);
		titleTextView.setText(R.string.phone_mode_save);
		
		
        mHourTextView = (TextView)findViewById(R.id.used_hour);
        mMinuteTextView = (TextView)findViewById(R.id.used_mintue);
        
        // The same asset font is applied to both number fields, so hours and minutes render alike.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "avenirltstd_light.otf");		
        mMinuteTextView.setTypeface(typeface);
        mHourTextView.setTypeface(typeface);
        		
		// The value is a count of minutes.
		long nMintue = RemainingTimeService2.getBatteryTimeRemainingEx(this);		
		OnDisplayTime(nMintue);
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		MiStatInterface.recordPageStart(this, "PhoneOpimizationFinishActivity page");
		// Dereferences MainActivity.getInstance() directly, so this screen assumes MainActivity
		// has already been constructed.
		MainActivity.getInstance().appForeGround();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MiStatInterface.recordPageEnd();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		MainActivity.getInstance().appBackGround();
	}		
			
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Example: 135 minutes gives hour "2" and minute "15"; 45 minutes takes the else branch and
	 * gives hour "0" and minute "45".
	 */
	private void OnDisplayTime(long nMinute)
	{			
		if(nMinute >= 60)
        {
        	int nHour = (int) (nMinute / 60);
        	int nMintue = (int)(nMinute % 60);
        	mMinuteTextView.setText(Integer.toString(nMintue));
        	mHourTextView.setText(Integer.toString(nHour));        	
            }
        else
        {
        	mMinuteTextView.setText(Long.toString(nMinute));
        	mHourTextView.setText(Integer.toString(0));
        }       		
    }
}
