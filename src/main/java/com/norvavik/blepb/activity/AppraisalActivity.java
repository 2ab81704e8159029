/*
 * Runs an authenticity check for a paired device. It waits for a broadcast that leaves four
 * content fragments and four matching random-number copies in shared Constant fields, then lets
 * the user submit them to a server and shows the verdict. onResume clears those fields and starts
 * a 30-second timer that shows a no-signal hint unless a complete broadcast cancels it first. The
 * check button calls post(), which signs the form fields with an MD5 digest and sends them on a
 * background thread; every view change from that thread goes through mHandler, which was created
 * on the main thread. The isAppraisal flag blocks a second submission and freezes the received
 * content while a check runs or after it succeeds; failures clear it.
 */
package com.norvavik.blepb.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.MD5;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.log.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppraisalActivity extends XMActivity{
	Button appraisal_buy, appraisal_report, appraisal, appraisal_check;
	ImageView back;
	private static int REQUEST_ENABLE_BT = 10;
	private IntentFilter mFilter;
	TextView appraisal_str,appraisal_num,layout_undotv,title,appraisal_help,tv1,tv2,tv3,tv4,tvmsg1,tvmsg2,tvmsg3,tvmsg4;
	private static String TAG = "AppraisalActivity";
	LinearLayout report_twobtn_layout,layout_undo,report_good,report_wait,layout_done,appraisal_check_layout,report_layout;
	LinearLayout wait_img_layout;
	RelativeLayout appraisal_rlt,report_good_bad;
	/**
	 * content and randomNumber are filled by the receiver, btMac by onCreate, and version and time
	 * by post(); the result handlers read version, time and btMac back.
	 */
	String address,content,randomNumber,version,btMac,time;
	Timer timer;
	private Handler mHandler;
	HttpPost httppost = null;
	HttpResponse httpResponse;
	List<NameValuePair> params = null;
	/**
	 * True from the moment a request is sent until a failure path resets it; a successful or
	 * unrecognised reply leaves it true.
	 */
	Boolean isAppraisal=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag is only applied from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.appraisal);
		mHandler = new Handler();

		layout_undo = (LinearLayout) this.findViewById(R.id.layout_undo);
		layout_done = (LinearLayout) this.findViewById(R.id.layout_done);
		report_wait = (LinearLayout) this.findViewById(R.id.report_wait);
		report_good = (LinearLayout) this.findViewById(R.id.report_good);
		appraisal_check_layout = (LinearLayout) this.findViewById(R.id.appraisal_check_layout);
		// Hidden until a broadcast delivers a complete, consistent set of fragments.
		appraisal_check_layout.setVisibility(View.GONE);
		report_twobtn_layout = (LinearLayout) this.findViewById(R.id.report_twobtn_layout);
		report_layout = (LinearLayout) this.findViewById(R.id.report_layout);
		wait_img_layout = (LinearLayout) this.findViewById(R.id.wait_img_layout);
		appraisal_rlt = (RelativeLayout) this.findViewById(R.id.appraisal_rlt);
		report_good_bad = (RelativeLayout) this.findViewById(R.id.report_good_bad);
		tv1 = (TextView) this.findViewById(R.id.tv1);
		tv2 = (TextView) this.findViewById(R.id.tv2);
		tv3 = (TextView) this.findViewById(R.id.tv3);
		tv4 = (TextView) this.findViewById(R.id.tv4);
		tvmsg1 = (TextView) this.findViewById(R.id.tvmsg1);
		tvmsg2 = (TextView) this.findViewById(R.id.tvmsg2);
		tvmsg3 = (TextView) this.findViewById(R.id.tvmsg3);
		tvmsg4 = (TextView) this.findViewById(R.id.tvmsg4);

		appraisal_str = (TextView) this.findViewById(R.id.appraisal_str);
		appraisal_num = (TextView) this.findViewById(R.id.appraisal_num);
		layout_undotv = (TextView) this.findViewById(R.id.layout_undotv);
		title = (TextView) this.findViewById(R.id.title);
		appraisal_help = (TextView) this.findViewById(R.id.appraisal_help);
		back = (ImageView) this.findViewById(R.id.back);
		appraisal_buy = (Button) this.findViewById(R.id.appraisal_buy);
		appraisal_check = (Button) this.findViewById(R.id.appraisal_check);
		// Opens MallActivity with the extra type set to "about".
		appraisal_buy.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent mainIntent = new Intent( AppraisalActivity.this, MallActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "about");
				mainIntent.putExtras(b);
				startActivity(mainIntent);
			}
		});

		appraisal_check.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// Network state comes from the Constant flags. When both are false nothing is sent
				// and isAppraisal stays false, so a later tap can try again.
				if (!Constant.wifiisConnected && !Constant.intisConnected) {
					isAppraisal =false;
					Toast.makeText(AppraisalActivity.this, "请打开网络连接", Toast.LENGTH_LONG).show();
					appraisal_help.setVisibility(View.VISIBLE);
					appraisal_help.setText(getString(R.string.appraisal_open_nowifi));
					appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
					wait_img_layout.setVisibility(View.VISIBLE);
					appraisal_check_layout.setVisibility(View.GONE);
				} else {
					// While a request is running, further taps do nothing.
					if(!isAppraisal){
						appraisal_check_layout.setVisibility(View.GONE);
						appraisal_help.setTextColor(getResources().getColor(R.color.black));
						appraisal_help.setVisibility(View.VISIBLE);
						wait_img_layout.setVisibility(View.VISIBLE);
						appraisal_help.setText(getString(R.string.wait));
						// post() only starts a thread. Its result runnables are posted to the
						// main-thread handler, so they cannot run before the flag below is set.
						post();
						isAppraisal=true;
					}
				}
			}
		});

		appraisal_report = (Button) this.findViewById(R.id.appraisal_report);
		// This button and the next one only show the R.string.undo toast.
		appraisal_report.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.undo,
						Toast.LENGTH_SHORT).show();
			}
		});
		appraisal = (Button) this.findViewById(R.id.appraisal);
		appraisal.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.undo,
						Toast.LENGTH_SHORT).show();
			}
		});
		back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// Registered here and unregistered in onDestroy, so broadcasts are still handled while the
		// activity is stopped.
		mFilter = new IntentFilter();
		mFilter.addAction("com.norvavik.blepb.common.OPEN_BLUETOOTHAD_APTER");
		mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
		mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
		this.registerReceiver(mReceiver, mFilter);
		// If the adapter exists but is off, MainActivity is asked to turn it on. Without an
		// adapter the MAC is empty, so hostid is just the model name.
		BluetoothAdapter bAdapt =BluetoothAdapter.getDefaultAdapter();
        if(bAdapt!=null){
        	if (!bAdapt.isEnabled()) {
    			MainActivity.getInstance().openBLEAdapter();
    		}
        	btMac=bAdapt.getAddress();
        }else{
        	btMac="";
        }
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.norvavik.blepb.common.OPEN_BLUETOOTHAD_APTER".equals(action)) {
				MainActivity.getInstance().openBLEAdapter();
			} else if ("com.norvavik.blepb.common.BATTERY_MSG".equals(action)) {
				// All eight fields must be non-empty, and all four random copies must equal
				// Constant.randomNumber. For example, if randomNumber3 differs, nothing changes
				// and the no-signal timer keeps running.
				if(!"".equals(Constant.appraisalstr1)&&!"".equals(Constant.appraisalstr2)&&!"".equals(Constant.appraisalstr3)&&!"".equals(Constant.appraisalstr4)
						&&!"".equals(Constant.randomNumber1)&&!"".equals(Constant.randomNumber2)&&!"".equals(Constant.randomNumber3)&&!"".equals(Constant.randomNumber4)
						&&!"".equals(Constant.randomNumber)&&Constant.randomNumber.equals(Constant.randomNumber1)
						&&Constant.randomNumber.equals(Constant.randomNumber2)&&Constant.randomNumber.equals(Constant.randomNumber3)
						&&Constant.randomNumber.equals(Constant.randomNumber4)){
					// Once a check has started, later broadcasts cannot replace the content being
					// sent.
					if(!isAppraisal){
						// Fragments are joined in order 1 to 4 with no separator.
						content=Constant.appraisalstr1+Constant.appraisalstr2+Constant.appraisalstr3+Constant.appraisalstr4;
						randomNumber=Constant.randomNumber;
						wait_img_layout.setVisibility(View.GONE);
						appraisal_help.setVisibility(View.GONE);
						// Cancelling here stops the 30-second task from overwriting the screen
						// with the no-signal hint.
						if(timer!=null){
							timer.cancel();
							timer=null;
						}
						appraisal_check_layout.setVisibility(View.VISIBLE);
					}
				}
			} else if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
				
			}

		};
	};

	void post() {
		SharedPreferences mSharedPreferences = getSharedPreferences("ble", MODE_PRIVATE);
		address = mSharedPreferences.getString("address", "");
		// The server receives the app version with "(android)" appended. The same string is shown
		// in tv4 after a first check.
		version = Constant.versionnumber+"(android)";
		// Built from the phone model and Bluetooth MAC. The success handler rebuilds this value as
		// ds and compares it with the server's last_host_id.
		String hostid =Build.MODEL+btMac;
		// The pattern gives 14 digits: year, month, day, hour, minute, second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		time = sdf.format(new Date());
		params = new ArrayList<NameValuePair>();
		// The serial comes from Constant.address, not from the address just read from preferences.
		params.add(new BasicNameValuePair("device_sn", Constant.address));
		params.add(new BasicNameValuePair("device_class", "sp96"));
		params.add(new BasicNameValuePair("device_version", Constant.pbversionnumber));
		params.add(new BasicNameValuePair("random", randomNumber));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("hostid", hostid));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("time", time));
		// key appended to the signed fields before hashing
		String zone = "YOUR_SIGNING_KEY";
		// The digest input is the eight field values in the same order as params, concatenated
		// without separators, with the key appended last. Reordering any of them changes _s.
		String md5 = MD5.MD5_32(Constant.address + "sp96"+ Constant.pbversionnumber + randomNumber  + version  + hostid+ content
					+ time + zone);
		
		// The signature is added after hashing, so it is not part of its own digest.
		params.add(new BasicNameValuePair("_s", md5));
		MyLog.warn(TAG+"strResult1: " + params);
		MyLog.warn(TAG+"strResult2: " + md5);
		new Thread()
		{

			public void run()
			{
				
				try
				{
					// Runs on the new thread because Android rejects network calls on the main
					// thread.
					httppost = new HttpPost(Constant.url);	
					httppost.setEntity(new UrlEncodedFormEntity(params,
								HTTP.UTF_8));
					DefaultHttpClient client = new DefaultHttpClient();
					httpResponse = client.execute(httppost);
					
					MyLog.warn(TAG+"strResult3: " + httpResponse.getStatusLine().getStatusCode());
					// Only an HTTP 200 body is parsed; any other status shows the no-service
					// message.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						final String strResult = EntityUtils
									.toString(httpResponse.getEntity(), "UTF_8");
						new Thread()
						{
							public void run()
							{
								// The reply is parsed and shown on the main thread after a 500 ms
								// delay.
								mHandler.postDelayed(new Runnable()
								{
									
									@Override
									public void run() {
										JSONTokener jsonParser = new JSONTokener(strResult);
										MyLog.warn(TAG+"strResult: " + strResult);
										JSONObject jsonObject;
										try {
											// A top-level value that is not an object throws
											// ClassCastException, which the catch below handles
											// like malformed JSON.
											jsonObject = (JSONObject) jsonParser
													.nextValue();
											
											// Only "true" and "false" are acted on. Any other
											// result leaves the views unchanged and isAppraisal
											// still true.
											if("true".equals(jsonObject.getString("result"))){
												report_wait.setVisibility(View.GONE);
												report_good.setVisibility(View.VISIBLE);
												// Shows the first ten characters of the server's
												// created_at.
												tv1.setText(jsonObject.getString("created_at").substring(0, 10));
												String ds = Build.MODEL + btMac;
												Typeface typeface = Typeface.createFromAsset(getAssets(),
									                    "kaiu.otf"); 
												appraisal_num.setTypeface(typeface);
												appraisal_num.setText(jsonObject.getString("count"));
												// A count of "1" is treated as the first check. The
												// device and query details then come from this
												// phone: its date and its app version.
												if("1".equals(jsonObject.getString("count"))){
													appraisal_str.setText(getString(R.string.appraisal_str));
													tvmsg2.setText(getString(R.string.appraisal_buy_time));
													tvmsg3.setText(getString(R.string.appraisal_buy_way));
													tvmsg4.setText(getString(R.string.appraisal_guarantee_time));
													appraisal_rlt.setBackgroundColor(getResources().getColor(R.color.green));
													layout_undo.setVisibility(View.GONE);
													layout_done.setVisibility(View.VISIBLE);
													tv2.setText(getString(R.string.appraisal_yes));
													// The first eight characters of time are the year,
													// month and day digits.
													tv3.setText(time.substring(0, 8));
													tv4.setText(version);
												}else{
													// For later checks the date, host version and
													// same-host status come from the server's record of
													// the previous query.
													tv3.setText(jsonObject.getString("last_chaxundate").substring(0, 10));
													tv4.setText(jsonObject.getString("last_host_version"));
													// Same-host status is "yes" only when the previous
													// query's host id equals this phone's model-plus-MAC
													// string.
													if(ds.equals(jsonObject.getString("last_host_id"))){
														tv2.setText(getString(R.string.appraisal_yes));
													}else{
														tv2.setText(getString(R.string.appraisal_not));
													}
													appraisal_str.setText(getString(R.string.appraisal_str_more));
													tvmsg2.setText(getString(R.string.appraisal_buy_time_more));
													tvmsg3.setText(getString(R.string.appraisal_buy_way_more));
													tvmsg4.setText(getString(R.string.appraisal_guarantee_time_more));
													appraisal_rlt.setBackgroundColor(getResources().getColor(R.color.blue_green));
													layout_undo.setVisibility(View.GONE);
													layout_done.setVisibility(View.VISIBLE);
													report_twobtn_layout.setVisibility(View.GONE);
												}
											}else if("false".equals(jsonObject.getString("result"))){
												// A false result switches to the red not-genuine
												// layout and hides the title and report panels.
												appraisal_rlt.setBackgroundColor(getResources().getColor(R.color.red));
												report_good_bad.setBackgroundColor(getResources().getColor(R.color.red));
												layout_undo.setVisibility(View.VISIBLE);
												report_layout.setVisibility(View.VISIBLE);
												layout_undotv.setText(getString(R.string.appraisal_not_true));
												// Padding values are in pixels.
												layout_undo.setPadding(0, 300, 0, 0);
												title.setVisibility(View.GONE);
												report_wait.setVisibility(View.GONE);
												report_good.setVisibility(View.GONE);
												layout_done.setVisibility(View.GONE);
											}
										} catch (JSONException | ClassCastException e) {
											report_wait.setVisibility(View.VISIBLE);
											report_good.setVisibility(View.GONE);
											appraisal_help.setText(getString(R.string.appraisal_open_noservice));
											appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
											wait_img_layout.setVisibility(View.GONE);
											isAppraisal =false;
											e.printStackTrace();
										}
									}
								}, 500);
							};
						}.start();
					} else
					{
						// For a non-200 status the wait image is hidden and the flag is cleared
						// after 10 ms.
						new Thread()
						{
							public void run()
							{
								mHandler.postDelayed(new  Runnable(){

									@Override
									public void run() {
										appraisal_help.setText(getString(R.string.appraisal_open_noservice));
										appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
										wait_img_layout.setVisibility(View.GONE);
										isAppraisal =false;
									}	
								}, 10);
							};
						}.start();
					}
					// The body has already been copied into strResult, so the connection can be
					// shut down before the delayed parse runs.
					client.getConnectionManager().shutdown();
				} catch (Exception e)
				{
					// Any exception from building or sending the request shows the no-network
					// message. Unlike the non-200 path, it keeps the wait image visible.
					new Thread()
					{
						public void run()
						{
							mHandler.postDelayed(new  Runnable(){

								@Override
								public void run() {
									appraisal_help.setText(getString(R.string.appraisal_open_nowifi));
									appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
									wait_img_layout.setVisibility(View.VISIBLE);
									isAppraisal =false;
								}	
							}, 10);
						};
					}.start();
					
					e.printStackTrace();
				}
				
				super.run();
			}
		}.start();
	}


	public void onResume() {
		// Clearing the shared fields means data left from an earlier visit cannot pass the
		// completeness check in the receiver.
		Constant.appraisalstr1="";Constant.appraisalstr2="";Constant.appraisalstr3="";Constant.appraisalstr4="";
		Constant.randomNumber1="";Constant.randomNumber2="";Constant.randomNumber3="";Constant.randomNumber4="";
		// A cancelled java.util.Timer cannot take new tasks, which is why every cancel below also
		// sets timer to null and a fresh one is created here.
		if(timer==null){
			timer = new Timer();
		}
		// A one-shot task: after 30 s without a complete broadcast it shows the no-signal hint,
		// then cancels its own timer.
		TimerTask task = new TimerTask() {
		    public void run() {
		        new Thread(){
		        	public void run(){
		        		// The task runs on the Timer thread, so the view update is posted to the
		        		// main-thread handler.
		        		mHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								wait_img_layout.setVisibility(View.VISIBLE);
								appraisal_help.setText(getString(R.string.appraisal_open_nosignal));
								appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
							}}, 10);
		        		}
		        }.start();
		        if(timer!=null){
		        	timer.cancel();
			        timer=null;
		        }
		    }
		};
		if(timer!=null){
			timer.schedule(task, 30000);
		}
		// Page timing starts here and ends in onStop.
		MiStatInterface.recordPageStart(this, "AppraisalActivity page");
		super.onResume();
		MainActivity.getInstance().appForeGround();
	}

	public void onStop() {
		// Stopping cancels the pending no-signal task. The next onResume starts a new 30-second
		// window.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		MiStatInterface.recordPageEnd();
		super.onStop();
		MainActivity.getInstance().appBackGround();
	}

	

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	
}
