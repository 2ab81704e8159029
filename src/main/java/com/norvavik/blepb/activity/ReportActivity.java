/*
 * Shows a charging report for the connected power bank, built entirely from static state in
 * Constant. onCreate binds the views, registers mReceiver for two app broadcasts and screen-on,
 * then draws once through setUI. Each BATTERY_MSG redraws through setUI, and a SIGNAL_STYLE
 * arriving while the signal is not good switches to the in-progress look and resets the shared
 * battery fields to placeholders. setUI chooses the status icon, text and colour from the charge
 * state, the battery type and the current report value, then fills in the type, capacity and
 * input-power fields. The receiver lives from onCreate to onDestroy, and onStop and onResume
 * report background and foreground to MainActivity.
 */
package com.norvavik.blepb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;

import java.text.DecimalFormat;

public class ReportActivity extends XMActivity {
	
	private static String TAG="ReportActivity";
	TextView batterytype;
	TextView batteryinpower;
	TextView lineloss;
	TextView temperature;
	TextView report_good_bad_tv;
	TextView inpowertime;
	TextView batteryinpower_now;
	/**
	 * Shown until setUI reaches a charging, not-full state, which hides it and shows
	 * battery_report instead.
	 */
	LinearLayout battery_report_no;
	LinearLayout battery_report;
	LinearLayout report_good_bad_layout;
	LinearLayout fast_layout;

	ImageView back;
	TextView status_text;
	ImageView status_img;
	private IntentFilter mFilter;
	
	Button help;
	Button buy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// On KitKat and later the status bar is made translucent so the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.report_new);
		
		status_img=(ImageView)findViewById(R.id.status_img);
		battery_report_no=(LinearLayout)findViewById(R.id.battery_report_no);
		battery_report=(LinearLayout)findViewById(R.id.battery_report);
		report_good_bad_layout=(LinearLayout)findViewById(R.id.report_good_bad_layout);
		fast_layout=(LinearLayout)findViewById(R.id.fast_layout);
		
		batterytype=(TextView)findViewById(R.id.batterytype);
		lineloss=(TextView)findViewById(R.id.lineloss);
		batteryinpower=(TextView)findViewById(R.id.batteryinpower);
		report_good_bad_tv=(TextView)findViewById(R.id.report_good_bad_tv);
		status_text=(TextView)findViewById(R.id.status_text);
		help=(Button)findViewById(R.id.help);
		// This layout is made visible only for the bad-loss and low-capacity results, so the guide
		// link appears only then.
		report_good_bad_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				Intent intentsetting=new Intent(ReportActivity.this,ChargeGuideActity.class);
				startActivity(intentsetting);
			}
		});
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				ReportActivity.this.finish();
			}
		});
		batteryinpower_now=(TextView)findViewById(R.id.batteryinpower_now);
		mFilter = new IntentFilter();
		mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
		mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
		mFilter.addAction(Intent.ACTION_SCREEN_ON);
		
		// Registered before the first setUI so that no update is lost, and unregistered only in
		// onDestroy, so redraws continue while the activity is stopped.
		registerReceiver(mReceiver, mFilter);
		
		setUI();
 
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.w(TAG, action);
			if("com.norvavik.blepb.common.BATTERY_MSG".equals(action)){
				setUI();
				Log.w(TAG, "get BATTERY_MSG");
			}else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
				// A good signal changes nothing here, and the next BATTERY_MSG redraws the normal
				// report.
				if(Constant.signal_style!=Constant.SIGNAL_GOOD){
					status_text.setText(getString(R.string.report_out));
					fast_layout.setBackgroundColor(getResources().getColor(R.color.report_yiban));
					status_img.setBackgroundResource(R.drawable.icon_duank);
					report_good_bad_layout.setVisibility(View.GONE);
					
					batterytype.setText(getString(R.string.report_doing));
					batteryinpower.setText(getString(R.string.report_doing));
					lineloss.setText(getString(R.string.report_doing));
					batteryinpower_now.setText(getString(R.string.report_doing));
					// With these placeholders a later setUI shows the test string for both type
					// and capacity, because batterytype and batterycap are 15, and shows the
					// minimum label with 0.1 because batteryinpower 0 is below 100.
					Constant.batterycap=15;
					Constant.batteryinpower=0;
					Constant.batterytype=15;
				}
				Log.w(TAG, "get SIGNAL_STYLE");
			}
		}
	};
	void setUI() {
		// inpower drives the speed grading below and is read again further down to detect a zero
		// report.
		int inpower=Constant.PbDeviceBattmsg.getCurrentReport();
		// One decimal place, for example 1500 / 1000.0 is shown as "1.5".
		DecimalFormat    dft   =new   DecimalFormat("0.0");
		// Until a scan record is stored nothing is rendered, and the views keep their layout
		// defaults.
		if(!"".equals(Constant.scanRecord)){
			// Only the two charging states get a report, and every other state falls to the
			// placeholder branch at the end.
			if(Constant.batterystate==Constant.STATUS_CHARGING||Constant.batterystate==Constant.STATUS_CHARGING_OUTPUT){
				// When full, only the status text, the guide visibility and lineloss change, so
				// the icon and colour keep whatever they last showed.
				if(Constant.batterychargestate==Constant.CHARGE_FULL){
					status_text.setText(getString(R.string.in_power_full));
					report_good_bad_layout.setVisibility(View.GONE);
					lineloss.setText(getString(R.string.in_power_full));
				}else {
					// Battery type 5 is graded as bad loss whatever inpower is.
					if(Constant.batterytype==5){
						status_img.setBackgroundResource(R.drawable.icon_man);
						status_text.setText(getString(R.string.report_bad_loss));
						fast_layout.setBackgroundColor(getResources().getColor(R.color.report_man));
						report_good_bad_layout.setVisibility(View.VISIBLE);
					}else if(Constant.batterymv>4300.0f){
						if(inpower<2000){
							status_img.setBackgroundResource(R.drawable.icon_diany);
							status_text.setText(getString(R.string.report_near_full));
							report_good_bad_layout.setVisibility(View.GONE);
							fast_layout.setBackgroundColor(getResources().getColor(R.color.report_yiban));
						}else{
							status_img.setBackgroundResource(R.drawable.icon_kuai);
							status_text.setText(getString(R.string.report_good));
							report_good_bad_layout.setVisibility(View.GONE);
							fast_layout.setBackgroundColor(getResources().getColor(R.color.report_kuai));
						}
					}else if(inpower<701){
						if(inpower!=0){
							status_img.setBackgroundResource(R.drawable.icon_man);
							status_text.setText(getString(R.string.report_bad_loss));
							fast_layout.setBackgroundColor(getResources().getColor(R.color.report_man));
							report_good_bad_layout.setVisibility(View.VISIBLE);
						}				
					}
					else if(inpower>700&&inpower<1401){
						status_img.setBackgroundResource(R.drawable.icon_diany);
						status_text.setText(getString(R.string.report_bad_cap));
						report_good_bad_layout.setVisibility(View.VISIBLE);
						fast_layout.setBackgroundColor(getResources().getColor(R.color.report_yiban));
					}
					else if(inpower>1400&&inpower<2000){
						status_img.setBackgroundResource(R.drawable.icon_kuai);
						status_text.setText(getString(R.string.report_good));
						report_good_bad_layout.setVisibility(View.GONE);
						fast_layout.setBackgroundColor(getResources().getColor(R.color.report_kuai));
					}
					else{
						status_img.setBackgroundResource(R.drawable.icon_kuai);
						status_text.setText(getString(R.string.report_fastgood));
						report_good_bad_layout.setVisibility(View.GONE);
						fast_layout.setBackgroundColor(getResources().getColor(R.color.report_kuai));
					}
					// Every charging, not-full case swaps the empty placeholder for the report
					// body.
					battery_report_no.setVisibility(View.GONE);
					battery_report.setVisibility(View.VISIBLE);
					// A zero report overrides whatever status text the grading chose with the
					// in-progress message.
					if(Constant.PbDeviceBattmsg.getCurrentReport()==0){
						lineloss.setText(getString(R.string.report_ygz));
						status_text.setText(getString(R.string.report_doing_msg));
					}else{
						// When batteryintimess is at most 1800, the report_sy prefix is put in
						// front of the formatted time. Otherwise the formatted time is shown
						// alone.
						if(Constant.batteryintimess<=1800){
							lineloss.setText(getString(R.string.report_sy)+Constant.batteryintimeDDHHMM);
						}else{
							lineloss.setText(Constant.batteryintimeDDHHMM);
						}
					}
				}
				
				// Values below 100 show the minimum label with 0.1. Others are divided by 1000, so
				// 2300 shows as "2.3".
				if(Constant.batteryinpower<100){
					batteryinpower_now.setText(getString(R.string.in_power_unit_min)+"0.1"+getString(R.string.in_power_unit));
				}else{
					batteryinpower_now.setText(dft.format(Constant.batteryinpower/1000.0f)+getString(R.string.in_power_unit));
				}
				// Type 14 means N/A, and type 15 or capacity 15 means test. Values outside 0–8, 14
				// and 15 leave the previous text in place.
				if(Constant.batterytype==14){
				batterytype.setText(getString(R.string.report_na));
				}else if(Constant.batterytype==15||Constant.batterycap==15){
					batterytype.setText(getString(R.string.test));
				}else if(Constant.batterytype==0){
					batterytype.setText(getString(R.string.report_batterytype_no));
				}else if(Constant.batterytype==1){
					// For type 1, output while charging or capacity 14 gives N/A, a capacity below
					// 3 gives BC and anything else gives BCF.
					if(Constant.batterystate==Constant.STATUS_CHARGING_OUTPUT){
						batterytype.setText(getString(R.string.report_na));
					}else if(Constant.batterycap==14){
					batterytype.setText(getString(R.string.report_na));
					}else if(Constant.batterycap<3){
						batterytype.setText(getString(R.string.report_batterytype_BC));
					}else{
						batterytype.setText(getString(R.string.report_batterytype_BCF));
					}
				}else if(Constant.batterytype==2){
					batterytype.setText(getString(R.string.report_batterytype_iPad));
				}else if(Constant.batterytype==3){
					batterytype.setText(getString(R.string.report_batterytype_iPhone));
				}else if(Constant.batterytype==4){
					batterytype.setText(getString(R.string.report_batterytype_Galaxy));
				}else if(Constant.batterytype==5){
					batterytype.setText(getString(R.string.report_batterytype_USB));
				}else if(Constant.batterytype==6){
					batterytype.setText(getString(R.string.report_batterytype_SMART));
				}else if(Constant.batterytype==7){
					batterytype.setText(getString(R.string.report_batterytype_FAST));
				}else if(Constant.batterytype==8){
					batterytype.setText(getString(R.string.report_batterytype_no));
				}
	
				// Capacities 0–5 each map to their own string, with 15 giving test and 14 giving
				// N/A, and any other value keeps the old text.
				if(Constant.batterycap==0){
					batteryinpower.setText(getString(R.string.report_batteryinpower_0));
				}else if(Constant.batterycap==1){
					batteryinpower.setText(getString(R.string.report_batteryinpower_1));
				}else if(Constant.batterycap==2){
					batteryinpower.setText(getString(R.string.report_batteryinpower_2));
				}else if(Constant.batterycap==3){
					batteryinpower.setText(getString(R.string.report_batteryinpower_3));
				}else if(Constant.batterycap==4){
					batteryinpower.setText(getString(R.string.report_batteryinpower_4));
				}else if(Constant.batterycap==5){
					batteryinpower.setText(getString(R.string.report_batteryinpower_5));
				}else if(Constant.batterycap==15){
					batteryinpower.setText(getString(R.string.test));
				}else if(Constant.batterycap==14){
					batteryinpower.setText(getString(R.string.report_na));
				}
			}else{
				// Not charging: the same placeholder look and reset as a non-good signal.
				status_text.setText(getString(R.string.report_nocharge));
				status_img.setBackgroundResource(R.drawable.icon_duank);
				fast_layout.setBackgroundColor(getResources().getColor(R.color.report_yiban));
				report_good_bad_layout.setVisibility(View.GONE);
				
				batterytype.setText(getString(R.string.report_doing));
				batteryinpower.setText(getString(R.string.report_doing));
				lineloss.setText(getString(R.string.report_doing));
				batteryinpower_now.setText(getString(R.string.report_doing));
				Constant.batterycap=15;
				Constant.batteryinpower=0;
				Constant.batterytype=15;
			}
		}
	}
	/**
	 * Pairs with the registerReceiver call in onCreate, and runs before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	/**
	 * Tells the shared MainActivity instance the app went to the background, so
	 * MainActivity.getInstance() must already be set.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		MainActivity.getInstance().appBackGround();
	}
	@Override
    protected void onResume() {
    	super.onResume();
    	MainActivity.getInstance().appForeGround();
    }
 
 }
