package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's AVI recording listener (AVIStreamer).
 */
public interface OnRecordListener {
    void onStart(String filePath);

    void onCompletion(String filePath, boolean isSuccess, boolean isContinue);

    void onError(int state, String message);
}
