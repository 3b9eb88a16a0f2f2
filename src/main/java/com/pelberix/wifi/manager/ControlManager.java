/*
 * Connects to a device by starting two protocol clients at once, CommandHub on port 2222 for DV12
 * devices and DeviceClient on port 3333 for DV16 devices, and records in socketType the one that
 * reports a connection. Callbacks from both libraries become MConstant status codes, and received
 * device data is passed on as is; both are fanned out to registered listeners by posting Runnables
 * to a Handler. Callers start with connectSocket, send with sendCommand or requestStatus for DV12
 * or sendData for DV16, and finish with disconnectSocket or release.
 */
package com.pelberix.wifi.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.util.ClientManager;
import com.pelberix.wifi.util.Dbug;
import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;

import java.util.HashSet;
import java.util.Set;

public class ControlManager
        implements MConstant, CommandHub.OnDeviceListener, OnConnectStateListener, OnNotifyListener {
    private static final String TAG = "ControlManager";

    // Singleton reference
    private static ControlManager manager = null;

    /**
     * Each flag is set when one protocol's probe times out while that protocol is not connected;
     * the second failure reports SOCKET_STATUS_NO_168DVRCAR, and connectSocket and
     * disconnectSocket clear both.
     */
    private boolean dv12ProbeFailed = false;
    private boolean dv16ProbeFailed = false;

    /**
     * Bound to the looper of the thread that builds the manager, so listener callbacks run on that
     * thread and not on the library thread that raised the event.
     */
    private Handler mHandler = new Handler(Looper.myLooper());

    private MainApplication mApplication;
    private CommandHub mCommandHub;
    private String connectIP;
    private DeviceClient deviceClient;

    /**
     * Holds SOCKET_NONE, SOCKET_DV12 or SOCKET_DV16; the send methods check it and drop requests
     * meant for the other protocol.
     */
    private int socketType;//当前连接设备的类型
    /**
     * Last status passed to notifyConnectChange; it starts at 0, which equals
     * SOCKET_STATUS_CONNECTING.
     */
    private int socketStatus;

    /**
     * HashSets, so a listener added twice is stored once and the order of delivery is unspecified.
     */
    private Set<SocketConnectListener> connectListenerSet;
    private Set<SocketReceiveCallback> receiveCallbackSet;

    /**
     * release sets manager back to null, so the next call builds a fresh instance with empty sets
     * and a new Handler.
     */
    public static ControlManager getInstance() {
        if (manager == null)
            synchronized (ControlManager.class) {
                if (manager == null) {
                    manager = new ControlManager();
                }
            }
        return manager;
    }

    public ControlManager() {
        mApplication = MainApplication.getApplication();
        mCommandHub = CommandHub.getInstance();
        deviceClient = ClientManager.getClient();
        socketType = SOCKET_NONE;
        connectListenerSet = new HashSet<>();
        receiveCallbackSet = new HashSet<>();

    }


    @Override
    public void onConnected() {
        socketType = SOCKET_DV12;
        notifyConnectChange(SOCKET_STATUS_CONNECTED);
    }

    @Override
    public void onError(int error) {
        // Only a failure of the connected DV12 link resets the type and IP; error 1 reports an
        // exception, 2 a timeout, and any other code resets the link without notifying.
        if (socketType == SOCKET_DV12) {
            socketType = SOCKET_NONE;
            connectIP = null;
            switch (error) {
                case 1:
                    notifyConnectChange(SOCKET_STATUS_EXCEPTION);
                    break;
                case 2:
                    notifyConnectChange(SOCKET_STATUS_CONNECTION_TIMEOUT);
                    break;
            }

        } else {//not dv12 device
            // While probing, a DV12 timeout only records the failure unless DV16 already failed;
            // for example, onError(2) followed by onStateChanged(3) ends with NO_168DVRCAR from
            // the second call.
            if (error == 2) {
                if (dv16ProbeFailed) {
                    notifyConnectChange(SOCKET_STATUS_NO_168DVRCAR);
                } else {
                    dv12ProbeFailed = true;
                }

            }
        }
    }

    @Override
    public void onReceive(StateInfo stateInfo) {
        notifyReceiveCallbackFromDV12(stateInfo);
    }

    /*
     *  DV16设备连接
     */
    @Override
    public void onStateChanged(Integer state) {
        // Comparing with 0 unboxes state, so it must be non-null; 0 means the DV16 client
        // connected.
        if (state == 0) {
            socketType = SOCKET_DV16;
            notifyConnectChange(SOCKET_STATUS_CONNECTED);
        } else {
            if (socketType == SOCKET_DV16) {
                socketType = SOCKET_NONE;
                connectIP = null;
                // The type is already reset at this point; states -1 and 2 report connecting, 1
                // disconnected, 3 timeout and 4 exception, and any other value notifies nothing.
                switch (state) {
                    case -1:
                    case 2:
                        notifyConnectChange(SOCKET_STATUS_CONNECTING);
                        break;
                    case 1:
                        notifyConnectChange(SOCKET_STATUS_DISCONNECTED);
                        break;
                    case 3://连接超时
                        notifyConnectChange(SOCKET_STATUS_CONNECTION_TIMEOUT);
                        break;
                    case 4://连接异常
                        notifyConnectChange(SOCKET_STATUS_EXCEPTION);
                        break;

                }
            } else {//not dv16 device
                // Mirrors the probe logic in onError, with the roles of the two flags swapped.
                if (state == 3) {//未连接上DV168版本设备
                    if (dv12ProbeFailed) {
                        notifyConnectChange(SOCKET_STATUS_NO_168DVRCAR);
                    } else {
                        dv16ProbeFailed = true;
                    }
                }
            }
        }

    }

    @Override
    public void onNotify(NotifyInfo data) {
        notifyReceiveCallbackFromDV16(data);
    }

    /**
     * Null is ignored, and a duplicate only logs a warning because the set rejects it.
     */
    public void registerSocketConnectListener(SocketConnectListener listener) {
        if (listener != null) {
            if (connectListenerSet.add(listener)) {
                Dbug.i(TAG, "add SocketConnectListener success, listener : " + listener);
            } else {//重复注册监听
                Dbug.w(TAG, "SocketConnectListener is existed.");
            }
        }
    }

    public void unregisterSocketConnectListener(SocketConnectListener listener) {
        // The size check skips removal on an empty set, so nothing is logged there.
        if (listener != null && connectListenerSet.size() > 0) {
            if (connectListenerSet.remove(listener)) {
                Dbug.i(TAG, "remove SocketConnectListener success, listener : " + listener);
            } else {//该监听未注册
                Dbug.w(TAG, "SocketConnectListener does not exist.");
            }
        }
    }

    public void registerSocketReceiveCallback(SocketReceiveCallback callback) {
        if (callback != null) {
            if (receiveCallbackSet.add(callback)) {
                Dbug.i(TAG, "add SocketReceiveCallback success, callback : " + callback);
            } else {//重复注册监听
                Dbug.w(TAG, "SocketReceiveCallback is existed.");
            }
        }
    }

    public void unregisterSocketReceiveCallback(SocketReceiveCallback callback) {
        if (callback != null && receiveCallbackSet.size() > 0) {
            if (receiveCallbackSet.remove(callback)) {
                Dbug.i(TAG, "remove SocketReceiveCallback success, callback : " + callback);
            } else {//该监听未注册
                Dbug.w(TAG, "SocketReceiveCallback does not exist.");
            }
        }
    }

    /**
     * Stores the status before posting, so getSocketStatus can show it before listeners run; a
     * posted Runnable holds its listener, so one unregistered after the post still receives the
     * status.
     */
    private void notifyConnectChange(final Integer status) {
        socketStatus = status;
        if (connectListenerSet.size() > 0) {
            for (SocketConnectListener listener : connectListenerSet) {
                if (mHandler != null)
                    mHandler.post(new NotifySocketStatusRunnable(listener, status));
            }
        }
    }

    private void notifyReceiveCallbackFromDV12(final StateInfo obj) {
        // Null data is dropped; each callback gets its own post that carries only the DV12
        // StateInfo.
        if (obj != null && receiveCallbackSet.size() > 0) {
            for (SocketReceiveCallback callback : receiveCallbackSet) {
                if (mHandler != null)
                    mHandler.post(new NotifyReceiveCallbackRunnable(callback, obj, null));
            }
        }
    }

    private void notifyReceiveCallbackFromDV16(final NotifyInfo obj) {
        if (obj != null && receiveCallbackSet.size() > 0) {
            for (SocketReceiveCallback callback : receiveCallbackSet) {
                if (mHandler != null)
                    mHandler.post(new NotifyReceiveCallbackRunnable(callback, null, obj));
            }
        }
    }

    /**
     * Both clients start on every call, so whichever device type answers sets socketType; the
     * flags are cleared first so failures from an earlier attempt don't count.
     */
    public void connectSocket(String ip) {
        dv12ProbeFailed = false;
        dv16ProbeFailed = false;

        mCommandHub.setLocalAppVersion(String.valueOf(mApplication.getAppVersion()));
        mCommandHub.createClient(ip, 2222);
        mCommandHub.setOnDeviceListener(this);

        deviceClient.connect(ip, 3333);
        deviceClient.registerConnectStateListener(this);
        deviceClient.registerNotifyListener(this);

        connectIP = ip;
        // Listeners hear CONNECTING at once, while socketType keeps its old value until a library
        // callback changes it.
        notifyConnectChange(SOCKET_STATUS_CONNECTING);
    }

    public void disconnectSocket() {
        if (socketType == SOCKET_DV12) {
            // A DV12 link is sent a fixed command before its client closes, and DISCONNECTED is
            // reported here; for DV16 this method itself sends no status.
            mCommandHub.sendCommand("1", "0034", "1");
            mCommandHub.closeClient();
            notifyConnectChange(SOCKET_STATUS_DISCONNECTED);

        } else if (socketType == SOCKET_DV16) {
            deviceClient.disconnect();
        }
        // Runs for every type, including SOCKET_NONE, so the manager removes itself from both
        // libraries whatever was connected.
        mCommandHub.setOnDeviceListener(null);
        deviceClient.unregisterConnectStateListener(this);
        deviceClient.unregisterNotifyListener(this);

        dv12ProbeFailed = false;
        dv16ProbeFailed = false;
        connectIP = null;
        socketType = SOCKET_NONE;

    }

    public int getSocketType() {
        return socketType;
    }

    public int getSocketStatus() {
        return socketStatus;
    }

    /**
     * SOCKET_NONE counts as not alive, and a dead link also clears connectIP, so getConnectIP
     * returns null afterwards.
     */
    public boolean isSocketAlive() {
        boolean isAlive = false;
        switch (socketType) {
            case SOCKET_DV12:
                isAlive = mCommandHub.isActive();
                break;
            case SOCKET_DV16:
                isAlive = deviceClient.isConnected();
                break;
        }
        if (!isAlive)
            connectIP = null;
        return isAlive;
    }

    public String getConnectIP() {
        return connectIP;
    }

    /**
     * Only for DV12; with another type, or an empty id or command number, the call is logged and
     * dropped.
     */
    public void sendCommand(String ctpId, String commandNumber, String... args) {
        if (socketType == SOCKET_DV12) {
            if (!TextUtils.isEmpty(ctpId) && !TextUtils.isEmpty(commandNumber)) {
                mCommandHub.sendCommand(ctpId, commandNumber, args);
            } else {
                Dbug.i(TAG, "params is error.");
            }
        } else {
            Dbug.w(TAG, "socket type is not dv12. please check!");
        }
    }

    public void requestStatus(String ctpId, String commandNumber) {
        if (socketType == SOCKET_DV12) {
            if (!TextUtils.isEmpty(ctpId) && !TextUtils.isEmpty(commandNumber))
                mCommandHub.requestStatus(ctpId, commandNumber);
        } else {
            Dbug.w(TAG, "socket type is not dv12. please check!");
        }
    }

    /**
     * Only for DV16; a null cmdInfo is logged and not sent, and response is passed to DeviceClient
     * as given.
     */
    public void sendData(CmdInfo cmdInfo, SendResponse response) {
        if (socketType == SOCKET_DV16) {
            if (cmdInfo != null)
                deviceClient.send(cmdInfo, response);
            else
                Dbug.i(TAG, "param is error.");
        } else {
            Dbug.w(TAG, "socket type is not dv16. please check!");
        }
    }

    public void release() {
        disconnectSocket();
        if (socketType != SOCKET_NONE)
            socketType = SOCKET_NONE;

        // Clearing the singleton makes later getInstance calls build a new manager, and emptying
        // the sets means this instance notifies no one.
        if (manager != null)
            manager = null;

        connectListenerSet.clear();
        receiveCallbackSet.clear();

        ClientManager.getClient().release();
    }

    private class NotifySocketStatusRunnable implements Runnable {
        private SocketConnectListener listener;
        private Integer status;

        NotifySocketStatusRunnable(SocketConnectListener listener, Integer status) {
            this.listener = listener;
            this.status = status;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onSocketStatusChanged(status);
            }
        }
    }

    /**
     * Each post fills exactly one of stateInfo and notifyInfo, so run calls onReceive for DV12
     * data or onNotify for DV16 data.
     */
    private class NotifyReceiveCallbackRunnable implements Runnable {
        private SocketReceiveCallback callback;
        private StateInfo stateInfo;
        private NotifyInfo notifyInfo;

        NotifyReceiveCallbackRunnable(SocketReceiveCallback callback,
                                      StateInfo stateInfo, NotifyInfo notifyInfo) {
            this.callback = callback;
            this.stateInfo = stateInfo;
            this.notifyInfo = notifyInfo;
        }

        @Override
        public void run() {
            if (callback != null && stateInfo != null) {
                callback.onReceive(stateInfo);
            }
            if (callback != null && notifyInfo != null) {
                callback.onNotify(notifyInfo);
            }
        }
    }
}
