/*
 * Stand-in for the Jieli DV16 control SDK's OnNotifyListener: a message pushed by the device.
 */
package com.jieli.lib.dv.control.receiver.listener;

import com.jieli.lib.dv.control.json.bean.NotifyInfo;

public interface OnNotifyListener {
    void onNotify(NotifyInfo info);
}
