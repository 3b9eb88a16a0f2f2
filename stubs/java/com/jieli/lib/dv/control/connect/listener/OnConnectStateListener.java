/*
 * Stand-in for the Jieli DV16 control SDK's OnConnectStateListener: state 0 connected, -1/2
 * connecting, 1 disconnected, 3 timeout (or no answer), 4 exception. Called on the main looper.
 */
package com.jieli.lib.dv.control.connect.listener;

public interface OnConnectStateListener {
    void onStateChanged(Integer state);
}
