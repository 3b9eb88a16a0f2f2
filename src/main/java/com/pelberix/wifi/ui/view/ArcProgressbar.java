/*
 * Draws a circular-arc progress indicator: a faint background arc with a fixed sweep, and a solid
 * arc over it whose sweep grows with the progress value. Sizes are given in dp and converted to
 * pixels once at construction. The view always measures itself as a square of one diameter plus
 * one stroke width and ignores parent constraints. setProgress is for the UI thread, postProgress
 * for other threads, and reset blanks the foreground on the next draw.
 */
package com.pelberix.wifi.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pelberix.wifi.R;

public class ArcProgressbar extends View {
	
	// beginAngle: 进度条开始角度
	private static final float beginAngle = 144f;
	// mostAngle: 进度条最大角度
	private static final float mostAngle = 250f;

	// STROKE_WIDTH: 进度条粗细度
	private static int STROKE_WIDTH = 27;
	// DIAMETER: 进度条直径
	private static int DIAMETER = 150;
	// mWidth: STROKE_WIDTH转换为pixel计算值
	private int mWidth;
	// mDiameter: DIAMETER转换为pixel计算值
	private int mDiameter;
	private Paint mPaint;
	private RectF mRect;
	private RectF mRectBack;
	// mProgress: 进度条进度
	private int mProgress;

	private final int defaultColor;
	
	protected boolean clear = false;
	
	private final int processColor;
	
	private final int processBackgroudColor;

	public ArcProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultColor = 0;
		processColor = getResources().getColor(R.color.processColor);
		processBackgroudColor=getResources().getColor(R.color.processBackgroudColor);
		init();
	}
	

	private void init() {
		// 转换DIAMETER、STROKE_WIDTH值为pixel
		final Resources res = getResources();
		final DisplayMetrics metrics = res.getDisplayMetrics();
		mDiameter = (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, DIAMETER, metrics));
		mWidth = (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH, metrics));

		// draw setting
		final Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setAntiAlias(true);
		// The stroke is 30% of the converted width, while layout reserves the full width, leaving
		// a margin around the arc.
		p.setStrokeWidth(mWidth*0.3f);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setColor(defaultColor);
		mPaint = p;

		// 起点坐标(mWidth / 2.0),mDiameter（圆直径）
		final float rightTop=(float)(mWidth/2.0);
		mRect = new RectF(rightTop, rightTop, mDiameter + rightTop,
				mDiameter + rightTop);
		
		mRectBack= new RectF(rightTop, rightTop, mDiameter + rightTop,
				mDiameter + rightTop);
		
		// 进度归零
		mProgress = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draw progressbar
		
		final Paint paint=mPaint;
		paint.setAlpha(5);
		paint.setColor(processBackgroudColor);
		canvas.drawArc(mRectBack, beginAngle, mostAngle, false, paint);
		
		// After reset, the foreground arc is skipped for one frame and the flag is cleared;
		// progress is also zeroed, so later frames skip it until progress changes.
		if(clear){
			mPaint.setColor(0);
			clear=false;
		}else{
			if (mProgress != 0){
				paint.setColor(processColor);
				// Progress is scaled as if 360 were full: 360 gives the whole 250-degree track,
				// and 100 gives about 69.4 degrees.
				float rode = mProgress * mostAngle / 360f;
				paint.setAlpha(255);
				paint.setColor(processColor);
				canvas.drawArc(mRect, beginAngle, rode, false, paint);
			}
		}
		
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int meas = mDiameter + mWidth ;// 画笔宽度需要考虑在内
		setMeasuredDimension(meas, meas);
	}

	// 更新UI
	public void setProgress(final int p) {
		mProgress = p;
		invalidate();
	}

	// 线程中更新UI
	public void postProgress(final int p) {
		post(new Runnable() {
			@Override
			public void run() {
				setProgress(p);
			}
		});
	}

	public void reset() {
		clear=true;
		invalidate();
		mProgress = 0;
	}

}
