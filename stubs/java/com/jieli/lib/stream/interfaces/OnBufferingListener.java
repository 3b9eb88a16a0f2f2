package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's buffering listener (StreamPlayer), called on the main thread.
 */
public interface OnBufferingListener {
    void onBuffering(boolean isBuffering);
}
