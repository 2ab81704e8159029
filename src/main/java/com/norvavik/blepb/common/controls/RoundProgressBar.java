/*
 * Draws a circular progress indicator: a full ring in one colour, plus an arc from the top that
 * sweeps in proportion to progress over max. In stroke style with text enabled, it also draws a
 * centred whole-number percentage followed by a smaller "%" sign. Appearance lives in plain fields
 * with defaults set in initParams. The setters only store values, and setProgressValue is the only
 * one that requests a redraw, so other changes appear at the next draw. onDraw reuses one Paint,
 * RectF and Rect across calls and resets the paint's style, colour and width before each shape.
 */
package com.norvavik.blepb.common.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RoundProgressBar extends View {

    private static final String TAG = "LockPrompt_Bar";
    /**
     * 画笔对象
     */
    private Paint mPaint;
    
    /**
     * 用于定义的圆弧的形状和大小的界限
     */
    private RectF mOval;
    /**
     * Filled on every draw with the glyph bounds of the percentage digits, so the digits can be
     * centred vertically.
     */
    private Rect mTxt1Bounds;

    /**
     * 当前进度
     */
    private int mProgressValue;
    
    /**
     * 最大进度
     */
    private int mMaxValue;
    
    /**
     * 圆环的颜色
     */
    private int mRoundColor;
    
    /**
     * 圆环进度的颜色
     */
    private int mRoundProgressColor;
    
    /**
     * 中间进度百分比的字符串的颜色
     */
    private int mTextColor;
    
    /**
     * 圆环的宽度
     */
    private float mRoundWidth;
    
    /**
     * 是否显示中间的进度
     */
    private boolean mTextIsDisplayable;
    
    /**
     * 设置进度的风格，实心或者空心
     */
    private int mStyle;
    
    /**
     * These are the values mStyle is compared against. A new instance leaves mStyle at 0, so it
     * draws in STROKE style until setStyle changes it.
     */
    public static final int STROKE = 0;
    public static final int FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here. Appearance then comes only from the defaults in initParams and
     * from the setters.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initParams(context, attrs);
    }
    
    private void initParams(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mOval = new RectF();
        mTxt1Bounds = new Rect();
          mProgressValue = 34;
          mMaxValue = 100;
          mRoundColor = Color.WHITE;
          mRoundProgressColor = Color.GREEN;
          mTextColor = Color.GREEN;
          mRoundWidth = 5;
          mTextIsDisplayable = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        // The radius depends on width alone: a quarter of the width minus half the stroke. For a
        // width of 400 and a stroke of 5, centreX is 200 and 100 - 2.5 = 97.5 truncates to 97.
        int radius = (int) (centreX / 2 - mRoundWidth / 2);

        Log.i(TAG, "centreX=" + centreX + " centreY=" + centreY + " radius=" + radius);

        /**
         * 画底图
         * 画最外层的大圆环
         */
        mPaint.setColor(mRoundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(centreX, centreY, radius, mPaint);

        /**
         * 画进度圆弧
         */
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundProgressColor);
        // The oval is the square bounding the same circle as the base ring, so the progress arc
        // lies on top of it.
        mOval.set(centreX - radius, centreY - radius, centreX
                + radius, centreY + radius);
        switch (mStyle) {
            case STROKE:{
                mPaint.setStyle(Paint.Style.STROKE);
                // A start angle of -90 is twelve o'clock, and the sweep runs clockwise. The sweep
                // uses integer arithmetic, so 34 of 100 gives 12240 / 100 = 122 degrees. A false
                // useCenter draws only the arc line, while FILL passes true to draw a pie wedge.
                canvas.drawArc(mOval, -90, 360 * mProgressValue / mMaxValue, false, mPaint);
                break;
            }
            case FILL:{
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawArc(mOval, -90, 360 * mProgressValue / mMaxValue, true, mPaint);
                break;
            }
			// Any style other than STROKE or FILL draws no progress arc.
			default:
				break;
        }
        
        /**
         * 画进度百分比
         */
        String percent = "" + (int)((float)mProgressValue / mMaxValue * 100);
        // The percentage is computed in float and then truncated, so 34 of 100 gives "34". The
        // text is drawn only in STROKE style, because a filled wedge would cover it.
        if(mTextIsDisplayable && mStyle == STROKE){
        	Typeface type = Typeface.createFromAsset(getContext().getAssets(), "kaiu.otf");
        	// The digit size is two thirds of the diameter in integer arithmetic, so a radius of
        	// 97 gives 388 / 3 = 129. The "%" sign is a third of that, about 43.
        	float txtSize1 = radius * 2 * 2 / 3;
            float txtSize2 = txtSize1 / 3.f;
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mTextColor);
            mPaint.setTypeface(type);
            
            mPaint.setTextSize(txtSize1);
            float txtWidth1 = mPaint.measureText(percent);
            mPaint.getTextBounds(percent, 0, percent.length(), mTxt1Bounds);

            float txtHeight1 = mTxt1Bounds.height();
            mPaint.setTextSize(txtSize2);
            float txtWidth2 = mPaint.measureText("%");
            // The size is switched back so the digits are drawn at the large size after "%" was
            // measured at the small one.
            mPaint.setTextSize(txtSize1);
            // Centres the combined width of the digits and "%" horizontally. Placing the baseline
            // half the glyph height below the centre centres the digits vertically, and "%" shares
            // that baseline immediately to their right.
            float txtX = centreX - (txtWidth1 + txtWidth2)/2.f;
            float txtY = centreY + txtHeight1 / 2.f;
            canvas.drawText(percent, txtX, txtY, mPaint);
            
            mPaint.setTextSize(txtSize2);
            txtX += txtWidth1;
            canvas.drawText("%", txtX, txtY, mPaint);
        }
       
    }

    /**
     * Negative values throw and zero is accepted. The current progress is not clamped to the new
     * max, and no redraw is requested.
     */
    public void setMaxValue(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.mMaxValue = max;
    }

    public int getProgressValue() {
        return mProgressValue;
    }

    /**
     * Negative progress throws, and values above max are clamped, so 150 with a max of 100 stores
     * 100. postInvalidate schedules the redraw and may be called off the UI thread.
     */
    public void setProgressValue(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > mMaxValue) {
            progress = mMaxValue;
        }
        if (progress <= mMaxValue) {
            this.mProgressValue = progress;
            postInvalidate();
        }

    }

    /**
     * Like the other style setters below, this only stores the value and does not request a
     * redraw.
     */
    public void setRoundColor(int mRoundColor) {
        this.mRoundColor = mRoundColor;
    }

    public void setRoundProgressColor(int mRoundProgressColor) {
        this.mRoundProgressColor = mRoundProgressColor;
    }
    

    public void setTextColor(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    public void setRoundWidth(float mRoundWidth) {
        this.mRoundWidth = mRoundWidth;
    }
    
    public void setTextIsDisplayable(boolean mTextIsDisplayable) {
        this.mTextIsDisplayable = mTextIsDisplayable;
    }

    public void setStyle(int mStyle) {
        this.mStyle = mStyle;
    }
}
