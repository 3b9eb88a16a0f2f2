/*
 * Lazily creates one DeviceClient from the application object and hands the same instance to every
 * caller; the class lock keeps concurrent first calls from creating two.
 */
package com.pelberix.wifi.util;

import com.jieli.lib.dv.control.DeviceClient;
import com.pelberix.wifi.MainApplication;

/**
 * 保存唯一的 DeviceClient（DV16 连接）。
 */
public class ClientManager {

    private static DeviceClient sClient;

    public static synchronized DeviceClient getClient() {
        if (sClient == null) {
            sClient = new DeviceClient(MainApplication.getApplication(), 0);
        }
        return sClient;
    }
}
