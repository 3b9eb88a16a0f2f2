/*
 * Builds requests to the cloud API. Each instance method fills RequestParams and passes the full
 * URL, HTTP method, calling activity and a request code to BaseAPI's request. downloadSoft instead
 * fetches firmware on its own thread with HttpURLConnection and verifies it. The static
 * getOBDDevicesIP uses the shared client directly and answers through OnOBDDevicesIP.
 */
package com.pelberix.wifi.prapi;

import android.os.Environment;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelberix.wifi.base.BaseAPI;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.base.baseinterface.IBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 云端接口：令牌、手机记录、固件/应用版本、碰瓷登记、OBD 设备 IP。
 * 地址 = BaseAPI.API_SERVER + 下面的路径，回复由 request(...) 交给 listener.refresh(code, body)。
 */
public class ProjectAPI extends BaseAPI {

    private static final String TAG = "ProjectAPI";

    private static final String PATH_OAUTH = "oauth/token";
    private static final String PATH_MOBILE_RECORD = "mobile/record";
    private static final String PATH_SOFT_VERSION = "soft/version";
    private static final String PATH_APP_VERSION = "app/version";
    private static final String PATH_PENGCI_INFO = "pengci/info";
    private static final String PATH_OBD_DEVICES = "obd/devices";

    /** 固件下载后存放的位置 */
    private static final String SOFT_DIR = "/com.pelberix.wifi/VersionFiles/";
    private static final String SOFT_FILE = "JL_AC51.bfu";

    /**
     * Result callback for getOBDDevicesIP; success and failure both end here and are told apart
     * only by errorcode.
     */
    public interface OnOBDDevicesIP {
        void getOBDDevicesIP(int errorcode, String content);
    }

    public ProjectAPI() {
    }

    /** 用手机的 UUID 取令牌 → {"error":"0","data":{"token":"…"}} */
    public void getOauth(BaseActivity l, String userId, int code) {
        // The request code travels with the request so the activity can match the reply in
        // refresh, as PengCiActivity does with its own code.
        RequestParams params = new RequestParams();
        params.put("user_id", userId);
        request(API_SERVER + PATH_OAUTH, params, HTTPMETHOD_POST, l, code);
    }

    /** 上传手机记录 → {"error":"0"} */
    public void getUpdateMobileRecord(BaseActivity l, String token, String userId, String appVersionName,
                                      String softId, String terId, String cid, int code) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("user_id", userId);
        params.put("app_version", appVersionName);
        params.put("soft_id", softId);
        params.put("ter_id", terId);
        params.put("cid", cid);
        request(API_SERVER + PATH_MOBILE_RECORD, params, HTTPMETHOD_POST, l, code);
    }

    /** 记录仪固件版本 → {"error":"0","soft_id","soft_url","soft_size","soft_hash"}，soft_id 为空表示没有更新 */
    public void getSoftVersionInfo(BaseActivity l, String token, String userId, String terId, String softId, int code) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("user_id", userId);
        params.put("ter_id", terId);
        params.put("soft_id", softId);
        request(API_SERVER + PATH_SOFT_VERSION, params, HTTPMETHOD_GET, l, code);
    }

    /** 应用版本 → {"error":"0","app_id","app_url","app_size","app_hash"} */
    public void getAPPVersionInfo(BaseActivity l, String token, String userId, String appVersionName, int code) {
        RequestParams params = new RequestParams();
        params.put("token", token);
        params.put("user_id", userId);
        params.put("app_version", appVersionName);
        request(API_SERVER + PATH_APP_VERSION, params, HTTPMETHOD_GET, l, code);
    }

    /** 碰瓷登记查询 → refresh(code, {"Successed":true|false}) */
    public void getPengciInfo(BaseActivity l, int type, String deviceId, int code) {
        RequestParams params = new RequestParams();
        // type is sent as text.
        params.put("type", String.valueOf(type));
        params.put("device_id", deviceId);
        request(API_SERVER + PATH_PENGCI_INFO, params, HTTPMETHOD_GET, l, code);
    }

    /**
     * 下载固件到本地，校验大小和 MD5 后回调 l.onDownloadSoft(是否成功, 本地路径, 固件 id)，在下载线程上回调。
     */
    public void downloadSoft(final IBaseActivity l, final String url, final String fileName,
                             final String fileSize, final String fileMd5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The target path is fixed under external storage, so each download overwrites the
                // previous firmware file; the fileName argument only labels the log and the
                // callback.
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + SOFT_DIR);
                File file = new File(dir, SOFT_FILE);
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    // If the folder still cannot be made, opening the output stream throws and the
                    // download counts as failed.
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    // Success needs both checks. The byte count as decimal text must equal
                    // fileSize exactly, so 1048576 bytes matches "1048576" but not " 1048576". The
                    // lowercase hex MD5 must also match fileMd5, ignoring case.
                    ok = String.valueOf(file.length()).equals(fileSize)
                            && md5Hex(file).equalsIgnoreCase(fileMd5);
                    Log.i(TAG, "downloadSoft " + fileName + " size " + file.length() + " ok " + ok);
                } catch (Exception e) {
                    // Any exception leaves ok false.
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // A failed or mismatched file is deleted, so the reported path names a kept file
                // only when ok is true.
                if (!ok) {
                    file.delete();
                }
                // Called once in every outcome, with the same path whether or not the file was
                // kept.
                l.onDownloadSoft(ok, file.getPath(), fileName);
            }
        }).start();
    }

    /** 按 PN 取 OBD 设备的 IP 列表，回调在调用线程的 looper 上：errorcode = HTTP 状态码 */
    public static void getOBDDevicesIP(String pn, final OnOBDDevicesIP l) {
        // Shares BaseAPI's static client, which is created on first use.
        if (client == null) {
            client = new AsyncHttpClient();
        }
        RequestParams params = new RequestParams();
        params.put("pn", pn);
        // The handler is wrapped with hold; onFinish below removes it from pending afterwards.
        client.get(API_SERVER + PATH_OBD_DEVICES, params, hold(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                l.getOBDDevicesIP(statusCode, content);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                Log.i(TAG, "getOBDDevicesIP failed " + statusCode + " " + error);
                // A null failure body becomes an empty string, so the listener never gets null
                // content.
                l.getOBDDevicesIP(statusCode, content == null ? "" : content);
            }

            @Override
            public void onFinish() {
                // Removes this handler from pending once the request ends, on success or failure.
                pending.remove(this);
            }
        }));
    }

    /**
     * Streams the whole file through MD5 in 8 KB chunks and returns 32 lowercase hex digits, two
     * per digest byte; b & 0xff turns each signed byte into 0..255, so -1 prints as ff.
     */
    private static String md5Hex(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            md.update(buf, 0, n);
        }
        in.close();
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
