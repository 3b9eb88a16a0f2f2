package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.interfaces.OnBufferingListener;
import com.jieli.lib.stream.interfaces.OnConnectionListener;
import com.jieli.lib.stream.interfaces.OnDownloadListener;
import com.jieli.lib.stream.interfaces.OnPlayStateListener;
import com.jieli.lib.stream.interfaces.OnPlaybackListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Jieli DV SDK's StreamPlayer: the playback/download connection to the dashcam
 * (TCP 2223 front / 2226 rear) and thumbnail requests (TCP 2225 / 2227). Record format (ours, see
 * standin.DashcamStandIn): int length, byte type (1 video, 2 audio, 3 file, 4 end, 5 stopped,
 * 6 thumbnail), long epoch ms, byte flags (bit 0 download, bit 1 last thumbnail), payload; the
 * phone sends 'P' pause, 'R' resume, 'S' stop. Frames are handed over on the player's threads;
 * connection, state and buffering events on the main thread, always after the call that caused
 * them has returned.
 */
public class StreamPlayer {

    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_FILE = 3;
    private static final int TYPE_END = 4;
    private static final int TYPE_STOPPED = 5;
    private static final int TYPE_THUMBNAIL = 6;
    /** 打开缓冲时，先攒这么多帧视频再放 */
    private static final int BUFFER_FRAMES = 5;

    /** 1 前路，2 后路，0 未知：最后请求的是 0041 还是 0064（所有实例共用） */
    private static volatile int sPlaybackMode;
    /** VideoManager.tryToDownload 要的时间段 */
    private static volatile long sDownloadStart;
    private static volatile long sDownloadEnd;

    private static final ExecutorService sSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "StreamPlayer-send");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile OnPlaybackListener mPlaybackListener;
    private volatile OnPlayStateListener mPlayStateListener;
    private volatile OnConnectionListener mConnectionListener;
    private volatile OnBufferingListener mBufferingListener;
    private volatile OnDownloadListener mDownloadListener;

    private volatile Socket mSocket;
    private volatile boolean mPlaying;
    private volatile boolean mPaused;
    private volatile boolean mDownloading;
    private volatile boolean mBufferOpen;
    private volatile boolean mBuffering;
    private final List<Object[]> mBuffer = new ArrayList<>();
    private volatile long mCurrentPosition;

    public StreamPlayer() {
    }

    static void setSharedPlaybackMode(int mode) {
        sPlaybackMode = mode;
    }

    static void setDownloadRange(long start, long end) {
        sDownloadStart = start;
        sDownloadEnd = end;
    }

    public int getPlaybackMode() {
        return sPlaybackMode;
    }

    /**
     * 异步连接，立即返回；结果在主线程回调 onConnected / onError。
     */
    public boolean connect(int unused, final String ip, final int port) {
        closeSocket();
        final Socket socket = new Socket();
        mSocket = socket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(ip, port), 3000);
                    socket.setTcpNoDelay(true);
                } catch (IOException e) {
                    if (mSocket == socket) {
                        mSocket = null;
                        postConnection(2);
                    }
                    return;
                }
                if (mSocket != socket) {
                    return;
                }
                postConnection(0);
                read(socket);
            }
        }, "StreamPlayer-" + port);
        t.setDaemon(true);
        t.start();
        return true;
    }

    /** 断开；主线程回调 onDisconnected */
    public void disconnect() {
        if (closeSocket()) {
            postConnection(1);
        }
    }

    public void release() {
        closeSocket();
        mPlaybackListener = null;
        mPlayStateListener = null;
        mConnectionListener = null;
        mBufferingListener = null;
        mDownloadListener = null;
    }

    public boolean isPlaying() {
        return mPlaying && !mPaused;
    }

    public boolean isPaused() {
        return mPlaying && mPaused;
    }

    public void pause() {
        if (mPlaying && !mPaused) {
            mPaused = true;
            write('P');
            postState(3);
        }
    }

    public void play() {
        if (mPlaying && mPaused) {
            mPaused = false;
            write('R');
            postState(2);
        }
    }

    /** 打开时回放先缓冲几帧再放（onBuffering true → false） */
    public void openBuffer(boolean open) {
        mBufferOpen = open;
        if (!open) {
            flushBuffer();
        }
    }

    /** 正在显示的画面的时间，epoch ms */
    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * 取缩略图：片段里从 timeOffset 开始，每 intervalSec 秒一张，共 count 张；最后一张 isFinished。
     */
    public void tryToGetVideoThumbnail(final String ip, final int port, VideoInfo info, final int count, final int intervalSec) {
        final String path = info.getFilePath();
        final int offset = info.getTimeOffset();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean finished = false;
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), 3000);
                    s.setSoTimeout(15000);
                    List<String> f = new ArrayList<>();
                    f.add(path);
                    f.add(String.valueOf(offset));
                    f.add(String.valueOf(count));
                    f.add(String.valueOf(intervalSec));
                    OutputStream out = s.getOutputStream();
                    out.write((CommandHub.join(f) + "\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (!finished) {
                        int len = in.readInt();
                        int type = in.readUnsignedByte();
                        long stamp = in.readLong();
                        int flags = in.readUnsignedByte();
                        byte[] payload = new byte[len - 10];
                        in.readFully(payload);
                        if (type != TYPE_THUMBNAIL) {
                            continue;
                        }
                        finished = (flags & 2) != 0;
                        OnPlaybackListener l = mPlaybackListener;
                        if (l != null) {
                            l.onThumbnail(payload, stamp, finished);
                        }
                    }
                } catch (IOException ignored) {
                } finally {
                    try {
                        s.close();
                    } catch (IOException ignored) {
                    }
                }
                if (!finished) {
                    // 取不到也要结束这一批
                    OnPlaybackListener l = mPlaybackListener;
                    if (l != null) {
                        l.onThumbnail(new byte[0], 0, true);
                    }
                }
            }
        }, "StreamPlayer-thumbnail");
        t.setDaemon(true);
        t.start();
    }

    public void setOnPlaybackListener(OnPlaybackListener listener) {
        mPlaybackListener = listener;
    }

    public void setOnPlayStateListener(OnPlayStateListener listener) {
        mPlayStateListener = listener;
    }

    public void setOnConnectionListener(OnConnectionListener listener) {
        mConnectionListener = listener;
    }

    public void setOnBufferListener(OnBufferingListener listener) {
        mBufferingListener = listener;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mDownloadListener = listener;
    }

    // ---------------------------------------------------------------------------------

    /** 关掉当前连接；原来有连接时返回 true */
    private boolean closeSocket() {
        Socket s = mSocket;
        mSocket = null;
        mPlaying = false;
        mPaused = false;
        mDownloading = false;
        synchronized (mBuffer) {
            mBuffer.clear();
            mBuffering = false;
        }
        if (s == null) {
            return false;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    private void read(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (mSocket == socket) {
                int len = in.readInt();
                int type = in.readUnsignedByte();
                long stamp = in.readLong();
                int flags = in.readUnsignedByte();
                byte[] payload = new byte[len - 10];
                in.readFully(payload);
                if (mSocket != socket) {
                    break;
                }
                onRecord(type, stamp, (flags & 1) != 0, payload);
            }
        } catch (IOException ignored) {
        }
        if (mSocket == socket) {
            // 记录仪断开
            closeSocket();
            postConnection(1);
        }
    }

    private void onRecord(int type, long stamp, boolean download, byte[] payload) {
        OnPlaybackListener l = mPlaybackListener;
        if (download) {
            onDownloadRecord(type, stamp, payload, l);
            return;
        }
        switch (type) {
            case TYPE_FILE:
                mCurrentPosition = stamp;
                if (l != null) {
                    l.onPlayFile(new String(payload, StandardCharsets.UTF_8));
                }
                if (!mPlaying) {
                    mPlaying = true;
                    mPaused = false;
                    postState(0);
                    if (mBufferOpen) {
                        synchronized (mBuffer) {
                            mBuffering = true;
                        }
                        postBuffering(true);
                    }
                }
                break;
            case TYPE_VIDEO:
            case TYPE_AUDIO:
                if (!mPlaying) {
                    break;
                }
                boolean flush = false;
                synchronized (mBuffer) {
                    if (mBuffering) {
                        mBuffer.add(new Object[]{type, stamp, payload});
                        int frames = 0;
                        for (Object[] r : mBuffer) {
                            if ((Integer) r[0] == TYPE_VIDEO) {
                                frames++;
                            }
                        }
                        if (frames < BUFFER_FRAMES) {
                            break;
                        }
                        flush = true;
                    }
                }
                if (flush) {
                    flushBuffer();
                } else {
                    deliver(type, stamp, payload);
                }
                break;
            case TYPE_END:
                flushBuffer();
                if (mPlaying) {
                    mPlaying = false;
                    mPaused = false;
                    postState(4);
                }
                break;
            case TYPE_STOPPED:
                flushBuffer();
                if (mPlaying) {
                    mPlaying = false;
                    mPaused = false;
                    postState(1);
                }
                break;
            default:
                break;
        }
    }

    private void deliver(int type, long stamp, byte[] payload) {
        OnPlaybackListener l = mPlaybackListener;
        if (type == TYPE_VIDEO) {
            mCurrentPosition = stamp;
            if (l != null) {
                l.onVideo(payload, true);
            }
        } else if (l != null) {
            l.onAudio(payload, true);
        }
    }

    private void flushBuffer() {
        List<Object[]> records;
        synchronized (mBuffer) {
            if (!mBuffering) {
                return;
            }
            mBuffering = false;
            records = new ArrayList<>(mBuffer);
            mBuffer.clear();
        }
        postBuffering(false);
        for (Object[] r : records) {
            deliver((Integer) r[0], (Long) r[1], (byte[]) r[2]);
        }
    }

    /** 下载的帧：进度按 tryToDownload 的时间段算，到终点或记录仪说完了就完成 */
    private void onDownloadRecord(int type, long stamp, byte[] payload, OnPlaybackListener l) {
        OnDownloadListener d = mDownloadListener;
        switch (type) {
            case TYPE_FILE:
                if (!mDownloading) {
                    mDownloading = true;
                    if (d != null) {
                        d.onProgress(0f);
                    }
                }
                if (l != null) {
                    l.onPlayFile(new String(payload, StandardCharsets.UTF_8));
                }
                break;
            case TYPE_VIDEO:
            case TYPE_AUDIO:
                if (!mDownloading) {
                    break;
                }
                long end = sDownloadEnd;
                if (end > 0 && stamp >= end) {
                    finishDownload(true);
                    break;
                }
                if (l != null) {
                    if (type == TYPE_VIDEO) {
                        l.onVideo(payload, false);
                    } else {
                        l.onAudio(payload, false);
                    }
                }
                if (type == TYPE_VIDEO && d != null && end > sDownloadStart) {
                    float progress = (float) (stamp - sDownloadStart) / (end - sDownloadStart);
                    d.onProgress(Math.max(0f, Math.min(1f, progress)));
                }
                break;
            case TYPE_END:
            case TYPE_STOPPED:
                if (mDownloading) {
                    finishDownload(false);
                }
                break;
            default:
                break;
        }
    }

    private void finishDownload(boolean stopDevice) {
        mDownloading = false;
        if (stopDevice) {
            write('S');
        }
        OnDownloadListener d = mDownloadListener;
        if (d != null) {
            d.onProgress(1f);
            d.onCompletion();
        }
    }

    private void write(final int b) {
        final Socket s = mSocket;
        if (s == null) {
            return;
        }
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(b);
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        });
    }

    /** 0 连上，1 断开，2 出错 */
    private void postConnection(final int what) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnConnectionListener l = mConnectionListener;
                if (l == null) {
                    return;
                }
                if (what == 0) {
                    l.onConnected();
                } else if (what == 1) {
                    l.onDisconnected();
                } else {
                    l.onError();
                }
            }
        });
    }

    private void postState(final int state) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnPlayStateListener l = mPlayStateListener;
                if (l != null) {
                    l.onStateChanged(state);
                }
            }
        });
    }

    private void postBuffering(final boolean buffering) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnBufferingListener l = mBufferingListener;
                if (l != null) {
                    l.onBuffering(buffering);
                }
            }
        });
    }
}
