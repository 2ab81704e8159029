/*
 * Draws a circular progress ring with the progress number in the middle and an optional caption
 * below it. The setters store the progress, caption, stroke width or color scheme and request a
 * redraw. onDraw reads all of them each time, drawing a full background ring, then the progress
 * arc over it, then the text.
 */
package com.norvavik.blepb.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private static String TAG = "CircleProgressBar";

    private int maxProgress = 100;

    private int progress = 0;

    private int progressStrokeWidth = 20;

    private String tv = "" ;
    /**
     * Rebuilt on every draw from the current size and stroke width.
     */
    RectF oval ;
    private String colorwhite ="#30ffffff" ;
    private String colorblue ="#30ffffff" ;
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * One Paint is reused and reconfigured for each ring and text element drawn in onDraw.
     */
    Paint paint =new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        // A non-square view is drawn in a square of the smaller side, anchored at the top-left
        // corner.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(colorblue));
        canvas.drawColor(Color.TRANSPARENT);

        paint.setStrokeWidth(progressStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        int centre = width / 2;
        // Insetting by half the stroke keeps the ring inside the square: width 200 and stroke 20
        // give centre 100, radius 90, and an oval from 10 to 190.
        int radius = (centre - progressStrokeWidth / 2);
        oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

        canvas.drawArc(oval, -90, 360, false, paint);

        paint.setColor(Color.parseColor(colorwhite));
        // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 25 of 100 gives a
        // 90-degree sweep.
        canvas.drawArc(oval, -90, 360 * ((float) progress / maxProgress), false, paint);

        // The font is loaded from the assets on every draw.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"avenirltstd_light.otf");
        String text = progress+ "" ;
        // For height 300 this gives 100 - 10 = 90 pixels.
        int textHeight = height / 3 - height / 30;
        paint.setTypeface(type);
        paint.setTextSize(textHeight);
        int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        // At 100, the three digits are nudged left by a twentieth of the width.
        if (progress == 100) {
        	canvas.drawText(text, width / 2 - textWidth / 2- width / 20, height / 2 + (textHeight / 4), paint);
		}else {
            canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + (textHeight / 4), paint);
		}
        paint.setTypeface(type);
        paint.setTextSize(textHeight / 3);

        int textWidthw = (int) paint.measureText("%", 0, "%".length());
        if (progress == 100) {
        	// The percent sign, a third of the number's size, sits just right of the number and
        	// takes the same leftward shift at 100.
        	canvas.drawText("%", width / 2 + textWidth / 2 + textWidthw/4- width / 20, height / 2 + (textHeight / 4), paint);
         } else {
        	 canvas.drawText("%", width / 2 + textWidth / 2 + textWidthw/4, height / 2 + (textHeight / 4), paint);
 		}

        paint.setTypeface(type);
        paint.setTextSize(textHeight / 4);
        int textWidtht = (int) paint.measureText(tv, 0, tv.length());
        // The caption is centered horizontally, with its baseline at three quarters of the height.
        canvas.drawText(tv, width / 2 - textWidtht / 2, (height * 3) / 4, paint);
        
        
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();

    }

    public void settv(String tv) {
        this.tv = tv ;
        invalidate();

    }
    public void setStrokeWidth(int StrokeWidth) {
        this.progressStrokeWidth = StrokeWidth ;
        invalidate();

    }

    /**
     * Type 1 gives both arcs the same translucent white. Type 0 makes the progress arc opaque
     * white. Any other value keeps the current colors.
     */
    public void setcolor(int colorType) {
        if (colorType == 1) {
			colorblue = "#30ffffff" ;
			colorwhite = "#30ffffff" ;
			
		}else if(colorType == 0){
			colorblue ="#30ffffff" ;
			colorwhite = "#ffffff" ;
		}
        invalidate();

    }
    /**
     * postInvalidate lets a non-UI thread request the redraw, whereas setProgress calls
     * invalidate, which must run on the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();

    }
}
