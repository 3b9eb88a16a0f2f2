/*
 * Draws a timeline of recorded video segments that the user can drag and zoom, centred on a time
 * window held as the epoch-millisecond pair left and right. Each onDraw works out pixel rates from
 * span and reports the middle time to the listener. It then draws tick marks and labels anchored
 * on a calendar-aligned tick through drawScale and drawLineAndText, paints every video that
 * overlaps the window as a translucent bar, and draws the centre line. One finger shifts the
 * window, clamped between the earliest video start and the device clock; two fingers step the zoom
 * grade between 1 and 13 and rebuild left and right from getScaleByGrade. When a gesture ends, or
 * after skipTo, the middle time travels through a Handler message to onValueChangeEnd, while
 * callers also move the window with setTimeOffset, read it with getCurrentTime and look up the
 * next video with getNearestVideoInfo.
 */
package com.pelberix.wifi.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelberix.wifi.R;
import com.pelberix.wifi.util.Dbug;
import com.jieli.lib.stream.beans.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class TLView extends View {
    /**
     * Log tag taken from the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Full date-time pattern used only to log the middle time, on the final finger lift and when
     * the thumbnail message is handled.
     */
    static final SimpleDateFormat yyyy_MMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Calendar reused for the middle time: drawMiddleTimeText, ACTION_UP and the handler all reset
     * it. The handler passes this same instance to onValueChangeEnd, so a listener that keeps the
     * reference sees it change on the next draw.
     */
    private Calendar acalendar;

    /**
     * Day pattern behind date2DateStr, which builds the date string sent to onMiddleTime and drawn
     * by drawDateText.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Time-of-day pattern for the middle-time string passed to onMiddleTime and for date2timeStr.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Time units in milliseconds; each product fits in int before it is widened to long, and
     * DAY_MILLIS is 86,400,000.
     */
    private static final long SEC_MILLIS = 1000;
    private static final long MIN_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * 60 * 1000;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * Message code for reporting a settled middle time to onValueChangeEnd; ACTION_UP sends it at
     * once, skipTo sends it after 300 ms.
     */
    private static final int MSG_GET_THUMBNAIL = 0x0100;
    private static final int MSG_SET_TIME = MSG_GET_THUMBNAIL + 0x0002;

    /**
     * Width in pixels of the date string last measured by drawDateText.
     */
    private float textWidth;

    /**
     * Zoom grade, kept between 1 (about eight weeks across the view) and 13 (two minutes across)
     * by enLarger and reduce; init overwrites this starting value with 8.
     */
    private int mCurrentGrade = 1;
    /**
     * View height, read on each layout; bars, ticks and labels are placed relative to it.
     */
    private int mHeight;
    /**
     * View width in pixels, read on each layout; drag conversion, bar placement, tick bounds and
     * getScaleByGrade all use it.
     */
    private int width;
    /**
     * Shared paint for ticks and labels; the tick loops switch its colour between the line and
     * font resources for every tick they draw.
     */
    private Paint mPaint;

    /**
     * Epoch-millisecond start of the visible window; together with right it gives the middle time
     * that the view reports and draws under the centre line.
     */
    private long left;
    /**
     * Epoch-millisecond end of the visible window; drags, skipTo and setTimeOffset shift both ends
     * by the same amount, so only pinch steps change the window length.
     */
    private long right;
    /**
     * Milliseconds per pixel for the current grade, set by onLayout and by each pinch step;
     * drawScale and every tick loop divide by it.
     */
    private long mCurrentScale = 0;
    /**
     * Window length right - left as a float; init and the pinch steps are the only places that
     * recompute it, and it drives pixels_per_milli, bar placement and drag conversion.
     */
    private float span;
    /**
     * Middle time cached at the start of each onDraw so drawScale anchors its ticks on the same
     * value the listener was told.
     */
    private long mCurrentTime = 0;
    /**
     * Earliest video start found by setVideoList; while it is 0 the left drag clamp is skipped.
     */
    private long mMinTime = 0;
    /**
     * When false, every touch is consumed and reported through onCannotMoving, before the lock is
     * looked at.
     */
    private boolean mCanZoomOrDrag = true;
    /**
     * When true, every touch is consumed and reported through onLock instead of moving the
     * timeline.
     */
    private boolean mLock = false;
    /**
     * Flag forwarded as the first argument of onLock; setVideoList sets it to true whenever it
     * receives a non-null list.
     */
    private boolean mIsExistSdcard = true;

    private int mFontWidth = 3;// 用于控制时间刻度值字体的对齐
    private int mFontHeight = 5;// 用于控制时间刻度值字体的对齐
    private int mLineInter1 = 12;// 用于控制时间刻度顶部的长度
    private int mLineInter2 = 31;// 用于控制时间刻度中小线的长度
    /**
     * Number of parts each major tick gap is split into; the minor-line loops draw mInterCount -
     * 1, that is five, short lines per gap.
     */
    private int mInterCount = 6;

    /**
     * Video segments to draw and search; while null, onDraw skips drawEvents and
     * getNearestVideoInfo returns null.
     */
    private List<VideoInfo> videoList = null;

    float pixels_per_milli;// 一毫秒包含的屏幕像数
    /**
     * Pixel width of one second at the current span; onTouchEvent refuses to spread further once
     * it reaches 30.
     */
    float sec_pixels;
    float min_pixels;
    float hour_pixels;
    /**
     * Pixel width of one day at the current span; onTouchEvent refuses to pinch together further
     * once it falls below half a pixel.
     */
    float day_pixels;

    /**
     * Single listener for all callbacks; every call site checks it for null, so the view runs
     * without one.
     */
    private OnValueChangeListener mOnValueChangeListener;

    /**
     * Keeps the list by reference and scans it for the earliest start, which becomes the left drag
     * limit. Example: starts at 10:05, 09:40 and 11:00 give mMinTime 09:40. A null list keeps the
     * old limit and still redraws; an empty list also keeps the old limit but sets mIsExistSdcard.
     * Each element must have a start time to read.
     */
    public void setVideoList(List<VideoInfo> videos) {
        videoList = videos;
        if (videoList != null) {
            for (int i = 0; i < videoList.size(); i++) {
                // The first element seeds the minimum, so no sentinel value has to be compared
                // against.
                if (i == 0) {
                    mMinTime = videoList.get(i).getStartTime().getTimeInMillis();
                } else {
                    if (videoList.get(i).getStartTime().getTimeInMillis() < mMinTime)
                        mMinTime = videoList.get(i).getStartTime().getTimeInMillis();
                }
            }
            setExistSdcard(true);
        }
        invalidate();
    }

    /**
     * Code-only constructor; all three constructors end in the same init.
     */
    public TLView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflation constructor; the attributes go to View and are not read by init.
     */
    public TLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Style-aware constructor, set up the same way through init.
     */
    public TLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creates every paint once, so drawing does not rebuild them, and opens a window two hours
     * either side of the clock. That four-hour window matches grade 8, whose scale spreads four
     * hours over the view width, so drags, bars and ticks agree once onLayout computes
     * mCurrentScale.
     */
    private void init() {
        // Starting grade 8 gives one-hour major ticks and ten-minute minor lines.
        mCurrentGrade = 8;
        mCanZoomOrDrag = true;
        mPaint = new Paint();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // Paint text sizes are in raw pixels, not scaled for screen density.
        textPaint.setTextSize(30);

        dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        dateAndTimePaint.setColor(Color.WHITE);
        dateAndTimePaint.setTextSize(30);

        eventPaint = new Paint();
        eventPaint.setStrokeWidth(1);
        eventPaint.setAntiAlias(true);
        eventPaint.setColor(Color.RED);
        // drawEvents sets a full ARGB colour before every bar it draws, so this alpha never
        // reaches a bar.
        eventPaint.setAlpha(1);

        middlePaint = new Paint();
        middlePaint.setStrokeWidth(1);
        eventPaint.setAntiAlias(true);
        middlePaint.setColor(Color.WHITE);


        blackline = new Paint();
        blackline.setColor(Color.WHITE);
        blackline.setStrokeWidth(1);
        blackline.setAntiAlias(true);
        blackline.setStyle(Style.STROKE);

        blacktext20 = new Paint();
        blacktext20.setColor(Color.WHITE);
        blacktext20.setStrokeWidth(1);
        blacktext20.setAntiAlias(true);
        blacktext20.setStyle(Style.FILL);
        blacktext20.setTextSize(20);

        blacktext15 = new Paint();
        blacktext15.setColor(Color.WHITE);
        blacktext15.setStrokeWidth(1);
        blacktext15.setAntiAlias(true);
        blacktext15.setStyle(Style.FILL);
        blacktext15.setTextSize(15);

        blacktext30 = new TextPaint();
        blacktext30.setColor(Color.WHITE);
        blacktext30.setStrokeWidth(1);
        blacktext30.setAntiAlias(true);
        blacktext30.setTextSize(20);


        redline = new Paint();
        redline.setColor(Color.RED);
        redline.setStrokeWidth(2);
        redline.setAntiAlias(true);
        redline.setStyle(Style.STROKE);

        redtext20 = new Paint();
        redtext20.setColor(Color.RED);
        redtext20.setStrokeWidth(1);
        redtext20.setAntiAlias(true);
        redtext20.setStyle(Style.FILL);
        redtext20.setTextSize(20);

        magentaline = new Paint();
        magentaline.setColor(Color.MAGENTA);
        magentaline.setStrokeWidth(1);
        magentaline.setAntiAlias(true);
        magentaline.setStyle(Style.STROKE);

        // Calendar in the default time zone, shared by every path that needs the middle time as
        // fields.
        acalendar = new GregorianCalendar();

        // Each end reads the clock separately, so span can differ from four hours by the
        // milliseconds between the two calls.
        left = System.currentTimeMillis() - (2 * HOUR_MILLIS);
        right = System.currentTimeMillis() + (2 * HOUR_MILLIS);
        // From here on span changes only on pinch steps.
        span = right - left;
    }

    /**
     * Reads the laid-out size and recomputes mCurrentScale for the current grade. left, right and
     * span are left alone, so after a size change the tick spacing follows the new width while
     * bars and drags keep the old span until the next pinch step.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        width = getWidth();
        mHeight = getHeight();
        mCurrentScale = getScaleByGrade(mCurrentGrade, width);
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Recentres the window on the given epoch time only when that time is later than the current
     * middle; an earlier or equal time just redraws. Example: middle 10:00 and target 10:30 move
     * both ends by 30 minutes. No clamp to the clock or to mMinTime is applied, unlike a finger
     * drag.
     */
    public void skipTo(long milliseconds) {
        long middle = left + (right - left) / 2;
        long move = milliseconds - middle;
        if (move > 0) {
            left += move;
            right += move;
            // Dropping the queued message first means a quick run of forward jumps ends in one
            // onValueChangeEnd, 300 ms after the last jump, carrying that jump's target.
            handler.removeMessages(MSG_GET_THUMBNAIL);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_GET_THUMBNAIL, milliseconds), 300);
        }
        invalidate();
    }

    /**
     * Turns all touch handling off or on; while off, touches go to onCannotMoving.
     */
    public void setCanZoomOrDrag(boolean is_zoomordrag) {
        mCanZoomOrDrag = is_zoomordrag;
    }

    /**
     * While locked, touches go to onLock and the timeline stays put.
     */
    public void setLock(boolean is_lock) {
        mLock = is_lock;
    }

    public boolean getLock() {
        return this.mLock;
    }

    /**
     * Stored for onLock only; setVideoList also forces it to true.
     */
    public void setExistSdcard(boolean statue) {
        mIsExistSdcard = statue;
    }

    /**
     * Set by the first handled move and cleared by ACTION_UP; setTimeOffset ignores calls while it
     * is true, so outside updates cannot move the window under a finger.
     */
    private boolean isMove = false;

    /**
     * Recentres the window on an epoch time, but refuses while a drag is in progress, for 0, and
     * for moves under one second either way. Example: middle 12:00:00.000 and an offset of
     * 12:00:00.800 give move 800, which is ignored; 12:00:01.000 shifts both ends by 1000 ms.
     * Unlike skipTo it moves backward too, sends no thumbnail message and never clamps.
     */
    public void setTimeOffset(long offsetMilliseconds) {
        if (isMove) {
            Dbug.e(tag, "Moving..............");
            return;
        }
        // Zero is treated as no time given and leaves the window where it is.
        if (offsetMilliseconds == 0) {
            Dbug.e(tag, "offsetMilliseconds = 0");
            return;
        }
        long last = left + (right - left) / 2;
        long move = offsetMilliseconds - last;
        // Both bounds are inclusive, so a difference of exactly 1000 ms already moves the window.
        if (move >= SEC_MILLIS || move <= -SEC_MILLIS) {
            left += move;
            right += move;
            invalidate();
        }
    }

    /**
     * Middle of the window, the time under the centre line; with an odd span the long division
     * drops the half millisecond.
     */
    public long getCurrentTime() {
        return left + (right - left) / 2;
    }

    /**
     * Replaces any earlier listener; passing null turns every callback off.
     */
    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    /**
     * Vertical line at width / 2 (integer division) across the full height; onDraw calls it last
     * so it sits above the bars and ticks.
     */
    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        canvas.drawLine(width / 2, 0, width / 2, mHeight, middlePaint);
        canvas.restore();
    }

    /**
     * Draws nothing on the canvas: it resets acalendar to the middle time and sends the middle
     * date and time strings to onMiddleTime, so the listener hears the value of every frame,
     * including frames where nothing moved.
     */
    private void drawMiddleTimeText(Canvas canvas) {
        acalendar.setTimeInMillis(left + (right - left) / 2);
        String timeStr = timeFormat.format(new Date((left + (right - left) / 2)));
        String dateStr = date2DateStr(acalendar.getTime());
        if (mOnValueChangeListener != null)
            mOnValueChangeListener.onMiddleTime(dateStr, timeStr);
    }

    /**
     * Draws the date held by acalendar with its right end 10 px left of the centre line and its
     * baseline 70 px above mid-height. It measures with textPaint and draws with dateAndTimePaint,
     * both 30 px, so the measured width matches. acalendar must already hold the intended time, as
     * drawMiddleTimeText leaves it.
     */
    private void drawDateText(Canvas canvas) {
        String dateStr = date2DateStr(acalendar.getTime());
        textWidth = Layout.getDesiredWidth(dateStr, textPaint);
        canvas.drawText(dateStr, (width / 2 - (textWidth + 10)), (mHeight / 2 - 70), dateAndTimePaint);
    }

    /**
     * Formats with the shared year-month-day pattern in the default locale and time zone.
     */
    public String date2DateStr(Date date) {
        return dateFormat.format(date);
    }

    /**
     * Formats with the shared hour-minute-second pattern in the default locale and time zone.
     */
    public String date2timeStr(Date date) {
        return timeFormat.format(date);
    }

    /**
     * The order matters: mCurrentTime and the pixel rates are set before drawScale reads them and
     * before the next touch reads sec_pixels and day_pixels, bars go over ticks, and the centre
     * line goes over both. Example: width 1080 and a four-hour span give pixels_per_milli 1080 /
     * 14,400,000 = 0.000075, so sec_pixels is 0.075 and day_pixels is 6480.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCurrentTime = left + (right - left) / 2;
        pixels_per_milli = width / span;// 一毫秒包含的屏幕像数
        sec_pixels = pixels_per_milli * SEC_MILLIS;
        min_pixels = pixels_per_milli * MIN_MILLIS;
        hour_pixels = pixels_per_milli * HOUR_MILLIS;
        day_pixels = pixels_per_milli * DAY_MILLIS;
        drawMiddleTimeText(canvas);
        drawScale(canvas, width, mHeight);
        if (videoList != null)
            drawEvents(canvas);
        drawMiddleLine(canvas);
    }

    /**
     * White 30 px text paints; drawDateText measures with the first and draws with the second.
     */
    private TextPaint textPaint, dateAndTimePaint;
    /**
     * eventPaint gets a new colour for each bar in drawEvents; middlePaint draws the centre line.
     */
    private Paint eventPaint, middlePaint;
    private Paint blackline, blacktext20, blacktext15, redline, redtext20, magentaline;
    private TextPaint blacktext30;

    /**
     * Paints each video that overlaps the window as a translucent bar from y = 2 to height - 2. A
     * video is kept when it ends at or after left and starts at or before right, so one touching
     * an edge is still drawn. Example: left 10:00, span four hours, width 1080, video 11:00 to
     * 11:03: cL = 3,600,000 / 14,400,000 * 1080 = 270 and cR = 283.5, truncated to 283. Bars
     * reaching past an edge get coordinates outside the view.
     */
    private void drawEvents(Canvas canvas) {
        for (VideoInfo videoInfo : videoList) {
            long startTime = videoInfo.getStartTime().getTimeInMillis();
            long endTime = videoInfo.getEndTime().getTimeInMillis();
            if (endTime >= left && startTime <= right) {
                // The locked flag picks the bar colour; alpha 100 of 255 lets the tick lines show
                // through the bar.
                if (videoInfo.getIsLocked()) {
                    eventPaint.setARGB(100, 255, 0, 0);// 红
                } else {
                    eventPaint.setARGB(100, 144, 69, 30);// 深棕色
                }
                int cL = (int) ((startTime - left) / span * width);
                int cR = (int) ((endTime - left) / span * width);
                // Keeps very short clips visible: a clip whose ends map to the same pixel still
                // gets a bar one pixel wide.
                if (cR - cL < 1) {
                    cR = cL + 1;
                }
                int i = mHeight / 2 - 60;
                canvas.drawRect(cL, 2, cR, mHeight - 2, eventPaint);
            }
        }
    }


    /**
     * Writes h12 for hours before noon and h24 from noon on, at the given point with blacktext30.
     */
    private void drawHourText(Canvas canvas, float x, float y, int h24, int h12) {
        if (h24 < 12) {
            canvas.drawText(Integer.toString(h12), x, y, blacktext30);
        } else {
            canvas.drawText(Integer.toString(h24), x, y, blacktext30);
        }
    }

    /**
     * Pointer ids of the tracked fingers; ids are kept rather than indices because the index of a
     * finger can change as others go down or up.
     */
    int finger1id, finger2id;
    /**
     * Last known finger positions; the drag path refreshes them on every move, while the pinch
     * path leaves them as they were when the pinch began.
     */
    float finger1x, finger1y, finger2x, finger2y;
    /**
     * Tracked finger count: 1 after ACTION_DOWN, 2 while pinching, 0 after the last lift; a move
     * while it is 0 is left unhandled.
     */
    int fingers;

    /**
     * The gate checks come first: a disabled or locked view consumes the event and reports it
     * without touching any state. Otherwise one finger drags the window, a second finger switches
     * to stepping the zoom grade, and lifting the last finger reports the settled middle time
     * through the handler. Actions the switch does not handle fall through to View's own handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        if (!mCanZoomOrDrag) {
            if (mOnValueChangeListener != null)
                mOnValueChangeListener.onCannotMoving();
            return true;
        }
        // The lock is checked second, so a disabled view reports onCannotMoving even while it is
        // locked.
        if (mLock) {
            if (mOnValueChangeListener != null)
                this.mOnValueChangeListener.onLock(mIsExistSdcard, false, "");
            return true;
        }
        // getActionMasked strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (motionevent.getActionMasked()) {

            // A new gesture always starts in drag mode, with this pointer as finger 1.
            case MotionEvent.ACTION_DOWN:
                if (mOnValueChangeListener != null)
                    mOnValueChangeListener.onTouchDown();
                fingers = 1;
                finger1id = motionevent.getPointerId(motionevent.getActionIndex());
                // getX without an index reads pointer 0, which on ACTION_DOWN is the only pointer.
                finger1x = motionevent.getX();
                finger1y = motionevent.getY();
                this.invalidate();
                return true;
            // Final lift: any thumbnail message still queued by skipTo is dropped, the current
            // middle is sent at once, and isMove is cleared so setTimeOffset works again.
            case MotionEvent.ACTION_UP:
                if (mOnValueChangeListener != null)
                    mOnValueChangeListener.onTouchUp();
                long time = left + (right - left) / 2;
                acalendar.setTimeInMillis(time);
                Log.i(tag, "ACTION_UP Format time=" + yyyy_MMddHHmmss.format(time));

                fingers = 0;
                handler.removeMessages(MSG_GET_THUMBNAIL);
                handler.obtainMessage(MSG_GET_THUMBNAIL, time).sendToTarget();
                this.invalidate();
                isMove = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive with no tracked finger are returned unhandled.
                if (fingers == 0)
                    return false;
                float new1x;
                float new1y;
                // Looks the pointer up by id; -1 means it is not in this event, so the stored
                // position stands in and that finger counts as not having moved.
                int pointerindex = motionevent.findPointerIndex(finger1id);
                if (pointerindex == -1) {
                    new1x = finger1x;
                    new1y = finger1y;
                } else {
                    new1x = motionevent.getX(pointerindex);
                    new1y = motionevent.getY(pointerindex);
                }

                float new2x;
                float new2y;
                // Same lookup for finger 2; in drag mode finger2id may hold an id from an earlier
                // pinch, and a miss falls back to the stored position.
                pointerindex = motionevent.findPointerIndex(finger2id);
                if (pointerindex == -1) {
                    new2x = finger2x;
                    new2y = finger2y;
                } else {
                    new2x = motionevent.getX(pointerindex);
                    new2y = motionevent.getY(pointerindex);
                }

                //====================一根手指拖动-=================
                if (fingers == 1) {
                    // Turns finger travel into time at span / width milliseconds per pixel; moving
                    // the finger right gives a negative delta and shows earlier time. Example:
                    // span 14,400,000, width 1080, finger moved 54 px right: -54 * 14,400,000 /
                    // 1080 = -720,000 ms, twelve minutes back.
                    long delta1xinmillis = (long) ((finger1x - new1x) * span / width);
                    left += delta1xinmillis;
                    right += delta1xinmillis;
                    // The middle may not pass the device clock: when it does, the window is
                    // rebuilt around the clock with the same span and onArrivedRight fires.
                    if (left + (right - left) / 2 > System.currentTimeMillis()) {//moved to the present time
                        left = System.currentTimeMillis() - (long) (span / 2);
                        right = System.currentTimeMillis() + (long) (span / 2);
                        if (mOnValueChangeListener != null)
                            mOnValueChangeListener.onArrivedRight();
                    }
                    // The left clamp runs only once a video list has set mMinTime, and it runs
                    // after the right clamp, so if the earliest video started later than the clock
                    // the window would end up centred on that video.
                    if (mMinTime != 0) {
                        if (left + (right - left) / 2 < mMinTime) {
                            left = mMinTime - (long) (span / 2);
                            right = mMinTime + (long) (span / 2);
                            if (mOnValueChangeListener != null)
                                mOnValueChangeListener.onArrivedLeft();
                        }
                    }
                    // Saving the new positions makes the next move a delta from here rather than
                    // from where the finger went down.
                    finger1x = new1x;
                    finger1y = new1y;
                    finger2x = new2x;
                    finger2y = new2y;


                } else if (fingers == 2) {
                    //====================两根手指缩放-=================
                    //如果一秒已超过30像素，且两点距离大于上次的距离，则不可扩大距离
                    if (sec_pixels >= 30) {
                        // These limits use only the horizontal gap between the fingers, compared
                        // with the positions saved when the pinch began; returning false drops a
                        // spreading move once one second already covers 30 px.
                        float lastGap = Math.abs(finger2x - finger1x);
                        float newGap = Math.abs(new2x - new1x);
                        // The int cast truncates, so a change of less than one pixel counts as
                        // zero and is not refused.
                        int gapChange = (int) (newGap - lastGap);
                        Log.w(tag, "left=" + left + ", right=" + right + ", (newGap-lastGap)=" + gapChange);
                        if (gapChange > 0) {
                            return false;
                        }
                    } else if (day_pixels < 0.5f) {
                        // The mirror limit: once a whole day covers less than half a pixel,
                        // pinching the fingers together is refused.
                        float lastGap = Math.abs(finger2x - finger1x);
                        float newGap = Math.abs(new2x - new1x);
                        int gapChange = (int) (newGap - lastGap);
                        if (gapChange < 0) {
                            return false;
                        }
                    }
                    //如果两点间距很小，则不响应
                    if (Math.abs(new1x - new2x) < 10) {
                        return true;
                    }
                    //两指交叉时不响应
                    if (finger1x > finger2x && new1x < new2x) {
                        return true;
                    }
                    if (finger1x < finger2x && new1x > new2x) {
                        return true;
                    }
                    // This distance covers both axes and uses pointer indices 0 and 1, unlike the
                    // x-only gap tests above.
                    float distance = distance(motionevent);
                    // A step needs the distance to move more than 50 px from the baseline, and the
                    // baseline moves only when a step happens, so slow spreading still adds up.
                    // Example: baseline 200, distance 240 does nothing, 260 raises the grade by
                    // one and makes 260 the new baseline. A single move event changes the grade by
                    // one at most.
                    if (distance > mDistanceForTwoFinger) {
                        Log.i("------", "MotionEvent.ACTION_MOVE,--ZOOMOUT--,distance:");
                        if ((distance - mDistanceForTwoFinger) > 50) {
                            mDistanceForTwoFinger = distance;
                            // A higher grade means fewer milliseconds per pixel, so less time fits
                            // across the view.
                            mCurrentGrade = enLarger(mCurrentGrade);
                            long middle = left + (right - left) / 2;
                            mCurrentScale = getScaleByGrade(mCurrentGrade, width);
                            // The window is rebuilt around the old middle, so the time under the
                            // centre line stays put. Example: grade 9 at width 1080 gives scale
                            // 7,200,000 / 1080 = 6,666, so left and right sit 3,599,640 ms either
                            // side and span becomes 7,199,280, just under two hours because the
                            // scale was truncated.
                            left = middle - mCurrentScale * width / 2;
                            right = middle + (mCurrentScale * width / 2);
                            span = right - left;
                        }
                    } else if (distance < mDistanceForTwoFinger) {
                        Log.i("-------", "MotionEvent.ACTION_MOVE,--ZOOMINT--,distance:");
                        if ((mDistanceForTwoFinger - distance) > 50) {
                            mDistanceForTwoFinger = distance;
                            // A lower grade means more milliseconds per pixel; reduce stops at
                            // grade 1.
                            mCurrentGrade = reduce(mCurrentGrade);
                            long middle = left + (right - left) / 2;
                            mCurrentScale = getScaleByGrade(mCurrentGrade, width);
                            left = middle - mCurrentScale * width / 2;
                            right = middle + (mCurrentScale * width / 2);
                            span = right - left;
                        }
                    }
                }
                // Marks a gesture in progress until ACTION_UP, which blocks setTimeOffset; the
                // early returns above leave it unchanged.
                isMove = true;
                this.invalidate();
                return true;
            // A second finger switches to pinch mode and records the starting two-finger distance;
            // another finger while already pinching falls through to View.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mOnValueChangeListener != null)
                    mOnValueChangeListener.onTouchDown();
                if (fingers != 2) {
                    fingers = 2;
                    finger2id = motionevent.getPointerId(motionevent.getActionIndex());
                    finger2x = motionevent.getX(finger2id);
                    finger2y = motionevent.getY(finger2id);
                    // Baseline that the 50 px zoom steps in ACTION_MOVE are measured from.
                    mDistanceForTwoFinger = distance(motionevent);
                    Log.d(tag, "2down " + finger2x);
                    this.invalidate();
                    return true;
                }
                break;
            // When finger 1 lifts, finger 2's id and position move into slot 1 so dragging goes on
            // with the remaining finger; when finger 2 lifts, the view simply drops back to drag
            // mode. The lift of an untracked finger returns unhandled, after onTouchUp has already
            // fired.
            case MotionEvent.ACTION_POINTER_UP:
                if (mOnValueChangeListener != null)
                    mOnValueChangeListener.onTouchUp();
                // Id of the finger that went up, found through the action index.
                int id = motionevent.getPointerId(motionevent.getActionIndex());

                if (id == finger1id) {
                    finger1id = finger2id;
                    finger1x = finger2x;
                    finger1y = finger2y;
                    fingers = 1;
                } else if (id == finger2id) {
                    fingers = 1;
                } else {
                    return false;
                }
                this.invalidate();
                return true;
        }

        // Reached for actions the switch does not list, such as ACTION_CANCEL, and for a further
        // POINTER_DOWN while already pinching.
        return super.onTouchEvent(motionevent);
    }

    /**
     * Finger distance at the last zoom step or at the second finger's down; only
     * ACTION_POINTER_DOWN and the zoom steps change it.
     */
    private float mDistanceForTwoFinger;

    /**
     * Euclidean distance between the first two pointers of the event, by index; the event must
     * carry at least two pointers.
     */
    public static float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    /**
     * One grade coarser, stopping at 1.
     */
    private int reduce(int current_grade) {
        return (current_grade > 1) ? --current_grade : current_grade;
    }

    /**
     * One grade finer, stopping at 13, the last grade that getScaleByGrade handles.
     */
    private int enLarger(int current_grade) {
        return (current_grade < 13) ? ++current_grade : current_grade;
    }

    /**
     * Maps a grade to milliseconds per pixel by dividing the time the view should cover by its
     * width. Example: grade 8 at width 1080 gives 14,400,000 / 1080 = 13,333 after long division.
     * Because the divisions are integer, width must be at least 4 for grades 1 and 2 and above 0
     * for the rest; a grade outside 1 to 13 returns 24.
     */
    private long getScaleByGrade(int grade, int width) {// 毫秒/px
        long scale = 24;
        switch (grade) {
            // Fourteen days per quarter of the width, 56 days across the view, with major ticks 14
            // days apart.
            case 1:
                scale = 14 * DAY_MILLIS / (width / 4);
                break;

            // Seven days per quarter of the width, 28 days across, with 7-day ticks.
            case 2:
                scale = 7 * DAY_MILLIS / (width / 4);
                break;

            // Twelve days across the view, with 3-day ticks.
            case 3:
                scale = 12 * DAY_MILLIS / (width);
                break;

            // Four days across the view, with 1-day ticks.
            case 4:
                scale = 4 * DAY_MILLIS / (width);
                break;

            // Two days across the view, with 12-hour ticks.
            case 5:
                scale = 2 * DAY_MILLIS / (width);
                break;

            // One day across the view, with 6-hour ticks.
            case 6:
                scale = DAY_MILLIS / width;
                break;

            // Twelve hours across the view, with 3-hour ticks.
            case 7:
                scale = (DAY_MILLIS / 2) / (width);
                break;

            // Four hours across the view, with hourly ticks; this is the starting grade.
            case 8:
                scale = HOUR_MILLIS * 4 / width;
                break;

            // Two hours across the view, with 30-minute ticks.
            case 9:
                scale = HOUR_MILLIS * 2 / width;
                break;
            // Forty minutes across the view, with 10-minute ticks.
            case 10:
                scale = (HOUR_MILLIS * 2 / 3) / width;
                break;
            // Twenty minutes across the view, with 5-minute ticks.
            case 11:
                scale = (HOUR_MILLIS * 1 / 3) / width;
                break;
            // Four minutes across the view, with 1-minute ticks.
            case 12:
                scale = (HOUR_MILLIS * 1 / 15) / width;
                break;
            // Two minutes across the view, with 30-second ticks.
            case 13:
                scale = (HOUR_MILLIS * 1 / 30) / width;
                break;
            default:
                break;
        }
        return scale;
    }

    /**
     * Finds the anchor tick, a calendar-aligned time at or before the middle, and its x position,
     * then hands both to drawLineAndText, which walks ticks out from it both ways. The anchor is
     * midnight for grades 1 to 6, the start of the previous hour for grades 7 to 11, and the start
     * of the current minute for 12 and 13. Example: grade 8, width 1080, scale 13,333, middle
     * 14:25:00: anchor 13:00:00 lies 5,100,000 ms back, 5,100,000 / 13,333 = 382 px, so it sits at
     * x = 540 - 382 = 158.
     */
    private void drawScale(Canvas canvas, int Width, int mHeight) {
        // A fresh calendar, so the anchor arithmetic leaves acalendar untouched.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentTime);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        mPaint.setColor(Color.WHITE);
        // Label size comes from a dimension resource, read and truncated to int on every draw.
        mPaint.setTextSize((int) (getResources().getDimension(R.dimen.btnTextSize)));
        // setFlags replaces every paint flag with anti-aliasing alone (ANTI_ALIAS_FLAG is 0x01).
        mPaint.setFlags(0x0001);
        // At 00:xx, hour - 1 is -1; the lenient default calendar rolls that back to 23:00 of the
        // day before.
        calendar.set(Calendar.HOUR_OF_DAY, hour - 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        switch (mCurrentGrade) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Grades 1 to 6 anchor at midnight of the middle's day, so their labels count from
                // that date.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case 7:
            case 8:
            case 9:
                // Start of the hour before the middle's hour.
                calendar.set(Calendar.HOUR_OF_DAY, hour - 1);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;

            case 10:
            case 11:
                // The hour is left at hour - 1 from the preset above, so grades 10 and 11 also
                // anchor one hour back.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;

            case 12:
            case 13:
                // The two finest grades anchor on the middle's own minute.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
                calendar.set(Calendar.SECOND, 0);
                break;
        }
        long timescale = calendar.getTimeInMillis();
        // 起始刻度在屏幕上的横坐标
        int scale = Width / 2 - (int) ((mCurrentTime - timescale) / mCurrentScale);
        // scale goes in as drawLineAndText's Width parameter and the view width as its width
        // parameter.
        drawLineAndText(canvas, scale, calendar, Width, mHeight);
    }

    /**
     * Returns the video whose start lies strictly after currenttime and less than getInterTime
     * ahead, picking the smallest such gap, and the first of equal gaps. temp 0 means no match
     * yet, which is unambiguous because only positive gaps are accepted. Example at grade 8
     * (window 600,000 ms): from 12:00, starts at 12:04 and 12:07 give 12:04, while starts at
     * exactly 12:00 or 12:10 are excluded. Returns null for a null list or when nothing matches.
     */
    public VideoInfo getNearestVideoInfo(long currenttime, boolean isDownload) {
        VideoInfo videoInfo = null;
        if (videoList != null) {
            long intertime = getInterTime(isDownload);
            long temp = 0;
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getStartTime().getTimeInMillis() - currenttime > 0 &&
                        videoList.get(i).getStartTime().getTimeInMillis() - currenttime < intertime) {
                    if (temp == 0) {
                        temp = videoList.get(i).getStartTime().getTimeInMillis() - currenttime;
                        videoInfo = videoList.get(i);
                    } else {
                        if (videoList.get(i).getStartTime().getTimeInMillis() - currenttime < temp) {
                            temp = videoList.get(i).getStartTime().getTimeInMillis() - currenttime;
                            videoInfo = videoList.get(i);
                        }
                    }
                }
            }
        }
        return videoInfo;
    }

    /**
     * Draws major ticks, labels and minor lines for the current grade; Width is the anchor tick's
     * x and width the view width. Each case runs two loops from the anchor, right while x stays
     * within width and left while x stays at or above 0, so the anchor tick is drawn by both, and
     * each loop stops after 1000 ticks. Each major tick gets a long line, a label at x +
     * mFontWidth on baseline height - mFontHeight, and five minor lines inside the gap on its
     * outward side.
     */
    private void drawLineAndText(Canvas canvas, int Width, Calendar calendar, int width, int height) {
        String text = null;

        // The label fields come from the anchor calendar, not from the middle time; month is made
        // 1-based.
        int year = calendar.get(Calendar.YEAR), month = calendar.get(Calendar.MONTH) + 1, day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY), min = calendar.get(Calendar.MINUTE);
        switch (mCurrentGrade) {
            case 1:// 每格14天
            {
                // The tick gap is 14 days: dividing by mCurrentScale / 14 comes to 14 days of
                // offset over the scale. All of it is long arithmetic, so x is a whole number of
                // pixels; at width 1080 the scale is 4,480,000 and ticks fall 270 px apart.
                for (int i = 0; i < 1000; i++) {
                    float x = (DAY_MILLIS * i / (mCurrentScale / 14));
                    if (Width + x > width) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    // Forward labels add 14 days per tick and subtract one month length once it is
                    // passed: 31, 30, or for February 29 when year is divisible by 4 and 28
                    // otherwise. Example: anchor 01/25 with i = 1 gives day 39, over 31, so the
                    // label reads 02/08.
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(i * 14 + day);
                        tempString1 = String.valueOf(month);
                        if (i * 14 + day > 31) {
                            tempString = String.valueOf(i * 14 + day - 31);
                            tempString1 = (month) == 12 ? "1" : String.valueOf(month + 1);
                        }
                    } else if (month == 2) {// 有29天的情况
                        if (year % 4 == 0) {
                            tempString = String.valueOf(i * 14 + day);
                            tempString1 = String.valueOf(month);
                            if (i * 14 + day > 29) {
                                tempString = String.valueOf(i * 14 + day - 29);
                                tempString1 = String.valueOf(month + 1);
                            }
                        } else {
                            tempString = String.valueOf(i * 14 + day);
                            tempString1 = String.valueOf(month);
                            if (i * 14 + day > 28) {
                                tempString = String.valueOf(i * 14 + day - 28);
                                tempString1 = String.valueOf(month + 1);
                            }
                        }
                    } else {
                        tempString = String.valueOf(i * 14 + day);
                        tempString1 = String.valueOf(month);
                        if (i * 14 + day > 30) {
                            tempString = String.valueOf(i * 14 + day - 30);
                            tempString1 = String.valueOf(month + 1);
                        }
                    }

                    // Both parts are padded to two digits, so labels read MM/DD.
                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        // Minor offsets are long arithmetic: the gap in pixels is truncated before
                        // it is multiplied by j + 1 and divided by 6. At 270 px per gap the lines
                        // sit 45 px apart.
                        canvas.drawLine(((14 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((14 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }

                // Leftward ticks step back 14 days each, at the same pixel gap as the rightward
                // ones.
                for (int i = 0; i < 1000; i++) {
                    float x = (DAY_MILLIS * i / (mCurrentScale / 14));
                    if (Width - x < 0) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(day - i * 14);
                        tempString1 = String.valueOf(month);
                        // Going left, the day only rolls into the previous month once day − offset
                        // is 0 or below. The amount added back depends on the current month.
                        if (day - i * 14 <= 0) {
                            // The value added back is the length of the month before. Example:
                            // anchor 03/05 in a year divisible by 4, i = 1 gives -9, plus 29, so
                            // the label reads 02/20.
                            if (month == 8 || month == 1)
                                tempString = String.valueOf(day - i * 14 + 31);
                            else if (month == 3) {// 有29天的情况
                                if (year % 4 == 0)
                                    tempString = String.valueOf(day - i * 14 + 29);
                                else
                                    tempString = String.valueOf(day - i * 14 + 28);
                            } else {
                                tempString = String.valueOf(day - i * 14 + 30);
                            }

                            tempString1 = (month) == 1 ? "12" : String.valueOf(month - 1);
                        }
                    } else {
                        // For 30-day months and February the month before has 31 days, so 31 is
                        // added. Example: anchor 04/10 with i = 1 gives -4 + 31 = 27, label 03/27.
                        tempString = String.valueOf(day - i * 14);
                        tempString1 = String.valueOf(month);
                        if (day - i * 14 <= 0) {
                            tempString = String.valueOf(day - i * 14 + 31);
                            tempString1 = String.valueOf(month - 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        // Leftward minor lines go before the tick, inside the gap to its left.
                        canvas.drawLine((Width - x) - ((14 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((14 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Same layout as the 14-day case with 7-day gaps; at width 1080 the scale is 2,240,000
            // and ticks fall 270 px apart.
            case 2:// 每格7天
            {
                for (int i = 0; i < 1000; i++) {
                    float x = (7 * DAY_MILLIS * i / (mCurrentScale));
                    if (Width + x > width) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    // Example: anchor 02/25 in a year not divisible by 4, i = 1 gives 32, over 28,
                    // so the label reads 03/04.
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(i * 7 + day);
                        tempString1 = String.valueOf(month);
                        if (i * 7 + day > 31) {
                            tempString = String.valueOf(i * 7 + day - 31);
                            tempString1 = (month) == 12 ? "1" : String.valueOf(month + 1);
                        }
                    } else if (month == 2) {// 有29天的情况
                        if (year % 4 == 0) {
                            tempString = String.valueOf(i * 7 + day);
                            tempString1 = String.valueOf(month);
                            if (i * 7 + day > 29) {
                                tempString = String.valueOf(i * 7 + day - 29);
                                tempString1 = String.valueOf(month + 1);
                            }
                        } else {
                            tempString = String.valueOf(i * 7 + day);
                            tempString1 = String.valueOf(month);
                            if (i * 7 + day > 28) {
                                tempString = String.valueOf(i * 7 + day - 28);
                                tempString1 = String.valueOf(month + 1);
                            }
                        }
                    } else {
                        tempString = String.valueOf(i * 7 + day);
                        tempString1 = String.valueOf(month);
                        if (i * 7 + day > 30) {
                            tempString = String.valueOf(i * 7 + day - 30);
                            tempString1 = String.valueOf(month + 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((DAY_MILLIS * 7) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((DAY_MILLIS * 7) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    float x = (7 * DAY_MILLIS * i / (mCurrentScale));
                    if (Width - x < 0) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(day - i * 7);
                        tempString1 = String.valueOf(month);
                        // Example: anchor 08/03 with i = 1 gives -4; August adds 31 for July, so
                        // the label reads 07/27.
                        if (day - i * 7 <= 0) {
                            if (month == 8 || month == 1)
                                tempString = String.valueOf(day - i * 7 + 31);
                            else if (month == 3) {// 有29天的情况
                                if (year % 4 == 0)
                                    tempString = String.valueOf(day - i * 7 + 29);
                                else
                                    tempString = String.valueOf(day - i * 7 + 28);
                            } else {
                                tempString = String.valueOf(day - i * 7 + 30);
                            }

                            tempString1 = (month) == 1 ? "12" : String.valueOf(month - 1);
                        }
                    } else {
                        tempString = String.valueOf(day - i * 7);
                        tempString1 = String.valueOf(month);
                        if (day - i * 7 <= 0) {
                            tempString = String.valueOf(day - i * 7 + 31);
                            tempString1 = String.valueOf(month - 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((DAY_MILLIS * 7) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((DAY_MILLIS * 7) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Three-day gaps; at width 1080 the scale is 960,000 and ticks fall 270 px apart, with
            // minor lines every 12 hours.
            case 3:// 每格3天
            {
                for (int i = 0; i < 1000; i++) {
                    float x = (3 * DAY_MILLIS * i / (mCurrentScale));
                    if (Width + x > width) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        // Example: anchor 06/29 with i = 1 gives 32, over 30, so the label reads
                        // 07/02.
                        tempString = String.valueOf(i * 3 + day);
                        tempString1 = String.valueOf(month);
                        if (i * 3 + day > 31) {
                            tempString = String.valueOf(i * 3 + day - 31);
                            tempString1 = (month) == 12 ? "1" : String.valueOf(month + 1);
                        }
                    } else if (month == 2) {// 有29天的情况
                        if (year % 4 == 0) {
                            tempString = String.valueOf(i * 3 + day);
                            tempString1 = String.valueOf(month);
                            if (i * 3 + day > 29) {
                                tempString = String.valueOf(i * 3 + day - 29);
                                tempString1 = String.valueOf(month + 1);
                            }
                        } else {
                            tempString = String.valueOf(i * 3 + day);
                            tempString1 = String.valueOf(month);
                            if (i * 3 + day > 28) {
                                tempString = String.valueOf(i * 3 + day - 28);
                                tempString1 = String.valueOf(month + 1);
                            }
                        }
                    } else {
                        tempString = String.valueOf(i * 3 + day);
                        tempString1 = String.valueOf(month);
                        if (i * 3 + day > 30) {
                            tempString = String.valueOf(i * 3 + day - 30);
                            tempString1 = String.valueOf(month + 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((3 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((3 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }
                for (int i = 0; i < 1000; i++) {
                    float x = (3 * DAY_MILLIS * i / (mCurrentScale));
                    if (Width - x < 0) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(day - i * 3);
                        tempString1 = String.valueOf(month);
                        // Example: anchor 12/02 with i = 1 gives -1; December adds 30 for
                        // November, so the label reads 11/29.
                        if (day - i * 3 <= 0) {
                            if (month == 8 || month == 1)
                                tempString = String.valueOf(day - i * 3 + 31);
                            else if (month == 3) {// 有29天的情况
                                if (year % 4 == 0)
                                    tempString = String.valueOf(day - i * 3 + 29);
                                else
                                    tempString = String.valueOf(day - i * 3 + 28);
                            } else {
                                tempString = String.valueOf(day - i * 3 + 30);
                            }

                            tempString1 = (month) == 1 ? "12" : String.valueOf(month - 1);
                        }
                    } else {
                        tempString = String.valueOf(day - i * 3);
                        tempString1 = String.valueOf(month);
                        if (day - i * 3 <= 0) {
                            tempString = String.valueOf(day - i * 3 + 31);
                            tempString1 = String.valueOf(month - 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((3 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((3 * DAY_MILLIS) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // One-day gaps; at width 1080 the scale is 320,000, ticks fall 270 px apart, and minor
            // lines mark every four hours.
            case 4:// 每格1天
            {
                for (int i = 0; i < 1000; i++) {
                    float x = (DAY_MILLIS * i / (mCurrentScale));
                    if (Width + x > width) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        // Example: anchor 12/31 with i = 1 gives 32, over 31, and December wraps,
                        // so the label reads 01/01.
                        tempString = String.valueOf(i + day);
                        tempString1 = String.valueOf(month);
                        if (i + day > 31) {
                            tempString = String.valueOf(i + day - 31);
                            tempString1 = (month) == 12 ? "1" : String.valueOf(month + 1);
                        }
                    } else if (month == 2) {// 有29天的情况
                        if (year % 4 == 0) {
                            tempString = String.valueOf(i + day);
                            tempString1 = String.valueOf(month);
                            if (i + day > 29) {
                                tempString = String.valueOf(i + day - 29);
                                tempString1 = String.valueOf(month + 1);
                            }
                        } else {
                            tempString = String.valueOf(i + day);
                            tempString1 = String.valueOf(month);
                            if (i + day > 28) {
                                tempString = String.valueOf(i + day - 28);
                                tempString1 = String.valueOf(month + 1);
                            }
                        }
                    } else {
                        tempString = String.valueOf(i + day);
                        tempString1 = String.valueOf(month);
                        if (i + day > 30) {
                            tempString = String.valueOf(i + day - 30);
                            tempString1 = String.valueOf(month + 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((DAY_MILLIS / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                (DAY_MILLIS / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2, mPaint);
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    float x = (DAY_MILLIS * i / (mCurrentScale));
                    if (Width - x < 0) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);

                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(day - i);
                        tempString1 = String.valueOf(month);
                        // Example: anchor 01/01 with i = 1 gives 0, which counts as a rollover: 0
                        // + 31 = 31 in month 12, label 12/31.
                        if (day - i <= 0) {
                            if (month == 8 || month == 1)
                                tempString = String.valueOf(day - i + 31);
                            else if (month == 3) {// 有29天的情况
                                if (year % 4 == 0)
                                    tempString = String.valueOf(day - i + 29);
                                else
                                    tempString = String.valueOf(day - i + 28);
                            } else {
                                tempString = String.valueOf(day - i + 30);
                            }

                            tempString1 = (month) == 1 ? "12" : String.valueOf(month - 1);
                        }
                    } else {
                        tempString = String.valueOf(day - i);
                        tempString1 = String.valueOf(month);
                        if (day - i <= 0) {
                            tempString = String.valueOf(day - i + 31);
                            tempString1 = String.valueOf(month - 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString1 + "/" + tempString;

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - (DAY_MILLIS / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - (DAY_MILLIS / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2, mPaint);
                    }
                }
                break;
            }
            // Twelve-hour gaps from midnight: tick i is i / 2 days on, odd ticks carry 12:00 and
            // even ones 00:00. At width 1080 the scale is 160,000 and ticks fall 270 px apart.
            case 5:// 每格12小时
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 12 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);
                    // Example: i = 3 gives one day on, at 12:00.
                    int day_inter = i / 2;
                    int b = i % 2;
                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(day + day_inter);
                        tempString1 = String.valueOf(month);
                        if (day + day_inter > 31) {
                            tempString = String.valueOf(day + day_inter - 31);
                            tempString1 = (month) == 12 ? "1" : String.valueOf(month + 1);
                        }
                    } else if (month == 2) {// 有29天的情况
                        if (year % 4 == 0) {
                            tempString = String.valueOf(day + day_inter);
                            tempString1 = String.valueOf(month);
                            if (day + day_inter > 29) {
                                tempString = String.valueOf(day + day_inter - 29);
                                tempString1 = String.valueOf(month + 1);
                            }
                        } else {
                            tempString = String.valueOf(day + day_inter);
                            tempString1 = String.valueOf(month);
                            if (day + day_inter > 28) {
                                tempString = String.valueOf(day + day_inter - 28);
                                tempString1 = String.valueOf(month + 1);
                            }
                        }
                    } else {
                        tempString = String.valueOf(day + day_inter);
                        tempString1 = String.valueOf(month);
                        if (day + day_inter > 30) {
                            tempString = String.valueOf(day + day_inter - 30);
                            tempString1 = String.valueOf(month + 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (b == 0) {
                        text = tempString1 + "/" + tempString + " " + "00:00";
                    } else {
                        text = tempString1 + "/" + tempString + " " + "12:00";
                    }

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((12 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((12 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    float x = 12 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);
                    int day_inter = i / 2;
                    int b = i % 2;
                    // Going left, an odd tick is noon of the day before, so it reaches one day
                    // further back. Example: anchor 05/10, i = 1 gives 05/09 12:00 and i = 2 gives
                    // 05/09 00:00.
                    if (b == 1) {
                        day_inter = day_inter + 1;
                    }
                    String tempString, tempString1;

                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10
                            || month == 12) {
                        tempString = String.valueOf(day - day_inter);
                        tempString1 = String.valueOf(month);
                        if (day - day_inter < 0) {
                            if (month == 8)
                                tempString = String.valueOf(day - day_inter + 31);
                            else if (month == 3) {// 有29天的情况
                                if (year % 4 == 0)
                                    tempString = String.valueOf(day - day_inter + 29);
                                else
                                    tempString = String.valueOf(day - day_inter + 28);
                            } else {
                                tempString = String.valueOf(day - day_inter + 30);
                            }

                            tempString1 = (month) == 1 ? "12" : String.valueOf(month - 1);
                        }
                    } else {
                        tempString = String.valueOf(day - day_inter);
                        tempString1 = String.valueOf(month);
                        if (day - day_inter < 0) {
                            tempString = String.valueOf(day - day_inter + 31);
                            tempString1 = String.valueOf(month - 1);
                        }
                    }

                    if (tempString1.length() == 1) {
                        tempString1 = "0" + tempString1;
                    }

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (b == 0) {
                        text = tempString1 + "/" + tempString + " " + "00:00";
                    } else {
                        text = tempString1 + "/" + tempString + " " + "12:00";
                    }

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((12 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((12 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Six-hour gaps from midnight, labelled by hour of day with one wrap at 24; at width
            // 1080 the scale is 80,000 and ticks fall 270 px apart.
            case 6:// 每格6小时
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 6 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }

                    // hour is 0 here because the anchor is midnight, so the labels run 00:00,
                    // 06:00, 12:00, 18:00 and then 00:00 again.
                    int hour_ = hour + (i * 6);
                    String tempString;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString + ":00";

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + (mFontWidth), height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((6 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((6 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    float x = 6 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }

                    int hour_ = hour - (i * 6);
                    String tempString;
                    // Going left, i = 1 gives -6, plus 24, so 18:00 of the day before.
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString + ":00";

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((6 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((6 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Three-hour gaps from the start of the previous hour; at width 1080 the scale is
            // 40,000 and ticks fall 270 px apart. Example: middle 14:25 gives anchor 13:00, so
            // labels run 16:00 and 19:00 to the right and 10:00 and 07:00 to the left.
            case 7:// 每格3小时
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 3 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }

                    mPaint.setColor(Color.WHITE);
                    // Example: anchor 13:00 with i = 4 gives 25, wrapped to 01:00.
                    int hour_ = hour + (i * 3);
                    String tempString;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString + ":00";

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((3 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((3 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    float x = 3 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }

                    int hour_ = hour - (i * 3);
                    String tempString;
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString + ":00";

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((3 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((3 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Hourly ticks; at width 1080 the scale is 13,333, so a gap is 3,600,000 / 13,333 =
            // 270 px after long division, with minor lines every ten minutes.
            case 8:// 每格1小时
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }

                    int hour_ = hour + i;
                    String tempString;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString + ":00";

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((1 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((1 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }

                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }

                    int hour_ = hour - i;
                    String tempString;
                    // A negative hour wraps once by 24, so anchor 02:00 with i = 3 is labelled
                    // 23:00.
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    text = tempString + ":00";

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((1 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((1 * HOUR_MILLIS) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Half-hour gaps: tick i is i / 2 hours on, with :30 on odd ticks. At width 1080 the
            // scale is 6,666, so a gap is 1,800,000 / 6,666 = 270 px.
            case 9:// 每格30分钟
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 2 * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }
                    int hour_inter = i / 2;
                    int minute_inter = i % 2;
                    int hour_ = hour + hour_inter;
                    String tempString;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (minute_inter == 0) {
                        text = tempString + ":00";
                    } else {
                        text = tempString + ":30";
                    }
                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));
                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((1 * HOUR_MILLIS / 2) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((1 * HOUR_MILLIS / 2) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 2 * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }
                    int hour_inter = i / 2;
                    int minute_inter = i % 2;
                    // Going left, an odd tick is half past the hour before. Example: anchor 13:00,
                    // i = 1 gives 12:30 and i = 2 gives 12:00.
                    if (minute_inter == 1) {
                        hour_inter = hour_inter + 1;
                    }
                    int hour_ = hour - hour_inter;
                    String tempString;
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (minute_inter == 0) {
                        text = tempString + ":00";
                    } else {
                        text = tempString + ":30";
                    }

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((1 * HOUR_MILLIS / 2) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((1 * HOUR_MILLIS / 2) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }
                }
                break;
            }
            // Ten-minute gaps from the start of the previous hour, so min is 0 and the labels step
            // from hh:00 to hh:50 before the hour moves on. At width 1080 the scale is 2,222, so a
            // gap is 600,000 / 2,222 = 270 px.
            case 10:// 每格10分钟
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 6 * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }
                    int hour_inter = i / 6;
                    int minute_inter = i % 6;
                    mPaint.setColor(Color.WHITE);
                    int hour_ = hour + hour_inter;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    int min_ = min;
                    // Example: anchor 13:00 with i = 8 gives hour 14 and step 2, label 14:20.
                    switch (minute_inter) {
                        case 1:
                            min_ = min + 10;
                            break;
                        case 2:
                            min_ = min + 20;
                            break;
                        case 3:
                            min_ = min + 30;
                            break;
                        case 4:
                            min_ = min + 40;
                            break;
                        case 5:
                            min_ = min + 50;
                            break;
                        default:
                            break;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (min_ < 10)
                        text = tempString + ":0" + String.valueOf(min_);
                    else
                        text = tempString + ":" + String.valueOf(min_);
                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));
                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);


                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((1 * HOUR_MILLIS / 6) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((1 * HOUR_MILLIS / 6) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 6 * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }
                    int hour_inter = i / 6;
                    int minute_inter = i % 6;
                    int min_ = 0;
                    // Leftward labels count down from 50 in tens, and any non-zero step reaches
                    // into the hour before. Example: anchor 13:00, i = 1 gives 12:50, i = 6 gives
                    // 12:00 and i = 7 gives 11:50.
                    switch (minute_inter) {
                        case 1:
                            min_ = 50;
                            break;
                        case 2:
                            min_ = 40;
                            break;
                        case 3:
                            min_ = 30;
                            break;
                        case 4:
                            min_ = 20;
                            break;
                        case 5:
                            min_ = 10;
                            break;
                        default:
                            break;
                    }
                    if (minute_inter != 0) {
                        hour_inter = hour_inter + 1;
                    }
                    mPaint.setColor(Color.WHITE);
                    int hour_ = hour - hour_inter;
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (min_ < 10)
                        text = tempString + ":0" + String.valueOf(min_);
                    else
                        text = tempString + ":" + String.valueOf(min_);

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((1 * HOUR_MILLIS / 6) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((1 * HOUR_MILLIS / 6) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }

                }
                break;
            }
            // Five-minute gaps on the same anchor; at width 1080 the scale is 1,111, so a gap is
            // 300,000 / 1,111 = 270 px.
            case 11:// 每格5分钟
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 12 * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }
                    int hour_inter = i / 12;
                    int minute_inter = i % 12;
                    mPaint.setColor(Color.WHITE);
                    int hour_ = hour + hour_inter;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    int min_ = min;
                    // Example: anchor 13:00 with i = 14 gives hour 14 and step 2, label 14:10.
                    switch (minute_inter) {
                        case 1:
                            min_ = min + 5;
                            break;
                        case 2:
                            min_ = min + 10;
                            break;
                        case 3:
                            min_ = min + 15;
                            break;
                        case 4:
                            min_ = min + 20;
                            break;
                        case 5:
                            min_ = min + 25;
                            break;
                        case 6:
                            min_ = min + 30;
                            break;
                        case 7:
                            min_ = min + 35;
                            break;
                        case 8:
                            min_ = min + 40;
                            break;
                        case 9:
                            min_ = min + 45;
                            break;
                        case 10:
                            min_ = min + 50;
                            break;
                        case 11:
                            min_ = min + 55;
                            break;
                        default:
                            break;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (min_ < 10)
                        text = tempString + ":0" + String.valueOf(min_);
                    else
                        text = tempString + ":" + String.valueOf(min_);
                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));
                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((1 * HOUR_MILLIS / 12) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((1 * HOUR_MILLIS / 12) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 12 * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }
                    int hour_inter = i / 12;
                    int minute_inter = i % 12;
                    int min_ = 0;
                    // Leftward example: anchor 13:00, i = 1 gives 12:55 and i = 13 gives 11:55.
                    switch (minute_inter) {
                        case 1:
                            min_ = 55;
                            break;
                        case 2:
                            min_ = 50;
                            break;
                        case 3:
                            min_ = 45;
                            break;
                        case 4:
                            min_ = 40;
                            break;
                        case 5:
                            min_ = 35;
                            break;
                        case 6:
                            min_ = 30;
                            break;
                        case 7:
                            min_ = 25;
                            break;
                        case 8:
                            min_ = 20;
                            break;
                        case 9:
                            min_ = 15;
                            break;
                        case 10:
                            min_ = 10;
                            break;
                        case 11:
                            min_ = 5;
                            break;
                        default:
                            break;
                    }
                    if (minute_inter != 0) {
                        hour_inter = hour_inter + 1;
                    }
                    int hour_ = hour - hour_inter;
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (min_ < 10)
                        text = tempString + ":0" + String.valueOf(min_);
                    else
                        text = tempString + ":" + String.valueOf(min_);

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((1 * HOUR_MILLIS / 12) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((1 * HOUR_MILLIS / 12) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }

                }
                break;
            }
            // One-minute gaps from the middle's own minute; at width 1080 the scale is 222, so a
            // gap is 60,000 / 222 = 270 px.
            case 12:// 每格1分钟
            {
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 60 * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }
                    // Example: anchor 14:58 with i = 3 gives min + i = 61, so hour 15 and minute
                    // 01.
                    int hour_inter = (min + i) / 60;
                    mPaint.setColor(Color.WHITE);
                    int hour_ = hour + hour_inter;
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    int min_ = (min + i);
                    while (min_ >= 60) {
                        min_ = min_ - 60;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (min_ < 10)
                        text = tempString + ":0" + String.valueOf(min_);
                    else
                        text = tempString + ":" + String.valueOf(min_);
                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));
                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((1 * HOUR_MILLIS / 60) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), mLineInter2,
                                ((1 * HOUR_MILLIS / 60) / mCurrentScale * (j + 1) / mInterCount) + (Width + x), height - mLineInter2,
                                mPaint);
                    }
                }
                for (int i = 0; i < 1000; i++) {
                    float x = 1 * HOUR_MILLIS / 60 * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }
                    int hour_inter = i / 60;
                    int hour_ = hour - hour_inter;
                    // Example: anchor 14:02 with i = 5 gives -3; the hour becomes 13 and the
                    // minute 57.
                    int min_ = min - i;
                    if (min_ < 0) {
                        hour_ = hour - 1;
                    }
                    while (min_ < 0) {
                        min_ = min_ + 60;
                    }
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    if (min_ < 10)
                        text = tempString + ":0" + String.valueOf(min_);
                    else
                        text = tempString + ":" + String.valueOf(min_);

                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((1 * HOUR_MILLIS / 60) / mCurrentScale * (j + 1) / mInterCount), mLineInter2,
                                (Width - x) - ((1 * HOUR_MILLIS / 60) / mCurrentScale * (j + 1) / mInterCount), height - mLineInter2,
                                mPaint);
                    }

                }
                break;
            }
            // Thirty-second gaps from the middle's own minute: tick i is i / 2 minutes on, with
            // odd ticks ending :30. At width 1080 the scale is 111, so a gap is 30,000 / 111 = 270
            // px.
            case 13:// 每格30秒
            {
                for (int i = 0; i < 1000; i++) {
                    float x = (1 * HOUR_MILLIS / (60 * 2)) * i / (mCurrentScale);
                    if (Width + x > width) {
                        break;
                    }
                    int min_inter = i / 2;
                    int min_ = min + min_inter;
                    int hour_ = hour;
                    // The minute wraps once into the next hour. Example: anchor 09:59 with i = 3
                    // gives 10:00:30.
                    if (min_ >= 60) {
                        min_ = min_ - 60;
                        hour_ = hour_ + 1;
                    }
                    if (hour_ >= 24) {
                        hour_ = hour_ - 24;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    String text_min = String.valueOf(min_);
                    if (text_min.length() == 1) {
                        text_min = "0" + text_min;
                    }

                    if (i % 2 == 0)
                        text = tempString + ":" + text_min + ":00";
                    else
                        text = tempString + ":" + text_min + ":30";
                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width + x, mLineInter1, Width + x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width + x + 0, mLineInter1, Width + x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));
                    canvas.drawText(text, Width + x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine(((1 * HOUR_MILLIS / (60 * 2)) / mCurrentScale * (j + 1) / mInterCount) + (Width + x),
                                mLineInter2,
                                ((1 * HOUR_MILLIS / (60 * 2)) / mCurrentScale * (j + 1) / mInterCount) + (Width + x),
                                height - mLineInter2, mPaint);
                    }
                }
                for (int i = 0; i < 1000; i++) {
                    float x = (1 * HOUR_MILLIS / (60 * 2)) * i / (mCurrentScale);
                    if (Width - x < 0) {
                        break;
                    }
                    int min_inter = i / 2;
                    int hour_ = hour;
                    int min_ = min - min_inter;
                    // Going left, an odd tick is half past the minute before. Example: anchor
                    // 09:00 with i = 1 gives 08:59:30.
                    if (i % 2 == 1) {
                        min_ = min_ - 1;
                    }
                    if (min_ < 0) {
                        min_ = min_ + 60;
                        hour_ = hour_ - 1;
                    }
                    if (hour_ < 0) {
                        hour_ = hour_ + 24;
                    }
                    String tempString = String.valueOf(hour_);

                    if (tempString.length() == 1) {
                        tempString = "0" + tempString;
                    }

                    String text_min = String.valueOf(min_);
                    if (text_min.length() == 1) {
                        text_min = "0" + text_min;
                    }

                    if (i % 2 == 0)
                        text = tempString + ":" + text_min + ":00";
                    else
                        text = tempString + ":" + text_min + ":30";
                    // draw scale line
                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    canvas.drawLine(Width - x, mLineInter1, Width - x, height - mLineInter1, mPaint);

                    canvas.drawLine(Width - x + 0, mLineInter1, Width - x + 0, height - mLineInter1, mPaint);

                    // draw text
                    mPaint.setColor(getResources().getColor(R.color.is_scale_font__color));

                    canvas.drawText(text, Width - x + mFontWidth, height - mFontHeight, mPaint);

                    mPaint.setColor(getResources().getColor(R.color.is_scale_line__color));

                    // draw inter line
                    for (int j = 0; j < mInterCount - 1; j++) {
                        canvas.drawLine((Width - x) - ((1 * HOUR_MILLIS / (60 * 2)) / mCurrentScale * (j + 1) / mInterCount),
                                mLineInter2,
                                (Width - x) - ((1 * HOUR_MILLIS / (60 * 2)) / mCurrentScale * (j + 1) / mInterCount),
                                height - mLineInter2, mPaint);
                    }

                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Search window for getNearestVideoInfo. Outside a download lookup it equals the gap between
     * two minor lines, a sixth of the major tick gap, such as 600,000 ms (ten minutes) at grade 8.
     * At grades 12 and 13 a download lookup uses a fixed 13,000 ms instead, and any other grade
     * gives 0, so the search accepts nothing.
     */
    private long getInterTime(boolean isDownload) {
        long intertime = 0;
        switch (mCurrentGrade) {
            case 1:
                // 14 days over 6 is 201,600,000 ms, one minor gap of the coarsest grade.
                intertime = 14 * DAY_MILLIS / 6;
                break;
            case 2:
                intertime = 7 * DAY_MILLIS / 6;
                break;
            case 3:
                intertime = 12 * DAY_MILLIS / 24;
                break;
            case 4:
                intertime = HOUR_MILLIS * 4;
                break;
            case 5:
                intertime = HOUR_MILLIS * 2;
                break;
            case 6:
                intertime = HOUR_MILLIS;
                break;
            case 7:
                intertime = HOUR_MILLIS / 2;
                break;
            case 8:
                intertime = HOUR_MILLIS * 1 / 6;
                break;
            case 9:
                intertime = HOUR_MILLIS * 1 / 12;
                break;
            case 10:
                // 100,000 ms, a sixth of the ten-minute tick gap.
                intertime = HOUR_MILLIS * 1 / 36;
                break;
            case 11:
                intertime = HOUR_MILLIS * 1 / 72;
                break;
            case 12:
                // A download lookup at grade 12 uses 13 s in place of the 10 s minor gap.
                if (isDownload)
                    intertime = 13000;
                else
                    intertime = HOUR_MILLIS * 1 / 360;
                break;
            case 13:
                // A download lookup at grade 13 uses 13 s in place of the 5 s minor gap.
                if (isDownload)
                    intertime = 13000;
                else
                    intertime = HOUR_MILLIS * 1 / 720;
                break;
            default:
                break;
        }
        return intertime;
    }

    /**
     * 消息机制
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        // Runs on the Looper of the thread that built the view, since the Handler was created
        // without one. For the thumbnail message it unboxes the time, loads it into acalendar and
        // passes that calendar to onValueChangeEnd. Returning false lets the Handler's own
        // handleMessage see the message too, and that does nothing here.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_THUMBNAIL:
                    // With no listener the message is dropped and acalendar stays as it was.
                    if (mOnValueChangeListener != null) {
                        // obj is the Long boxed when the message was built from a long time.
                        long time = (long) msg.obj;
                        acalendar.setTimeInMillis(time);
                        Log.i(tag, "MSG_GET_THUMBNAIL Format time=" + yyyy_MMddHHmmss.format(time));
                        mOnValueChangeListener.onValueChangeEnd(acalendar);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Callbacks the view makes for a settled move, for each finger going down and up, for the
     * middle time on every draw, for touches refused by a lock or a disabled view, and for a drag
     * reaching the clock or the earliest video.
     */
    public interface OnValueChangeListener {
        /**
         * Receives the view's shared acalendar set to the settled middle time, not a separate
         * copy.
         */
        void onValueChangeEnd(Calendar acalendar);

        /**
         * Called for the final lift and for every extra finger's lift, including fingers that are
         * not tracked.
         */
        void onTouchUp();

        /**
         * Called for the first finger down and for each extra finger down.
         */
        void onTouchDown();

        /**
         * Called with mIsExistSdcard, false and an empty string each time a touch arrives while
         * locked.
         */
        void onLock(boolean isExist, boolean results, String msg);

        void onCannotMoving();

        /**
         * 获取中间时间
         */
        void onMiddleTime(String date, String time);

        void onArrivedRight();// 到达当前时间

        void onArrivedLeft();// 到达最早的录像时间
    }

}
