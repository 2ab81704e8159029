/*
 * Shows the phone's battery state as a bar, a percentage, a charging, discharging or full headline
 * and remaining-time text, with links to the report, optimization and consumption screens.
 * onCreate picks a layout by screen width, finds and styles the views, wires the clicks and
 * registers BatteryReceiver for battery-changed and screen-off broadcasts. Each battery-changed
 * broadcast becomes a MSG_UPDATE_ACTIVITY message, with the status in arg1 and the level in arg2,
 * posted 100 ms later to the static MainHandler, which redraws the views. onDestroy unregisters
 * the receiver and drops any queued update.
 */
package com.norvavik.blepb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.BatteryBarView;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.powerconsumption.RemainingTimeService2;

public class PhoneActivity extends XMActivity {
	
	BatteryBarView mBatteryBarView;
	TextView phone_progress_bar_tv,phone_tv,phone_time,phone_on_time,phone_on_time_num,power_saving_mode,
	battery_phone_on_time_num,look,phone_report_textview;
	LinearLayout battery_phone_on_time_layout;
	private BatteryReceiver receiver = null;
	private static final int MSG_UPDATE_ACTIVITY = 0;

	/**
	 * Both statics are reassigned in every constructor, so they refer to the most recently
	 * constructed activity, which getInstance and getPhoneActivityhandler return; the no-argument
	 * Handler binds to the looper of the constructing thread.
	 */
	private static PhoneActivity mInstance = null;
	private static MainHandler mHandler = null;
	/**
	 * Guards register and unregister so each happens once; unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	boolean mRegisterReceiver = false;
	int mScreenTimeout = 15 * 1000;
	Context mContext;
	public PhoneActivity() 
	{
		super();
		mInstance = this;
		mHandler = new MainHandler();	
	}

	public static PhoneActivity getInstance() {
		return mInstance;
	}

	public static Handler getPhoneActivityhandler() {
		return mHandler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		// Screens 1080 pixels wide or more get phone_2k; a 720-pixel-wide screen gets phone.
		if (mDisplayMetrics.widthPixels >= 1080) {
			setContentView(R.layout.phone_2k);
		} else {
			setContentView(R.layout.phone);
		}
		mContext=this;
		mBatteryBarView = (BatteryBarView) findViewById(R.id.phone_progress_bar);
		phone_progress_bar_tv = (TextView) findViewById(R.id.phone_progress_bar_tv);
		battery_phone_on_time_layout = (LinearLayout) findViewById(R.id.battery_phone_on_time_layout);
		// Must run after battery_phone_on_time_layout is found above, or settimelayout
		// dereferences null.
		settimelayout();
		Typeface light = Typeface.createFromAsset(getAssets(),"avenirltstd_light.otf");
		phone_progress_bar_tv.setTypeface(light);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		phone_time = (TextView) findViewById(R.id.phone_time);
		phone_on_time = (TextView) findViewById(R.id.phone_on_time);
		phone_on_time_num = (TextView) findViewById(R.id.phone_on_time_num);
		power_saving_mode = (TextView) findViewById(R.id.power_saving_mode);
		battery_phone_on_time_num = (TextView) findViewById(R.id.battery_phone_on_time_num);
		phone_report_textview = (TextView)findViewById(R.id.phone_report_textview);
		// The icon carries a red dot while RemainingTimeService2.exsitNewPhoneReportFlag2 reports
		// a new report; setCompoundDrawables draws using the drawable's bounds, hence setBounds
		// first.
		Drawable mDrawable = getResources().getDrawable((RemainingTimeService2.exsitNewPhoneReportFlag2(this)) ? R.drawable.phone_reddot : R.drawable.phone);
		mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(),mDrawable.getMinimumHeight());//设置边界
		phone_report_textview.setCompoundDrawables(mDrawable, null, null, null);//画在左边
		
		RelativeLayout phone_report=(RelativeLayout) findViewById(R.id.phone_report_layout);
		// Either layout may lack the report row, so the click handler is attached only when it
		// exists.
		if(phone_report!=null)
		{
			phone_report.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(PhoneActivity.this, PhoneReportActivity.class);
					startActivity(mIntent);

					// Opening the report swaps the icon back to the plain phone drawable in this
					// view.
					Drawable drawable_not = getResources().getDrawable(R.drawable.phone);
					drawable_not.setBounds(0, 0, drawable_not.getMinimumWidth(),drawable_not.getMinimumHeight());//设置边界
					phone_report_textview.setCompoundDrawables(drawable_not, null, null, null);//画在左边
					
				}
			});
		}
		look = (TextView) findViewById(R.id.look);
		power_saving_mode.setText(getString(R.string.power_optimiztion_one_key));
		power_saving_mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PhoneActivity.this,PowerOptimizationActivity.class);
				startActivity(i);
			}
		});
		look.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		look.setText(getString(R.string.phone_look));
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(PhoneActivity.this,PowerConsumptionActivity.class);;
				startActivity(i);
			}
		});
		receiver = new BatteryReceiver();
		if(!mRegisterReceiver)
		{
			IntentFilter mReceiverFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			mReceiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(receiver, mReceiverFilter);
			mRegisterReceiver = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	
	void settimelayout(){
		// The on-time row is shown only for SIGNAL_GOOD or SIGNAL_ON; this is checked once, from
		// onCreate.
		if(Constant.signal_style==Constant.SIGNAL_GOOD || Constant.signal_style==Constant.SIGNAL_ON){
			battery_phone_on_time_layout.setVisibility(View.VISIBLE);
		}
		else{
			battery_phone_on_time_layout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRegisterReceiver)
		{
			unregisterReceiver(receiver);
			mRegisterReceiver = false;
		}
		// Removes the pending update, including a 3-second retry, so the handler does not touch
		// views after destruction.
		if(mHandler!=null)
		{
			mHandler.removeMessages(MSG_UPDATE_ACTIVITY);
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_ACTIVITY:
			{
				// Status codes: 1 is charging below 100, 2 is discharging or any other state, 3 is
				// full. For example, CHARGING at 100 gives 3, FULL at 99 gives 2, and a missing
				// status of -1 gives 2.
				int nHandlechargeStatus = 2;
				int nHandleLevel = msg.arg2;
				String Handletime = "";
				// arg2 is treated as a percentage, so a level of 45 sets the bar to 0.45; levels
				// below 10 turn the number red.
				mBatteryBarView.setProgress((float)nHandleLevel / 100);
				phone_progress_bar_tv.setText( "" + nHandleLevel);
				phone_progress_bar_tv.setTextColor(getResources().getColor((nHandleLevel >= 10) ? R.color.white : R.color.red));
				if (msg.arg1 == BatteryManager.BATTERY_STATUS_CHARGING) {
					if (nHandleLevel < 100){
						nHandlechargeStatus = 1;
					}
					else {
						nHandlechargeStatus = 3;
					}
				} else if(msg.arg1 == BatteryManager.BATTERY_STATUS_FULL && nHandleLevel >= 100){
					nHandlechargeStatus = 3;
				}
				else{
					nHandlechargeStatus = 2;
				}
				if(nHandlechargeStatus == 1) {
					phone_tv.setText(getString(R.string.in_power));
					Handletime = RemainingTimeService2.getChargeTimeRemaining(PhoneActivity.this);
					phone_time.setText(getString(R.string.common_calculate) + Handletime + getString(R.string.common_charge_full));
					phone_on_time.setText(getString(R.string.phone_time_charge_remaining));
					phone_on_time_num.setText(Handletime);
					phone_on_time_num.setTextColor(getResources().getColor(R.color.black_2));
				}else if(nHandlechargeStatus == 2){
					phone_tv.setText(getString(R.string.battery_last));
					Handletime = RemainingTimeService2.getBatteryTimeRemaining(PhoneActivity.this);
					// Below 10 percent the discharge branch swaps the estimate for low-power
					// wording in main_red.
					if(nHandleLevel >= 10){
						phone_time.setText(getString(R.string.phone_time_discharge) + Handletime);
						phone_on_time.setText(getString(R.string.phone_time_discharge_remaining));
						phone_on_time_num.setText(Handletime);
						phone_on_time_num.setTextColor(getResources().getColor(R.color.black_2));
					}else{
						phone_time.setText(getString(R.string.phone_power_low_remaining) + Handletime);
						phone_on_time.setText(getString(R.string.phone_power_low));
						phone_on_time_num.setText(getString(R.string.phone_power_low_msg));
						phone_on_time_num.setTextColor(getResources().getColor(R.color.main_red));
					}
				}else if(nHandlechargeStatus == 3){
					phone_tv.setText("");
					phone_time.setText(getString(R.string.phone_power_full));
					phone_on_time.setText(getString(R.string.phone_time_charge_remaining));
					phone_on_time_num.setText(getString(R.string.phone_power_full));
					phone_on_time_num.setTextColor(getResources().getColor(R.color.black_2));
				}
				
				// When the estimate comes back as the report_doing text, a copy is re-posted after
				// 3000 ms so the screen refreshes until a real value appears. The copy is needed
				// because msg is recycled once handleMessage returns. The full branch leaves
				// Handletime empty, so it never retries.
				if (Handletime.equals(PhoneActivity.this.getString(R.string.report_doing))){
					mHandler.removeMessages(MSG_UPDATE_ACTIVITY);
					Message mMessage = new Message();
					mMessage.copyFrom(msg);
					mHandler.sendMessageDelayed(mMessage, 3000);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	private class BatteryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String mCurrentAction = intent.getAction();
			// Screen-off is registered for but causes no action here.
			if(mCurrentAction.equals(Intent.ACTION_SCREEN_OFF))
			{
			}
			else if(Intent.ACTION_BATTERY_CHANGED.equals(mCurrentAction))
			{
				// Clearing first makes a burst of battery broadcasts, and any pending retry,
				// collapse into one update 100 ms after the latest broadcast.
				mHandler.removeMessages(MSG_UPDATE_ACTIVITY);
				Message mMessage = Message.obtain();
				mMessage.what = MSG_UPDATE_ACTIVITY;
				mMessage.arg1 = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// Bundle.getInt yields 0 when the level extra is absent, which would show an empty
				// bar in red.
				mMessage.arg2 = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);
				mHandler.sendMessageDelayed(mMessage,100);
			}
		}
	}
}
