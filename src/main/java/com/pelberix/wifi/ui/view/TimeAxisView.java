/*
 * Draws a horizontal time ruler whose centre column stands for mCurrentTime: a black background,
 * white major and minor ticks with date or clock labels, and one red bar per recording (green when
 * locked) painted over them. onTouchEvent turns one-finger moves into a pixel distance and
 * two-finger spread changes into grade steps between 1 and 10, then only calls invalidate. onDraw
 * converts the pending distance into milliseconds with the current milliseconds-per-pixel scale,
 * clamps the result to the bounds set by setVideoFileList, and draws background, ruler and bars in
 * that order, so bars cover any ticks beneath them.
 */
package com.pelberix.wifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelberix.wifi.util.TimeFormater;
import com.jieli.lib.stream.beans.VideoInfo;

import java.util.Calendar;
import java.util.List;

public class TimeAxisView extends View {

    /**
     * Log tag used for every touch trace written in onTouchEvent.
     */
    String TAG = "---TimeAxisView----------";

    int Color_default = 0x1000;

    private Canvas mCanvas;// 绘图Canvas
    /**
     * One Paint is shared by drawRec, drawScale, drawLineAndText and drawVideoRec, so each helper
     * sets the colour it needs before drawing; the FILL style set by drawRec stays in force for
     * the bars drawn later in the same pass.
     */
    private Paint mPaint;// 画笔

    private int mCount = 0;

    /**
     * Also selects the case in getScaleByGrade and in the switch of drawLineAndText. reduce and
     * enLarger keep touch changes inside 1 to 10, and both init and setVideoFileList reset it to
     * 5, a two-hour window across the view.
     */
    private int mCurrentGrade = 1;// level 1-10

    /**
     * Written only by the zoom and idle branches of onDraw; the drag branch reuses whatever value
     * the previous draw left. Every screen-position formula divides a millisecond difference by
     * it, and it is 0 until a draw takes one of those branches, which the first draw after init
     * does because init sets the mode to -1.
     */
    private float mCurrentScale = 0;// millisecond/pixel

    /**
     * Time shown at the horizontal centre of the view. drawScale and drawVideoRec measure every
     * position as a distance from this value, and only the drag branch of onDraw, init and
     * setVideoFileList change it.
     */
    private long mCurrentTime = 0;// unit:millisecond

    /**
     * Lower clamp for mCurrentTime, checked only when a rightward drag is applied in onDraw. init
     * puts it 12 hours before the clock, and setVideoFileList moves it 48 days before the earliest
     * recording when the list has entries.
     */
    private long mMinVideoTime = 0;// unit:millisecond

    /**
     * Upper clamp for mCurrentTime, checked only when a leftward drag is applied in onDraw; set 12
     * hours ahead by init and 48 days past the latest recording's end by setVideoFileList.
     */
    private long mMaxVideoTime = 0;// unit:millisecond

    /**
     * Besides 0, 1 and 2, init and setVideoFileList store -1. onDraw treats every value other than
     * 1 and 2 like idle, and ACTION_MOVE does nothing unless the value is 1 or 2.
     */
    private int mModeDragOrZoom = 0;// 0:idle, 1:drag, 2:zoom

    /**
     * This holds the pixel distance of the last accepted move until onDraw() applies it. A positive
     * value means the finger moved right, which shifts the centre time earlier.
     */
    private float mDragDistance = 0;

    /**
     * Finger spread in pixels that the next two-finger move is compared with. It moves only when a
     * step of more than 20 px is taken, so smaller changes add up across move events until they
     * cross that threshold.
     */
    private float mDistanceForTwoFinger = 0;

    /**
     * X of the last accepted drag position. It is updated only when a move exceeds 1 px, so slow
     * motion accumulates against this value until it passes the threshold instead of being
     * dropped.
     */
    private float mCurrnetX = 0;

    private OnTimeAxisInfoListener mShowInfo_Listener = null;

    /**
     * Held by reference and re-read on every draw. setVideoFileList treats index 0 as the latest
     * recording and the last index as the earliest, so a list with more than one entry is expected
     * newest first.
     */
    private List<VideoInfo> mVideoFileInfoList;

    /**
     * All three constructors end in init, so the view has a drag window, a grade and a mode
     * whichever constructor the layout inflater or calling code uses.
     */
    public TimeAxisView(Context context) {
        super(context);

        init();
    }

    public TimeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public TimeAxisView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Sets a 24-hour drag window centred on the present, grade 5 and mode -1. No list is attached
     * yet, so drawVideoRec draws no bars until setVideoFileList supplies one.
     */
    private void init() {
        mPaint = new Paint();// 创建画笔

        // init default data
        mCurrentTime = System.currentTimeMillis();
        // 1000 * 60 * 60 * 12 is 43,200,000 ms, small enough for int arithmetic before the result
        // widens to long.
        mMinVideoTime = mCurrentTime - 1000 * 60 * 60 * 12;
        mMaxVideoTime = mCurrentTime + 1000 * 60 * 60 * 12;
        mCurrentGrade = 5;
        mModeDragOrZoom = -1;

    }

    /**
     * Replaces any earlier listener; passing null clears the stored reference.
     */
    public void setOnTimeAxisInfo(OnTimeAxisInfoListener showinfo_listener) {

        this.mShowInfo_Listener = showinfo_listener;
    }

    /**
     * Stores the list, rebuilds the drag bounds and centre from it, and resets grade and mode.
     * Start times come from TimeFormater.stringTolong with format1, and durations are multiplied
     * by 1000, so they are read as seconds. It does not invalidate, so the caller needs draw() to
     * see the change. With a null or empty list the bounds keep their previous values while
     * mCurrentTime still becomes the present.
     */
    public void setVideoFileList(List<VideoInfo> videofile_list) {

        // set default time
        mVideoFileInfoList = videofile_list;
        // This default survives only when neither branch below matches, i.e. for a null or empty
        // list.
        mCurrentTime = System.currentTimeMillis();
        long time_diff = mMaxVideoTime - mMinVideoTime;

        // One recording: the window runs from 48 days before its start to 48 days after its end,
        // and the centre lands on its end. 48 days is 4,147,200,000 ms, beyond int range, which is
        // why that constant starts with 1000L.
        if (mVideoFileInfoList != null && mVideoFileInfoList.size() == 1) {

            // 可拖动范围为视频前后48天
            mMinVideoTime = TimeFormater.stringTolong(mVideoFileInfoList.get(0).getCreateDate(), TimeFormater.format1) - 1000L * 60 * 60 * 24 * 48;
            mMaxVideoTime = mVideoFileInfoList.get(mVideoFileInfoList.size() - 1).getDuration() * 1000
                    + TimeFormater.stringTolong(mVideoFileInfoList.get(0).getCreateDate(), TimeFormater.format1) + 1000L * 60 * 60 * 24 * 48;
            // 当前时间设置为结束时间
            mCurrentTime = mVideoFileInfoList.get(mVideoFileInfoList.size() - 1).getDuration() * 1000
                    + TimeFormater.stringTolong(mVideoFileInfoList.get(0).getCreateDate(), TimeFormater.format1);
        }
        else if (mVideoFileInfoList != null && mVideoFileInfoList.size() > 1) {
            // 可拖动范围为视频前后48天
            mMinVideoTime = TimeFormater.stringTolong(mVideoFileInfoList.get(mVideoFileInfoList.size() - 1).getCreateDate(), TimeFormater.format1) - 1000L * 60 * 60 * 24 * 48;
            // Several recordings: the lower bound uses the last entry's start, while the upper
            // bound and the centre both use the first entry's start plus its duration, so the view
            // opens on the end of entry 0 with 48 days of slack on either side.
            mMaxVideoTime = TimeFormater.stringTolong(mVideoFileInfoList.get(0).getCreateDate(), TimeFormater.format1) + mVideoFileInfoList.get(0).getDuration()
                    * 1000 + 1000L * 60 * 60 * 24 * 48;
            // 当前时间设置为结束时间
            mCurrentTime = TimeFormater.stringTolong(mVideoFileInfoList.get(0).getCreateDate(), TimeFormater.format1) + mVideoFileInfoList.get(0).getDuration()
                    * 1000;
        }

        // Every new list resets the zoom to the two-hour window and drops gesture state; a drag
        // already in progress stops applying until the next ACTION_DOWN sets the mode back to 1.
        mCurrentGrade = 5;
        mModeDragOrZoom = -1;

    }

    /**
     * Steps the grade one level wider, meaning more time per screen, and stops at 1; reduce(1)
     * returns 1 unchanged.
     */
    private int reduce(int current_grade) {

        if (current_grade > 1) {

            current_grade = current_grade - 1;
        }

        return current_grade;
    }

    /**
     * Steps the grade one level narrower, meaning less time per screen, and stops at 10;
     * enLarger(10) returns 10 unchanged.
     */
    private int enLarger(int current_grade) {

        if (current_grade < 10) {

            current_grade = current_grade + 1;
        }

        return current_grade;
    }

    /**
     * Both branches of each check take the spec size, so wrap_content receives the full size the
     * parent offers, the same as match_parent. The result of super.onMeasure is overwritten by
     * setMeasuredDimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // desired dimensions
        int desiredWidth = 0;
        int desiredHeight = 0;

        // measure width
        if (widthSpecMode == MeasureSpec.EXACTLY) // match_parent
        {
            desiredWidth = widthSpecSize;
        } else {
            desiredWidth = widthSpecSize;
        }

        // measure height
        if (heightSpecMode == MeasureSpec.EXACTLY) // match_parent
        {
            desiredHeight = heightSpecSize;
        } else {
            desiredHeight = heightSpecSize;
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    /**
     * Each pass first settles mCurrentTime and the scale, then paints three layers. The branches
     * differ only in that drag moves the time and keeps the old scale, while zoom and idle
     * recompute the scale from the grade and the current width.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 作图区域
        int screen_width = getWidth();
        int screen_height = getHeight();

        // ==========time scale and scope=====

        if (mModeDragOrZoom == 1) {
            if (mDragDistance > 0) { // 向右滑，时间减少

                // Pixels times milliseconds per pixel gives the time shift, truncated to int. With
                // 6,666 ms/px (grade 5, width 1080) a 30 px rightward move gives 199,980 ms, so
                // the centre moves about 3.3 minutes earlier.
                int time_en = (int) (mCurrentScale * mDragDistance);
                mCurrentTime = mCurrentTime - time_en;

                // Only the side being moved toward is clamped, since one pass moves the time in
                // one direction only.
                if (mCurrentTime < mMinVideoTime) {
                    mCurrentTime = mMinVideoTime;
                }

            } else { // 向左滑，时间增加
                int time_en = (int) (mCurrentScale * -mDragDistance);
                mCurrentTime = mCurrentTime + time_en;

                if (mCurrentTime > mMaxVideoTime) {
                    mCurrentTime = mMaxVideoTime;
                }
            }
            // Cleared after use so that a redraw not caused by a new move, while still in drag
            // mode, does not shift the time a second time.
            mDragDistance = 0;

            // Order matters: the black fill erases the previous frame, the ticks go on top of it,
            // and the recording bars are drawn last over the ticks.
            drawRec(canvas, screen_width, screen_height);
            drawScale(canvas, screen_width, screen_height);
            drawVideoRec(canvas, screen_width, screen_height);

        } else if (mModeDragOrZoom == 2) {// two finger

            // Two-finger mode never moves the time; only the grade was changed in onTouchEvent, so
            // rebuilding the scale here is what makes the zoom visible.
            mCurrentScale = getScaleByGrade(mCurrentGrade, screen_width);

            drawRec(canvas, screen_width, screen_height);
            drawScale(canvas, screen_width, screen_height);
            drawVideoRec(canvas, screen_width, screen_height);

        } else {// idle only draw

            // Also reached with modes -1 and 0, and it is the branch that gives mCurrentScale its
            // first value after init.
            mCurrentScale = getScaleByGrade(mCurrentGrade, screen_width);

            drawRec(canvas, screen_width, screen_height);
            drawScale(canvas, screen_width, screen_height);
            drawVideoRec(canvas, screen_width, screen_height);
        }
    }

    /**
     * Public redraw request. setVideoFileList does not invalidate by itself, so callers use this
     * after handing over a new list.
     */
    public void draw() {

        invalidate();
    }

    public void draw(int time_en) {

        invalidate();
    }

    /**
     * Clears the whole view to black and leaves the shared paint in FILL style for the later
     * layers.
     */
    private void drawRec(Canvas canvas, int width, int height) {

        mPaint.setStyle(Style.FILL);// 设置填充
        mPaint.setColor(Color.BLACK);// 设置为黑色
        canvas.drawRect(0, 0, width, height, mPaint);// 绘图
    }

    /**
     * Maps each recording to a full-height rectangle at x = width / 2 ± (time difference from
     * mCurrentTime) / mCurrentScale. With 6,666 ms/px and width 1080, a recording from 20 to 10
     * minutes before the centre gives interval_start 180 and interval_stop 90, so it spans x 360
     * to 450. Rectangles reaching past an edge are still drawn and clipped by the canvas.
     */
    private void drawVideoRec(Canvas canvas, int width, int height) {

        mPaint.setColor(Color.RED);
        // Colour is set again inside the loop because a locked entry switches the shared paint to
        // green, and the next entry must start red.
        if (mVideoFileInfoList != null && mVideoFileInfoList.size() > 0) {

            for (int i = 0; i < mVideoFileInfoList.size(); i++) {

                mPaint.setColor(Color.RED);
                // Each entry's date string is parsed again on every draw; the stop time adds the
                // duration in seconds times 1000.
                long start_time = TimeFormater.stringTolong(mVideoFileInfoList.get(i).getCreateDate(), TimeFormater.format1);
                long stop_time = start_time + mVideoFileInfoList.get(i).getDuration() * 1000;

                // Whole recording at or before the centre. It is skipped when its end lies half a
                // width or more to the left, because then the whole bar is off-screen; a long
                // difference divided by a float scale gives a float pixel distance.
                if (mCurrentTime - start_time > 0 && mCurrentTime - stop_time >= 0) { // 当前位置在视频区间之右侧

                    float interval_stop = (mCurrentTime - stop_time) / mCurrentScale;
                    if (!(interval_stop >= width / 2)) {

                        float interval_start = (mCurrentTime - start_time) / mCurrentScale;

                        if (mVideoFileInfoList.get(i).getIsLocked())
                            mPaint.setColor(Color.GREEN);

                        canvas.drawRect(width / 2 - interval_start, 0, width / 2 - interval_stop, height, mPaint);
                    }

                } else if (mCurrentTime - start_time <= 0 && mCurrentTime - stop_time < 0) { // 当前位置在视频区间之左侧

                    // Whole recording after the centre, skipped when its start is half a width or
                    // more to the right. When mCurrentTime equals start_time and the duration is
                    // positive, this branch catches it with interval_start 0.
                    float interval_start = (start_time - mCurrentTime) / mCurrentScale;
                    if (!(interval_start >= width / 2)) {

                        float interval_stop = (stop_time - mCurrentTime) / mCurrentScale;

                        if (mVideoFileInfoList.get(i).getIsLocked())
                            mPaint.setColor(Color.GREEN);

                        canvas.drawRect(width / 2 + interval_start, 0, width / 2 + interval_stop, height, mPaint);
                    }

                } else if (mCurrentTime - start_time > 0 && mCurrentTime - stop_time < 0) { // 当前位置在视频区间中间

                    // Recording under the centre line is always drawn, from its left distance to
                    // its right distance around width / 2. A zero-length recording starting
                    // exactly at mCurrentTime matches none of the three branches and gets no bar.
                    float interval_start = (mCurrentTime - start_time) / mCurrentScale;
                    float interval_stop = (stop_time - mCurrentTime) / mCurrentScale;

                    if (mVideoFileInfoList.get(i).getIsLocked())
                        mPaint.setColor(Color.GREEN);

                    canvas.drawRect(width / 2 - interval_start, 0, width / 2 + interval_stop, height, mPaint);

                }

            }
        }
    }

    /**
     * This picks a tick-aligned anchor time at or before the centre time, then hands its screen x
     * to drawLineAndText(). The anchor is truncated to the day for grades 1 to 3, to the previous
     * hour for grades 4 to 6, and to the hour for 7 to 10.
     */
    private void drawScale(Canvas canvas, int width, int height) {

        // Calendar.getInstance uses the default time zone and locale, so the anchor and every
        // label follow the device's local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentTime);

        // 月日时分秒
        int month = calendar.get(Calendar.MONTH) + 1;// 月是从0开始计算的
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        // setFlags replaces all paint flags with ANTI_ALIAS_FLAG; text size 16 is in pixels and
        // stays set for every later label.
        mPaint.setColor(Color.WHITE);// 设置为白色
        mPaint.setTextSize(16);// 设置字体大小
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);// 去锯齿

        // This sets the anchor to the hour, which grades 7 to 10 keep. Grades 1 to 6 move it
        // further back.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // The switch only decides how far back the anchor goes; grades inside each group share the
        // same truncation and differ only in the step drawLineAndText uses later.
        switch (mCurrentGrade) {
            case 1:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 2:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 3:
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 4:
                // At midnight hour - 1 is -1; Calendar is lenient by default, so this becomes
                // 23:00 of the previous day rather than an error.
                calendar.set(Calendar.HOUR_OF_DAY, hour - 1);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 5:
                calendar.set(Calendar.HOUR_OF_DAY, hour - 1);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 6:
                calendar.set(Calendar.HOUR_OF_DAY, hour - 1);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 7:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 8:
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 9:
                calendar.set(Calendar.SECOND, 0);
                break;
            case 10:
                calendar.set(Calendar.SECOND, 0);
                break;
            default:
                break;
        }

        // calendar转换为毫秒日期
        long timescale = calendar.getTimeInMillis();

        // 对齐时间轴刻度的屏幕位置
        int scale = width / 2 - (int) ((mCurrentTime - timescale) / mCurrentScale);

        // The anchor is never later than mCurrentTime, so its x is at or left of centre. Example
        // at grade 5, width 1080 (6,666 ms/px): centre 14:25 and anchor 13:00 differ by 5,100,000
        // ms, 765 px, so x = 540 - 765 = -225, off the left edge; drawLineAndText still steps
        // right from there until it passes the width.
        drawLineAndText(canvas, scale, calendar, width, height);
    }

    /**
     * Draws the ruler from the anchor x in two passes per grade: one walks right adding i steps
     * until x passes width, the other walks left until x drops below 0, both starting at i = 0, so
     * the anchor tick is drawn twice. Each step gets a long major line from y 5 to height - 5, a
     * label whose baseline is the bottom edge, and five short minor lines at sixths of the step.
     * Labels come from integer arithmetic on the anchor's fields, not from advancing the Calendar.
     * The 1000 limit only bounds loops whose break normally comes first.
     */
    private void drawLineAndText(Canvas canvas, int current_width, Calendar calendar, int width, int height) {

        String text = "";
        float interval = 0;

        // 年月日时分
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;// 月是从0开始计算的
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // hour and min are the anchor's, so hour is 0 for grades 1 to 3 and min is 0 for every
        // grade, because drawScale zeroes minutes before its switch.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        switch (mCurrentGrade) {
            case 1:
                // 每格1天
                for (int i = 0; i < 1000; i++) {
                    // Step of one day in pixels. At grade 1 with width 1080 the scale is 160,000
                    // ms/px, so one day is 540 px and two or three major ticks fit across the
                    // view.
                    interval = (1000 * 60 * 60 * 24 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        // month month 影响闰年
                        String day_string = "";
                        String month_string = "";

                        mPaint.setColor(Color.WHITE);
                        // Forward labels add i days to the anchor day and roll into the next month
                        // once the sum passes that month's length: 31 for the listed months, 29 or
                        // 28 for February by year % 4, and 30 otherwise. Example: 30 January with
                        // i = 3 gives 33, over 31, so the label reads 2月2日; December rolls over to
                        // month 1.
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {

                            day_string = String.valueOf(day + i);
                            month_string = String.valueOf(month);
                            if (day + i > 31) {
                                day_string = String.valueOf(day + i - 31);

                                if (month == 12)
                                    month_string = "1";
                                else
                                    month_string = String.valueOf(month + 1);
                            }
                        } else if (month == 2) {
                            if (year % 4 == 0) {

                                day_string = String.valueOf(day + i);
                                month_string = String.valueOf(month);
                                if (day + i > 29) {
                                    day_string = String.valueOf(day + i - 29);
                                    month_string = String.valueOf(month + 1);
                                }
                            } else {
                                day_string = String.valueOf(day + i);
                                month_string = String.valueOf(month);
                                if (day + i > 28) {
                                    day_string = String.valueOf(day + i - 28);
                                    month_string = String.valueOf(month + 1);
                                }
                            }
                        } else {
                            day_string = String.valueOf(day + i);
                            month_string = String.valueOf(month);
                            if (day + i > 30) {
                                day_string = String.valueOf(day + i - 30);
                                month_string = String.valueOf(month + 1);
                            }
                        }

                        text = month_string + "月" + day_string + "日";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        // Five minor ticks at 1/6 to 5/6 of the step to the right of each major
                        // tick; a sixth would land on the next major tick.
                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 60 * 24 / mCurrentScale * (j + 1) / 6,
                                    20, current_width + interval + 1000 * 60 * 60 * 24 / mCurrentScale * (j + 1)
                                            / 6, height - 20, mPaint);
                        }
                    }
                }

                // Backward pass with the same step, moving left from the anchor until x falls
                // below 0.
                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 60 * 24 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        String day_string = "";
                        String month_string = "";

                        mPaint.setColor(Color.WHITE);
                        // Backward labels subtract i days, and only when the result is below zero
                        // add a previous month's length: 31 from August, 29 or 28 from March by
                        // year % 4, 30 for the other listed months, and 31 for any month outside
                        // the list; January borrows from month 12.
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                            day_string = String.valueOf(day - i);
                            month_string = String.valueOf(month);
                            if (day - i < 0) {
                                if (month == 8) {
                                    day_string = String.valueOf(day - i + 31);
                                } else if (month == 3) {
                                    if (year % 4 == 0)
                                        day_string = String.valueOf(day - i + 29);
                                    else
                                        day_string = String.valueOf(day - i + 28);
                                } else {
                                    day_string = String.valueOf(day - i + 30);
                                }

                                if (month == 1)
                                    month_string = "12";
                                else
                                    month_string = String.valueOf(month - 1);
                            }
                        } else {
                            day_string = String.valueOf(day - i);
                            month_string = String.valueOf(month);
                            if (day - i < 0) {
                                day_string = String.valueOf(day - i + 31);
                                month_string = String.valueOf(month - 1);
                            }
                        }

                        text = month_string + "月" + day_string + "日";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        // Minor ticks here go further left of each major tick, so the two passes
                        // together fill the space on both sides of the anchor.
                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 60 * 24 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 60 * 24 / mCurrentScale * (j + 1) / 6, height - 20, mPaint);
                        }
                    }
                }

                break;
            case 2:
                // 每格12个小时
                for (int i = 0; i < 1000; i++) {
                    // Half-day step; i / 2 counts whole days and i % 2 picks the 00时 or 12时 label,
                    // which lines up with the ticks because the anchor is midnight at this grade.
                    interval = (1000 * 60 * 60 * 12 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        // month month 影响闰年
                        int temp_day = i / 2;
                        int temp_hour = i % 2;

                        String day_string = "";
                        String month_string = "";

                        mPaint.setColor(Color.WHITE);
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {

                            day_string = String.valueOf(day + temp_day);
                            month_string = String.valueOf(month);
                            if (day + temp_day > 31) {
                                day_string = String.valueOf(day + temp_day - 31);

                                if (month == 12)
                                    month_string = "1";
                                else
                                    month_string = String.valueOf(month + 1);
                            }
                        } else if (month == 2) {
                            if (year % 4 == 0) {

                                day_string = String.valueOf(day + temp_day);
                                month_string = String.valueOf(month);
                                if (day + temp_day > 29) {
                                    day_string = String.valueOf(day + temp_day - 29);
                                    month_string = String.valueOf(month + 1);
                                }
                            } else {
                                day_string = String.valueOf(day + temp_day);
                                month_string = String.valueOf(month);
                                if (day + temp_day > 28) {
                                    day_string = String.valueOf(day + temp_day - 28);
                                    month_string = String.valueOf(month + 1);
                                }
                            }
                        } else {
                            day_string = String.valueOf(day + temp_day);
                            month_string = String.valueOf(month);
                            if (day + temp_day > 30) {
                                day_string = String.valueOf(day + temp_day - 30);
                                month_string = String.valueOf(month + 1);
                            }
                        }

                        if (temp_hour == 0)
                            text = month_string + "月" + day_string + "日" + "00时";
                        else
                            text = month_string + "月" + day_string + "日" + "12时";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 60 * 12 / mCurrentScale * (j + 1) / 6,
                                    20, current_width + interval + 1000 * 60 * 60 * 12 / mCurrentScale * (j + 1)
                                            / 6, height - 20, mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 60 * 12 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        // Going back, an odd i lands at noon of an earlier day, so one extra day
                        // is subtracted: i = 1 is 12时 of the previous day and i = 2 is 0时 of that
                        // same day.
                        int temp_day = i / 2;
                        int temp_hour = i % 2;

                        if (temp_hour == 1)
                            temp_day++;

                        String day_string = "";
                        String month_string = "";

                        mPaint.setColor(Color.WHITE);
                        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                            day_string = String.valueOf(day - temp_day);
                            month_string = String.valueOf(month);
                            if (day - temp_day < 0) {
                                if (month == 8) {
                                    day_string = String.valueOf(day - temp_day + 31);
                                } else if (month == 3) {
                                    if (year % 4 == 0)
                                        day_string = String.valueOf(day - temp_day + 29);
                                    else
                                        day_string = String.valueOf(day - temp_day + 28);
                                } else {
                                    day_string = String.valueOf(day - temp_day + 30);
                                }

                                if (month == 1)
                                    month_string = "12";
                                else
                                    month_string = String.valueOf(month - 1);
                            }
                        } else {
                            day_string = String.valueOf(day - temp_day);
                            month_string = String.valueOf(month);
                            if (day - temp_day < 0) {
                                day_string = String.valueOf(day - temp_day + 31);
                                month_string = String.valueOf(month - 1);
                            }
                        }

                        if (temp_hour == 0)
                            text = month_string + "月" + day_string + "日" + "0时";
                        else
                            text = month_string + "月" + day_string + "日" + "12时";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 60 * 12 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 60 * 12 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }
                break;

            case 3:
                // 每格6个小时
                for (int i = 0; i < 1000; i++) {
                    // Six-hour step from the anchor hour, which is 0 at this grade; labels add i *
                    // 6 and subtract 24 once the sum exceeds 24, so i = 5 reads 6:00.
                    interval = (1000 * 60 * 60 * 6 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);

                        int temp_hour = hour + i * 6;
                        if (temp_hour > 24)
                            temp_hour = temp_hour - 24;

                        text = String.valueOf(temp_hour) + ":" + "00";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 60 * 6 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 * 60 * 6 / mCurrentScale * (j + 1) / 6, height
                                    - 20, mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 60 * 6 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);
                        // Backward labels subtract i * 6 and add 24 once the result is below zero,
                        // so i = 1 from hour 0 reads 18:00.
                        int temp_hour = hour - i * 6;
                        if (temp_hour < 0)
                            temp_hour = 24 + temp_hour;

                        text = String.valueOf(temp_hour) + ":" + "00";// 大刻度

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 60 * 6 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 60 * 6 / mCurrentScale * (j + 1) / 6,
                                    height - 20, mPaint);
                        }
                    }
                }
                break;
            case 4:
                // 每格3个小时
                for (int i = 0; i < 1000; i++) {
                    // Three-hour step from one hour before the centre's hour, matching the hour -
                    // 1 anchor chosen in drawScale; labels use the same wrap rule as grade 3, so
                    // anchor 13 with i = 2 reads 19:00.
                    interval = (1000 * 60 * 60 * 3 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);

                        int temp_hour = hour + i * 3;
                        if (temp_hour > 24)
                            temp_hour = temp_hour - 24;

                        text = String.valueOf(temp_hour) + ":" + "00";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 60 * 3 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 * 60 * 3 / mCurrentScale * (j + 1) / 6, height
                                    - 20, mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 60 * 3 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);
                        // Backward example: anchor 1 with i = 1 gives -2, which the wrap shows as
                        // 22:00.
                        int temp_hour = hour - i * 3;
                        if (temp_hour < 0)
                            temp_hour = 24 + temp_hour;

                        text = String.valueOf(temp_hour) + ":" + "00";// 大刻度

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 60 * 3 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 60 * 3 / mCurrentScale * (j + 1) / 6,
                                    height - 20, mPaint);
                        }
                    }
                }
                break;
            case 5:
                // 每格1个小时
                for (int i = 0; i < 1000; i++) {
                    // One-hour step, 540 px at width 1080 and 6,666 ms/px. The anchor sits one to
                    // two hours before the centre, between x -540 and 0, so the backward pass
                    // usually breaks at i = 0 and the forward pass covers the view.
                    interval = (1000 * 60 * 60 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);

                        int temp_hour = hour + i;
                        if (temp_hour > 24)
                            temp_hour = temp_hour - 24;

                        text = String.valueOf(temp_hour) + ":" + "00";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 60 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 * 60 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 60 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);
                        int temp_hour = hour - i;
                        if (temp_hour < 0)
                            temp_hour = 24 + temp_hour;

                        text = String.valueOf(temp_hour) + ":" + "00";// 大刻度

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 60 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 60 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }
                break;
            case 6:
                // 每格0.5个小时
                for (int i = 0; i < 1000; i++) {
                    // Half-hour step; i / 2 whole hours are added to the anchor hour and i % 2
                    // picks :00 or :30, so anchor 13 with i = 3 reads 14:30.
                    interval = (1000 * 60 * 30 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        int temp_min = i / 2;
                        int temp_sec = i % 2;

                        mPaint.setColor(Color.WHITE);
                        temp_min = hour + temp_min;
                        if (temp_min > 24)
                            temp_min = temp_min - 24;

                        if (temp_sec == 0)
                            text = String.valueOf(temp_min) + ":" + "00";
                        else
                            text = String.valueOf(temp_min) + ":" + "30";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 30 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 * 30 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 30 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        int temp_min = i / 2;
                        int temp_sec = i % 2;

                        // Going back, an odd i takes one extra hour off and shows :30: anchor 13
                        // with i = 1 reads 12:30, and with i = 2 reads 12:00.
                        if (temp_sec == 1)
                            temp_min++;

                        mPaint.setColor(Color.WHITE);
                        temp_min = hour - temp_min;
                        if (temp_min < 0)
                            temp_min = 24 + temp_min;

                        if (temp_sec == 0)
                            text = String.valueOf(temp_min) + ":" + "00";
                        else
                            text = String.valueOf(temp_min) + ":" + "30";

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 30 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 30 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);

                        }
                    }
                }
                break;
            case 7:
                // 每格10分钟
                for (int i = 0; i < 1000; i++) {
                    // Ten-minute step; i / 6 hours and (i % 6) * 10 minutes are added to the
                    // anchor, whose minute is 0, so anchor 14:00 with i = 8 reads 15:20.
                    interval = (1000 * 60 * 10 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        int temp_hour = i / 6;
                        int temp_min = i % 6;

                        mPaint.setColor(Color.WHITE);
                        temp_hour = hour + temp_hour;
                        if (temp_hour > 24)
                            temp_hour = temp_hour - 24;

                        switch (temp_min) {
                            case 1:
                                temp_min = min + 10;
                                break;
                            case 2:
                                temp_min = min + 20;
                                break;
                            case 3:
                                temp_min = min + 30;
                                break;
                            case 4:
                                temp_min = min + 40;
                                break;
                            case 5:
                                temp_min = min + 50;
                                break;
                            default:
                                temp_min = min;
                                break;
                        }

                        text = String.valueOf(temp_hour) + ":" + String.valueOf(temp_min);

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 10 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 * 10 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 10 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        int temp_hour = i / 6;
                        int temp_min = i % 6;

                        // Going back, i % 6 maps to minutes past an earlier hour, from 1 → 50 down
                        // to 5 → 10, and any nonzero minute borrows one more hour: anchor 14:00
                        // with i = 2 reads 13:40.
                        switch (temp_min) {
                            case 1:
                                temp_min = 50;
                                break;
                            case 2:
                                temp_min = 40;
                                break;
                            case 3:
                                temp_min = 30;
                                break;
                            case 4:
                                temp_min = 20;
                                break;
                            case 5:
                                temp_min = 10;
                                break;
                            default:
                                temp_min = 0;
                                break;
                        }

                        if (temp_min != 0)
                            temp_hour++;

                        mPaint.setColor(Color.WHITE);
                        temp_hour = hour - temp_hour;
                        if (temp_hour < 0)
                            temp_hour = 24 + temp_hour;

                        text = String.valueOf(temp_hour) + ":" + String.valueOf(temp_min);

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 10 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 10 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }
                break;
            case 8:
                // 每格5分钟
                for (int i = 0; i < 1000; i++) {
                    // Five-minute step, twelve per hour; i / 12 hours and (i % 12) * 5 minutes are
                    // added, so anchor 14:00 with i = 14 reads 15:10.
                    interval = (1000 * 60 * 5 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        int temp_hour = i / 12;
                        int temp_min = i % 12;

                        mPaint.setColor(Color.WHITE);
                        temp_hour = hour + temp_hour;
                        if (temp_hour > 24)
                            temp_hour = temp_hour - 24;

                        switch (temp_min) {
                            case 1:
                                temp_min = min + 5;
                                break;
                            case 2:
                                temp_min = min + 10;
                                break;
                            case 3:
                                temp_min = min + 15;
                                break;
                            case 4:
                                temp_min = min + 20;
                                break;
                            case 5:
                                temp_min = min + 25;
                                break;
                            case 6:
                                temp_min = min + 30;
                                break;
                            case 7:
                                temp_min = min + 35;
                                break;
                            case 8:
                                temp_min = min + 40;
                                break;
                            case 9:
                                temp_min = min + 45;
                                break;
                            case 10:
                                temp_min = min + 50;
                                break;
                            case 11:
                                temp_min = min + 55;
                                break;
                            default:
                                temp_min = min;
                                break;
                        }

                        text = String.valueOf(temp_hour) + ":" + String.valueOf(temp_min);

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 * 5 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 * 5 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * 5 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        int temp_hour = i / 12;
                        int temp_min = i % 12;

                        // Backward table runs from 1 → 55 down to 11 → 5, with the same borrowed
                        // hour for a nonzero minute, so anchor 14:00 with i = 3 reads 13:45.
                        switch (temp_min) {
                            case 1:
                                temp_min = 55;
                                break;
                            case 2:
                                temp_min = 50;
                                break;
                            case 3:
                                temp_min = 45;
                                break;
                            case 4:
                                temp_min = 40;
                                break;
                            case 5:
                                temp_min = 35;
                                break;
                            case 6:
                                temp_min = 30;
                                break;
                            case 7:
                                temp_min = 25;
                                break;
                            case 8:
                                temp_min = 20;
                                break;
                            case 9:
                                temp_min = 15;
                                break;
                            case 10:
                                temp_min = 10;
                                break;
                            case 11:
                                temp_min = 5;
                                break;
                            default:
                                temp_min = 0;
                                break;
                        }

                        if (temp_min != 0)
                            temp_hour++;

                        mPaint.setColor(Color.WHITE);
                        temp_hour = hour - temp_hour;
                        if (temp_hour < 0)
                            temp_hour = 24 + temp_hour;

                        text = String.valueOf(temp_hour) + ":" + String.valueOf(temp_min);

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 * 5 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 * 5 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }
                break;
            case 9:
                // 每格1分钟
                for (int i = 0; i < 1000; i++) {
                    // One-minute step; the hour label adds i / 60 to the anchor hour and the
                    // minute label is min + i, with min 0 from the anchor.
                    interval = (1000 * 60 * i) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        int temp_hour = i / 60;

                        mPaint.setColor(Color.WHITE);
                        temp_hour = hour + temp_hour;
                        if (temp_hour > 24)
                            temp_hour = temp_hour - 24;

                        int temp_min = 0;
                        temp_min = min + i;

                        text = String.valueOf(temp_hour) + ":" + String.valueOf(temp_min);

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 60 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 60 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (1000 * 60 * i) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        int temp_hour = i / 60;
                        // Going back, the minute is 60 - i % 60 with 60 shown as 0, and an hour is
                        // borrowed whenever i % 60 is nonzero: anchor 14:00 with i = 5 reads
                        // 13:55, and with i = 65 reads 12:55.
                        int temp_min = 60 - (i % 60); // 分钟最大数字为59

                        if (temp_min == 60)
                            temp_min = 0;

                        if (i % 60 != 0)
                            temp_hour++;

                        mPaint.setColor(Color.WHITE);
                        temp_hour = hour - temp_hour;
                        if (temp_hour < 0)
                            temp_hour = 24 + temp_hour;

                        text = String.valueOf(temp_hour) + ":" + String.valueOf(temp_min);// 大刻度

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 60 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 60 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }
                break;
            case 10:
                // 每格0.5分钟
                for (int i = 0; i < 1000; i++) {
                    // Thirty-second step; i / 2 minutes are added to the anchor minute, wrapping
                    // at 60, and i % 2 picks the 0 or 30 second label.
                    interval = (i * 1000 * 30) / mCurrentScale;

                    if (current_width + interval > width)
                        break;
                    else {
                        mPaint.setColor(Color.WHITE);

                        int temp_min = i / 2;

                        temp_min = min + temp_min;
                        if (temp_min >= 60)
                            temp_min = temp_min - 60;

                        if (i % 2 == 0)
                            text = String.valueOf(temp_min) + "分0秒";
                        else
                            text = String.valueOf(temp_min) + "分30秒";

                        // 大刻度
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(current_width + interval, 5, current_width + interval, height - 5, mPaint);
                        canvas.drawText(text, current_width + interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width + interval + 1000 * 30 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width + interval + 1000 * 30 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    interval = (i * 1000 * 30) / mCurrentScale;

                    if (current_width - interval < 0)
                        break;
                    else {
                        int temp_min = i / 2;

                        temp_min = min - temp_min;
                        if (i % 2 == 0) {
                            // 分钟从0~59
                            temp_min = temp_min - 1;
                        }

                        if (temp_min < 0)
                            temp_min = temp_min + 60;

                        if (i % 2 == 0)
                            text = String.valueOf(temp_min) + "分00秒";
                        else
                            text = String.valueOf(temp_min) + "分30秒";

                        canvas.drawLine(current_width - interval, 5, current_width - interval, height - 5, mPaint);
                        canvas.drawText(text, current_width - interval, height, mPaint);

                        for (int j = 0; j < 5; j++) {
                            // 分页标识刻度
                            canvas.drawLine(current_width - interval - 1000 * 30 / mCurrentScale * (j + 1) / 6, 20,
                                    current_width - interval - 1000 * 30 / mCurrentScale * (j + 1) / 6, height - 20,
                                    mPaint);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Milliseconds per pixel: the span shown across the full width divided by width. Both operands
     * are int, so the quotient is truncated before it becomes a float: grade 10 at width 1080
     * gives 60,000 / 1080 = 55 rather than 55.6. Each span is twice the major step drawLineAndText
     * uses for that grade, so about two steps fit across the view. A width of 0 makes the int
     * division throw ArithmeticException.
     */
    private float getScaleByGrade(int grade, int width) {

        // 每像素代表的毫秒数，按整个屏幕宽度显示的时间长度计算
        switch (grade) {
            case 1:
                // 172,800,000 ms over 1080 px is 160,000 ms per pixel.
                return (1000 * 60 * 60 * 24 * 2) / width;// 整个屏幕为2天

            case 2:
                return (1000 * 60 * 60 * 24) / width;// 整个屏幕为1天

            case 3:
                return (1000 * 60 * 60 * 12) / width;// 半天

            case 4:
                return (1000 * 60 * 60 * 6) / width;// 6小时

            case 5:
                // At width 1080 this is 7,200,000 / 1080 = 6,666 after truncation.
                return (1000 * 60 * 60 * 2) / width;// 2小时

            case 6:
                return (1000 * 60 * 60) / width;// 1小时

            case 7:
                return (1000 * 60 * 20) / width;// 20分钟

            case 8:
                return (1000 * 60 * 10) / width;// 10分钟

            case 9:
                return (1000 * 60 * 2) / width;// 2分钟

            case 10:
                return (1000 * 60 * 1) / width;// 1分钟

            default:
                break;
        }

        // Fallback for grades outside 1 to 10.
        return 24;
    }

    /**
     * Drives the gesture modes: ACTION_DOWN enters drag, a second pointer switches to zoom, and
     * lifting any pointer sets 0, after which moves do nothing until the next ACTION_DOWN. It
     * always returns true, so the view keeps receiving the rest of each gesture. Each accepted
     * change only stores state and calls invalidate; onDraw applies it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_MASK removes the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger triggers them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                mModeDragOrZoom = 1;
                mCurrnetX = event.getX();

                Log.i(TAG, "MotionEvent.ACTION_DOWN,X:" + String.valueOf(mCurrnetX));

                break;

            case MotionEvent.ACTION_MOVE:

                if (mModeDragOrZoom == 1) {

                    float x = event.getX();

                    Log.i(TAG, "MotionEvent.ACTION_MOVE,--DRAG---,X:" + String.valueOf(x));

                    // Equal x is ignored, and each direction requires more than 1 px before
                    // anything is stored.
                    if (x > mCurrnetX) {

                        Log.i(TAG, "MotionEvent.ACTION_MOVE,--DRAG--,to_right");

                        if (x - mCurrnetX > 1) {

                            // Stored, not added, so if two moves arrive before the next onDraw
                            // only the later distance is applied; rightward moves give positive
                            // values.
                            mDragDistance = x - mCurrnetX;
                            mCurrnetX = x;
                            invalidate();
                        }

                    } else if (x < mCurrnetX) {

                        Log.i(TAG, "MotionEvent.ACTION_MOVE,--DRAG--,to_left");

                        if (mCurrnetX - x > 1) {

                            // x - mCurrnetX is negative here, which onDraw reads as a move toward
                            // later times.
                            mDragDistance = x - mCurrnetX;
                            mCurrnetX = x;
                            invalidate();
                        }
                    }

                } else if (mModeDragOrZoom == 2) {

                    float distance = distance(event);

                    Log.i(TAG, "MotionEvent.ACTION_MOVE,--ZOOM--,distance:" + String.valueOf(distance));

                    // Spreading the fingers by more than 20 px raises the grade by one, narrowing
                    // the span shown; the baseline moves to the new spread so each further 20 px
                    // takes one more step.
                    if (distance > mDistanceForTwoFinger) {

                        Log.i(TAG, "MotionEvent.ACTION_MOVE,--ZOOMOUT--,distance:");

                        if (distance - mDistanceForTwoFinger > 20) {

                            mDistanceForTwoFinger = distance;
                            mCurrentGrade = enLarger(mCurrentGrade);
                            invalidate();
                        }

                    } else if (distance < mDistanceForTwoFinger) {

                        Log.i(TAG, "MotionEvent.ACTION_MOVE,--ZOOMINT--,distance:");

                        // Pinching by more than 20 px lowers the grade by one, widening the span,
                        // with the same baseline reset.
                        if (mDistanceForTwoFinger - distance > 20) {

                            mDistanceForTwoFinger = distance;
                            mCurrentGrade = reduce(mCurrentGrade);
                            invalidate();
                        }
                    }

                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:// two finger

                // Records the starting spread between pointers 0 and 1; moves no longer produce
                // drag distances while this mode holds.
                mModeDragOrZoom = 2;
                Log.i(TAG, "MotionEvent.ACTION_POINTER_DOWN,--twofinger--,distance:");
                mDistanceForTwoFinger = distance(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:

                Log.i(TAG, "MotionEvent.ACTION_POINTER_UP,--up_pointer--,distance:");
                // Lifting one of two fingers ends the zoom without returning to drag, so the
                // remaining finger does nothing until a new ACTION_DOWN starts another gesture.
                mModeDragOrZoom = 0;
                break;

            case MotionEvent.ACTION_UP:

                mModeDragOrZoom = 0;

                Log.i(TAG, "MotionEvent.ACTION_UP,--simpler--" + ",distance:");
                break;

        }

        return true;
    }

    /**
     * 获取两个手指之间的距离
     */
    public static float distance(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1, so the event must carry at least two
        // pointers; dx 300 and dy 400 give 500.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        /** 使用勾股定理返回两点之间的距离 */
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Callback type registered through setOnTimeAxisInfo and held in mShowInfo_Listener.
     */
    public interface OnTimeAxisInfoListener {

        public void OnShowTimeAxisInfo(String timerInfo); // 回调，时钟最新时间

        public void OnMiddleTimeAxisInfo(String date, long midddle_time); // 回调，当前时间轴的中间位置日期时间
    }

}
