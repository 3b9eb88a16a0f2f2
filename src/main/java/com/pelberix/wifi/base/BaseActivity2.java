/*
 * Base activity for screens that join a camera device's Wi-Fi network and then hand the link to
 * CommunicationService. One broadcast receiver, registered in onStart and removed in onStop, takes
 * device events from the service and system Wi-Fi, supplicant and connectivity changes. It reacts
 * by switching the application object to offline mode, showing notify dialogs, or calling
 * initSocket once a matching SSID comes up while a connect request is pending. searchDevice and
 * connectDevice pick a scanned device network, find a stored password or ask for one, and join it
 * through WifiHelper; the static isReadyToConnect flag ties that request to the later
 * network-state broadcast. release and exit tear the session down, and subclasses get the
 * onWiFiState and onMountState hooks plus toast, progress, timeout and status-bar helpers.
 */
package com.pelberix.wifi.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.baseinterface.IBaseActivity;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.tool.ActivityStack;
import com.pelberix.wifi.tool.WifiHelper;
import com.pelberix.wifi.ui.dialog.DeviceListDialog;
import com.pelberix.wifi.ui.dialog.InputPasswordDialog;
import com.pelberix.wifi.ui.dialog.NotifyDialog;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.ui.view.WaitDialog;
import com.pelberix.wifi.util.AppUtil;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.IAction;
import com.pelberix.wifi.util.IConstant;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class BaseActivity2 extends FragmentActivity implements IBaseActivity, OnItemClickListener,
        ICommon, IAction, IConstant, CommunicationService.OnUsbModeListener {
    /**
     * Simple name of the runtime subclass, so log lines name the concrete screen rather than this
     * base class.
     */
    private final String tag = getClass().getSimpleName();
    public MainApplication mApplication;
    /**
     * Shared helper obtained in onCreate; every method that joins, scans or removes networks goes
     * through it, so they all need onCreate to have run first.
     */
    private WifiHelper mWifiHelper;
    private WaitDialog mProgressDialog;
    private SystemBarTintManager mSystemBarTintManager;
    private boolean isBrowsing = false;
    /**
     * timeOutRunable reports a timeout only while isDeal is still false; setting isDeal to true
     * before the 30 s timer fires suppresses it, and resetTimeOutStatus clears both flags.
     */
    protected boolean isTimeOut = false, isDeal = false;
    /**
     * Created in onCreate and used only for the timeout runnable, separate from the message
     * handler below.
     */
    private Handler mWaiteHandler;

    /**
     * Cached toasts: a later call swaps the text of the same Toast instead of queuing a new one
     * behind it.
     */
    private Toast mToastShort;
    private Toast mToastLong;

    /**
     * refresh handles only COOKIE_INVILD; ERROR is a code subclasses may pass in.
     */
    public static final int ERROR = 10001;
    public static final int COOKIE_INVILD = 10002;

    /**
     * The "connecting" dialog: shown while a network is being joined and dismissed on success, on
     * authentication failure, on rejection and on exit.
     */
    private NotifyDialog mNotifyDialog;

    private NotifyDialog mUsbModeDialog;
    private NotifyDialog mConnectionErrorNotify;
    private NotifyDialog mPasswordErrorDialog;
    private AlertView mAlertView;
    /**
     * Passed as the first argument of every onWiFiState call in this class; nothing here assigns
     * it, so it stays false.
     */
    private boolean mIsAutoDisabled_Device_WIFI = false;

    /**
     * State codes for onWiFiState; this class itself passes only DEVICE_WIFI_ENABLED and
     * DEVICE_WIFI_DISABLED.
     */
    public static int DEVICE_WIFI_ENABLED = 1;
    public static int DEVICE_WIFI_DISABLED = 2;
    public static int DEVICE_WIFI_CONNECTING = 3;
    public static int DEVICE_WIFI_CONNECTED = 4;

    /**
     * Static, so shared by every instance. connectDevice sets it, and initSocket or an
     * authentication failure clears it; the network-state branch starts the socket only while it
     * is true, so a device network joined any other way does not trigger initSocket.
     */
    private static boolean isReadyToConnect = false;
    /**
     * Set in onStop from whether the app went to the background, cleared on a successful connect;
     * otherwise it is only logged.
     */
    private static boolean isNeedReconnection = false;

    /**
     * Message posted once the device has answered the UI description request.
     */
    private static final int MSG_ENTER_WORKSPACE = 0x100;
    /**
     * SSID and password of the last connectDevice(ssid, password) call; the SSID is the preference
     * key removed when authentication fails.
     */
    public static String mConnectingSSID, mPassWord;
    private static final int DELAY = 2000;

    @Override
    @Nullable
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Single receiver instance, registered on the application context in onStart and unregistered
     * in onStop, so it only delivers while this activity is started. Each branch that sees the
     * device link drop switches to offline mode only if not already offline, so the onWiFiState
     * DISABLED hook fires once per online-to-offline change.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every intent arriving here matched the filter built in registerReceiver, so the
            // action is one of the strings listed there.
            switch (intent.getAction()) {
                case "com.pelberix.wificar.player_device_wifi_disabled":

                    // This activity is the alert's listener, so its confirm button ends in
                    // onItemClick, which releases the device because mAlertView is set.
                    mAlertView = new AlertView(getString(R.string.dialog_tip), getString(R.string.device_is_disabled_wifi),
                            null, new String[]{getString(R.string.confirm)}, null,
                            context, AlertView.Style.Alert, BaseActivity2.this);
                    mAlertView.setCancelable(false);
                    mAlertView.show();
                    mApplication.setErrorFlag(true);
                    // The guard keeps repeated disable events from re-running the offline switch
                    // and the hook.
                    if (!mApplication.getIsOffLineMode()) {
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                        onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    }

                    break;
                case "com.pelberix.wificar.player_sdcard_state":// sd state
                    // The StateInfo params carry the mount state first; see onMountState for the
                    // "0", "1" and other cases.
                    StateInfo mountStateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    // The first parameter is passed both as the state and as the text toasted for
                    // an unknown state.
                    onMountState(mountStateInfo.getParam()[0], mountStateInfo.getParam()[0]);
                    break;

                case "com.pelberix.wificar.player_request_ui_description":// ui text
                    StateInfo uiStateInfo = (StateInfo) intent.getSerializableExtra("request_ui_description");
                    // Its second parameter goes to the description request and its first selects
                    // the language once the request succeeds.
                    requestData(uiStateInfo);
                    break;
                case "com.pelberix.wificar.player_device_connection_error":
                    // -1 when the extra is absent, which falls to the default case and leaves the
                    // dialog's earlier text.
                    int errorType = intent.getIntExtra("device_connection_error", -1);
                    Dbug.i(tag, "==errorType==" + errorType);
                    // 1 shows the connect-failed text and 2 the timeout text, both raising the
                    // error flag; any other value changes neither.
                    switch (errorType) {
                        case 1:
                            mConnectionErrorNotify.setContent(R.string.connect_failed);
                            mApplication.setErrorFlag(true);
                            break;
                        case 2:
                            mConnectionErrorNotify.setContent(R.string.connection_timeout);
                            mApplication.setErrorFlag(true);
                            break;
                        default:
                            break;
                    }
                    if (!mApplication.getIsOffLineMode()) {
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                        onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    }
                    // Closing a showing copy first lets the show call below run, so the dialog
                    // opens again with the new content.
                    if (mConnectionErrorNotify != null && mConnectionErrorNotify.isShowing()) {
                        mConnectionErrorNotify.dismiss();
                    }
                    if (mConnectionErrorNotify != null && mConnectionErrorNotify != null && !mConnectionErrorNotify.isShowing()) {
                        mConnectionErrorNotify.show(getFragmentManager(), "ConnectionErrorNotify");
                    }
                    break;
                case "com.pelberix.wificar.player_reject_connection":
                    if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                        mNotifyDialog.dismiss();
                    }
                    // The device refused this phone: the connecting dialog is closed and a
                    // non-cancelable alert is shown whose only button exits.
                    new AlertView(getString(R.string.dialog_tip), getString(R.string.reject_connection),
                            null, new String[]{getString(R.string.exit)}, null,
                            BaseActivity2.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            exit();
                        }
                    }).setCancelable(false).show();
                    if (!mApplication.getIsOffLineMode()) {
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                        onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    }
                    break;

                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();//当前已连接Wi - Fi 信息
                    String currentSSID;
                    // A missing or empty SSID counts as losing the device: go offline if needed
                    // and show the failure toast.
                    if (currentWifiInfo == null || TextUtils.isEmpty(currentWifiInfo.getSSID())) {
                        Dbug.e(tag, "SSID is null");
                        if (!mApplication.getIsOffLineMode()) {
                            mApplication.setIsOffLineMode(true);
                            mApplication.setRealCamera(false);
                            onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                        }
                        connectError();
                        break;
                    }
                    // getSSID wraps the name in double quotes, so they are stripped before the
                    // prefix tests; for example "\"wifi_camera_01\"" becomes wifi_camera_01.
                    currentSSID = currentWifiInfo.getSSID().replace("\"", "");
                    Dbug.i(tag, "Current prefixSSID=====" + currentSSID + ", getNetworkId==" + currentWifiInfo.getNetworkId());
                    NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    Dbug.e(tag, "Is connected: " + netInfo.isConnected() + ", isNeedReconnection=" + isNeedReconnection + ",isReadyToConnect=" + isReadyToConnect);
                    // A network id of -1 means no configured network is attached, so only a real
                    // association passes.
                    if (netInfo.isConnected() && currentWifiInfo.getNetworkId() >= 0) {
                        // A device network is one starting with wifi_camera_ or chainway_, or
                        // containing 168; the connectivity branch and removeCurrentNetwork test
                        // the same patterns.
                        if ((currentSSID.startsWith("wifi_camera_") || currentSSID.startsWith("chainway_") || currentSSID.contains("168"))) {
                            // Only a pending connect request leads to initSocket; the flag is then
                            // cleared so a later broadcast for the same network does not start the
                            // socket twice.
                            if (isReadyToConnect) {
                                if (isNeedReconnection) {
                                    isNeedReconnection = false;
                                }
                                Dbug.e(tag, "Connect device wifi success, now init=====");
                                initSocket();
                                if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                                    mNotifyDialog.dismiss();// close dialog
                                }
                                isReadyToConnect = false;
                            }
                        } else {
                            if (netInfo.isConnected()) {
                                if (currentSSID != null && !currentSSID.startsWith("wifi_camera_") && !currentSSID.startsWith("chainway_") && !currentSSID.contains("168")) {
                                }
                            }
                        }
                    }

                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Reset so a null WifiInfo leaves an empty name that fails every
                    // device-network test below.
                    currentSSID = "";
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null) {
                        currentSSID = wifiInfo.getSSID().replace("\"", "");
                    }
                    NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    // Nothing changes while on a device network or already offline; any other
                    // connection, such as a home network while online, takes the else branch and
                    // switches to offline with the DISABLED hook.
                    if ((wifiNetworkInfo != null && wifiInfo != null && (currentSSID.startsWith("wifi_camera_") || currentSSID.startsWith("chainway_") || currentSSID.contains("168")) &&
                            !TextUtils.isEmpty(wifiInfo.getSSID())) || mApplication.getIsOffLineMode()) {
                    } else {
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                        onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    }

                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    // Handles the supplicant dropping to DISCONNECTED with an authentication
                    // error, i.e. a wrong password for the network being joined.
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    if (SupplicantState.DISCONNECTED.equals(state) && error == WifiManager.ERROR_AUTHENTICATING) {
                        // Ignored unless this app asked for the connection.
                        if (isReadyToConnect) {
                            if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                                mNotifyDialog.dismiss();
                            }
                            isReadyToConnect = false;
                            if (!mApplication.getIsOffLineMode()) {
                                mApplication.setIsOffLineMode(true);
                                mApplication.setRealCamera(false);
                                onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                            }
                            // Drop the stored password for that SSID so the next searchDevice asks
                            // for it instead of retrying the same one.
                            PreferencesHelper.remove(MainApplication.getApplication(), mConnectingSSID);

                            // Built once and reused; its confirm button removes the device network
                            // and starts a new search.
                            if (mPasswordErrorDialog == null) {
                                mPasswordErrorDialog = new NotifyDialog(R.string.dialog_tip, R.string.pwd_incorrect,
                                        R.string.confirm, new NotifyDialog.OnConfirmClickListener() {
                                    @Override
                                    public void onClick() {
                                        mPasswordErrorDialog.dismiss();
                                        removeCurrentNetwork();
                                        searchDevice();
                                    }
                                });
                            }

                            mPasswordErrorDialog.show(getFragmentManager(), "mPasswordErrorDialog");
                        }
                    }
                    break;
                case "com.pelberix.wificar.player_quit_application":
                    exit();
                    break;
            }

        }
    };

    /**
     * Created while the activity is constructed, so it runs on that thread's looper;
     * disconnectDevice and release also post their delayed work here.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Final step after the device answered: close any connection dialogs and log
                // whether the app is in the background.
                case MSG_ENTER_WORKSPACE:
                    if (mConnectionErrorNotify != null && mConnectionErrorNotify.isShowing()) {
                        mConnectionErrorNotify.dismiss();
                    }
                    if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                        mNotifyDialog.dismiss();
                    }

                    boolean backgroundFlag = AppUtil.isAppInBackground(BaseActivity2.this);
                    Dbug.d(tag, "Wifi is connected >>> isInBackground==" + backgroundFlag);

                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which is a no-op here.
            return false;
        }
    });

    /**
     * Posted by checkNetTimeOut on mWaiteHandler; when it runs before isDeal is set it marks the
     * timeout, hides the progress dialog and shows the timeout toast.
     */
    Runnable timeOutRunable = new Runnable() {

        @Override
        public void run() {
            if (!isDeal) {
                isTimeOut = true;
                hideProgressDialog();
                showTimeOutError();
            }
        }
    };

    /**
     * Joins the device saved under cur_dev_ssid and cur_dev_pwd. A password of "0" marks an open
     * network and selects the NONE cipher, otherwise WPA; the flag is raised even when nothing is
     * stored, in which case only a log line follows.
     */
    public void connectDevice() {
        isReadyToConnect = true;
        Dbug.i(tag, "connectDevice---------, isReadyToConnect===" + isReadyToConnect);
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
        String currentSSID = sharedPreferences.getString("cur_dev_ssid", null);
        String currentPWD = sharedPreferences.getString("cur_dev_pwd", null);
        if (!TextUtils.isEmpty(currentSSID) && !TextUtils.isEmpty(currentPWD)) {
            mWifiHelper.addNetWorkAndConnect(currentSSID, currentPWD, "0".equals(currentPWD) ? WifiHelper.WifiCipherType.NONE : WifiHelper.WifiCipherType.WPA);
            // Dismiss before show so the connecting dialog is opened once, not layered.
            if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                mNotifyDialog.dismiss();
            }
            if (mNotifyDialog != null)
                mNotifyDialog.show(getFragmentManager(), "NotifyDialog");
        } else {
            Dbug.e(tag, "SSID or PWD is null:");
        }
    }

    /**
     * Joins the given network after checking that phone Wi-Fi is on.
     */
    public void connectDevice(String ssid, String password) {
        WifiManager mWifiManager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, a dialog whose button releases the device is shown and no connect
        // request is recorded.
        if (!mWifiManager.isWifiEnabled()) {
            NotifyDialog notifyDialog = new NotifyDialog(R.string.dialog_tip, R.string.wifi_is_disable,
                    R.string.exit, new NotifyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    release();
                }
            });

            notifyDialog.show(getFragmentManager(), "WiFiDisable");
        } else {


            // Raised before the join so the NETWORK_STATE_CHANGED or supplicant broadcast that
            // follows is treated as this request's result.
            isReadyToConnect = true;

            if (TextUtils.isEmpty(ssid)) {
                Dbug.e(tag, "SSID is null");
            } else {
                // An empty password becomes "0", the marker the code below maps to an open
                // network.
                if (TextUtils.isEmpty(password)) {
                    Dbug.w(tag, "PWD is null");
                    password = "0";
                }
                if (mNotifyDialog != null)
                    mNotifyDialog.show(getFragmentManager(), "NotifyDialog");
                // The SSID and password are remembered only when a join is actually issued.
                if (mWifiHelper != null) {
                    mConnectingSSID = ssid;
                    mPassWord = password;
                    if ("0".equals(password)) {
                        Dbug.e(tag, "=======connectDevice=====SSID=" + ssid + ", password=" + WifiHelper.WifiCipherType.NONE);
                        mWifiHelper.addNetWorkAndConnect(ssid, password, WifiHelper.WifiCipherType.NONE);
                    } else {
                        Dbug.e(tag, "=======connectDevice=====SSID=" + ssid + ", cipher=" + WifiHelper.WifiCipherType.WPA);
                        mWifiHelper.addNetWorkAndConnect(ssid, password, WifiHelper.WifiCipherType.WPA);
                    }
                }
            }
        }
    }

    /**
     * Sends a command through ControlManager, then after 1 s tells the service command 2, removes
     * the device network and calls connectOtherWifi with the same prefix list used for scans; the
     * delay leaves room for the command to go out over the device network before it is removed.
     */
    public void disconnectDevice() {
        Dbug.d(tag, "disconnectDevice-----------------");
        ControlManager.getInstance().sendCommand("1", "0034");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCommandToService(2);
                removeCurrentNetwork();
                mWifiHelper.connectOtherWifi("wifi_camera_,168CarDVR-");
            }
        }, 1000L);
    }

    /**
     * Asks the device for its UI description text, using the second StateInfo parameter; the
     * listener below decides between entering the workspace and giving up.
     */
    private void requestData(StateInfo uiStateInfo) {
        ParseHelper parseHelper = ParseHelper.getInstance();
        parseHelper.requestDescriptionText(getApplicationContext(), uiStateInfo.getParam()[1], new ParseHelper.ResponseListener() {

            @Override
            public void onResponse(boolean isSuccess) {
                if (isSuccess) {
                    Dbug.d(tag, "----------requestData---------:");
                    // On success every connection-related dialog is closed before the workspace
                    // message is sent.
                    if (mConnectionErrorNotify != null && mConnectionErrorNotify.isShowing()) {
                        mConnectionErrorNotify.dismiss();
                    }
                    if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                        mNotifyDialog.dismiss();
                    }
                    if (mPasswordErrorDialog != null && mPasswordErrorDialog.isShowing()) {
                        mPasswordErrorDialog.dismiss();
                    }
                    handler.sendEmptyMessage(MSG_ENTER_WORKSPACE);
                    // Codes "0" to "4" pick simplified Chinese, traditional Chinese, US English,
                    // German and Japanese; any other code keeps the current locale, and the
                    // broadcast below is sent either way.
                    switch (uiStateInfo.getParam()[0]) {
                        case "0":
                            setLanguage(Locale.SIMPLIFIED_CHINESE);
                            break;
                        case "1":
                            setLanguage(Locale.TRADITIONAL_CHINESE);
                            break;
                        case "2":
                            setLanguage(Locale.US);
                            break;
                        case "3":
                            setLanguage(Locale.GERMANY);
                            break;
                        case "4":
                            setLanguage(Locale.JAPAN);
                            break;
                    }
                    sendBroadcast(new Intent("com.pelberix.wificar.player_device_language_changed"));
                } else {
                    if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
                        mNotifyDialog.dismiss();
                    }
                    // A failed request cancels any workspace message still queued and replaces an
                    // open alert with one whose button releases the device.
                    handler.removeMessages(MSG_ENTER_WORKSPACE);
                    if (mAlertView != null && mAlertView.isShowing()) {
                        mAlertView.dismiss();
                    }
                    new AlertView(getString(R.string.dialog_tip), getString(R.string.request_failure),
                            null, new String[]{getString(R.string.exit)}, null,
                            BaseActivity2.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            release();
                        }
                    }).setCancelable(false).show();
                }
            }
        });
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public void setIsBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
    }

    public boolean getIsBrowsing() {
        return isBrowsing;
    }

    /**
     * Empty here; a hook for subclasses.
     */
    public void displayVideo() {

    }

    /**
     * Sets the JVM default locale and updates the application resources; text already on screen
     * keeps its old language, which is why requestData broadcasts the change afterwards.
     */
    private void setLanguage(Locale lan) {
        if (lan != null) {
            // change the language
            Locale.setDefault(lan);
            Configuration config = new Configuration();
            config.locale = lan;
            getApplicationContext().getResources().updateConfiguration(config, null);
        }
    }

    public NotifyDialog getNotifyDialog() {
        return mNotifyDialog;
    }

    /**
     * Sets the status-bar tint, binds the application and Wi-Fi helper, and pushes this activity
     * on ActivityStack so clearAllActivity in exit and release can finish it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucen();

        Dbug.i(tag, ":=========onCreate==============isReadyToConnect=" + isReadyToConnect + ", this=" + this);
        mApplication = (MainApplication) getApplication();
        mWifiHelper = WifiHelper.getInstance(getApplicationContext());
        ActivityStack.getInstance().pushActivity(this);
        mWaiteHandler = new Handler();

        // The connecting dialog's button cancels the attempt by disconnecting from the device.
        if (mNotifyDialog == null) {
            mNotifyDialog = new NotifyDialog(true, R.string.connecting, R.string.exit,
                    new NotifyDialog.OnConfirmClickListener() {
                        @Override
                        public void onClick() {
                            disconnectDevice();
                            mNotifyDialog.dismiss();
                        }
                    });
        }
        // Shown by onShow when the service reports USB mode; its button exits the app.
        if (mUsbModeDialog == null) {
            mUsbModeDialog = new NotifyDialog(R.string.dialog_tip, R.string.device_in_usb_mode,
                    R.string.exit, new NotifyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    Dbug.d(tag, "mUsbModeDialog : mUsbModeDialog exit");
                    exit();
                }
            });
        }
        // Its confirm button sends service command 2 and starts a new device search.
        if (mConnectionErrorNotify == null) {
            Dbug.w(tag, "ACTION_DEVICE_CONNECTION_ERROR:new NotifyDialog");
            mConnectionErrorNotify = new NotifyDialog(R.string.dialog_tip, R.string.connect_failed,
                    R.string.confirm, new NotifyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    if (mConnectionErrorNotify != null && mConnectionErrorNotify.isShowing()) {
                        mConnectionErrorNotify.dismiss();
                    }
                    sendCommandToService(2);
                    searchDevice();
                }
            });
        }
    }

    /**
     * Kept in a field so its own button can dismiss it and clear the reference.
     */
    NotifyDialog mSearchWiFiDialog;

    /**
     * Entry point for a search: with Wi-Fi off only a notice is shown, otherwise the scan results
     * are examined by searchDevice.
     */
    public void searchWiFi() {
        if (!mWifiHelper.isWifiOpen()) {
            mSearchWiFiDialog = new NotifyDialog(R.string.dialog_tip, R.string.wifi_is_disable,
                    R.string.exit, new NotifyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    mSearchWiFiDialog.dismiss();
                    mSearchWiFiDialog = null;
                }
            });

            mSearchWiFiDialog.show(getFragmentManager(), "WiFiDisable");
        } else {
            searchDevice();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Dbug.i(tag, "=============onStart==isNeedReconnection=:" + isNeedReconnection + ", this=" + this);
        // Paired with the unregister in onStop, so the receiver is never registered twice on the
        // application context.
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.pelberix.wificar.player_device_wifi_disabled");
        filter.addAction("com.pelberix.wificar.player_sdcard_state");
        filter.addAction("com.pelberix.wificar.player_device_connection_error");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.pelberix.wificar.player_reject_connection");
        filter.addAction("com.pelberix.wificar.player_request_ui_description");
        filter.addAction("com.pelberix.wificar.player_quit_application");
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * Runs once the device network is up: sends service command 1, marks the application online
     * with a first data read pending, clears both static connect flags, fires the ENABLED hook and
     * shows the success toast.
     */
    private void initSocket() {
        Dbug.e(tag, "=============Connect device wifi success, now SERVICE_CMD_INIT_SOCKET");
        sendCommandToService(1);
        mApplication.setIsOffLineMode(false);
        mApplication.setIsFirstReadData(true);
        mApplication.setIsNeedReconnect(false);
        if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
            mNotifyDialog.dismiss();// close dialog
        }
        isReadyToConnect = false;
        isNeedReconnection = false;
        onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_ENABLED);
        connectSuccess();
    }

    /**
     * True if any scanned device network is open (no "WPA" in its capabilities) or has a password
     * stored under its SSID; for example, one WPA network with no stored password plus one open
     * network gives true.
     */
    public boolean isExistAvailableDevice() {
        boolean existAvailableDevice = false;
        List<ScanResult> list = mWifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ScanResult result = list.get(i);
                String currentSSID = result.SSID;
                SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
                String currentSSIDPwd = sharedPreferences.getString(currentSSID, null);
                if (!TextUtils.isEmpty(currentSSIDPwd) || !result.capabilities.contains("WPA")) {
                    existAvailableDevice = true;
                }
            }
        }
        return existAvailableDevice;
    }

    /**
     * Chooses what to do from the scan: more than one device network opens a picker, exactly one
     * is joined directly, and none gives a toast.
     */
    private void searchDevice() {
        final List<ScanResult> list = mWifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        if (list != null && list.size() > 1) {

            DeviceListDialog dialog = new DeviceListDialog();

            dialog.show(getFragmentManager(), "DeviceListDialog");
            // The picker reports whether the chosen network is already connected; if so only the
            // socket is started, otherwise it is joined.
            dialog.setOnItemClickListener(new DeviceListDialog.OnItemClickListener() {

                @Override
                public void onItemClick(boolean isConnected, String ssid, String password) {
                    Dbug.d(tag, "~~~~~~~~~~~searchDevice()~~~~list.size() =>" + list.size() + ", isConnected=" + isConnected);
                    if (isConnected) {
                        initSocket();
                    } else {
                        connectDevice(ssid, password);
                    }

                }
            });
        } else if (list != null && list.size() == 1) {
            // With exactly one device network, first check whether the phone is already on it.
            ScanResult result = list.get(0);
            final String selectedSSID = result.SSID;
            ConnectivityManager connManager = (ConnectivityManager) MainApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            WifiManager manager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
            // The SSID comes back quoted, so quotes are stripped before the comparison.
            String quotedSSID = manager.getConnectionInfo().getSSID();
            String currentConnectedSSID = null;
            if (!TextUtils.isEmpty(quotedSSID))
                currentConnectedSSID = quotedSSID.replace("\"", "");
            Dbug.i(tag, currentConnectedSSID + "==============" + selectedSSID + ", wifi.isConnected()=" + wifi.isConnected());
            // Already joined: skip the Wi-Fi join and start the socket directly.
            if (!TextUtils.isEmpty(currentConnectedSSID) && currentConnectedSSID.equals(selectedSSID) && wifi.isConnected()) {
                Dbug.d(tag, "Wi-Fi is already connected:" + selectedSSID);
                initSocket();
            } else {
                // Open networks are joined with the "0" password marker.
                if (!result.capabilities.contains("WPA")) {
                    connectDevice(selectedSSID, "0");
                } else {
                    // WPA networks use a password stored under their SSID, or ask the user for one
                    // when none is stored.
                    SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
                    String currentSSIDPwd = sharedPreferences.getString(selectedSSID, null);
                    if (!TextUtils.isEmpty(currentSSIDPwd)) {
                        connectDevice(selectedSSID, currentSSIDPwd);
                        Dbug.w(tag, "currentSSID and currentPWD not empty.");
                    } else {
                        final InputPasswordDialog inputPasswordDialog = InputPasswordDialog.newInstance(selectedSSID);
                        inputPasswordDialog.show(getFragmentManager(), "inputPasswordDialog");
                        inputPasswordDialog.setOnInputCompletionListener(new InputPasswordDialog.OnInputCompletionListener() {
                            @Override
                            public void onCompletion(String ssid, String password) {
                                Dbug.w(tag, "onCompletion. ssid=" + ssid);
                                connectDevice(ssid, password);
                            }
                        });
                    }
                }

            }


        } else {
            // No device network was found in the scan.
            Dbug.e(tag, "No wifi_camera_,168CarDVR-");
            showToastInfo("对不起，不存在168行车记录仪WiFi！");
        }
    }

    private void showToastInfo(String info) {
        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
    }

    /**
     * Closes the connecting dialog, stops the service and finishes every activity on the stack;
     * unlike release it sends no command and keeps the device network and stored keys.
     */
    private void exit() {
        if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
            mNotifyDialog.dismiss();// close dialog
        }
        Dbug.d(tag, "onItemClick:System.exit(0)");
        stopService(new Intent(BaseActivity2.this, CommunicationService.class));
        ActivityStack.getInstance().clearAllActivity();

    }


    /**
     * Reuses one short Toast so quick successive messages replace each other.
     */
    public void showToast(String msg) {
        if (mToastShort != null) {
            mToastShort.setText(msg);
        } else {
            mToastShort = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        }

        mToastShort.show();
    }

    public void showToast(int msg) {
        showToast(getResources().getString(msg));
    }

    public void showToastLong(String msg) {
        if (mToastLong != null) {
            mToastLong.setText(msg);
        } else {
            mToastLong = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        }

        mToastLong.show();
    }

    public void showToastLong(int msg) {
        showToastLong(getResources().getString(msg));
    }

    /**
     * Replaces the container's fragment and keeps the old one on the back stack;
     * commitAllowingStateLoss avoids the exception a normal commit throws after state is saved, at
     * the cost of losing the change if state is restored.
     */
    public void changeFragment(int containerId, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Listener for the device-Wi-Fi-disabled alert: when that alert exists, its button dismisses
     * it, releases the device and clears the error flag.
     */
    @Override
    public void onItemClick(Object o, int position) {
        Dbug.w(tag, "onItem click: " + position);
        if (mAlertView != null) {
            mAlertView.dismiss();
            release();
            mApplication.setErrorFlag(false);
        } else {
            Dbug.d(tag, "onItem click: " + position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Recorded before unregistering, so the background state seen at stop time is the one
        // kept.
        isNeedReconnection = AppUtil.isAppInBackground(this);
        Dbug.i(tag, "=============onStop==isNeedReconnection=:" + isNeedReconnection + ", this=" + this);
        getApplicationContext().unregisterReceiver(mReceiver);
    }

    /**
     * Removes the current network only when it matches a device pattern; the contains tests work
     * on the quoted SSID, so quotes do not matter here.
     */
    protected void removeCurrentNetwork() {
        Dbug.i(tag, "==========removeCurrentNetwork");
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            if (wifiInfo.getSSID().contains("wifi_camera_") || wifiInfo.getSSID().contains("chainway_") || wifiInfo.getSSID().contains("168")) {
                Dbug.w(tag, "wifiInfo.getNetworkId:" + wifiInfo.getNetworkId());
                mWifiHelper.removeNetWork(wifiInfo.getNetworkId());
            }
        } else {
            Dbug.e(tag, "-=-=-=wifiInfo is null or  wifiInfo.getSSID() is null");
        }
    }

    /**
     * Each call starts or reaches the service with an int command in the "service_command" extra;
     * this class sends 1 after a successful join and 2 on disconnect or retry.
     */
    public void sendCommandToService(int cmd) {
        Intent intent = new Intent(BaseActivity2.this, CommunicationService.class);
        intent.putExtra("service_command", cmd);
        startService(intent);
    }

    @Override
    protected void onDestroy() {

        // The alert is dismissed before the window goes away.
        if (mAlertView != null)
            mAlertView.dismiss();
        super.onDestroy();
    }

    /**
     * delete file
     */
    public static void delete(File file) {

        // A plain file is deleted outright. A directory has its children deleted depth-first and
        // then itself, with a null listFiles result treated like an empty directory; return values
        // of delete are ignored, so a failed delete is not reported.
        if (file.isFile()) {

            file.delete();

            return;

        }

        if (file.isDirectory()) {

            File[] childFiles = file.listFiles();

            if (childFiles == null || childFiles.length == 0) {

                file.delete();

                return;

            }

            for (int i = 0; i < childFiles.length; i++) {

                delete(childFiles[i]);

            }

            file.delete();

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    /**
     * Full teardown: closes the connecting dialog, sends a command through ControlManager, and
     * after 1 s removes the device network, clears cur_dev_ssid, cur_dev_pwd and
     * device_version_info, stops the service, finishes all activities, goes offline and deletes
     * the device thumbnail folder.
     */
    public void release() {
        Dbug.w(tag, "APP release...isNeedReconnection=" + isNeedReconnection);
        if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
            mNotifyDialog.dismiss();// close dialog
        }
        ControlManager.getInstance().sendCommand("1", "0034", "1");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCurrentNetwork();
                mWifiHelper.connectOtherWifi("wifi_camera_,168CarDVR-");
                PreferencesHelper.remove(MainApplication.getApplication(), "cur_dev_ssid");
                PreferencesHelper.remove(MainApplication.getApplication(), "cur_dev_pwd");
                PreferencesHelper.remove(MainApplication.getApplication(), "device_version_info");
                stopService(new Intent(MainApplication.getApplication(), CommunicationService.class));
                ActivityStack.getInstance().clearAllActivity();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
                if (mApplication.getDeviceUUID() == null) {
                    Dbug.e(tag, "Device UUID is null");
                } else {
                    // The thumbnail folder is external storage, then app name, then device UUID,
                    // then thumb; with app name A and UUID U that is <storage>/A/U/thumb/.
                    String thumPath = Environment.getExternalStorageDirectory().getPath() + "/" + mApplication.getAppName() + "/" + mApplication.getDeviceUUID() + "/thumb/";
                    File thumbFile = new File(thumPath);
                    if (thumbFile.exists()) {
                        AppUtil.deleteFile(thumbFile);
                    }
                    Dbug.e(tag, "Exit app");
                }
            }
        }, 1000L);
    }

    /**
     * "0" marks no card and "1" a card present, both stored on the application; any other value
     * shows errorTip as a long toast.
     */
    public void onMountState(String mountState, String errorTip) {
        Dbug.e(tag, "mountState:" + mountState);
        switch (mountState) {
            case "0":// no sd card exists
                mApplication.setSdcardState(false);
                break;
            case "1":// sd card exists
                mApplication.setSdcardState(true);
                break;
            default:// error
                showToastLong(errorTip);
                break;
        }
    }

    /**
     * USB-mode callback: closes the USB-mode dialog when it is showing.
     */
    @Override
    public void onCancel() {
        if (mUsbModeDialog != null && mUsbModeDialog.isShowing()) {
            mUsbModeDialog.dismiss();
        }
    }

    /**
     * USB-mode callback: a showing copy is dismissed first so the dialog is shown once again.
     */
    @Override
    public void onShow() {
        if (mUsbModeDialog != null && mUsbModeDialog.isShowing()) {
            mUsbModeDialog.dismiss();
        }
        if (mUsbModeDialog != null) {
            mUsbModeDialog.show(getFragmentManager(), "mUsbModeDialog");
        }
    }

    @Override
    public void refresh(Object... param) {
        // param[0] must be an Integer; a call with no arguments throws, and any code other than
        // COOKIE_INVILD is ignored.
        int flag = (Integer) param[0];
        switch (flag) {
            case COOKIE_INVILD:
                Toast.makeText(this, "登陆过期!!", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onDownloadSoft(boolean is_sucess, String path_name, String file_name) {

    }

    /**
     * Empty hook; subclasses receive mIsAutoDisabled_Device_WIFI and one of the DEVICE_WIFI_
     * states.
     */
    public void onWiFiState(boolean isAutoConnected, int state) {
    }

    /**
     * Translucent status bar and tint exist only from KitKat; on older versions nothing changes.
     */
    protected void setTranslucen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            if (mSystemBarTintManager == null)
                mSystemBarTintManager = new SystemBarTintManager(this);
            mSystemBarTintManager.setStatusBarTintEnabled(true);
            mSystemBarTintManager.setStatusBarTintResource(R.color.default_title_color);
        }
    }

    /**
     * Same as setTranslucen() but with tinting switched off while the given colour resource is
     * still set.
     */
    protected void setTranslucen(int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            if (mSystemBarTintManager == null)
                mSystemBarTintManager = new SystemBarTintManager(this);
            mSystemBarTintManager.setStatusBarTintEnabled(false);
            mSystemBarTintManager.setStatusBarTintResource(res);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Setting ORs the flag in and clearing ANDs with its complement, leaving every other
        // window flag as it was.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Restarts the 30 s timeout; removing the pending callback first keeps at most one timer
     * queued.
     */
    protected void checkNetTimeOut() {
        if (timeOutRunable != null) {
            mWaiteHandler.removeCallbacks(timeOutRunable);
        }
        mWaiteHandler.postDelayed(timeOutRunable, 30000);//30 s without network data handle as timeout
    }

    /**
     * Always builds a new WaitDialog after hiding the old one; showing is skipped while finishing,
     * and any exception is swallowed.
     */
    protected void showProcessDialog() {

        try {
            hideProgressDialog();
            mProgressDialog = null;
            if (mProgressDialog == null)
                mProgressDialog = new WaitDialog(BaseActivity2.this);

            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);

            if (!isFinishing())
                mProgressDialog.show();
        } catch (Exception e) {
        }

    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Also cancels the pending timeout; the dialog is hidden, not dismissed, and exceptions are
     * swallowed.
     */
    protected void hideProgressDialog() {
        removeTimeOut();
        try {
            if (!isFinishing() && mProgressDialog != null
                    && mProgressDialog.isShowing())
                mProgressDialog.hide();
        } catch (Exception e) {
        }

    }

    protected void removeTimeOut() {
        if (timeOutRunable != null)
            mWaiteHandler.removeCallbacks(timeOutRunable);
    }

    /**
     * Call before a new request so the next timeout check starts from a clean state.
     */
    protected void resetTimeOutStatus() {
        isTimeOut = false;
        isDeal = false;
    }

    /**
     * Shows the success layout as a long custom toast placed at the top, offset 250 px down.
     */
    protected void connectSuccess() {
        LayoutInflater inflater = getLayoutInflater();//调用Activity的getLayoutInflater()
        View view = inflater.inflate(R.layout.dialog_connect_sucess, null); //加载layout下的布局
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 250);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view); //添加视图文件
        toast.show();
    }

    /**
     * Same placement as connectSuccess, using the failure layout.
     */
    protected void connectError() {
        LayoutInflater inflater = getLayoutInflater();//调用Activity的getLayoutInflater()
        View view = inflater.inflate(R.layout.dialog_connect_cancle, null); //加载layout下的布局
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 250);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view); //添加视图文件
        toast.show();
    }

    /**
     * Called from timeOutRunable after 30 s without the request being handled.
     */
    protected void showTimeOutError() {
        showLongThoast("超时！");
    }

    protected void showLongThoast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


}
