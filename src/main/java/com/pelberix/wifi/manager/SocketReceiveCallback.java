package com.pelberix.wifi.manager;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.stream.beans.StateInfo;

/**
 * Each event calls only one of the two methods, depending on which device type sent it.
 */
public interface SocketReceiveCallback {
    /**
     * 注册后收到DV12设备的数据回调
     * @param stateInfo Socket传输数据对象
     */
    void onReceive(StateInfo stateInfo);

    /**
     * 注册后收到DV16设备的数据回调
     * @param notifyInfo Socket传输数据对象
     */
    void onNotify(NotifyInfo notifyInfo);
}
