/*
 * Runs a BLE scan and logs selected advertisement data on screen. The constructor publishes the
 * instance through a static field that onDestroy clears. onCreate finishes at once if there is no
 * adapter. Otherwise onScanViewReady either starts scanning or asks MainActivity to enable
 * Bluetooth, and onResume starts the scan later once Bluetooth is on. The scan callback, moved to
 * the UI thread, counts records that carry a fixed six-byte value. On every 200th match it decodes
 * a little-endian 32-bit counter, appends the raw hex, the decoded value and its difference from
 * the previous sample to mylog, and shows the whole log.
 */
package com.norvavik.blepb.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.log.MyLog;
import com.norvavik.blepb.common.util.Utils;

public class TextActivity extends Activity {
	private static final String TAG = "TextActivity";

	private static final int REQ_ENABLE_BT = 0;
	private Handler mHandler;
	/**
	 * Ensures the first scan start or enable request happens only once, after which onResume takes
	 * over.
	 */
	private boolean mInitialised = false;
	/**
	 * Holds the result of startLeScan, so a failed start stays false and onResume tries again.
	 */
	private boolean mScanning = false;
	private static TextActivity mInstance = null;
	private BluetoothAdapter mBtAdapter = null;
	private static BluetoothManager mBluetoothManager;
	/**
	 * Accumulates every logged sample, and the full contents are shown each time.
	 */
	StringBuffer mylog;
	private TextView textview1;

	public TextActivity() {
		mInstance = this;
	}

	public static TextActivity getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		ActionBar actionBar = getActionBar();
		actionBar.hide();

		// Checks whether BLE is supported on the device; nothing is done when it is not.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		}
		ImageView back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				TextActivity.this.finish();
			}
		});

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through BluetoothManager.
		mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = mBluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBtAdapter == null) {
			// Returning here skips the rest of setup, and onDestroy then skips stopping the scan
			// because mBtAdapter is null.
			finish();
			return;
		}
		textview1=(TextView)findViewById(R.id.textview1);
		mHandler=new Handler();
		mylog=new StringBuffer();
		onScanViewReady();
	}
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		// Bluetooth turned on after the screen asked for it: start the scan now
		if (mInitialised && !mScanning && mBtAdapter.isEnabled()) {
			scanLeDevice(true);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroy");
		if (mBtAdapter != null) {
			scanLeDevice(false);
		}
		// Cleared only while it still refers to this activity, so a newer instance's reference
		// survives.
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}
	public void onScanViewReady() {
		if (mInitialised == false) {
			if (mBtAdapter.isEnabled()) {
				scanLeDevice(true);
			} else {
				// Requires MainActivity.getInstance() to be set. onResume starts the scan once the
				// adapter is enabled.
				MainActivity.getInstance().openBLEAdapter();
			}
			mInitialised = true;
		}
		
	}

	private boolean scanLeDevice(final boolean enable) {
		if (enable) {
			mScanning = mBtAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
		return mScanning;
	}

	private LeScanCallback mLeScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Results are handled on the UI thread, so num, index, indexold and mylog are only
			// touched from the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MyLog.warn("TextActivity:"+Utils.bytesToHexString(scanRecord)+"in");
					// The hex string has two characters per byte, so characters 38–50 are record
					// bytes 19–24, and the record must be at least 25 bytes long.
					String address=Utils.bytesToHexString(scanRecord).substring(38, 50);
					if("111111111111".equals(address)){
						num++;
						// Only every 200th matching record is decoded, and num restarts at 0
						// afterwards.
						if(num==200){
							// Little-endian 32-bit counter following the address in the advertisement
							String indexdd=Utils.bytesToHexString(scanRecord).substring(50, 58);
							// Bytes 25–28 combine least-significant first. For example, 01 02 00
							// 00 gives 1 + (2 << 8) = 513, and a top byte of 0x80 or more makes
							// the int negative.
							index=((Integer.parseInt(Utils.bytesToHexString(scanRecord).substring(50, 52),16)&0xFF))+((Integer.parseInt(Utils.bytesToHexString(scanRecord).substring(52, 54),16)&0xFF) << 8)+((Integer.parseInt(Utils.bytesToHexString(scanRecord).substring(54, 56),16)&0xFF) << 16)+((Integer.parseInt(Utils.bytesToHexString(scanRecord).substring(56, 58),16)&0xFF) << 24);
							// The difference is measured against indexold, which starts at 0, so
							// the first line's difference equals the counter itself.
							mylog.append("1:"+indexdd+";2:"+index+";3:"+(index-indexold)+";num:"+num+"\n");
							num=0;
							// The thread only posts to mHandler, so the text update and the
							// indexold change run on the main thread about 1 ms later.
							new Thread(){
								public void run(){
									mHandler.postDelayed(new Runnable() {
										public void run() {
											textview1.setText(mylog);
											indexold=index;
										}
									}, 1);
								}
							}.start();
						}
					}
				
				}
			});
			
		}
	};
	int num=0;
	int indexold=0;
	int index=0;
}
