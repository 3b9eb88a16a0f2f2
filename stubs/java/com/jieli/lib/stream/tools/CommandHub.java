package com.jieli.lib.stream.tools;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.stream.beans.StateInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the Jieli DV SDK's CommandHub: the control link to the dashcam (TCP, port 2222).
 * Our own line protocol (see standin.DashcamStandIn): one UTF-8 line per message, fields split by
 * '|', each field escaped ("\\" → "\\\\", "|" → "\\p", LF → "\\n", CR → "\\r").
 * Phone → device: "H|appVersion" once linked, "Q|ctp|cmd" (requestStatus), "C|ctp|cmd|p1|..."
 * (sendCommand). Device → phone: "R|ctp|cmd|p1|..." (replies and unasked notifications).
 * createClient is asynchronous; the listener is called on the main looper, in order.
 */
public class CommandHub {

    public interface OnDeviceListener {
        void onConnected();

        void onError(int error);

        void onReceive(StateInfo stateInfo);
    }

    private static final int CONNECT_TIMEOUT = 3000;

    private static CommandHub sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile OnDeviceListener mListener;
    private volatile String mAppVersion = "";
    private volatile Link mLink;

    public static synchronized CommandHub getInstance() {
        if (sInstance == null) {
            sInstance = new CommandHub();
        }
        return sInstance;
    }

    private CommandHub() {
    }

    public void setLocalAppVersion(String version) {
        mAppVersion = version == null ? "" : version;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        mListener = listener;
    }

    /**
     * 异步连接：连上 → onConnected()，连不上 → onError(2)，之后断开 → onError(1)。
     */
    public synchronized void createClient(String ip, int port) {
        closeClient();
        Link link = new Link(ip, port);
        mLink = link;
        Thread t = new Thread(link, "CommandHub-" + ip + ":" + port);
        t.setDaemon(true);
        t.start();
    }

    /** 关闭连接，不回调；实例可以再用 */
    public synchronized void closeClient() {
        Link link = mLink;
        mLink = null;
        if (link != null) {
            link.close();
        }
    }

    public boolean isActive() {
        Link link = mLink;
        return link != null && link.connected && !link.closed;
    }

    public String getDeviceIP() {
        Link link = mLink;
        return link == null ? null : link.ip;
    }

    public void sendCommand(String ctpId, String commandNumber, String... params) {
        List<String> fields = new ArrayList<>();
        fields.add("C");
        fields.add(ctpId);
        fields.add(commandNumber);
        if (params != null) {
            for (String p : params) {
                fields.add(p);
            }
        }
        send(fields);
    }

    public void requestStatus(String ctpId, String commandNumber) {
        List<String> fields = new ArrayList<>();
        fields.add("Q");
        fields.add(ctpId);
        fields.add(commandNumber);
        if (send(fields)) {
            // 最后请求的是前路还是后路的列表，回放时用
            if ("0041".equals(commandNumber)) {
                StreamPlayer.setSharedPlaybackMode(1);
            } else if ("0064".equals(commandNumber)) {
                StreamPlayer.setSharedPlaybackMode(2);
            }
        }
    }

    /** 未连接时丢弃 */
    private boolean send(List<String> fields) {
        Link link = mLink;
        if (link == null || !link.connected || link.closed) {
            return false;
        }
        link.queue.offer(join(fields));
        return true;
    }

    private void post(final Link link, final Runnable event) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 已关闭的连接不再回调
                if (link == mLink) {
                    event.run();
                }
            }
        });
    }

    private class Link implements Runnable {
        final String ip;
        final int port;
        final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final Socket socket = new Socket();
        volatile boolean connected;
        volatile boolean closed;

        Link(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        void close() {
            closed = true;
            connected = false;
            queue.offer("");
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
            } catch (IOException e) {
                if (!closed) {
                    closed = true;
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            OnDeviceListener l = mListener;
                            if (l != null) {
                                l.onError(2);
                            }
                        }
                    });
                }
                return;
            }
            if (closed) {
                return;
            }
            connected = true;
            List<String> hello = new ArrayList<>();
            hello.add("H");
            hello.add(mAppVersion);
            queue.offer(join(hello));
            post(this, new Runnable() {
                @Override
                public void run() {
                    OnDeviceListener l = mListener;
                    if (l != null) {
                        l.onConnected();
                    }
                }
            });
            Thread writer = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = socket.getOutputStream();
                        while (!closed) {
                            String line = queue.take();
                            if (closed) {
                                break;
                            }
                            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                            out.flush();
                        }
                    } catch (IOException | InterruptedException ignored) {
                    }
                }
            }, "CommandHub-writer");
            writer.setDaemon(true);
            writer.start();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    List<String> fields = split(line);
                    if (fields.size() < 3 || !"R".equals(fields.get(0))) {
                        continue;
                    }
                    String[] params = fields.subList(3, fields.size()).toArray(new String[0]);
                    final StateInfo info = new StateInfo(fields.get(2), params);
                    post(this, new Runnable() {
                        @Override
                        public void run() {
                            OnDeviceListener l = mListener;
                            if (l != null) {
                                l.onReceive(info);
                            }
                        }
                    });
                }
            } catch (IOException ignored) {
            }
            if (!closed) {
                close();
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        OnDeviceListener l = mListener;
                        if (l != null) {
                            l.onError(1);
                        }
                    }
                });
            }
        }
    }

    /** 控制链路的一行：字段以 | 分隔并转义（记录仪替身用同一套） */
    public static String join(List<String> fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sb.append('|');
            }
            String f = fields.get(i);
            if (f == null) {
                continue;
            }
            for (int k = 0; k < f.length(); k++) {
                char c = f.charAt(k);
                switch (c) {
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '|':
                        sb.append("\\p");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }
        return sb.toString();
    }

    public static List<String> split(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < line.length(); k++) {
            char c = line.charAt(k);
            if (c == '|') {
                fields.add(sb.toString());
                sb.setLength(0);
            } else if (c == '\\' && k + 1 < line.length()) {
                char n = line.charAt(++k);
                sb.append(n == 'p' ? '|' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        fields.add(sb.toString());
        return fields;
    }
}
