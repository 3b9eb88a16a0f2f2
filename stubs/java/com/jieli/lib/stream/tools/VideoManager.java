package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.VideoInfo;

import java.util.List;

/**
 * Stand-in for the Jieli DV SDK's VideoManager: finds the clip of the last fetched list
 * (ParseHelper) that covers a moment, and asks the dashcam to stream a time range for download
 * (0043 front / 0066 rear with the "1" = download flag); StreamPlayer then reports the progress
 * of that range on the open playback connection.
 */
public class VideoManager {

    private static VideoManager sInstance;

    public static synchronized VideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoManager();
        }
        return sInstance;
    }

    private VideoManager() {
    }

    /** 覆盖这一时刻的片段（副本，timeOffset = 片段内的秒数），没有返回 null */
    public VideoInfo getSelectedPosition(long epochMs) {
        List<VideoInfo> list = ParseHelper.getInstance().getSortedVideos();
        for (VideoInfo info : list) {
            long start = info.getStartTime().getTimeInMillis();
            if (epochMs >= start && epochMs < start + info.getDuration() * 1000L) {
                VideoInfo copy = info.copy();
                copy.setTimeOffset((int) ((epochMs - start) / 1000));
                return copy;
            }
        }
        return null;
    }

    /** 下载 [startMs, endMs]：从覆盖 startMs 的片段开始 */
    public void tryToDownload(long startMs, long endMs) {
        VideoInfo info = getSelectedPosition(startMs);
        if (info == null) {
            return;
        }
        StreamPlayer.setDownloadRange(startMs, endMs);
        ParseHelper helper = ParseHelper.getInstance();
        int index = helper.getSelectVideoIndexInTxt(info.getFilePath());
        String cmd = helper.getListMode() == 2 ? "0066" : "0043";
        CommandHub.getInstance().sendCommand("1", cmd, info.getFilePath(), String.valueOf(info.getTimeOffset()), "1", String.valueOf(index));
    }
}
