package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's playback listener (StreamPlayer): frames of a played
 * (isPlayMode) or downloaded clip, the file being played, and thumbnails. Called on the player's
 * threads.
 */
public interface OnPlaybackListener {
    void onVideo(byte[] video, boolean isPlayMode);

    void onAudio(byte[] audio, boolean isPlayMode);

    void onPlayFile(String filename);

    void onThumbnail(byte[] thumbnail, long msec, boolean isFinished);
}
