package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's live-stream listener (AVPlayer): JPEG video frames (channel 1
 * front, 2 rear), PCM audio and photo frames, called on the player's own thread.
 */
public interface OnRTStreamListener {
    void onVideo(byte[] videoData, int resolutionType, int rtsChannel);

    void onAudio(byte[] audioData);

    void onPhoto(byte[] photoData);
}
