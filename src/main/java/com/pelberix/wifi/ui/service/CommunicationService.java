/*
 * Runs as a started Android service that owns the control socket to the device through
 * ControlManager and turns the device's replies into app-wide broadcasts. Start command 1 connects
 * and registers this service as socket listener and receive callback (only while isInit is false),
 * then requests status "0037". Start command 2 disconnects. Each reply reaches onReceive, which
 * caches its first parameter in a static map keyed by command number, updates local flags, and
 * sends one broadcast per reply type for UI code to pick up. A "0029" reply of "0" starts a
 * "0598"/"0599" exchange watched by a 7-second timer; an accepted "0599" then fetches a version
 * file on a background thread with up to three attempts.
 */
package com.pelberix.wifi.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.manager.MConstant;
import com.pelberix.wifi.manager.SocketConnectListener;
import com.pelberix.wifi.manager.SocketReceiveCallback;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.HostSettings;
import com.pelberix.wifi.util.IAction;
import com.pelberix.wifi.util.IConstant;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements SocketConnectListener and SocketReceiveCallback so onStartCommand can register this
 * object with ControlManager and release can unregister it.
 */
public class CommunicationService extends Service implements ICommon, IAction, IConstant, MConstant, SocketConnectListener, SocketReceiveCallback {
    private final String tag = getClass().getSimpleName();
    private boolean isStopPowerRunning = true;
    /**
     * Static cache of the latest first parameter per command number, read through getDeviceStatus.
     * closeSocket, release and a "0004" reply clear it.
     */
    private static final HashMap<String, String> mDeviceStatus = new HashMap<>();
    /**
     * onCreate does not assign this field. getInstance builds its own object on first call, and
     * because the cache, listener and flags are static, that object still sees what the running
     * service writes.
     */
    private static CommunicationService instance = null;
    /**
     * Remembers whether the last "0001" value was "10", so onCancel fires only when the value
     * leaves "10".
     */
    private static boolean isUsbMode = false;
    /**
     * Becomes true when the first "0037" reply after a connect is handled. While it is false,
     * start command 1 connects and registers, and the next "0037" reply sends the UI-description
     * broadcast and the clock sync. closeSocket, release, getInstance, onCreate, and the "0030"
     * and rejecting "0029" replies clear it.
     */
    private static boolean isInit = false;
    /**
     * True from onCreate until onDestroy, so getIsInitService lets callers ask whether the service
     * has been created.
     */
    private static boolean isInitService = false;
    /**
     * Static, so a listener set through the object from getInstance is also called by the running
     * service.
     */
    private static OnUsbModeListener mOnUsbModeListener;
    /**
     * setModeState writes it from outside. closeSocket, release, onDestroy and the "0030" reply
     * reset it to 50001.
     */
    private static int modeState = 50001;

    /**
     * Lazy and unsynchronized. Creating the object also clears isInit, so the next start command 1
     * connects and registers again.
     */
    public static CommunicationService getInstance() {
        if (instance == null) {
            instance = new CommunicationService();
            isInit = false;
        }
        return instance;
    }
    public static boolean getIsInitService() {
        return isInitService;
    }

    private static String deviceIP;
    /**
     * Runs only the encryption timeout posted in the "0029" branch. release removes everything
     * pending on it, so a timeout cannot broadcast after release.
     */
    private final Handler mHandler = new Handler();
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy MM dd HH mm ss", Locale.US);

    /**
     * Read only when start command 1 connects. A null or empty value falls back to
     * HostSettings.DEVICE_IP.
     */
    public static void setDeviceIP(String ip) {
        deviceIP = ip;
    }
    public static void setModeState(int modeState) {
        CommunicationService.modeState = modeState;
    }
    /**
     * Logs the listener being replaced. Passing null stops the callbacks, because onReceive checks
     * for null before each call.
     */
    public void setOnUsbModeListener(OnUsbModeListener listener) {
        Dbug.e(tag, "mOnUsbModeListener:" + mOnUsbModeListener);
        mOnUsbModeListener = listener;
    }

    @Override
    public void onSocketStatusChanged(Integer status) {
        // The switch unboxes status, so ControlManager must pass a non-null value.
        switch (status) {
            // Timeout, exception and the third failure code all lead to the same broadcast with
            // extra value 1, so receivers cannot tell them apart.
            case SOCKET_STATUS_CONNECTION_TIMEOUT:
            case SOCKET_STATUS_EXCEPTION:
            case SOCKET_STATUS_NO_168DVRCAR:
                Intent connectionIntent = new Intent("com.pelberix.wificar.player_device_connection_error");
                connectionIntent.putExtra("device_connection_error", 1);
                sendBroadcast(connectionIntent);
                break;
            // Only tells the UI that the socket is up. The status request is sent separately by
            // onStartCommand.
            case SOCKET_STATUS_CONNECTED:
                Intent socketIntent = new Intent("com.pelberix.wificar.player_init_ctp_socket_success");
                sendBroadcast(socketIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isInitService = true;
        isInit = false;
        Dbug.i("CommunicationService", "----------onCreate---------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Dbug.i("CommunicationService", "----------onStartCommand---------");
        if (intent != null) {
            int cmd = intent.getIntExtra("service_command", -1);
            Dbug.d(tag, "onStartCommand==========cmd=" + cmd);
            switch (cmd) {
                case 1:
                        if (!isInit) {
                            // The device IP is resolved only here, just before connecting, so
                            // setDeviceIP must be called before command 1 to take effect.
                            if (deviceIP == null || deviceIP.equals("")) {
                                deviceIP = HostSettings.DEVICE_IP;
                            }
                            ControlManager.getInstance().connectSocket(deviceIP);
                            ControlManager.getInstance().registerSocketConnectListener(this);
                            ControlManager.getInstance().registerSocketReceiveCallback(this);
                        }
                        // Sent on every command 1. The "0037" reply is what completes the
                        // handshake in onReceive.
                        ControlManager.getInstance().requestStatus("1", "0037");
                        break;
                case 2:
                            closeSocket();
                            break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }
    /**
     * Resets the cache, mode and isInit so the next command 1 reconnects. Listeners stay
     * registered; only release unregisters them.
     */
    private void closeSocket() {
        mDeviceStatus.clear();
        ControlManager.getInstance().disconnectSocket();
        modeState = 50001;
        isInit = false;
    }
    /**
     * Returns null for a command number not received since the last clear. Key "0027" also holds
     * values from "0014" and "0015" replies.
     */
    public String getDeviceStatus(String cmdNumber) {
        Dbug.w(tag, "get cmdNumber:" + cmdNumber);
        return mDeviceStatus.get(cmdNumber);
    }

    @Override
    public void onDestroy() {
        Dbug.w(tag, "onDestroy=============");
        release();
        isInitService = false;
        modeState = 50001;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Dbug.w(tag, "onTaskRemoved=============");
        release();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Sends "0034" with "1" before unregistering, then drops pending timeouts and local state. It
     * does not disconnect the socket.
     */
    private void release() {
        ControlManager.getInstance().sendCommand("1", "0034", "1");
        ControlManager.getInstance().unregisterSocketConnectListener(this);
        ControlManager.getInstance().unregisterSocketReceiveCallback(this);
        mHandler.removeCallbacksAndMessages(null);
        isStopPowerRunning = false;
        mDeviceStatus.clear();
        isInit = false;
        modeState = 50001;
    }

    @Override
    public void onReceive(StateInfo stateInfo) {
        Dbug.i(tag, "put cmdNumber:" + stateInfo.getCmdNumber() + ", id=" + stateInfo.getParam()[0]);
        // Caching comes before any broadcast, so a receiver that calls getDeviceStatus already
        // sees this value.
        mDeviceStatus.put(stateInfo.getCmdNumber(), stateInfo.getParam()[0]);
        // First pass: local state updates before the state is dispatched
        switch (stateInfo.getCmdNumber()) {
            case "0001":
                Dbug.d(tag, "mOnUsbModeListener:" +mOnUsbModeListener);
                String currUsbMode = stateInfo.getParam()[0];
                // Example: values "10", "10", "3" call onShow, onShow, then onCancel. A "3" with
                // no "10" before it calls nothing.
                if ("10".equals(currUsbMode)) {
                    if (mOnUsbModeListener != null) {
                        mOnUsbModeListener.onShow();
                    }
                    isUsbMode = true;
                } else {
                    if (isUsbMode) {
                        isUsbMode = false;
                        if (mOnUsbModeListener != null) {
                            mOnUsbModeListener.onCancel();
                        }
                    }
                }
            break;
            case "0014": {
                // Both "0014" and "0015" copy their value into key "0027", so
                // getDeviceStatus("0027") returns the latest of the three replies.
                String value = stateInfo.getParam()[0];
                mDeviceStatus.put("0027", value);
            }
            break;
            case "0015": {
                String value = stateInfo.getParam()[0];
                mDeviceStatus.put("0027", value);
            }
                break;
            case "0030": {
                // Returns right after resetting, so this reply gets no second broadcast. Clearing
                // isInit makes the next command 1 reconnect.
                Intent deviceWifiIntent = new Intent("com.pelberix.wificar.player_device_wifi_disabled");
                sendBroadcast(deviceWifiIntent);
                isInit = false;
                modeState = 50001;
            }
                return;
            default:
                break;
        }
        // Dispatch switch. Each branch broadcasts the reply or acts on it.
        switch (stateInfo.getCmdNumber()) {
            case "0029":
                String status = stateInfo.getParam()[0];
                // "-1" and "-2" are passed on as the "reject_connection" extra. Any value other
                // than these and "0" is ignored.
                if ("-1".equals(status) || "-2".equals(status)) {
                    Intent requestConnection = new Intent("com.pelberix.wificar.player_reject_connection");
                    requestConnection.putExtra("reject_connection", status);
                    sendBroadcast(requestConnection);
                    isInit = false;
                } else if ("0".equals(status)) {
                    // Clears both flags, sends "0598", then arms a 7000 ms check. If no accepted
                    // "0599" reply has set isEncryption by then, the check sets isRequest and
                    // broadcasts the error. With isRequest set, a late "0599" is ignored.
                    ControlManager.getInstance().requestStatus("1", "0052");
                    isEncryption = false;
                    isRequest = false;
                    Dbug.i(tag,"check the encryption");
                    ControlManager.getInstance().sendCommand("0002", "0598", "0000");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isEncryption) {
                                isRequest = true;
                                Intent encryption_error = new Intent("com.pelberix.wificar.player_get_encryption_error");
                                sendBroadcast(encryption_error);
                            }
                        }
                    },7000);
                }
                break;
            case "0026":
                // Reads the second parameter, so this reply must carry at least two.
                MainApplication.getApplication().setDeviceUUID(stateInfo.getParam()[1]);
                break;
            case "0004":
                // Also removes the "0004" entry stored moments earlier at the top of onReceive.
                mDeviceStatus.clear();
                sendBroadcast(new Intent("com.pelberix.wificar.player_reset_device"));
                break;
            case "0005":
                // A non-empty SSID after an app-started change stores the saved "cur_dev_pwd"
                // under the new SSID as key. A plain report records the SSID as current, resets
                // its password entry to null and requests "0006". An empty SSID means the change
                // failed.
                String ssid = stateInfo.getParam()[0];
                Dbug.i(tag, "CMD_AP_SSID============ssid:" + ssid);
                if (!TextUtils.isEmpty(ssid)) {
                    if (MainApplication.getApplication().isModifySSID()) {
                        MainApplication.getApplication().setModifySSID(false);
                        sendBroadcast(new Intent("com.pelberix.wificar.player_change_ssid_success"));
                        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
                        String currentPWD = sharedPreferences.getString("cur_dev_pwd", null);
                        if (!TextUtils.isEmpty(currentPWD)) {
                            //When modify ssid is success, immediately save the current ssid-pwd to MainApplication lastModifySSID.
                            MainApplication.getApplication().setLastModifySSID(ssid);
                            PreferencesHelper.putStringValue(MainApplication.getApplication(), ssid, currentPWD);
                        }
                    } else {
                        PreferencesHelper.putStringValue(MainApplication.getApplication(), "cur_dev_ssid", ssid);
                        PreferencesHelper.putStringValue(MainApplication.getApplication(), ssid, null);
                        // The "0006" reply then stores the password under this SSID key through
                        // the branch below.
                        ControlManager.getInstance().sendCommand("1", "0006", " ");
                    }
                } else {
                    sendBroadcast(new Intent("com.pelberix.wificar.player_change_ssid_failed"));
                }
                break;
            case "0006":
                // A password of "0" is stored as an empty string under both keys. If no current
                // SSID is saved, nothing is stored.
                String pwd = stateInfo.getParam()[0];
                if (!TextUtils.isEmpty(pwd)) {
                    if (MainApplication.getApplication().isModifyPWD()) {
                        MainApplication.getApplication().setModifyPWD(false);
                        sendBroadcast(new Intent("com.pelberix.wificar.player_change_pwd_success"));
                    } else {
                        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
                        String currSSID = sharedPreferences.getString("cur_dev_ssid", null);
                        if (!TextUtils.isEmpty(currSSID)) {
                            if ("0".equals(pwd)) {
                                PreferencesHelper.putStringValue(MainApplication.getApplication(), "cur_dev_pwd", "");
                                PreferencesHelper.putStringValue(MainApplication.getApplication(), currSSID, "");
                            } else {
                                PreferencesHelper.putStringValue(MainApplication.getApplication(), currSSID, pwd);
                                PreferencesHelper.putStringValue(MainApplication.getApplication(), "cur_dev_pwd", pwd);
                            }
                        }
                    }
                } else {
                    sendBroadcast(new Intent("com.pelberix.wificar.player_change_pwd_failed"));
                }
                break;
            case "0010":
                sendBroadcast(new Intent("com.pelberix.wificar.player_format_sdcard"));
                break;
            case "0011":
                Intent sdcardIntent = new Intent("com.pelberix.wificar.player_sdcard_state");
                sdcardIntent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(sdcardIntent);
                break;
            case "0063":
                Intent plugStateIntent = new Intent("com.pelberix.wificar.player_rear_camera_plug_state");
                plugStateIntent.putExtra("com.pelberix.wificar.player_rear_camera_plug_state", stateInfo);
                sendBroadcast(plugStateIntent);
                break;
            case "0074":
                Intent reversingIntent = new Intent("com.pelberix.wificar.player_action_reversing_state");
                reversingIntent.putExtra("com.pelberix.wificar.player_key_reversing_state", stateInfo);
                sendBroadcast(reversingIntent);
                break;
            case "0037":
                // The first reply after connect triggers the UI-description broadcast and sends
                // the phone's clock as "0040". Later replies, including those asked for by the
                // version fetch, only log.
                if (isInit) {
                    Dbug.i(tag, "CMD_DEVICE_LANGUAGE:change language");
                } else {
                    isInit = true;
                    Intent requestIntent = new Intent("com.pelberix.wificar.player_request_ui_description");
                    requestIntent.putExtra("request_ui_description", stateInfo);
                    sendBroadcast(requestIntent);
                    // The date goes out as space-separated fields: a four-digit year, then month,
                    // day, hour, minute and second as two digits each, in Latin digits whatever the
                    // phone's locale.
                    String dateParam = formatDateSplitSpace(new Date());
                    Dbug.i(tag, "CMD_DEVICE_DATE============dateParam:" + dateParam);
                    ControlManager.getInstance().sendCommand("1", "0040", dateParam);
                }
                break;
            case "0033":
                Intent intent = new Intent("com.pelberix.wificar.player_allow_firmware_upgrade");
                intent.putExtra("sdcard_state", stateInfo);
                sendBroadcast(intent);
                break;
            case "0064":
            case "0041":
                String state = stateInfo.getParam()[0];
                // Only state "0" carries a file name, read from the second parameter. ParseHelper
                // fetches that file; success is broadcast and failure only logged.
                if ("0".equals(state)) {
                    String videoListFileName = stateInfo.getParam()[1];
                    ParseHelper.getInstance().requestVideoInfoText(getApplicationContext(), videoListFileName, new ParseHelper.ResponseListener() {
                        @Override
                        public void onResponse(boolean isSuccess) {
                            if (isSuccess) {
                                Intent intent = new Intent("com.pelberix.wificar.player_responding_video_desc_request");
                                sendBroadcast(intent);
                            } else {
                                Dbug.e(tag, "Request " + videoListFileName + " fail!");
                            }
                        }
                    });
                }
                break;
            case "0042":
                sendBroadcast(new Intent("com.pelberix.wificar.player_request_thumbnail"));
                break;
            case "0034":
                Intent closeDevWifi = new Intent("com.pelberix.wificar.player_close_dev_wifi");
                closeDevWifi.putExtra("close_dev_wifi", stateInfo);
                sendBroadcast(closeDevWifi);
                break;
            case "0046":
                sendBroadcast(new Intent("com.pelberix.wificar.player_playback_state_stop"));
                break;
            case "0052":
                String captureSizeParam = stateInfo.getParam()[0];
                if (stateInfo.getParam().length >= 1) {

                    // Parsed as a decimal int. A non-numeric value throws NumberFormatException
                    // out of onReceive.
                    int captureSize = Integer.valueOf(captureSizeParam);
                    MainApplication.getApplication().setCaptureSize(captureSize);
                }
                break;
            case "0598":
                // Answers the device's "0598" reply with "0599", sending "0008" and the literal
                // "AUTH_KEY" as parameters.
                ControlManager.getInstance().sendCommand("0002", "0599", "0008", "AUTH_KEY");
                break;
            case "0599":
                // Accepted only once per "0029" sequence, and only before the timeout has set
                // isRequest. Setting isEncryption also keeps the pending timeout quiet.
                if (!isRequest && !isEncryption) {
                    isEncryption = true;
                    new Thread(getDeviceVersionInfo).start();
                }
                break;
            case "0600":
                // Only logged. The parameter is read but not used.
                String encryption = stateInfo.getParam()[0];
                Dbug.i(tag, "--------0600----" + stateInfo.toString());
                break;
            case "2000": {
                Intent videoSizeIntent = new Intent("com.pelberix.wificar.player_get_video_size_status");
                videoSizeIntent.putExtra("get_video_size_status", stateInfo);
                sendBroadcast(videoSizeIntent);
            }
            break;
            case "0027": {
                Intent get_recording_special = new Intent("com.pelberix.wificar.player_get_recording_status");
                get_recording_special.putExtra("get_recording_status", stateInfo);
                sendBroadcast(get_recording_special);
                // Broadcasts the status, then stores the same first parameter again under "0027".
                mDeviceStatus.put("0027", stateInfo.getParam()[0]);
            }
            break;
            // All these command numbers share the special-data action and "special_state" extra,
            // so receivers must tell them apart by the number inside StateInfo.
            case "0001":
            case "0007":
            case "0008":
            case "0009":
            case "0012":
            case "0013":
            case "0014":
            case "0015":
            case "1005":
            case "0018":
            case "0019":
            case "0024":
            case "1000":
            case "1004":
            case "0025":
            case "0028":
            case "0031":
            case "0032":
            case "0040":
            case "0043":
            case "0066":
            case "0069":
            case "0061":
            case "0062":
            case "0051": {
                Intent special = new Intent("com.pelberix.wificar.player_special_data");
                special.putExtra("special_state", stateInfo);
                sendBroadcast(special);
            }
            break;
            case "0050": {
                Intent special = new Intent("com.pelberix.wificar.player_special_data");
                special.putExtra("special_state", stateInfo);
                sendBroadcast(special);
            }
            break;
            case "0054": {
                Intent special = new Intent("com.pelberix.wificar.player_special_data");
                special.putExtra("special_state", stateInfo);
                sendBroadcast(special);
            }
            break;
            case "1003": {//get whitebalance status
                Intent white_balance_info = new Intent("com.pelberix.wificar.player_get_whitebalance_status");
                white_balance_info.putExtra("get_whitebalance_status", stateInfo);
                sendBroadcast(white_balance_info);
            }
            break;
            case "0550": {
                Intent versio_info = new Intent("com.pelberix.wificar.player_get_version_info");
                versio_info.putExtra("get_version_info", stateInfo);
                sendBroadcast(versio_info);
            }
            break;
            case "0551": {
                Intent device_info = new Intent("com.pelberix.wificar.player_get_device_info");
                device_info.putExtra("get_device_info", stateInfo);
                sendBroadcast(device_info);
            }
            break;
            case "0552": {//SOS
                Intent set_sos_info = new Intent("com.pelberix.wificar.player_get_set_sos_storege_info");
                set_sos_info.putExtra("get_set_sos_storege_info", stateInfo);
                sendBroadcast(set_sos_info);
            }
            break;
            case "0553": {//SOS
                Intent sos_info = new Intent("com.pelberix.wificar.player_get_sos_storege_info");
                sos_info.putExtra("get_sos_storege_info", stateInfo);
                sendBroadcast(sos_info);
            }
            break;
            case "0554": {//SOS
                Intent sos_release_info = new Intent("com.pelberix.wificar.player_get_relsese_sos_storege_info");
                sos_release_info.putExtra("get_release_sos_storege_info", stateInfo);
                sendBroadcast(sos_release_info);
            }
            break;
            case "3101": {//voice recording
                Intent recording_voice_info = new Intent("com.pelberix.wificar.player_get_recording_voice_status");
                recording_voice_info.putExtra("get_recording_voice_status", stateInfo);
                sendBroadcast(recording_voice_info);
            }
            break;
            case "2008": {//Shaking column
                Intent shake_info = new Intent("com.pelberix.wificar.player_get_sos_shake_status");
                shake_info.putExtra("get_sos_shake_status", stateInfo);
                sendBroadcast(shake_info);
            }
            break;
            case "2009": {//Heavy bar
                Intent heavry_info = new Intent("com.pelberix.wificar.player_get_heary_status");
                heavry_info.putExtra("get_heary_status", stateInfo);
                sendBroadcast(heavry_info);
            }
            break;
            case "2002": {//Loop recording
                Intent looprecord_info = new Intent("com.pelberix.wificar.player_get_looprecord_status");
                looprecord_info.putExtra("get_looprecord_status", stateInfo);
                sendBroadcast(looprecord_info);
            }
            break;
            case "3010": {//Motion detection
                Intent detect_dv_info = new Intent("com.pelberix.wificar.player_get_detectdv_status");
                detect_dv_info.putExtra("get_detectdv_status", stateInfo);
                sendBroadcast(detect_dv_info);
            }
            break;
            case "3100": {//Deep reading
                Intent deep_voice_info = new Intent("com.pelberix.wificar.player_get_deepvoice_status");
                deep_voice_info.putExtra("get_deepvoice_status", stateInfo);
                sendBroadcast(deep_voice_info);
            }
            break;
            case "3001": {//The screen is turned off automatically
                Intent auto_close_info = new Intent("com.pelberix.wificar.player_get_autoclose_status");
                auto_close_info.putExtra("get_autoclose_status", stateInfo);
                sendBroadcast(auto_close_info);
            }
            break;
            case "3002": {//The screen saver
                Intent screen_save_info = new Intent("com.pelberix.wificar.player_get_screensave_status");
                screen_save_info.putExtra("get_screensave_status", stateInfo);
                sendBroadcast(screen_save_info);
            }
            break;
            case "3008": {//Sun exposure
                Intent sunny_info = new Intent("com.pelberix.wificar.player_get_sunny_status");
                sunny_info.putExtra("get_sunny_status", stateInfo);
                sendBroadcast(sunny_info);
            }
            break;
            case "3000": {//additional exposure
                Intent add_sunny_info = new Intent("com.pelberix.wificar.player_get_addsunny_status");
                add_sunny_info.putExtra("get_addsunny_status", stateInfo);
                sendBroadcast(add_sunny_info);
            }
            break;
            case "3006": {//Language setting
                Intent langune_info = new Intent("com.pelberix.wificar.player_get_langunesetting_status");
                langune_info.putExtra("get_langunesetting_status", stateInfo);
                sendBroadcast(langune_info);
            }
            break;
            // Unlisted command numbers get the generic broadcast, and their first parameter is
            // also passed to ParseHelper.updateState.
            default: {
                Intent genericIntent = new Intent("com.pelberix.wificar.player_generic_data");
                genericIntent.putExtra("generic_state", stateInfo);
                sendBroadcast(genericIntent);
                ParseHelper.getInstance().updateState(stateInfo.getCmdNumber(), stateInfo.getParam()[0]);
            }
            break;
        }
    }

    @Override
    public void onNotify(NotifyInfo data) {

    }

    /**
     * Produces the "0040" parameter from the pattern in sDateFormat.
     */
    private String formatDateSplitSpace(Date date) {
        return sDateFormat.format(date);
    }

    /**
     * Implemented by UI that reacts to the "0001" value entering "10" (onShow) or leaving it
     * (onCancel).
     */
    public interface OnUsbModeListener {
        void onShow();

        void onCancel();
    }

    /**
     * True while a version fetch's first attempt is pending, or after the 7 s timeout has expired.
     * While true, "0599" replies are ignored.
     */
    private boolean isRequest = false;
    /**
     * Set by the first accepted "0599". While it is true, the timeout stays quiet and later "0599"
     * replies are ignored.
     */
    private boolean isEncryption = false;
    /**
     * Started on a new thread from the "0599" branch. It fetches "vermatch.txt" up to three times
     * and stores a non-empty message under "device_version_msg". Whatever the outcome, it ends
     * with one "0037" status request, and after a third failure it requests "0037" without storing
     * anything.
     */
    private Runnable getDeviceVersionInfo = new Runnable() {
        @Override
        public void run() {
            // Cleared on the first response, so later retries no longer block "0599" handling.
            isRequest = true;
            ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                @Override
                public void onResponse(boolean isSuccess) {
                    isRequest = false;
                    if (isSuccess) {
                        String msg = ParseHelper.getInstance().getDeviceVersionMsg();
                        if (!TextUtils.isEmpty(msg)) {
                            PreferencesHelper.putStringValue(getApplicationContext(), "device_version_msg", msg);
                        }
                        ControlManager.getInstance().requestStatus("1", "0037");
                    } else {
                        // Second attempt, made only after the first fails.
                        ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                            @Override
                            public void onResponse(boolean isSuccess) {
                                if (isSuccess) {
                                    String msg = ParseHelper.getInstance().getDeviceVersionMsg();
                                    if (!TextUtils.isEmpty(msg)) {
                                        PreferencesHelper.putStringValue(getApplicationContext(), "device_version_msg", msg);
                                    }
                                    ControlManager.getInstance().requestStatus("1", "0037");
                                } else {
                                    // Third and last attempt.
                                    ParseHelper.getInstance().requestDeviceVersionText(getApplicationContext(), "vermatch.txt", new ParseHelper.ResponseListener() {
                                        @Override
                                        public void onResponse(boolean isSuccess) {
                                            if (isSuccess) {
                                                String msg = ParseHelper.getInstance().getDeviceVersionMsg();
                                                if (!TextUtils.isEmpty(msg)) {
                                                    PreferencesHelper.putStringValue(getApplicationContext(), "device_version_msg", msg);
                                                }
                                                ControlManager.getInstance().requestStatus("1", "0037");
                                            } else {
                                                ControlManager.getInstance().requestStatus("1", "0037");
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Thread that fetches a video-info file (two tries), then capture text for a given size (two
     * tries), and finally broadcasts the video-description action. The Context is held weakly, so
     * the thread does not keep it alive, and callbacks recheck it before use.
     */
    private static class VideoInfoTxtAndCaptureTxt extends Thread {
        private final String tag = this.getClass().getSimpleName();
        private String videoInfoTxtName;
        private int captureSize;
        private WeakReference<Context> mContextWeakReference;

        VideoInfoTxtAndCaptureTxt(Context context, String videoInfoTxtName, int captureSize) {
            this.videoInfoTxtName = videoInfoTxtName;
            this.captureSize = captureSize;
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // If the Context is already gone when the thread starts, it does nothing.
            if (null != mContextWeakReference.get()) {
                ParseHelper.getInstance().requestVideoInfoText(mContextWeakReference.get(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess) {
                        if (isSuccess) {
                            // On first success it goes straight to the capture step. getCaptureTxt
                            // checks the Context itself.
                            getCaptureTxt(captureSize);
                        } else {
                            ParseHelper.getInstance().requestVideoInfoText(mContextWeakReference.get(), videoInfoTxtName, new ParseHelper.ResponseListener() {
                                @Override
                                public void onResponse(boolean isSuccess) {
                                    if (null == mContextWeakReference.get()) {
                                        Dbug.e(tag, "mContextWeakReference is null again.");
                                        return;
                                    }
                                    if (isSuccess) {
                                        getCaptureTxt(captureSize);
                                    } else {
                                        Dbug.e(tag, "Request " + videoInfoTxtName + " fail!");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        /**
         * A negative size skips the capture fetch and broadcasts at once; for example, -1
         * broadcasts immediately. Otherwise the capture text is requested and retried once on
         * failure.
         */
        private void getCaptureTxt(int captureSize) {
            if (null != mContextWeakReference.get()) {
                if (captureSize < 0) {
                    Intent videoFileName = new Intent("com.pelberix.wificar.player_responding_video_desc_request");
                    mContextWeakReference.get().sendBroadcast(videoFileName);
                    return;
                }
                ParseHelper.getInstance().requestCaptureText(mContextWeakReference.get(), captureSize, new ParseHelper.ResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess) {
                        if (null == mContextWeakReference.get()) {
                            Dbug.e(tag, "Context is null");
                            return;
                        }
                        if (isSuccess) {
                            Intent videoFileName = new Intent("com.pelberix.wificar.player_responding_video_desc_request");
                            mContextWeakReference.get().sendBroadcast(videoFileName);
                        } else {
                            ParseHelper.getInstance().requestCaptureText(mContextWeakReference.get(), captureSize, new ParseHelper.ResponseListener() {
                                @Override
                                public void onResponse(boolean isSuccess) {
                                    if (null == mContextWeakReference.get()) {
                                        Dbug.e(tag, "Context is null again.");
                                        return;
                                    }
                                    // Broadcasts after the retry whether it succeeded or not, so
                                    // receivers always get the completion signal once the
                                    // video-info step has succeeded.
                                    Intent videoFileName = new Intent("com.pelberix.wificar.player_responding_video_desc_request");
                                    mContextWeakReference.get().sendBroadcast(videoFileName);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
