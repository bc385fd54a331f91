/*
 * A ProgressBar that paints its progress as white text centred over the bar. setProgress stores
 * the new value and rebuilds the label, and onDraw draws that label after the bar itself.
 */
package com.beltenor.aicam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

public class MyProgressBar extends ProgressBar {

    private Context mContext;
    private Paint mPaint;
    private String text_progress;

    public MyProgressBar(Context context) {
        super(context);
        initPaint(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        setTextProgress(progress);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        mPaint.getTextBounds(text_progress, 0, text_progress.length(), rect);
        // Text bounds are measured from the baseline origin, so subtracting their centre puts the
        // text centre at the view centre: width 200, height 40 and bounds 1, -10, 31, 0 give x 84
        // and y 25.
        int x = getWidth() / 2 - rect.centerX();
        int y = getHeight() / 2 - rect.centerY();
        canvas.drawText(text_progress, x, y, mPaint);
    }

    private void initPaint(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(14.0F);
    }

    private void setTextProgress(int progress) {
        // The check is on the raw value, not the percentage, so with max 200 a progress of 100
        // shows Installing ... and a progress of 50 shows 25%.
        if (progress == 100) {
            Log.d("temp", "==============>" + mContext);
            text_progress = "Installing ...";
        } else
            text_progress = String.valueOf((int) (1.0f * progress / getMax() * 100)) + "%";
    }
}
