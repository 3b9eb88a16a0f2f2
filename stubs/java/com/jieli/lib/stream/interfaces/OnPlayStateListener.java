package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's play-state listener (StreamPlayer), called on the main thread.
 * States: 0 start, 1 stop, 2 play, 3 pause, 4 completion.
 */
public interface OnPlayStateListener {
    void onStateChanged(int state);

    void onPlayFail(String message);
}
