/*
 * Shows a dimmed prompt over the lock screen while the battery and charging fields in Constant
 * call for one, and closes itself when they no longer do. onCreate sizes the views, registers for
 * the BATTERY_MSG broadcast and computes the first mode. Each "GET_NUM" broadcast recomputes the
 * mode in getPromptMode and posts MSG_WHAT_UPDATE. The handler then finishes the activity for
 * PROMPT_MODE_NORMAL or refreshes the text, progress ring and detail line. Two touches within 500
 * ms open MainActivity, and the static isLockPromptNeeded applies the same mode test without an
 * instance.
 */
package com.norvavik.blepb.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.controls.RoundProgressBar;
import com.norvavik.blepb.common.log.MyLog;

public class LockPromptActivity extends Activity {
	private static final boolean debugMode = false;
	static final String TAG = "LockPrompt_Activity ";
	private static final int MSG_WHAT_UPDATE = 1;
	/**
	 * Modes run from 0 to 6. getPromptMode chooses one from Constant, and NORMAL (0) makes the
	 * handler close the screen instead of drawing it.
	 */
	private static final int PROMPT_MODE_NORMAL = 0;
	private static final int PROMPT_MODE_LOW_POWER = 1;
	private static final int PROMPT_MODE_LONG_TIME = 2;
	private static final int PROMPT_MODE_CHARGING_NONE = 3;
	private static final int PROMPT_MODE_CHARGING = 4;
	private static final int PROMPT_MODE_CHARGING_OUTPUT = 5;
	private static final int PROMPT_MODE_CHARGING_FULL = 6;
	/**
	 * Stays 0 (NORMAL) until updatePromptMode first runs. Every update method reads it to choose
	 * its text and colours.
	 */
	private int promptMode;
	private float mChargingLeftTime;
	private int mVolumePercent;
	/**
	 * Time of the last counted ACTION_DOWN, in ms. Its start value of 0 means the first touch can
	 * never count as a double tap.
	 */
	private long mLastClickTime;
	private static int fakeMode = PROMPT_MODE_CHARGING_NONE;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper. Posting
	 * to it defers every screen change until the current callback returns.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_WHAT_UPDATE) {
				// No prompt is needed any more, so the activity closes instead of redrawing.
				if (promptMode == PROMPT_MODE_NORMAL) {
					finish();
				} else {
					updateScreen();
				}
			} else {
				super.handleMessage(msg);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Lets the window show above the lock screen and dismiss a keyguard that has no security.
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		WindowManager.LayoutParams wlp = win.getAttributes();
		// The 0.6 dim level only takes effect once FLAG_DIM_BEHIND is added below.
		wlp.dimAmount = 0.6f;
		win.setAttributes(wlp);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.lock_screen_activity);

		// View heights are taken from the screen size before the first layout pass. On a 1080x1920
		// screen the time text and lower block get 640 px each and the ring gets 540 px.
		DisplayMetrics dspMe = new DisplayMetrics();
		win.getWindowManager().getDefaultDisplay().getMetrics(dspMe);
		ViewGroup.LayoutParams lppm = findViewById(
				R.id.lock_prompt_time).getLayoutParams();
		lppm.height = dspMe.heightPixels / 3;
		lppm = findViewById(R.id.RoundProgressBar)
				.getLayoutParams();
		lppm.height = dspMe.widthPixels / 2;

		lppm = findViewById(R.id.lock_layout_2)
				.getLayoutParams();
		lppm.height = dspMe.heightPixels / 3;
		// The receiver is registered here and unregistered in onDestroy, so the two calls must
		// stay paired.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norvavik.blepb.common.BATTERY_MSG");
		registerReceiver(mReceiver, filter);
		// The first draw, or the finish, happens only when the posted message is handled after
		// onCreate returns.
		updatePromptMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * An argument of 0 or less falls back to Constant.batteryintime, and updateScreen always
	 * passes -1. NORMAL and any other unlisted mode leave the text as it is.
	 */
	private void updateChargingLeftTime(float lefttime) {
		String lefttimeStr = "";
		TextView promptTxt = ((TextView) findViewById(R.id.lock_prompt_time));
		if (promptMode == PROMPT_MODE_LOW_POWER) {
			promptTxt.setText(getString(R.string.lock_prompt_lowpower));
			MyLog.i("LockPrompt_Activity low power");
		} else if (promptMode == PROMPT_MODE_CHARGING_NONE) {
			promptTxt.setText(getString(R.string.lock_prompt_charging_none));
			MyLog.i("LockPrompt_Activity charging none");
		} else if (promptMode == PROMPT_MODE_CHARGING_OUTPUT) {

			promptTxt.setText(getString(R.string.lock_prompt_charging_output));
			MyLog.i("LockPrompt_Activity charging output");
		} else if (promptMode == PROMPT_MODE_CHARGING_FULL) {
			promptTxt.setText(getString(R.string.lock_prompt_charging_full));
			MyLog.i("LockPrompt_Activity charging output");
		} else if (promptMode == PROMPT_MODE_LONG_TIME
				|| promptMode == PROMPT_MODE_CHARGING) {
			if (lefttime <= 0) {
				mChargingLeftTime = Constant.batteryintime;
			} else {
				mChargingLeftTime = lefttime;
			}
			// The float only decides whether a time is shown. The displayed string is
			// Constant.batteryintimeDDHHMM, so with batteryintime 0 the generic charging text
			// appears.
			lefttimeStr = mChargingLeftTime > 0 ? Constant.batteryintimeDDHHMM : "";
			MyLog.i("LockPrompt_Activity updateChargingLeftTime = "
					+ lefttimeStr);
			if (!lefttimeStr.isEmpty() && !lefttimeStr.equals("")) {
				promptTxt.setText(String.format(
						getString(R.string.lock_prompt_time), lefttimeStr));
			} else {
				promptTxt.setText(R.string.lock_prompt_charging);
			}
		}
	}

	/**
	 * A percent of 0 or less falls back to Constant.progress. The ring is red with red text in
	 * CHARGING_NONE and LOW_POWER, and green with white text in every other mode.
	 */
	private void updateVolumePercent(int percent) {
		if (percent <= 0) {
			mVolumePercent = Constant.progress;
		} else {
			mVolumePercent = percent;
		}

		MyLog.i("LockPrompt_Activity updateVolumePercent = " + mVolumePercent);
		int roundProgressColor;
		int txtColor;
		if (promptMode == PROMPT_MODE_CHARGING_NONE
				|| promptMode == PROMPT_MODE_LOW_POWER) {
			roundProgressColor = Color.RED;
			txtColor = Color.RED;
		} else {
			roundProgressColor = Color.GREEN;
			txtColor = Color.WHITE;
		}
		RoundProgressBar rdBar = ((RoundProgressBar) findViewById(R.id.RoundProgressBar));
		rdBar.setRoundProgressColor(roundProgressColor);
		rdBar.setTextColor(txtColor);
		rdBar.setProgressValue(mVolumePercent);
	}

	/**
	 * Only CHARGING_NONE shows detail text, underlined. The underline flag is added to the paint
	 * and never removed, while other modes set empty text.
	 */
	private void updateDetailText(int errornum) {
		TextView errTxtView = ((TextView) findViewById(R.id.lock_prompt_detail));
		int allflag = errTxtView.getPaintFlags();
		if (promptMode == PROMPT_MODE_CHARGING_NONE) {
			errTxtView.getPaint().setFlags(allflag | Paint.UNDERLINE_TEXT_FLAG);
			errTxtView
					.setText(R.string.lock_prompt_error_charging_none);
		} else {
			errTxtView.setText("");
		}

	}

	/**
	 * Constant.Lockshowing is cleared before the activity closes, so other code sees the prompt as
	 * gone, and then MainActivity is started.
	 */
	private void gotoMainScreen() {
		Constant.Lockshowing = false;
		finish();
		Intent mainActiv = new Intent();
		mainActiv.setClass(getApplicationContext(), MainActivity.class);
		startActivity(mainActiv);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			long curclicktime = System.currentTimeMillis();
			// a second touch within 500 ms opens the main screen
			if (curclicktime - mLastClickTime < 500) {
				// A third quick tap after finish() has been called does not start MainActivity a
				// second time.
				if (!isFinishing()) {
					gotoMainScreen();
				}
				return true;
			}
			// Only taps that are not part of a double tap move the reference time. Taps at 0 ms
			// and 300 ms open the main screen.
			mLastClickTime = curclicktime;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// The flags are ORed into the window's current attributes object.
		params.flags |= (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// Broadcasts with a null or empty action are ignored.
			if (action != null && !action.isEmpty()) {
				if (action.equals("com.norvavik.blepb.common.BATTERY_MSG")) {
					final String value = intent
							.getStringExtra("com.norvavik.blepb.common.BATTERY_MSG");
					// Only the "GET_NUM" value triggers a recompute, and any other extra is
					// ignored.
					if ("GET_NUM".equals(value)) {
						updatePromptMode();
					}
				}
			}
		}
	};

	/**
	 * Anything other than SIGNAL_GOOD gives NORMAL. For example, with a good signal,
	 * STATUS_CHARGING and CHARGE_FULL the result is CHARGING_FULL. Without charging, progress_low
	 * wins over STATUS_OUTPUT, and the remaining cases fall through to NORMAL.
	 */
	private static int getPromptMode() {
		if (Constant.signal_style == Constant.SIGNAL_GOOD) {
			if (Constant.batterystate == Constant.STATUS_CHARGING
					|| Constant.batterystate == Constant.STATUS_CHARGING_OUTPUT) {
				if (Constant.batterychargestate == Constant.CHARGE_NOT) {
					return PROMPT_MODE_CHARGING_NONE;
				} else if (Constant.batterychargestate == Constant.CHARGE_FULL) {
					return PROMPT_MODE_CHARGING_FULL;
				} else {
					return PROMPT_MODE_CHARGING;
				}
			} else {
				if (Constant.progress_low) {
					return PROMPT_MODE_LOW_POWER;
				} else {
					if (Constant.batterystate == Constant.STATUS_OUTPUT) {
						return PROMPT_MODE_CHARGING_OUTPUT;
					}
				}
			}
		}
		return PROMPT_MODE_NORMAL;
	}

	/**
	 * Reads only static Constant fields, so it needs no instance.
	 */
	public static boolean isLockPromptNeeded() {
		return getPromptMode() != PROMPT_MODE_NORMAL;
	}

	private void updatePromptMode() {
		// The previous mode is kept only for the log line.
		int bkMode = promptMode;
		promptMode = getPromptMode();
		MyLog.i("LockPrompt_Activity updatePromptMode : from " + bkMode
				+ " to " + promptMode);
		// The update is sent to the handler rather than run directly, so the finish-or-redraw
		// choice happens on its looper after this call returns.
		Message mymsg = new Message();
		mymsg.what = MSG_WHAT_UPDATE;
		mHandler.sendMessage(mymsg);
	}

	/**
	 * Passing -1 makes each update take its values from Constant.
	 */
	private void updateScreen() {
		updateChargingLeftTime(-1);
		updateVolumePercent(-1);
		updateDetailText(-1);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
