package com.jieli.lib.stream.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.stream.beans.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Jieli DV SDK's ParseHelper: fetches the text files the dashcam names
 * (vermatch.txt, the description file of 0037, the clip list of 0041/0064) from the connected
 * device over HTTP (our choice: http://&lt;device ip&gt;:8080/&lt;name&gt;, see standin.DashcamStandIn)
 * and parses the clip list. Callbacks run on the main looper; false when not connected.
 * Clip list format (ours): first line "#front" or "#rear", then one clip per line
 * "path|name|yyyyMMddHHmmss|durationSec|locked(1/0)".
 */
public class ParseHelper {

    public interface ResponseListener {
        void onResponse(boolean isSuccess);
    }

    /** 记录仪文件服务的端口（我们自定的） */
    static final int FILE_PORT = 8080;

    private static ParseHelper sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mStates = new HashMap<>();
    private volatile String mDeviceVersionMsg;
    private volatile String mDescriptionText;
    private volatile String mCaptureText;
    /** 列表文件里的顺序 */
    private volatile List<VideoInfo> mVideosInTxt = new ArrayList<>();
    private volatile List<VideoInfo> mSortedVideos = new ArrayList<>();
    /** 1 前路，2 后路 */
    private volatile int mListMode;

    public static synchronized ParseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ParseHelper();
        }
        return sInstance;
    }

    private ParseHelper() {
    }

    public void requestDeviceVersionText(Context context, String name, final ResponseListener listener) {
        fetch(name, listener, new TextHandler() {
            @Override
            public boolean onText(String text) {
                mDeviceVersionMsg = text;
                return true;
            }
        });
    }

    public String getDeviceVersionMsg() {
        return mDeviceVersionMsg;
    }

    public void requestDescriptionText(Context context, String name, final ResponseListener listener) {
        fetch(name, listener, new TextHandler() {
            @Override
            public boolean onText(String text) {
                mDescriptionText = text;
                return true;
            }
        });
    }

    public void requestVideoInfoText(Context context, String name, final ResponseListener listener) {
        fetch(name, listener, new TextHandler() {
            @Override
            public boolean onText(String text) {
                return parseVideoList(text);
            }
        });
    }

    /** 拍照列表（capture.txt），记录仪回复 0052 的张数 */
    public void requestCaptureText(Context context, int captureSize, final ResponseListener listener) {
        fetch("capture.txt", listener, new TextHandler() {
            @Override
            public boolean onText(String text) {
                mCaptureText = text;
                return true;
            }
        });
    }

    /** 按开始时间排序，不为 null */
    public List<VideoInfo> getSortedVideos() {
        return new ArrayList<>(mSortedVideos);
    }

    /** 排序后的列表，文本形式 */
    public String getSortedVideo() {
        StringBuilder sb = new StringBuilder();
        for (VideoInfo info : mSortedVideos) {
            sb.append(info.getFilePath()).append('|').append(info.getFileName()).append('|')
                    .append(info.getCreateDate()).append('|').append(info.getDuration()).append('|')
                    .append(info.getIsLocked() ? "1" : "0").append('\n');
        }
        return sb.toString();
    }

    /** 片段在列表文件里的序号，-1 没有 */
    public int getSelectVideoIndexInTxt(String path) {
        List<VideoInfo> list = mVideosInTxt;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFilePath().equals(path)) {
                return i;
            }
        }
        return -1;
    }

    public void updateState(String cmd, String value) {
        synchronized (mStates) {
            mStates.put(cmd, value);
        }
    }

    /** 最后取到的列表是前路（1）还是后路（2） */
    int getListMode() {
        return mListMode;
    }

    private boolean parseVideoList(String text) {
        String[] lines = text.split("\n");
        if (lines.length == 0 || !lines[0].startsWith("#")) {
            return false;
        }
        int mode = "#rear".equals(lines[0].trim()) ? 2 : 1;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        List<VideoInfo> list = new ArrayList<>();
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            String[] f = line.split("\\|");
            if (f.length < 5) {
                return false;
            }
            try {
                long start = format.parse(f[2]).getTime();
                list.add(new VideoInfo(f[0], f[1], start, Integer.parseInt(f[3]), "1".equals(f[4])));
            } catch (ParseException | NumberFormatException e) {
                return false;
            }
        }
        List<VideoInfo> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo a, VideoInfo b) {
                long d = a.getStartTime().getTimeInMillis() - b.getStartTime().getTimeInMillis();
                return d < 0 ? -1 : d > 0 ? 1 : 0;
            }
        });
        mVideosInTxt = list;
        mSortedVideos = sorted;
        mListMode = mode;
        return true;
    }

    private interface TextHandler {
        /** 解析成功返回 true */
        boolean onText(String text);
    }

    private void fetch(final String name, final ResponseListener listener, final TextHandler handler) {
        final String ip = CommandHub.getInstance().getDeviceIP();
        if (!CommandHub.getInstance().isActive() || ip == null || name == null) {
            respond(listener, false);
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("http://" + ip + ":" + FILE_PORT + "/" + URLEncoder.encode(name, "UTF-8"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() == 200) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            bos.write(buf, 0, n);
                        }
                        in.close();
                        ok = handler.onText(new String(bos.toByteArray(), StandardCharsets.UTF_8));
                    }
                } catch (IOException ignored) {
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                respond(listener, ok);
            }
        }, "ParseHelper-" + name);
        t.setDaemon(true);
        t.start();
    }

    private void respond(final ResponseListener listener, final boolean ok) {
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(ok);
            }
        });
    }
}
