/*
 * Draws a horizontal battery bar by stretching the battery_line bitmap across the share of the
 * view's width set by setProgress. Only the one-argument constructor also sets the line_bg
 * background.
 */
package com.norvavik.blepb.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.norvavik.blepb.R;

public class BatteryBarView extends View {

	public BatteryBarView(Context context) {
		super(context);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.line_bg));
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_line);
		mLowBatteryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_battery);
	}
	public BatteryBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_line);
		mLowBatteryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_battery);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
			super.onDraw(canvas);
			// l is the empty width, so the bitmap fills w - l, which equals mProgress * w. With w
			// 200 and mProgress 0.25, l is 150 and the bar is 50 pixels wide at full height.
			int l = (int) (w - (mProgress * w));
			Rect rc = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			Rect dstRc = new Rect(0, 0, w - l, h);
			canvas.drawBitmap(mBitmap, rc, dstRc, null);

	}

	Bitmap mBitmap, mLowBatteryBitmap;
	private boolean needReDraw = true;

	/**
	 * Expects a fraction of the width. postInvalidate makes onDraw run later and may be called
	 * from a non-UI thread.
	 */
	public boolean setProgress(double num) {
		mProgress = num;
		postInvalidate();
		return needReDraw;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	private double mProgress = 0;

}
