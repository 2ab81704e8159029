/*
 * Runs a batch check of devices against a remote service and shows running pass/fail totals on
 * screen. About three seconds after creation, message 7 starts postSnlist, which fetches a device
 * list. Message 8 hands that list to dataevent on a worker thread. For each device, dataevent
 * calls getContent, which fetches a key and passes it to postdata, and then waits on sleepLock
 * until postdata signals or five seconds pass. postdata updates the shared counters under the
 * activity's monitor and posts message 5, which redraws the totals at most once per second; all UI
 * changes go through MessageHandler.
 */
package com.norvavik.blepb.activity;

import android.bluetooth.BluetoothAdapter;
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
import com.norvavik.blepb.common.util.SnInfo;
import com.norvavik.blepb.xml.PullSnParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppraisaltestActivity extends XMActivity {
	LinearLayout layout_undo;
	LinearLayout report_wait;
	LinearLayout report_good;
	LinearLayout appraisal_check_layout;
	LinearLayout report_twobtn_layout;
	LinearLayout layout_done;
	LinearLayout report_layout;
	LinearLayout wait_img_layout;
	RelativeLayout appraisal_rlt;
	RelativeLayout report_good_bad;
	private MessageHandler mMessageHandle;
	Button appraisal_check;
	Button appraisal_report;
	Button appraisal;
	Button appraisal_buy;
	ImageView back;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tvmsg1;
	TextView tvmsg2;
	TextView tvmsg3;
	TextView tvmsg4;
	TextView appraisal_str;
	TextView appraisal_num;
	TextView appraisal_help;
	TextView layout_undotv;
	TextView title;
	String btMac;
	private IntentFilter mFilter;
	private static String TAG = "AppraisaltestActivity";

	/**
	 * Set when the check button starts the wait display; the button does nothing more while it is
	 * true, and message 2 clears it so the button can act again.
	 */
	Boolean isAppraisal = false;
	Timer timer;
	/**
	 * Sent as the random parameter to both the key request and the signed post, and also fed into
	 * the signature hash.
	 */
	String randomNumber = "00";
	private List<SnInfo> mSnInfoListshow=null;
    /**
     * Written by postdata worker threads while they hold the activity's monitor, and read on the
     * handler's thread when message 5 builds the summary text.
     */
    int passtotal = 0;
    int failtotal = 0;
    int pb81num = 0;
    int version33num = 0;
    int version30num = 0;
    int version25num = 0;
    /**
     * Time in milliseconds of the last summary redraw, used by message 5 to throttle updates to
     * one per second.
     */
    private long lastdisplaytick = 0;
    /**
     * Handshake flag between the device loops and postdata: the loops wait only while it is true,
     * and postdata sets it to false right after notifyAll.
     */
    public static Boolean sleepBitcon = true;
    /**
     * Monitor that the device loops wait on and postdata notifies, so only one device request is
     * normally in flight at a time.
     */
    private static final Object sleepLock = new Object();
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Translucent status bars exist only from API 19 on, so older versions skip the flag.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    	{  
    		Window window = getWindow();  
    		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
    	}

		setContentView(R.layout.appraisal);

		mMessageHandle = new MessageHandler();
		mSnInfoListshow = new ArrayList<SnInfo>();
		layout_undo=(LinearLayout)findViewById(R.id.layout_undo);
		layout_done=(LinearLayout)findViewById(R.id.layout_done);
		report_wait=(LinearLayout)findViewById(R.id.report_wait);
		report_good=(LinearLayout)findViewById(R.id.report_good);
		appraisal_check_layout=(LinearLayout)findViewById(R.id.appraisal_check_layout);
		// The check row starts hidden; both branches of the check button's handler also keep it
		// hidden.
		appraisal_check_layout.setVisibility(View.GONE);
		report_twobtn_layout=(LinearLayout)findViewById(R.id.report_twobtn_layout);
		report_layout=(LinearLayout)findViewById(R.id.report_layout);
		wait_img_layout=(LinearLayout)findViewById(R.id.wait_img_layout);
		appraisal_rlt=(RelativeLayout)findViewById(R.id.appraisal_rlt);
		report_good_bad=(RelativeLayout)findViewById(R.id.report_good_bad);
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
		tv4=(TextView)findViewById(R.id.tv4);
		tvmsg1=(TextView)findViewById(R.id.tvmsg1);
		tvmsg2=(TextView)findViewById(R.id.tvmsg2);
		tvmsg3=(TextView)findViewById(R.id.tvmsg3);
		tvmsg4=(TextView)findViewById(R.id.tvmsg4);
		appraisal_str=(TextView)findViewById(R.id.appraisal_str);
		appraisal_num=(TextView)findViewById(R.id.appraisal_num);
		layout_undotv=(TextView)findViewById(R.id.layout_undotv);
		layout_undotv.setTextSize(12);
		title=(TextView)findViewById(R.id.title);
		appraisal_help=(TextView)findViewById(R.id.appraisal_help);
		back=(ImageView)findViewById(R.id.back);
		appraisal_buy=(Button)findViewById(R.id.appraisal_buy);
		appraisal_check=(Button)findViewById(R.id.appraisal_check);

		appraisal_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent mainIntent = new Intent(AppraisaltestActivity.this, MallActivity.class);
				Bundle b = new Bundle();
				b.putString("type","about");
				mainIntent.putExtras(b);
				startActivity(mainIntent);
			}
		});
		appraisal_check.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// These connectivity flags are kept in Constant and only read here.
				if (Constant.wifiisConnected || Constant.intisConnected) {
					if (!isAppraisal) {
						appraisal_check_layout.setVisibility(View.GONE);
						appraisal_help.setTextColor(getResources().getColor(R.color.black));
						appraisal_help.setVisibility(View.VISIBLE);
						wait_img_layout.setVisibility(View.VISIBLE);
						appraisal_help.setText(getString(R.string.wait));
						isAppraisal = true;
					}
				}else {
					// With no network, a red hint and the wait layout are shown, and isAppraisal
					// is reset so a later tap can start again.
					isAppraisal = false;
					Toast.makeText(AppraisaltestActivity.this, "请打开网络连接", Toast.LENGTH_LONG).show();
					appraisal_help.setVisibility(View.VISIBLE);
					appraisal_help.setText(getString(R.string.appraisal_open_nowifi));
					appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
					wait_img_layout.setVisibility(View.VISIBLE);
					appraisal_check_layout.setVisibility(View.GONE);
				}
			}
		});
		appraisal_report=(Button)findViewById(R.id.appraisal_report);
		appraisal_report.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like the appraisal button, the report button only shows a toast.
				Toast.makeText(getApplicationContext(), R.string.undo,Toast.LENGTH_SHORT).show();
			}
		});
	
		
		
		appraisal=(Button)findViewById(R.id.appraisal);
		appraisal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), R.string.undo,Toast.LENGTH_SHORT).show();
			}
		});
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The receiver acts only on the open-adapter action; broadcasts for the other two
		// registered actions arrive but are ignored.
		mFilter = new IntentFilter();
		mFilter.addAction("com.norvavik.blepb.common.OPEN_BLUETOOTHAD_APTER");
		mFilter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
		mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
		registerReceiver(mReceiver,mFilter);
		// getDefaultAdapter returns null on hardware without Bluetooth; btMac is then empty, so
		// postdata's hostid is just the device model.
		BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
		if(bAdapt !=null){
			if(!bAdapt.isEnabled()){
				// Turning the adapter on is delegated to the MainActivity instance, which must
				// already exist when this screen opens.
				MainActivity.getInstance().openBLEAdapter();
			}
			btMac = bAdapt.getAddress();
		}else{
			btMac = "";
		}
		// fetch the device list after a short delay
		Message msg = mMessageHandle.obtainMessage();
		// Message 7 runs postSnlist on the handler after three seconds.
		msg.what = 7;
		mMessageHandle.sendMessageDelayed(msg,3000);
	}
	/**
	 * Runs on a worker thread started by message 8, because it blocks for up to five seconds per
	 * entry. Each array element must have sn, hw_version and sw_version keys. getString throws
	 * JSONException for a missing key, and the catch outside the loop then skips every remaining
	 * entry.
	 */
	void dataevent (String dataSn) {
		try {
			JSONArray jsonArray = new JSONArray(dataSn);
			for (int i= 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectSon = (JSONObject)jsonArray.opt(i);
				// Every entry is queried as hb810, whatever its hw_version holds.
				String type = "hb810";
				if (jsonObjectSon.getString("hw_version").equals("81")) {  
					type = "hb810";
				}
				MyLog.warn(TAG + "strResult: " + jsonObjectSon.getString("sn"));
				// getContent returns at once after starting its own thread, so the wait below is
				// what spaces out the devices.
				getContent(jsonObjectSon.getString("sn"), type, jsonObjectSon.getString("sw_version"));
				// Before waiting, a false flag left by an earlier postdata is set back to true so
				// this entry's wait can take place.
				synchronized (sleepLock) {
					try {
						if (sleepBitcon) {
						}else {
							sleepBitcon = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// wait until postdata reports the result or the timeout passes
				synchronized (sleepLock) {
					// The wait ends early when postdata calls notifyAll. Requests that fail, or
					// that return a result other than true, never notify, so the loop moves on
					// only after the full 5000 ms.
					if (sleepBitcon) {
						try {
							sleepLock.wait(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}       
	
	/**
	 * Queries the device list once on a new thread; the response must be a JSON object whose
	 * result is the string true or false.
	 */
	void postSnlist() {
		new Thread() {
			public void run() {
				try {
					HttpGet httpGet = new HttpGet("http://service.example/pbtest/query-device?StartDatetime=2015-8-28%2013:00&EndDatetime=2015-8-28%2014:00");
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
					MyLog.warn(TAG +"strResult3: "+ httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF_8");
						JSONTokener jsonParser = new JSONTokener(strResult);
						MyLog.warn(TAG +"strResult: "+strResult);
						try {
							JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
							// On true, the data string is passed to message 8 one second later,
							// and the handler then starts dataevent on its own thread.
							if ("true".equals(jsonObject.getString("result"))) {
								String strResult1= jsonObject.getString("data");
								Message msg = mMessageHandle.obtainMessage();
							    msg.what = 8;
							    msg.obj = strResult1;
							    mMessageHandle.sendMessageDelayed(msg,1000);
								
							}else if ("false".equals(jsonObject.getString("result"))) {
								// Message 1 shows the no-service hint. It is sent for a false
								// result, a parse failure and a non-200 status alike.
								mMessageHandle.sendEmptyMessage(1);
							}

						} catch (JSONException e) {
							mMessageHandle.sendEmptyMessage(1);
							e.printStackTrace();
						}
					}else{
						Message msg = mMessageHandle.obtainMessage();
						msg.what = 1;
						mMessageHandle.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = mMessageHandle.obtainMessage();
					// Message 2 covers network or I/O exceptions and shows the network error text.
					msg.what = 2;
					mMessageHandle.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Loads device entries from a bundled XML asset and checks them one by one with the same wait
	 * handshake as dataevent. It blocks the calling thread for up to five seconds per entry. It is
	 * run from message 6, which calls it on the handler's own thread.
	 */
	void getSnList() {
		
		InputStream is;
		try {
			is = getAssets().open("chaxunaddress.xml");
			PullSnParser parser = new PullSnParser();
			mSnInfoListshow = parser.parse(is);
			// If the parser returns null, nothing is checked and nothing is logged.
			if (mSnInfoListshow != null) {
				MyLog.warn(TAG +"验证总共: "+mSnInfoListshow.size());
				for (int i = 0; i < mSnInfoListshow.size(); i++) {
					getContent(mSnInfoListshow.get(i).address,mSnInfoListshow.get(i).getpbtype(),mSnInfoListshow.get(i).deviceversion);
					synchronized (sleepLock) {
						try {
							if (sleepBitcon) {
							}else {
								sleepBitcon = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					synchronized (sleepLock) {
						if (sleepBitcon) {
							try {
								sleepLock.wait(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any exception, including a missing asset, is only logged, and the loop stops at that
			// point.
			MyLog.warn(TAG + e.getMessage());

		}


	}  
	/**
	 * Fetches a key for one device on a new thread and, when the reply's result is true, passes
	 * that key to postdata along with the same serial, version and type.
	 */
	void getContent(final String address, final String pbtype,final String deviceVersion) {
		new Thread() {
			public void run() {
				try {
					HttpGet httpGet = new HttpGet(Constant.appraisaltesturl + "/project/" + pbtype + "/genpassword/key-content?device_sn=" + address + "&device_version=" + deviceVersion + "&random=" + randomNumber); 
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF_8");
						JSONTokener jsonParser = new JSONTokener(strResult);
						MyLog.warn(TAG + "拿到keycontent: "+strResult);
						try {
							JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
							// A result other than true sends no message and skips postdata, so the
							// waiting loop runs until its timeout.
							if ("true".equals(jsonObject.getString("result"))) {
								postdata(address,deviceVersion,jsonObject.getString("keycontent"),pbtype);  
							}

						} catch (JSONException e) {
							mMessageHandle.sendEmptyMessage(1);
							e.printStackTrace();
						}
					}else{
						Message msg = mMessageHandle.obtainMessage();
						msg.what = 1;
						mMessageHandle.sendMessage(msg);
					}
					// The connection manager is shut down only when no exception was thrown before
					// this point.
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					Message msg = mMessageHandle.obtainMessage();
					msg.what = 2;
					mMessageHandle.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}  
	/**
	 * Builds a signed form for one device on the calling thread, posts it to Constant.url on a new
	 * thread, and then counts the outcome.
	 */
	void postdata(final String address, final String deviceVersion, final String content,final String pbtype) {
		String version = Constant.versionnumber+"(android)";
		// hostid joins the phone model with the Bluetooth address, or with nothing when no adapter
		// was found.
		String hostid = Build.MODEL+btMac;
		// Produces fourteen digits from year down to second, and the signature hashes these
		// digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		//取时间
		Date curDate = new Date();
		String time = sdf.format(curDate);
		String productclass = "sp96";
		String zone = "YOUR_SIGN_ZONE";
		
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("device_sn", address));
		params.add(new BasicNameValuePair("device_class",productclass));
		params.add(new BasicNameValuePair("device_version",deviceVersion));
		params.add(new BasicNameValuePair("random",randomNumber)); 
		params.add(new BasicNameValuePair("version",version));
		params.add(new BasicNameValuePair("hostid",hostid));
		params.add(new BasicNameValuePair("content",content));  
		params.add(new BasicNameValuePair("time",time));

		// The hash covers the sent values in the same order as the params, with zone appended at
		// the end. zone itself is not sent, so the server must already hold it to check _s.
		String md5 = MD5.MD5_32(address + productclass + deviceVersion + randomNumber + version +hostid + content + time + zone);

		params.add(new BasicNameValuePair("_s",md5));
		new Thread() {
			public void run() {
				
				try {
					HttpPost httppost = new HttpPost(Constant.url);
					httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httppost);
					
					if (httpResponse.getStatusLine().getStatusCode() == 200) {	
						String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF_8");
						JSONTokener jsonParser = new JSONTokener(strResult);
						
						try {
							JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
							// Counters are changed under the activity's monitor because each
							// device's post runs on its own thread.
							synchronized (AppraisaltestActivity.this) {
								if ("true".equals(jsonObject.getString("result"))) {
									passtotal++;	
								}else if ("false".equals(jsonObject.getString("result"))) {
									failtotal++;
									MyLog.warn(TAG +"验证失败: "+address +"+content+"+content + strResult);
									// For example, a false result for type hb810 with version 30
									// raises failtotal, pb81num and version30num by one each.
									// Other versions raise only failtotal and, for hb810, pb81num.
									if (pbtype.equals("hb810")) {
										pb81num++;
									}
									if (deviceVersion.equals("33")) {
										version33num++;
									}else if (deviceVersion.equals("30")) {
										version30num ++;
									}else if (deviceVersion.equals("25")) {
										version25num ++;
									}
								}
							}
							// Message 5 is sent after any parsed reply, true, false or something
							// else, so the summary is redrawn.
							Message msg = mMessageHandle.obtainMessage();
							msg.what = 5;
						    mMessageHandle.sendMessage(msg);
							synchronized (sleepLock) {
								try {
									// Wakes the device loop waiting in dataevent or getSnList so
									// the next device can start without the full timeout.
									sleepLock.notifyAll();
									sleepBitcon = false;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							// A reply that cannot be parsed still releases the waiting loop, so
							// the batch continues.
							mMessageHandle.sendEmptyMessage(1);
							synchronized (sleepLock) {
								sleepLock.notifyAll();
								sleepBitcon = false;
							}
							e.printStackTrace();
						}
					}else{
						Message msg = mMessageHandle.obtainMessage();
						msg.what = 1;
						mMessageHandle.sendMessage(msg);
					}
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					Message msg = mMessageHandle.obtainMessage();
					msg.what = 2;
					mMessageHandle.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();
	}
    
	/**
	 * Created in onCreate, so it runs on the main thread, and every view change sent from worker
	 * threads is applied there.
	 */
	class MessageHandler extends Handler { 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: 
				// Sent by the onResume timer after 100 seconds to hide the wait image and hint.
				wait_img_layout.setVisibility(View.GONE);
				appraisal_help.setVisibility(View.GONE);
				
				break;
			case 1: 
				appraisal_help.setText(getString(R.string.appraisal_open_noservice));
				appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
				wait_img_layout.setVisibility(View.GONE);
				break;
			case 2: 
				appraisal_help.setText("网络异常");
				appraisal_help.setTextColor(getResources().getColor(R.color.red_tv));
				wait_img_layout.setVisibility(View.VISIBLE);
				// Clearing isAppraisal lets the check button start the wait display again after a
				// network error.
				isAppraisal = false;
				break;
			case 3:  
				MyLog.warn(TAG+":hhhh3"); 
				break;
			case 4:  
				MyLog.warn(TAG+":hhhh4");
				if (msg.arg2==1){
					MyLog.warn(TAG+":hhhh41"); 
				}else if (msg.arg2==2){
					MyLog.warn(TAG+":hhhh42");
				}
				break;
			case 5:
				// For example, with a last redraw at 10000 ms, a message at 10500 gives diff 500,
				// so the message is posted again for 11500, where diff 1500 is over 1000 and
				// triggers a redraw. Several messages that arrive close together each schedule
				// their own retry.
				long now = System.currentTimeMillis();
                long diff = now - lastdisplaytick;
                if (diff > 1000) {
                    lastdisplaytick = now;
                    layout_undotv.setText("成功："+passtotal+"失败："+failtotal+"(81:"+pb81num+"||33:"+ version33num +
                    		"||30:"+ version30num +"||25:"+ version25num +")");
                } else {
                    Message delayedMsg = mMessageHandle.obtainMessage();
                    delayedMsg.what = 5;
                    mMessageHandle.sendMessageDelayed(delayedMsg, 1000);
                    return;
                }
				
				break;
			case 6:
				getSnList();
				break;
			case 7:
				postSnlist();
				break;
			case 8:
				// dataevent waits on sleepLock, so it is run off the main thread to keep the
				// handler responsive.
				final String dataSn = (String)msg.obj;
				new Thread() {
					public void run() {
						dataevent(dataSn);
					}
				}.start();
				break;
			default:
				break;
			}
		};
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Asks MainActivity to turn the adapter on whenever another part of the app broadcasts
			// this action.
			if("com.norvavik.blepb.common.OPEN_BLUETOOTHAD_APTER".equals(action)){
				MainActivity.getInstance().openBLEAdapter();
			}
		}
	};

	@Override
	public void onResume() {
		 
		 
		 // A timer that is still left over is reused, so each resume adds one more 100-second task
		 // to it.
		 if (null == timer) {
			 timer = new Timer();
		 }
		 
		 TimerTask task = new TimerTask() {
			 @Override
			 public void run() {
				 Message msg = mMessageHandle.obtainMessage();
				 msg.what = 0;
				 mMessageHandle.sendMessage(msg);
				 if (null!=timer) {
					 // The task cancels and clears the shared timer after firing, so the next
					 // onResume creates a new one.
					 timer.cancel();
					 timer = null;
				 }
			 }
		 };
		 if (null != timer) {
			 timer.schedule(task, 100000);
		 }
	
		// Page start and end are recorded in onResume and onStop as a pair for the statistics
		// library.
		MiStatInterface.recordPageStart(this, "AppraisalActivity page");
		super.onResume();
		MainActivity.getInstance().appForeGround();
	}
	
	@Override
	public void onStop() {
		// Cancelling here drops any pending hide task, so one that was started before the screen
		// left never fires.
		if (null!=timer) {
			timer.cancel();
			timer = null;
		}
		MiStatInterface.recordPageEnd();
		super.onStop();
		MainActivity.getInstance().appBackGround();
	}
	@Override
	public void onDestroy(){
		// Matches the registration in onCreate, so the receiver is registered for the whole life
		// of the activity.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
