/*
 * Watches this layout's height to infer whether the soft keyboard has appeared. Each size change
 * is compared with the previous height, and the result is posted to the UI handler, which reports
 * show or hide to the registered listener.
 */
package com.norvavik.blepb.common.controls;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class ResizeLineLayout extends LinearLayout {
	private KeyBordStateListener keyBordStateListener;

	public static final int KEYBORAD_HIDE = 0;
	public static final int KEYBORAD_SHOW = 1;

	public interface KeyBordStateListener {
		public void stateChange(int state);
	}

	public void setKeyBordStateListener(KeyBordStateListener l) {
		keyBordStateListener = l;
	}

	private Handler uiHandler = new Handler();

	public ResizeLineLayout(Context context) {
		super(context);
	}

	/**
	 * Measured in pixels; a shrink must exceed this to count as the keyboard showing.
	 */
	private static final int SOFTKEYPAD_MIN_HEIGHT = 50;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For example, oldh 1200 and h 700 give 500 and report show; a grow gives a negative value
		// and reports hide.
		final int sizeh = oldh - h;

		// Posting delays the callback until after the current layout pass.
		uiHandler.post(new Runnable() {
			public void run() {
				if (sizeh > SOFTKEYPAD_MIN_HEIGHT) {
					Log.e("lp", "up");
					System.out.println("弹起");
					if (keyBordStateListener != null) {
						keyBordStateListener.stateChange(KEYBORAD_SHOW);
					}
				} else {
					System.out.println("隐藏");
					Log.e("lp", "down");
					if (keyBordStateListener != null) {
						keyBordStateListener.stateChange(KEYBORAD_HIDE);
					}
				}
			}
		});
	}

	public ResizeLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
