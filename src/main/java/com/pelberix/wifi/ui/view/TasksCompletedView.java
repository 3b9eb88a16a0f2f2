/*
 * Draws a ring whose filled arc follows a clamped percentage, with the number in the centre.
 * startProgress and stopProgress only store the value and call invalidate, and onDraw sizes the
 * ring to the view on every draw.
 */
package com.pelberix.wifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（视频转码进度），从 12 点方向顺时针画，中间显示百分比。
 */
public class TasksCompletedView extends View {

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress = 0; // 0..100

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mTextPaint.setColor(0xFF2DA8F0); // 行是白底：字与进度同色
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(10 * density);
    }

    public void startProgress(int percent) {
        // Clamps out-of-range input, so 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void stopProgress() {
        mProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = mRingPaint.getStrokeWidth();
        // Subtracting the stroke width keeps the stroke, which is centred on the oval's edge,
        // inside the view: a 40×40 view at density 2 has stroke 6 and oval 3..37, so the ring
        // spans 0..40.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        mRingPaint.setColor(0xFFDDDDDD);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(0xFF2DA8F0);
        // Starts at -90 degrees (12 o'clock), so 25% sweeps 90 degrees to 3 o'clock; the grey full
        // ring is drawn first so this arc covers it.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
        // ascent is negative, so this baseline puts the middle of the text at the view's centre.
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(mProgress + "%", getWidth() / 2f, y, mTextPaint);
    }
}
