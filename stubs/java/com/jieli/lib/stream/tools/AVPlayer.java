package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Jieli DV SDK's AVPlayer: receives the dashcam's live stream on a UDP port of
 * the phone (2224) and hands frames to an OnRTStreamListener on its own thread.
 * Datagram format (ours, see standin.DashcamStandIn): byte 0 type (1 JPEG video, 2 PCM audio,
 * 3 JPEG photo), byte 1 channel (1 front, 2 rear), byte 2 resolution type, then the payload.
 * One socket per port is shared by the players of this process; the player that started
 * listening last gets the frames.
 */
public class AVPlayer {

    private static final Map<Integer, Receiver> sReceivers = new HashMap<>();

    private Receiver mReceiver;
    private volatile OnRTStreamListener mListener;
    private volatile LinkedBlockingQueue<byte[]> mQueue;
    private volatile Thread mDispatcher;
    private int mQueueMax = 1 + 30 + 256;
    private volatile long mFrontTime;
    private volatile long mRearTime;
    private volatile int mLastChannel;

    public AVPlayer() {
    }

    /** 绑定 UDP 端口 */
    public boolean createSocket(int port, int unused1, String unused2, int unused3) {
        synchronized (sReceivers) {
            if (mReceiver != null) {
                return true;
            }
            Receiver receiver = sReceivers.get(port);
            if (receiver == null) {
                try {
                    receiver = new Receiver(port);
                } catch (SocketException e) {
                    return false;
                }
                sReceivers.put(port, receiver);
            }
            receiver.users++;
            mReceiver = receiver;
            return true;
        }
    }

    /** 照片、视频、音频队列的上限；这里合成一个队列，满了丢帧 */
    public void setQueueMax(int photo, int video, int audio) {
        mQueueMax = photo + video + audio;
    }

    public void startListening() throws AVPlayerException {
        if (mReceiver == null) {
            throw new AVPlayerException("socket not created");
        }
        if (mDispatcher != null) {
            return;
        }
        final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>(Math.max(1, mQueueMax));
        mQueue = queue;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mQueue == queue) {
                    byte[] d;
                    try {
                        d = queue.poll(200, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    if (d == null) {
                        continue;
                    }
                    OnRTStreamListener l = mListener;
                    if (l == null) {
                        continue;
                    }
                    byte[] payload = Arrays.copyOfRange(d, 3, d.length);
                    switch (d[0]) {
                        case 1:
                            l.onVideo(payload, d[2], d[1]);
                            break;
                        case 2:
                            l.onAudio(payload);
                            break;
                        case 3:
                            l.onPhoto(payload);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, "AVPlayer-dispatch");
        t.setDaemon(true);
        mDispatcher = t;
        t.start();
        synchronized (sReceivers) {
            mReceiver.current = this;
            // 重新绑定：同一端口被本机别的套接字（另一个类加载器里的播放器）占着时，后绑定的收到数据
            mReceiver.rebind();
        }
    }

    public void destroy() throws AVPlayerException {
        mListener = null;
        mQueue = null;
        Thread t = mDispatcher;
        mDispatcher = null;
        if (t != null) {
            t.interrupt();
        }
        synchronized (sReceivers) {
            Receiver receiver = mReceiver;
            mReceiver = null;
            if (receiver != null) {
                if (receiver.current == this) {
                    receiver.current = null;
                }
                if (--receiver.users == 0) {
                    sReceivers.remove(receiver.port);
                    receiver.socket.close();
                }
            }
        }
    }

    public void setOnRTStreamListener(OnRTStreamListener listener) {
        mListener = listener;
    }

    /** 最近 1 秒内收到过前路的帧（且最后收到的是前路） */
    public boolean isFrontStreamPlaying() {
        return mLastChannel == 1 && System.currentTimeMillis() - mFrontTime < 1000;
    }

    public boolean isRearStreamPlaying() {
        return mLastChannel == 2 && System.currentTimeMillis() - mRearTime < 1000;
    }

    private void onDatagram(byte[] d) {
        if (d[0] == 1) {
            if (d[1] == 2) {
                mRearTime = System.currentTimeMillis();
            } else {
                mFrontTime = System.currentTimeMillis();
            }
            mLastChannel = d[1];
        }
        LinkedBlockingQueue<byte[]> queue = mQueue;
        if (queue != null) {
            queue.offer(d);
        }
    }

    private static class Receiver {
        final int port;
        volatile DatagramSocket socket;
        int users;
        volatile AVPlayer current;

        Receiver(int port) throws SocketException {
            this.port = port;
            open();
        }

        private void open() throws SocketException {
            final DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setReceiveBufferSize(1 << 20);
            s.bind(new InetSocketAddress(port));
            socket = s;
            // 线程收它自己的套接字：rebind 换掉 socket 时，还没跑起来的旧线程不会去收未绑定的新套接字
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s);
                }
            }, "AVPlayer-udp-" + port);
            t.setDaemon(true);
            t.start();
        }

        void rebind() {
            DatagramSocket old = socket;
            try {
                open();
                old.close();
            } catch (SocketException e) {
                socket = old;
            }
        }

        private void receive(DatagramSocket socket) {
            byte[] buf = new byte[65536];
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (IOException e) {
                    break;
                }
                if (packet.getLength() < 3) {
                    continue;
                }
                AVPlayer player = current;
                if (player != null) {
                    player.onDatagram(Arrays.copyOf(packet.getData(), packet.getLength()));
                }
            }
        }
    }
}
