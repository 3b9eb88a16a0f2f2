/*
 * Holds two separate code sets, socket types 0 to 2 and connection statuses 0 to 5; their values
 * overlap, so compare a code only within its own set.
 */
package com.pelberix.wifi.manager;

public interface MConstant {
    //Socket未连接或者不是DV12和DV16设备
    int SOCKET_NONE = 0x00;
    //DV12
    int SOCKET_DV12 = 0x01;
    //DV16
    int SOCKET_DV16 = 0x02;

    //正在连接
    int SOCKET_STATUS_CONNECTING = 0x00;
    //已连接
    int SOCKET_STATUS_CONNECTED = 0x01;
    //断开连接
    int SOCKET_STATUS_DISCONNECTED = 0x02;
    //连接超时
    int SOCKET_STATUS_CONNECTION_TIMEOUT = 0x03;
    //连接异常
    int SOCKET_STATUS_EXCEPTION = 0x04;
    //未连接上168设备
    int SOCKET_STATUS_NO_168DVRCAR = 0x05;
}
