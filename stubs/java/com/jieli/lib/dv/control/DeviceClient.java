/*
 * Stand-in for the Jieli DV16 control SDK's DeviceClient. No DV16 device exists here, so this only
 * does the connecting: connect() tries a TCP connection on a worker thread and reports the outcome
 * on the main looper, 0 when something answered, 3 when nothing did (refused or timed out). There
 * is no DV16 protocol: send() writes nothing and no notification ever arrives.
 */
package com.jieli.lib.dv.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceClient {

    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnConnectStateListener> mStateListeners = new CopyOnWriteArrayList<OnConnectStateListener>();
    private final List<OnNotifyListener> mNotifyListeners = new CopyOnWriteArrayList<OnNotifyListener>();
    private Socket mSocket;
    // Counts connect/disconnect calls, so an attempt overtaken by a later one reports nothing.
    private int mAttempt;

    public DeviceClient(Context context, int type) {
    }

    public void connect(final String ip, final int port) {
        final int attempt;
        synchronized (this) {
            closeSocket();
            attempt = ++mAttempt;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                int state;
                try {
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                    state = 0;
                } catch (IOException e) {
                    state = 3;
                }
                synchronized (DeviceClient.this) {
                    if (attempt != mAttempt) {
                        close(socket);
                        return;
                    }
                    if (state == 0) {
                        mSocket = socket;
                    } else {
                        close(socket);
                    }
                }
                notifyState(state);
            }
        }, "DeviceClient-connect").start();
    }

    public void disconnect() {
        boolean wasConnected;
        synchronized (this) {
            mAttempt++;
            wasConnected = mSocket != null;
            closeSocket();
        }
        if (wasConnected) {
            notifyState(1);
        }
    }

    public synchronized boolean isConnected() {
        return mSocket != null && !mSocket.isClosed();
    }

    /** Nothing on the other side understands a DV16 command, so it is dropped. */
    public void send(CmdInfo cmdInfo, SendResponse response) {
    }

    /** Disconnects and forgets the listeners; the client can connect again afterwards. */
    public void release() {
        disconnect();
        mStateListeners.clear();
        mNotifyListeners.clear();
    }

    public void registerConnectStateListener(OnConnectStateListener l) {
        if (l != null && !mStateListeners.contains(l)) {
            mStateListeners.add(l);
        }
    }

    public void unregisterConnectStateListener(OnConnectStateListener l) {
        mStateListeners.remove(l);
    }

    public void registerNotifyListener(OnNotifyListener l) {
        if (l != null && !mNotifyListeners.contains(l)) {
            mNotifyListeners.add(l);
        }
    }

    public void unregisterNotifyListener(OnNotifyListener l) {
        mNotifyListeners.remove(l);
    }

    private void notifyState(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnConnectStateListener l : mStateListeners) {
                    l.onStateChanged(state);
                }
            }
        });
    }

    private void closeSocket() {
        if (mSocket != null) {
            close(mSocket);
            mSocket = null;
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already gone
        }
    }
}
