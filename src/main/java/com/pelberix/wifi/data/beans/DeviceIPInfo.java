/*
 * Mutable record of a device's IP, MAC, flag and state.
 */
package com.pelberix.wifi.data.beans;

public class DeviceIPInfo {
    public String IP ; //该设备的IP
    public String MAC ;//该设备的MAC
    /**
     * FLAG starts as the string "0" and DEVICE_STATE as 0 until a caller overwrites them.
     */
    public String FLAG = "0";
    public int DEVICE_STATE = 0;
}
