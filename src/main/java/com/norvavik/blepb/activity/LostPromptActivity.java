/*
 * Shows a dimmed alert over the lock screen with two possible messages, chosen by the "from"
 * intent extra. The close and open buttons set Constant.lostboxring to false or true and close the
 * alert. The constructor publishes the instance in a static field.
 */
package com.norvavik.blepb.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvavik.blepb.R;
import com.norvavik.blepb.common.Constant;
import com.norvavik.blepb.common.XMActivity;

public class LostPromptActivity extends XMActivity implements View.OnClickListener {

	static final String TAG = "LostPromptActivity ";
	private long mLastClickTime;

	/**
	 * Holds the most recently constructed instance. Nothing here clears it.
	 */
	private static LostPromptActivity mInstance = null;

	public LostPromptActivity() {
		mInstance = this;
	}

	public static LostPromptActivity getInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Window win = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.dimAmount = 0.6f;
		win.setAttributes(wlp);
		win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.lost_prompt_activity);
		TextView lost_prompt_far = (TextView) findViewById(R.id.lost_prompt_far);
		String from = getIntent().getStringExtra("from");
		TextView close = (TextView) findViewById(R.id.lost_prompt_close);

		// The Bluetooth-off text appears only when "from" is "SIGNAL_BLE_OFF" and lostboxring is
		// true. It hides the open button and leaves one confirm button. Every other case,
		// including a missing extra, shows the far text with both buttons.
		if (from != null && from.equals("SIGNAL_BLE_OFF")
				&& Constant.lostboxring) {
			lost_prompt_far.setText(getString(R.string.lost_prompt_ble_off));
			findViewById(R.id.lost_prompt_open).setVisibility(View.GONE);
			close.setText("确定");
		} else {
			lost_prompt_far.setText(getString(R.string.lost_prompt_far));
			findViewById(R.id.lost_prompt_open).setVisibility(View.VISIBLE);
			close.setText(getString(R.string.lost_prompt_close));
		}
		// Heights are set the same way as in the lock prompt: one third of the screen height for
		// the text and the lower block, and half the width for the image.
		DisplayMetrics dspMe = new DisplayMetrics();
		win.getWindowManager().getDefaultDisplay().getMetrics(dspMe);
		ViewGroup.LayoutParams lppm = findViewById(
				R.id.lost_prompt_far).getLayoutParams();
		lppm.height = dspMe.heightPixels / 3;
		lppm = findViewById(R.id.lost_img)
				.getLayoutParams();
		lppm.height = dspMe.widthPixels / 2;

		lppm = findViewById(R.id.lost_layout_2)
				.getLayoutParams();
		lppm.height = dspMe.heightPixels / 3;
		findViewById(R.id.lost_prompt_close).setOnClickListener(this);
		findViewById(R.id.lost_prompt_open).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closes this alert and opens LostActivity.
	 */
	private void gotoMainScreen() {
		getfinish();
		Intent mainActiv = new Intent();
		mainActiv.setClass(getApplicationContext(), LostActivity.class);
		startActivity(mainActiv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.flags |= (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Only the in-memory Constant.lostboxring changes. The "lostboxring" preference is not written
	 * here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lost_prompt_close:
			Constant.lostboxring = false;
			getfinish();
			break;
		case R.id.lost_prompt_open:		
				Constant.lostboxring = true;
				getfinish();
			break;
		}
	}

	public void getfinish() {
		finish();
	}
}
