/*
 * Runs as a long-lived background service. It holds a partial wake lock, samples the
 * linear-acceleration sensor and listens to Wi-Fi and device broadcasts. Acceleration magnitudes
 * are collected in groups of five. When a group passes the test in judgeSensorData, the service
 * uploads stored files over HTTP, downloads files from the device over FTP, or first joins the
 * device's Wi-Fi so that a later broadcast can start the download. The broadcast receiver keeps
 * the application-wide offline-mode and error flags in step with the Wi-Fi state. The static
 * isGetingDeviceData flag stops a second transfer from starting while one is running, and
 * isIniting pauses sampling while a Wi-Fi join is pending.
 */
package com.pelberix.wifi.ui.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.pelberix.cyx_drive_sdk.dvr.DVRCSVUtil;
import com.pelberix.cyx_drive_sdk.dvr.OnDownloadFTPFileListener;
import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.dvr.DVRCarManager;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.tool.WifiHelper;
import com.pelberix.wifi.util.AppUtil;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.HostSettings;
import com.pelberix.wifi.util.IAction;
import com.pelberix.wifi.util.IConstant;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.stream.util.ICommon;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 后台任务服务
 *
 */
public class BackgroundGetDeviceDataService extends Service implements IConstant, IAction, ICommon {
    /**
     * Used as the log tag and as the wake-lock tag.
     */
    String tag = getClass().getSimpleName();
    /**
     * Shared application object whose offline, error, reconnect and real-camera flags are read and
     * written by the receiver, the transfer listeners and disconnectDevice.
     */
    public MainApplication mApplication;
    /**
     * Created in onCreate, which runs on the main thread, so every Runnable posted to it runs
     * there too; the receiver and connnectToGetDeviceData_Background recreate it if it is ever
     * null.
     */
    private Handler mHandler;
    /**
     * Set true by connectDevice only when a Wi-Fi join is actually started, and cleared by the
     * NETWORK_STATE_CHANGED branches when an outcome arrives; while it is true the sensor listener
     * drops samples, so no new transfer decision is made mid-join.
     */
    private boolean isIniting = false;
    private WifiHelper mWifiHelper;
    private PowerManager.WakeLock wake_lock;
    private MySensorEventListener mySensorEventListener;
    private SensorManager mSensorManager;
    /**
     * Sliding group of acceleration magnitudes; it grows to five entries, is judged when the sixth
     * sample arrives, then is cleared and seeded with that sixth sample.
     */
    private List<Double> mXYZData = new ArrayList<Double>();
    private String mSensorPathStr;
    /**
     * Static, so the value is shared by every instance in the process; it is set true just before
     * a transfer starts and set false by the listeners' init-failure, finish and success
     * callbacks, and it gates every path that can start a new transfer.
     */
    private static boolean isGetingDeviceData = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Dbug.i(tag, "------------onCreate-----------");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so sensor events and
        // transfer callbacks keep arriving; onDestroy releases it.
        wake_lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        wake_lock.acquire();

        mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        mySensorEventListener = new MySensorEventListener();
        // SENSOR_DELAY_UI asks for a moderate rate, so a five-sample group covers a short stretch
        // of recent motion rather than a single spike.
        mSensorManager.registerListener(mySensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_UI);

        mApplication = (MainApplication) getApplication();
        mWifiHelper = WifiHelper.getInstance(getApplicationContext());
        mHandler = new Handler();
        // Reset on each creation so a value left true by an earlier instance in the same process
        // cannot block every transfer.
        isGetingDeviceData = false;
        // Builds a per-start file name from a 14-digit year-to-second timestamp followed by
        // sensor.txt inside a fixed folder on external storage.
        mSensorPathStr = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/" + format("yyyyMMddHHmmss") + "sensor.txt";
        Dbug.i(tag, "------------FilePath:-----------" + mSensorPathStr);
        // Registered last because onReceive uses mApplication and mHandler, which are assigned
        // above.
        registerReceiver();
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale;
     * returns null when the pattern is null, or when it is invalid, since the resulting exception
     * is caught and only printed.
     */
    public static String format(String format) {
        String time = null;
        if (format != null) {
            try {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                time = sdf.format(calendar.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    // 创建文件
    public static void createFile(String path) {

        // Creates an empty file only when none exists, so existing content is kept; a failure,
        // such as a missing parent folder, is only printed and the method returns normally.
        File f = new File(path);

        // 文件不存在时，则新建该文件
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    //写数据到文件
    public static void writeDataToFile(String fileName, String message) {
        BufferedWriter out = null;
        try {
            // The true argument opens the file in append mode, so each call adds one line at the
            // end; the writer uses the platform default charset and is reopened on every call.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true)));
            out.write(message + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally also flushes the buffer, so the line reaches the file even though
            // no explicit flush is made; out stays null if the open itself failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * called when other component calls Context.startService().
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Dbug.i(tag, "------------onStartCommand-----------");
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        Dbug.i(tag, "onDestroy=============");
        // isHeld is checked first because releasing a reference-counted wake lock that is not held
        // throws.
        if (wake_lock != null) {
            if (wake_lock.isHeld()) {
                wake_lock.release();
            }
        }

        // Unregisters only the linear-acceleration sensor, the same one registered in onCreate.
        if (mySensorEventListener != null && mSensorManager != null) {
            mSensorManager.unregisterListener(mySensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION));
        }
        // Safe to call unconditionally because onCreate always registers mReceiver before the
        // service can be destroyed.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Dbug.w(tag, "onTaskRemoved=============");
        // Stops the service when its task is swiped away; stopSelf leads to onDestroy, which
        // releases the wake lock, the sensor listener and the receiver.
        this.stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 传感器事件
     */
    private class MySensorEventListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Accepts plain accelerometer events too, although only the linear-acceleration sensor
            // is registered.
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    double x = event.values[SensorManager.DATA_X];
                    double y = event.values[SensorManager.DATA_Y];
                    double z = event.values[SensorManager.DATA_Z];
                    // Magnitude of the acceleration vector in m/s²; for x = 3, y = 4 and z = 0 it
                    // is 5.
                    double xyz = Math.sqrt(x * x + y * y + z * z);
                    // Trace: samples a1 to a5 fill the list; when a6 arrives, a1 to a5 are judged
                    // and the list becomes [a6]; a7 to a10 then fill it again, and a11 triggers a
                    // judgement of a6 to a10.
                    if (!isIniting) {
                        if (mXYZData.size() >= 5) {
                            judgeSensorData();
                            mXYZData.clear();
                            mXYZData.add(xyz);
                        } else {
                            mXYZData.add(xyz);
                        }
                    }
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * 判断传感器数据的变化
     */
    private void judgeSensorData() {
        // Passes only when every neighbouring pair is at least 2 m/s² each and the later value is
        // no more than 2 above the earlier one; [3, 4, 5, 6, 7] passes, while [3, 6, 6, 6, 6]
        // fails on the rise of 3, and any value below 2 fails. An empty or one-entry list passes.
        boolean isNeedGetData = true;
        for (int i = 0; i < mXYZData.size() - 1; i++) {
            if (mXYZData.get(i) < 2 || mXYZData.get(i + 1) < 2 || mXYZData.get(i) < mXYZData.get(i + 1) - 2) {
                isNeedGetData = false;
            }
        }
        // In the foreground the transfer runs over whatever network is current; in the background
        // the service may first switch to the device's Wi-Fi.
        if (!AppUtil.isAppInBackground(this)) {
            if (isNeedGetData) {
                connnectToGetDeviceData_noBackground();
            }
        } else {
            if (isNeedGetData) {
                connnectToGetDeviceData_Background();
            }
        }
    }

    /**
     * Handles the actions registered in registerReceiver; actions without a case here, such as the
     * SD-card and quit actions, fall through the switch and are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.pelberix.wificar.player_device_wifi_disabled":
                    // Wi-Fi on the device side was disabled: the error flag is raised, and the
                    // guard means setRealCamera(false) runs only on the transition into offline
                    // mode.
                    mApplication.setErrorFlag(true);
                    if (!mApplication.getIsOffLineMode()) {
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                    }
                    break;
                case "com.pelberix.wificar.player_request_ui_description":
                    Dbug.i(tag, "-----------------ACTION_REQUEST_UI_DESCRIPTION---------");
                    // The device link is ready, so the app leaves offline mode, marks the next
                    // read as the first one and stops asking for a reconnect.
                    mApplication.setIsOffLineMode(false);
                    mApplication.setIsFirstReadData(true);
                    mApplication.setIsNeedReconnect(false);
                    //在后台
                    if (AppUtil.isAppInBackground(BackgroundGetDeviceDataService.this)) {
                        // Only a background app starts the FTP download from here; in the
                        // foreground this broadcast only updates the flags. The download is posted
                        // to the main-thread handler and begins after onReceive returns.
                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getDevicesData();
                                }
                            });
                        } else {

                            mHandler = new Handler();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getDevicesData();
                                }
                            });
                        }
                    }

                    break;
                case "com.pelberix.wificar.player_device_connection_error":

                    // A missing extra gives -1; only error types 1 and 2 raise the error flag, but
                    // every error type moves the app into offline mode.
                    int errorType = intent.getIntExtra("device_connection_error", -1);
                    Dbug.i(tag, "==errorType==" + errorType);
                    switch (errorType) {
                        case 1:
                        case 2:
                            mApplication.setErrorFlag(true);
                            break;

                        default:
                            break;
                    }
                    if (!mApplication.getIsOffLineMode()) {
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                    }
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    //WIFI状态改变了
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    //获取连接信息
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    //已获取到当前的SSID
                    if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                        // Android wraps UTF-8 SSIDs in double quotes, so "\"wifi_camera_01\""
                        // becomes wifi_camera_01 before the prefix checks.
                        String prefixSSID = wifiInfo.getSSID().replace("\"", "");
                        Dbug.i(tag, "Current prefixSSID=====" + prefixSSID + ", getNetworkId==" + wifiInfo.getNetworkId());
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        Dbug.e(tag, "Is connected: " + info.isConnected() + ", isNeedReconnection=" + "," + "isReadyToConnect=" + "State:" + info.getState());
                        //如果Wifi连接成功而且名称是设备的wifi
                        if (info.isConnected() && wifiInfo.getNetworkId() >= 0 && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168"))) {
                            Dbug.e(tag, "Connect device wifi success, now init=====");
                            String dev_mac_address = wifiInfo.getMacAddress();
                            //保存当前的地址
                            PreferencesHelper.putStringValue(context, "ter_id", dev_mac_address);
                            if (AppUtil.isAppInBackground(BackgroundGetDeviceDataService.this)) {
                                // Command 1 is sent to CommunicationService only when the app is
                                // in the background; clearing isIniting afterwards lets sensor
                                // sampling resume.
                                sendCommandToService(1);
                            }
                            isIniting = false;

                            Dbug.e("connected---", "完成连接");
                        } else if (info.getState().equals(NetworkInfo.State.CONNECTING) && prefixSSID.startsWith("wifi_camera_,168CarDVR-")) {
                            // A connecting state is only logged; neither flags nor isIniting
                            // change.
                            Dbug.e("connecting---", "连接中");
                        } else if (info.getState().equals(NetworkInfo.State.UNKNOWN) && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168"))) {
                            Dbug.e("connected---nuknown", "未知错误");

                            // An unknown state on a device SSID ends the pending join and moves
                            // the app offline.
                            isIniting = false;
                            if (!mApplication.getIsOffLineMode()) {
                                mApplication.setIsOffLineMode(true);
                                mApplication.setRealCamera(false);
                            }

                        } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)
                                && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168")) && wifiInfo.getNetworkId() < 0 && info.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
                            //密码错误
                            Dbug.e("disconnected---", "完成失败,密码错误");
                            // A disconnect with a negative network id is treated as a wrong
                            // password; it only ends the pending join and leaves the offline flags
                            // unchanged.
                            isIniting = false;

                        } else if (info.getState().equals(NetworkInfo.State.SUSPENDED) && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168"))) {
                            //因为网络存在疑问,连接不成功
                            Dbug.e("SUSPENDED---", "网络存在疑问");
                            // A suspended device network ends the join and moves the app offline.
                            isIniting = false;

                            if (!mApplication.getIsOffLineMode()) {
                                mApplication.setIsOffLineMode(true);
                                mApplication.setRealCamera(false);
                            }
                        } else {
                            // Any other state, including a connection to a network that is not a
                            // device network, ends the join and moves the app offline.
                            isIniting = false;

                            if (!mApplication.getIsOffLineMode()) {
                                mApplication.setIsOffLineMode(true);
                                mApplication.setRealCamera(false);
                            }
                        }
                    } else {
                        Dbug.e(tag, "SSID is null");

                        // When no SSID is available the app goes offline; isIniting is cleared
                        // only inside this check, so it keeps its value when the app was already
                        // offline.
                        if (!mApplication.getIsOffLineMode()) {
                            mApplication.setIsOffLineMode(true);
                            mApplication.setRealCamera(false);
                            isIniting = false;
                        }

                    }
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:

                    // A missing error extra gives -1, so only a disconnect caused by an
                    // authentication error moves the app offline; other disconnects are ignored
                    // here.
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    if (SupplicantState.DISCONNECTED.equals(state)) {
                        if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                            if (!mApplication.getIsOffLineMode()) {
                                mApplication.setIsOffLineMode(true);
                                mApplication.setRealCamera(false);
                            }

                            Dbug.i(tag, "-----------------password error---------");
                        }
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager connectivityWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo infoWifi = connectivityWifiManager.getConnectionInfo();
                    // Starts empty so the device-prefix test fails when there is no connection
                    // info.
                    String ssid = "";
                    if (infoWifi != null) {
                        ssid = infoWifi.getSSID().replace("\"", "");
                    }

                    //获取Wifi网络信息
                    NetworkInfo wifiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Goes offline when Wi-Fi details are missing, the SSID is not a device SSID,
                    // or the SSID is empty; this action never switches the app back online, which
                    // only the UI-description broadcast does.
                    if (wifiNetworkInfo == null || infoWifi == null || (!ssid.startsWith("wifi_camera_") && !ssid.startsWith("chainway_") && !ssid.contains("168"))
                            || TextUtils.isEmpty(infoWifi.getSSID())) {

                        Dbug.i(tag, "--------------CONNECTIVITY_ACTION---------网络存在疑问");
                        if (!mApplication.getIsOffLineMode()) {
                            mApplication.setIsOffLineMode(true);
                            mApplication.setRealCamera(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 获取摄像头数据
     */
    private void getDevicesData() {
        // Does nothing without a saved device_id. Registration info is refreshed on every call,
        // but the download starts only when no transfer is running and the app is in the
        // background.
        String device_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_id", null);
        if (device_id != null) {
            DVRCarManager.getInstance().initRegisterInfo(device_id, "chainway", getApplicationContext());

            if (!isGetingDeviceData) {
                if (AppUtil.isAppInBackground(this)) {
                    // Both flags are raised before the request starts, so a sensor trigger or
                    // broadcast that arrives meanwhile returns early.
                    isGetingDeviceData = true;
                    DVRCarManager.getInstance().setIsDownloading(true);

                    // Plain FTP on port 21 to the device address, with the device credentials from
                    // HostSettings and the saved device_id.
                    DVRCarManager.getInstance().downloadFTPFiles(HostSettings.DEVICE_IP, 21, HostSettings.DEVICE_FTP_USER, HostSettings.DEVICE_FTP_PASSWORD, device_id, new OnDownloadFTPFileListener() {

                        @Override
                        public void onDownloadPrograss(String filename, int all, int index) {
                            Dbug.i(tag, "-------------onDownloadPrograss----filename:" + filename + "----count:" + all + "----index:" + index);
                        }

                        @Override
                        public void onDownloadInit(int errorcode, boolean issuccess) {
                            // If the FTP session fails to start, both flags are cleared and the
                            // device Wi-Fi is dropped so the phone can return to another network;
                            // on success this callback only logs.
                            if (!issuccess) {
                                isGetingDeviceData = false;
                                DVRCarManager.getInstance().setIsDownloading(false);
                                disconnectDevice();
                            }
                            Dbug.i(tag, "-------------onDownloadInit-----");
                        }

                        @Override
                        public void onDownloadFinish() {
                            DVRCarManager.getInstance().setIsDownloading(false);
                            DVRCarManager.getInstance().sendFinishDownloadBroadcast(getApplicationContext());
                            // In the background isGetingDeviceData stays true here, so the guard
                            // remains up until the follow-up upload in uploadData clears it.
                            if (!AppUtil.isAppInBackground(BackgroundGetDeviceDataService.this)) {
                                isGetingDeviceData = false;
                            }
                        }

                        @Override
                        public void onDownloadFailed(int errorcode, int all, int index) {
                            Dbug.i(tag, "-------------onDownloadFailed-----");
                        }

                        @Override
                        public void onDownloadAllSuccess(int count) {
                            Dbug.i(tag, "-------------onDownloadAllSuccess-----");
                            DVRCarManager.getInstance().setIsDownloading(false);
                            // Records when the last full download finished.
                            PreferencesHelper.putLongValue(getApplicationContext(), "download_cardev_time", System.currentTimeMillis());
                            if (!AppUtil.isAppInBackground(BackgroundGetDeviceDataService.this)) {
                                isGetingDeviceData = false;
                            } else {
                                // The background path leaves the device network first, then starts
                                // the HTTP upload 4000 ms later, which gives the phone time to
                                // move to another network.
                                disconnectDevice();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadData();
                                    }
                                }, 4000);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 上传数据
     */
    private void uploadData() {
        // Does not raise isGetingDeviceData itself; it relies on getDevicesData having done so,
        // and the init-failure, all-success and finish callbacks lower it again.
        String device_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_id", null);
        if (device_id != null) {
            DVRCarManager.getInstance().setIsUploading(true);
            DVRCarManager.getInstance().uploadHTTPFiles(new DVRCSVUtil.OnUploadStrokeListener() {
                @Override
                public void onUploadInit(int errorcode, boolean is_success) {
                    Dbug.i(tag, "-------------onUploadInit-----issuccess:" + is_success);
                    if (!is_success) {
                        isGetingDeviceData = false;
                        DVRCarManager.getInstance().setIsUploading(false);

                    }
                }

                @Override
                public void onUploadFailed(int errorcode, String filename, int all, int index) {
                    Dbug.i(tag, "-------------onUploadFailed-----errorcode:" + errorcode);
                }

                @Override
                public void onUploadPrograss(String filename, int all, int index) {
                    Dbug.i(tag, "-------------onUploadPrograss----filename:" + filename + "----count:" + all + "----index:" + index);
                }

                @Override
                public void onUploadAllSuccess(int count) {
                    Dbug.i(tag, "-------------onUploadAllSuccess-----");
                    // Both onUploadAllSuccess and onUploadFinish clear the same flags, so clearing
                    // them twice is harmless whichever callbacks fire.
                    isGetingDeviceData = false;
                    DVRCarManager.getInstance().setIsUploading(false);
                    // Records when the last full upload finished.
                    PreferencesHelper.putLongValue(getApplicationContext(), "upload_cardev_time", System.currentTimeMillis());
                }

                @Override
                public void onUploadFinish() {
                    isGetingDeviceData = false;
                    DVRCarManager.getInstance().setIsUploading(false);
                    DVRCarManager.getInstance().sendFinishUploadBroadcast(getApplicationContext());
                    Dbug.i(tag, "-------------onUploadFinish-----");
                }
            });
        }
    }

    /**
     * 在后台才能联网获取数据
     */
    private void connnectToGetDeviceData_Background() {
        Dbug.i(tag, "--------------connnectToGetDeviceData_NOBackground---");
        // When offline and idle, the service joins the saved device Wi-Fi; the download then
        // starts later from the UI-description broadcast. When online and idle, the download
        // starts directly. If a transfer is already running, nothing happens.
        if (mApplication.getIsOffLineMode() && !isGetingDeviceData) {
            String ssid = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("cur_dev_ssid", null);
            // A saved password is used when present, otherwise the default shown; with no saved
            // SSID no join is attempted.
            String password = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("cur_dev_pwd", "12345678");
            Dbug.i(tag, "----------ssid:" + ssid);
            if (ssid != null) {
                connectDevice(ssid, password);
            }
        } else {
            if (!isGetingDeviceData) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getDevicesData();
                        }
                    });
                } else {

                    mHandler = new Handler();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getDevicesData();
                        }
                    });
                }
            }
        }
    }

    /**
     * 不在后台才可以获取摄像头数据
     */
    private void connnectToGetDeviceData_noBackground() {
        Dbug.i(tag, "--------------connnectToGetDeviceData_NOBackground---");
        // Foreground path with no Wi-Fi switching: in offline mode stored files are uploaded over
        // HTTP, while online the device files are downloaded over FTP; each branch raises
        // isGetingDeviceData before starting.
        String device_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_id", null);
        if (device_id != null) {
            DVRCarManager.getInstance().initRegisterInfo(device_id, "chainway", getApplicationContext());

            if (mApplication.getIsOffLineMode() && !isGetingDeviceData) {
                isGetingDeviceData = true;
                DVRCarManager.getInstance().setIsUploading(true);
                DVRCarManager.getInstance().uploadHTTPFiles(new DVRCSVUtil.OnUploadStrokeListener() {
                    @Override
                    public void onUploadInit(int errorcode, boolean is_success) {
                        Dbug.i(tag, "-------------onUploadInit-----issuccess:" + is_success);
                        if (!is_success) {
                            isGetingDeviceData = false;
                            DVRCarManager.getInstance().setIsUploading(false);

                        }
                    }

                    @Override
                    public void onUploadFailed(int errorcode, String filename, int all, int index) {
                        Dbug.i(tag, "-------------onUploadFailed-----errorcode:" + errorcode);
                    }

                    @Override
                    public void onUploadPrograss(String filename, int all, int index) {
                        Dbug.i(tag, "-------------onUploadPrograss----filename:" + filename + "----count:" + all + "----index:" + index);
                    }

                    @Override
                    public void onUploadAllSuccess(int count) {
                        Dbug.i(tag, "-------------onUploadAllSuccess-----");
                        isGetingDeviceData = false;
                        DVRCarManager.getInstance().setIsUploading(false);
                        PreferencesHelper.putLongValue(getApplicationContext(), "upload_cardev_time", System.currentTimeMillis());
                    }

                    @Override
                    public void onUploadFinish() {
                        isGetingDeviceData = false;
                        DVRCarManager.getInstance().setIsUploading(false);
                        DVRCarManager.getInstance().sendFinishUploadBroadcast(getApplicationContext());
                        Dbug.i(tag, "-------------onUploadFinish-----");
                    }
                });
            } else if (!mApplication.getIsOffLineMode() && !isGetingDeviceData) {
                isGetingDeviceData = true;
                DVRCarManager.getInstance().setIsDownloading(true);
                // Uses the same FTP endpoint as getDevicesData.
                DVRCarManager.getInstance().downloadFTPFiles(HostSettings.DEVICE_IP, 21, HostSettings.DEVICE_FTP_USER, HostSettings.DEVICE_FTP_PASSWORD, device_id, new OnDownloadFTPFileListener() {

                    @Override
                    public void onDownloadPrograss(String filename, int all, int index) {
                        Dbug.i(tag, "-------------onDownloadPrograss----filename:" + filename + "----count:" + all + "----index:" + index);
                    }

                    @Override
                    public void onDownloadInit(int errorcode, boolean issuccess) {
                        // Unlike the background path, a failed FTP start here only clears the
                        // flags and keeps the current Wi-Fi.
                        if (!issuccess) {
                            isGetingDeviceData = false;
                            DVRCarManager.getInstance().setIsDownloading(false);
                        }
                        Dbug.i(tag, "-------------onDownloadInit-----");
                    }

                    @Override
                    public void onDownloadFinish() {
                        DVRCarManager.getInstance().setIsDownloading(false);
                        DVRCarManager.getInstance().sendFinishDownloadBroadcast(getApplicationContext());
                        // The guard is cleared on finish whatever the app state, since no
                        // follow-up upload is chained in the foreground.
                        isGetingDeviceData = false;
                        Dbug.i(tag, "-------------onDownloadFinish-----");
                    }

                    @Override
                    public void onDownloadFailed(int errorcode, int all, int index) {
                        Dbug.i(tag, "-------------onDownloadFailed-----");
                    }

                    @Override
                    public void onDownloadAllSuccess(int count) {
                        Dbug.i(tag, "-------------onDownloadAllSuccess-----");
                        DVRCarManager.getInstance().setIsDownloading(false);
                        PreferencesHelper.putLongValue(getApplicationContext(), "download_cardev_time", System.currentTimeMillis());
                        isGetingDeviceData = false;
                    }
                });
            }
        }
    }

    /**
     * 连接设备的wifi
     */
    public void connectDevice(String ssid, String password) {
        // Does nothing when Wi-Fi is off, the SSID is empty or the SSID is not in the current
        // device scan list. An empty password becomes "0", and "0" selects an open network while
        // any other password selects WPA, so a literal password of "0" is also joined as open.
        Dbug.i(tag, "-------------connectDevice----------");
        WifiManager wifiManager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            if (TextUtils.isEmpty(ssid)) {
                Dbug.i(tag, "SSID is null");
            } else {
                if (TextUtils.isEmpty(password)) {
                    Dbug.i(tag, "PWD is null");
                    password = "0";
                }
                // The helper singleton is fetched again before use.
                mWifiHelper = WifiHelper.getInstance(getApplicationContext());
                if (mWifiHelper != null) {
                    if (isExistWiFi(ssid)) {
                        // Raised only here, once a join is really attempted, which pauses sensor
                        // sampling until the network-state broadcast reports an outcome.
                        isIniting = true;
                        if (password.equals("0")) {
                            Dbug.i(tag, "=======connectDevice=====SSID=" + ssid + ", password=" + WifiHelper.WifiCipherType.NONE);
                            mWifiHelper.addNetWorkAndConnect(ssid, password, WifiHelper.WifiCipherType.NONE);
                        } else {
                            Dbug.i(tag, "=======connectDevice=====SSID=" + ssid);
                            mWifiHelper.addNetWorkAndConnect(ssid, password, WifiHelper.WifiCipherType.WPA);
                        }
                    }
                } else {
                    Dbug.i(tag, "---------mWifiHelper:null-----");
                }
            }
        }
    }

    /**
     * 断开设备的连接
     */
    public void disconnectDevice() {
        Dbug.d(tag, "disconnectDevice-----------------");
        // Flags are set to offline first, so the network broadcasts that follow the disconnect
        // find the app already offline.
        mApplication.setIsNeedReconnect(false);
        mApplication.setIsOffLineMode(true);
        mApplication.setRealCamera(false);
        // The control command is sent while the device link still exists, before the socket is
        // closed and the network removed.
        ControlManager.getInstance().sendCommand("1", "0034", "1");
        // Command 2 is sent only when CommunicationService reports that it has been initialised.
        if (CommunicationService.getIsInitService()) {
            sendCommandToService(2);
            Dbug.i("CommunicationService", "-----------SERVICE_CMD_CLOSE_SOCKET----disconnectDevice");
        }
        // The device network is forgotten before another network is joined, so the phone does not
        // rejoin the device on its own.
        removeCurrentNetwork();
        mWifiHelper.connectOtherWifi("wifi_camera_,168CarDVR-");

    }

    protected void removeCurrentNetwork() {
        Dbug.i(tag, "==========removeCurrentNetwork");
        // Removes the current network only when its SSID starts with one of the two
        // comma-separated prefixes or contains "168"; an SSID such as HomeNet returns without any
        // change. With no connection info or SSID, nothing is removed.
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        int networkId = -1;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && (wifiInfo.getSSID() != null)) {
            networkId = wifiInfo.getNetworkId();
            String ssid = wifiInfo.getSSID().replace("\"", "");
            boolean flag = false;
            // Splitting on the comma yields the two device prefixes tested below.
            String[] s = "wifi_camera_,168CarDVR-".split(",");
            for (int i = 0; i < s.length; i++) {
                if (ssid.startsWith(s[i])) {
                    flag = true;
                    break;
                }
            }
            if (!flag && !ssid.contains("168")) {
                return;
            }
        } else {
            Dbug.e(tag, "-=-=-=wifiInfo is null or  wifiInfo.getSSID() is null");
            return;
        }
        Dbug.w(tag, "wifiInfo.getNetworkId:" + networkId);
        mWifiHelper.removeNetWork(networkId);
    }

    /**
     * 判断WIFI连接是否存在
     */
    private boolean isExistWiFi(String ssid) {
        boolean exists = false;
        // Compares the saved SSID exactly and case-sensitively against the scan results that the
        // helper returns for the device prefixes; an empty list gives false.
        List<ScanResult> list = mWifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).SSID.equals(ssid)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * to send command to service
     */
    public void sendCommandToService(int cmd) {
        // Commands reach CommunicationService through startService with the service_command extra;
        // this starts the service if it is not running, and its onStartCommand receives each
        // command. This file sends 1 and 2.
        Intent intent = new Intent(this, CommunicationService.class);
        Dbug.i("CommunicationService", "-------------sendCommandToService----id:" + cmd);
        intent.putExtra("service_command", cmd);
        startService(intent);
    }

    private void registerReceiver() {
        // Called once from onCreate and paired with the unregister call in onDestroy; some of
        // these actions have no matching case in mReceiver.
        IntentFilter intentFilter = new IntentFilter("com.pelberix.wificar.player_device_wifi_disabled");
        intentFilter.addAction("com.pelberix.wificar.player_sdcard_state");
        intentFilter.addAction("com.pelberix.wificar.player_device_connection_error");
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("com.pelberix.wificar.player_reject_connection");
        intentFilter.addAction("com.pelberix.wificar.player_request_ui_description");
        intentFilter.addAction("com.pelberix.wificar.player_quit_application");
        intentFilter.addAction("com.pelberix.wificar.player_get_encryption_error");
        registerReceiver(mReceiver, intentFilter);
    }

}
