package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the Jieli DV SDK's VideoInfo: one clip on the dashcam's card, as listed in the
 * device's list file (path, name, start time, duration, locked = SOS), plus the offset into the
 * clip that VideoManager sets when it picks a clip for a moment in time.
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String filePath;
    private String fileName;
    private Calendar startTime;
    private int duration;
    private boolean isLocked;
    private int timeOffset;

    public VideoInfo(String filePath, String fileName, long startMs, int durationSec, boolean isLocked) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.startTime = Calendar.getInstance();
        this.startTime.setTimeInMillis(startMs);
        this.duration = durationSec;
        this.isLocked = isLocked;
    }

    /** 复制一份（偏移单独设置） */
    public VideoInfo copy() {
        VideoInfo info = new VideoInfo(filePath, fileName, startTime.getTimeInMillis(), duration, isLocked);
        info.timeOffset = timeOffset;
        return info;
    }

    public Calendar getStartTime() {
        return startTime;
    }

    public Calendar getEndTime() {
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(startTime.getTimeInMillis() + duration * 1000L);
        return end;
    }

    /** 时长，秒 */
    public int getDuration() {
        return duration;
    }

    /** yyyyMMddHHmmss */
    public String getCreateDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(startTime.getTime());
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getIsLocked() {
        return isLocked;
    }

    /** 片段内的偏移，秒 */
    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    @Override
    public String toString() {
        return "VideoInfo{" + filePath + ", " + getCreateDate() + ", " + duration + "s, locked=" + isLocked + ", offset=" + timeOffset + "}";
    }
}
