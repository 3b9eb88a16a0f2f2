/*
 * Receives MConstant status codes from ControlManager, on its Handler's thread.
 */
package com.pelberix.wifi.manager;

public interface SocketConnectListener {
    void onSocketStatusChanged(Integer status);
}
