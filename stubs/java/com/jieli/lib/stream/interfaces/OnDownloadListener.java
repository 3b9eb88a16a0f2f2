package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's download listener (StreamPlayer): progress 0..1 of the range
 * asked with VideoManager.tryToDownload, then completion.
 */
public interface OnDownloadListener {
    void onProgress(float progress);

    void onCompletion();
}
