package com.jieli.lib.stream.interfaces;

/**
 * Stand-in for the Jieli DV SDK's playback-connection listener (StreamPlayer), called on the main
 * thread.
 */
public interface OnConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError();
}
