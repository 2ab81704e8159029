/*
 * Lets the user switch a "lost" alarm on and off and shows its state. The checkbox value is saved
 * under "lostboxring" in the "ble" preferences and mirrored in Constant.lostboxring. The screen is
 * drawn by getUI when Constant.signal_style is SIGNAL_GOOD and by setlostUI otherwise. That choice
 * is made on resume and on each SIGNAL_STYLE broadcast. Resume, checking the box and tapping the
 * location text each restart location updates through BluetoothLeService. The constructor
 * publishes the instance in a static field, and onResume and onStop report foreground and
 * background to MainActivity.
 */
package com.norvavik.blepb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.norvavik.blepb.R;
import com.norvavik.blepb.common.BluetoothLeService;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.db.DBManager;

public class LostActivity extends XMActivity {

	CheckBox lost_checkbox;
	ImageView lost_img;
	TextView lost_msg;
	TextView lost_msglocal;
	ImageView title_msg;

	private DBManager mgr;

	LinearLayout lost_layout;
	/**
	 * Holds the most recently constructed instance. Nothing here clears it.
	 */
	private static LostActivity mInstance = null;
	private static String TAG = "LostActivity";

	public LostActivity() {
		mInstance = this;
	}

	public static LostActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.lost);
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title_msg = (ImageView) findViewById(R.id.title_msg);

		title_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intentsetting = new Intent(LostActivity.this,
						InstructionActivity.class);
				startActivity(intentsetting);

			}
		});
		// Saved records are loaded into Constant.mInfoListshow once, in onCreate. setlostUI uses
		// them to choose its message.
		mgr = new DBManager(this);
		Constant.mInfoListshow = mgr.query();

		lost_layout = (LinearLayout) findViewById(R.id.lost_layout);

		lost_img = (ImageView) findViewById(R.id.lost_img);
		lost_msg = (TextView) findViewById(R.id.lost_msg);
		lost_msg = (TextView) findViewById(R.id.lost_msg);
		lost_msglocal = (TextView) findViewById(R.id.lost_msglocal);
		lost_checkbox = (CheckBox) findViewById(R.id.lost_checkbox);
		// Defaults to true when nothing has been saved yet.
		Constant.lostboxring = this.getSharedPreferences("ble", MODE_PRIVATE).getBoolean(
				"lostboxring", true);
		lost_checkbox.setChecked(Constant.lostboxring);
		lost_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean b) {

						// Only switching on restarts location, and only while the service exists:
						// stop first, then InitLocation(2).
						if (b && BluetoothLeService.getInstance() != null) {
							BluetoothLeService.getInstance().InitLocationstop();
							BluetoothLeService.getInstance().InitLocation(2);
						}

						SharedPreferences bleInfo = LostActivity.this
								.getSharedPreferences("ble", MODE_PRIVATE);
						// commit() writes the preference synchronously before the UI is redrawn.
						bleInfo.edit().putBoolean("lostboxring", b).commit();
						Constant.lostboxring = b;

						getUI(Constant.lostboxring);

						MyLog.warn(TAG + " :Constant.lostbox=" + b);
					}
				});

		// Registered in onCreate and unregistered in onDestroy.
		IntentFilter mFilter = new IntentFilter();

		mFilter.addAction("com.norvavik.blepb.common.SIGNAL_STYLE");
		registerReceiver(mReceiver, mFilter);

		lost_msglocal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Location is restarted before GPSLocationActivity opens, whether or not the
				// service is running.
				if (BluetoothLeService.getInstance() != null) {
					BluetoothLeService.getInstance().InitLocationstop();
					BluetoothLeService.getInstance().InitLocation(2);
				}
				Intent intentsetting = new Intent(LostActivity.this,
						GPSLocationActivity.class);
				startActivity(intentsetting);

			}
		});
	}

	
	/**
	 * When Constant.havenolocationpower is false, the gray, disabled state is drawn and b is
	 * ignored. Otherwise the checkbox and location text become clickable, and b chooses the white
	 * or gray icon and the on or off texts.
	 */
	public void getUI(boolean b) {
		if (!Constant.havenolocationpower) {
			lost_msg.setText(getString(R.string.local_unlocal));
			lost_checkbox.setClickable(false);
			lost_checkbox.setBackgroundResource(R.drawable.btn_gray);

			lost_checkbox.setText(getString(R.string.close_off));
			lost_msglocal.setVisibility(View.GONE);
			lost_layout.setBackgroundColor(getResources().getColor(R.color.blue_2));
			lost_img.setImageResource(R.drawable.lost_gray);
		} else {

			lost_msglocal.setVisibility(View.VISIBLE);
			lost_checkbox.setClickable(true);
			lost_msglocal.setClickable(true);

			lost_checkbox.setBackgroundResource(R.drawable.lost_check_icon);
			lost_msglocal.setText(getString(R.string.lostalarm_local));
			lost_layout.setBackgroundColor(getResources().getColor(R.color.blue_2));
			if (b) {
				lost_img.setImageResource(R.drawable.lost_white);
				lost_msg.setText(getString(R.string.lostalarm_on));
				lost_checkbox.setText(getString(R.string.close));
			} else {
				lost_img.setImageResource(R.drawable.lost_gray);
				lost_msg.setText(getString(R.string.lostalarm_off));
				lost_checkbox.setText(getString(R.string.open));

			}
		}
	}

	
	/**
	 * The checkbox is always disabled here. A non-empty Constant.mInfoListshow shows the last-lost
	 * message and a clickable location link. An empty or null list hides the link and chooses the
	 * message from havenolocationpower.
	 */
	public void setlostUI() {

		lost_checkbox.setClickable(false);
		lost_checkbox.setBackgroundResource(R.drawable.btn_gray);
		lost_layout.setBackgroundColor(getResources().getColor(R.color.blue_2));
		lost_img.setImageResource(R.drawable.lost_gray);
		lost_checkbox.setText(getString(R.string.close_off));

		if (Constant.mInfoListshow != null
				&& Constant.mInfoListshow.size() != 0) {
			lost_msg.setText(getString(R.string.lostalarm_lost_last));
			lost_msglocal.setText(getString(R.string.lostalarm_lost_local));
			lost_msglocal.setClickable(true);
			lost_msglocal.setVisibility(View.VISIBLE);

		} else {
			lost_msglocal.setVisibility(View.GONE);
			if (!Constant.havenolocationpower) {
				lost_msg.setText(getString(R.string.local_unlocal));
			} else {
				lost_msg.setText(getString(R.string.lostalarm_lost));
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if ("com.norvavik.blepb.common.SIGNAL_STYLE".equals(action)) {
				// The same redraw choice that onResume makes.
				if (Constant.signal_style == Constant.SIGNAL_GOOD) {
					getUI(Constant.lostboxring);
				} else {
					setlostUI();
				}
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Location is stopped and restarted on every resume while the service exists.
		if (BluetoothLeService.getInstance() != null) {
			BluetoothLeService.getInstance().InitLocationstop();
			BluetoothLeService.getInstance().InitLocation(2);
		}

		if (Constant.signal_style == Constant.SIGNAL_GOOD) {
			getUI(Constant.lostboxring);
		} else {
			setlostUI();
		}
		MiStatInterface.recordPageStart(this, "LostActivity page");// 统计代码
		// Paired with appBackGround in onStop.
		MainActivity.getInstance().appForeGround();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MiStatInterface.recordPageEnd();// 统计代码
	}

	@Override
	protected void onStop() {
		super.onStop();
		MainActivity.getInstance().appBackGround();
	}
}
