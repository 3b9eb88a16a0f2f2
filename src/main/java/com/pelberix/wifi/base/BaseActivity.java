/*
 * Connects the app to camera devices over Wi-Fi and is the base class the other screens extend. A
 * search (searchDevice or searchDeviceBySetting) picks a network from WifiHelper's filtered scan
 * list, connectDevice joins it, and mReceiver reacts to system and service broadcasts. Once a
 * device network reports connected, initSocket asks CommunicationService to open a socket, or
 * first runs a QR scan whose result goes through ProjectAPI and iplistener to initOBDSocket. The
 * service's description broadcast then leads to requestData and to MSG_ENTER_WORKSPACE on handler.
 * The static flags isReadyToConnect and isNeedReconnection, and the static credentials, are shared
 * by every instance, and onStop and onResume use them to disconnect in the background and
 * reconnect on return.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.baseinterface.IBaseActivity;
import com.pelberix.wifi.data.beans.DeviceIPInfo;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.prapi.ProjectAPI;
import com.pelberix.wifi.tool.ActivityStack;
import com.pelberix.wifi.tool.WifiHelper;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.dialog.DeviceIPListDialog;
import com.pelberix.wifi.ui.dialog.DeviceListDialog;
import com.pelberix.wifi.ui.dialog.InputPasswordDialog;
import com.pelberix.wifi.ui.dialog.NotifyDialog;
import com.pelberix.wifi.ui.dialog.ObdDialog;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zxing.CaptureActivity;

/**
 * Implements OnItemClickListener so the alert for a disabled device Wi-Fi reports its button to
 * onItemClick. Implements OnUsbModeListener so CommunicationService can show and hide the USB-mode
 * dialog through onShow and onCancel. onResume registers the current instance as that listener.
 */
public class BaseActivity extends FragmentActivity implements IBaseActivity, OnItemClickListener, ICommon, IAction, IConstant,
        CommunicationService.OnUsbModeListener {
    private static final int DELAY = 2000;
    /**
     * What-code of the message that requestData posts to handler after a successful description
     * request; requestData removes any pending copy when the request fails.
     */
    private static final int MSG_ENTER_WORKSPACE = 0x0100;
    private final String tag=this.getClass().getSimpleName();
    private boolean isBrowsing = false;
    /**
     * 设备连接超时
     */
    protected boolean isTimeOut = false;
    /**
     * 设备连接消息是否正在处理
     */
	protected boolean isDeal = false; 
    public static final int ERROR=10001;
	public static final int COOKIE_INVILD=10002;
    /**
     * Set to the IP picked in the device IP list dialog, right after initOBDSocket has been called
     * with it.
     */
    public String device_ip;
    private Toast mToastShort, mToastLong;
    private WaitDialog mProgressDialog;
    /**
     * Created in onCreate, so checkNetTimeOut, removeTimeOut and hideProgressDialog must not run
     * before onCreate.
     */
    private Handler mWaiteHandler;
    
    private ObdDialog obdDialg;

    @Override
    @Nullable
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Static, so every BaseActivity instance shares it. It is true from connectDevice until the
     * matching network reports connected or authentication fails. The NETWORK_STATE_CHANGED branch
     * calls initSocket only while it is true, so a device network joined outside connectDevice
     * opens no socket. onCreate resets it to false.
     */
    private static boolean isReadyToConnect = false;
    
    /**
     * Set in onStop to whether the app went to the background. onResume reconnects only when this
     * and the application's reconnect flag are both true; the description broadcast clears it.
     */
    private static boolean isNeedReconnection = false;
    
    NotifyDialog mSearchWiFiDialog;

    /**
     * Connecting dialog built in onCreate. Its cancel button calls disconnectDevice, and most
     * result paths dismiss it.
     */
    private NotifyDialog mNotifyDialog;

	private NotifyDialog mPasswordErrorDialog;

	/**
	 * Built in onCreate. Its text is set per error type in mReceiver, and its button closes the
	 * service socket (command 2) and runs searchDevice again.
	 */
	private NotifyDialog mConnectionErrorNotify;
    
    /**
     * Reconnects with the SSID and password last saved by connectDevice(String, String). Both must
     * be non-empty. The password "0" marks an open network, as in connectDevice(String, String).
     */
    public void connectDevice() {
    	// Set before joining, so mReceiver accepts the network-state broadcast that follows.
    	isReadyToConnect = true;
    	Dbug.i(tag, "connectDevice---------, isReadyToConnect===" + isReadyToConnect);
    	SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(getApplicationContext());
		String currentSSID = sharedPreferences.getString("cur_dev_ssid", null);
		String currentPWD = sharedPreferences.getString("cur_dev_pwd", null);
        if (!TextUtils.isEmpty(currentSSID) && !TextUtils.isEmpty(currentPWD)) {
            // The cipher comes from the saved password: "0" joins as an open network, any other
            // value as WPA.
            mWifiHelper.addNetWorkAndConnect(currentSSID, currentPWD, "0".equals(currentPWD) ? WifiHelper.WifiCipherType.NONE : WifiHelper.WifiCipherType.WPA);
            // Any copy already showing is dismissed before show adds the dialog again under the
            // same tag.
            if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
				mNotifyDialog.dismiss();
			}
            if(mNotifyDialog != null){
            	mNotifyDialog.show(getFragmentManager(), "NotifyDialog");
            }
            
        } else {
            Dbug.e(tag, "SSID or PWD is null:");
        }
    }

    /**
     * Together with mPassWord, holds the last credentials handed to WifiHelper. onResume
     * reconnects with them, and the authentication-failure branch uses this SSID to delete its
     * saved password and to reopen the password prompt.
     */
    public static String mConnectingSSID;

    public static String mPassWord;
    
    /**
     * With Wi-Fi off it only shows a dialog whose button calls release. Otherwise it saves the
     * arguments as given under cur_dev_ssid and cur_dev_pwd before any check, for connectDevice()
     * to replay. An empty password is then replaced by "0", meaning an open network. Example:
     * connectDevice("wifi_camera_01", "") saves the empty password and joins with cipher NONE.
     * Joining is asynchronous: its result arrives through mReceiver.
     */
    public void connectDevice(String ssid, String password) {
    	
    	WifiManager wifi = (WifiManager)MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
    	// 判断 wifi 是否开启
		if (!wifi.isWifiEnabled()) {
			NotifyDialog notifyDialog = new NotifyDialog(R.string.dialog_tip, R.string.wifi_is_disable, R.string.cancel, new NotifyDialog.OnConfirmClickListener() {
				
				@Override
				public void onClick() {
					BaseActivity.this.release();
				}
			});
			notifyDialog.show(getFragmentManager(), "WiFiDisable");
		}else{
	    	PreferencesHelper.putStringValue(getApplicationContext(), "cur_dev_ssid", ssid);
	    	PreferencesHelper.putStringValue(getApplicationContext(), "cur_dev_pwd", password);
	    	isReadyToConnect = true;
	        
	        if (TextUtils.isEmpty(ssid)) {
	            Dbug.e(tag, "SSID is null");
	        } else {
	            if (TextUtils.isEmpty(password)) {
	                Dbug.w(tag, "PWD is null");
	                password = "0";
	            }
	
				if (mNotifyDialog != null) {
					mNotifyDialog.show(getFragmentManager(), "NotifyDialog");
				}
				// mWifiHelper is set in onCreate, so a call made before onCreate shows the dialog
				// but neither records nor joins anything.
				if (mWifiHelper != null) {
					mConnectingSSID = ssid;
					mPassWord = password;
				    if ("0".equals(password)) {
		                Dbug.e(tag, "=======connectDevice=====SSID=" + ssid + ", password=" + WifiHelper.WifiCipherType.NONE);
						mWifiHelper.addNetWorkAndConnect(ssid, password, WifiHelper.WifiCipherType.NONE);
				    } else {
		                Dbug.e(tag, "=======connectDevice=====SSID=" + ssid);
						mWifiHelper.addNetWorkAndConnect(ssid, password, WifiHelper.WifiCipherType.WPA);
				    }
		        }
	        }	
		} 
       
    }
    /**
     * Drops the device session: it clears reconnect, marks the app offline with no rear camera,
     * sends a control command and, if the service is initialised, asks it to close its socket
     * (command 2). Callers include the connecting dialog's cancel button, onStop and several error
     * branches of mReceiver.
     */
    public void disconnectDevice() {
    	Dbug.d(tag, "disconnectDevice-----------------");
    	mApplication.setIsNeedReconnect(false);
    	mApplication.setIsOffLineMode(true);
    	mApplication.setRealCamera(false);
    	ControlManager.getInstance().sendCommand("1", "0034", "1");
    	if(CommunicationService.getIsInitService()){
    		sendCommandToService(2);
    		Dbug.i("CommunicationService", "-----------SERVICE_CMD_CLOSE_SOCKET----disconnectDevice");
    	}


    	// Runs 1000 ms later on handler. It forgets the current device network and lets WifiHelper
    	// move to another network, passing the device prefix list.
    	handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeCurrentNetwork();
				mWifiHelper.connectOtherWifi("wifi_camera_,168CarDVR-");
			}
		}, 1000);
    }
    /**
     * Same steps as disconnectDevice, but the network is removed after 10 ms instead of 1000 ms.
     */
    public void disconnectDevice_self() {//与 disconnectDevice 相同，但延迟更短
        Dbug.d(tag, "disconnectDevice-----------------");
        mApplication.setIsNeedReconnect(false);
        mApplication.setIsOffLineMode(true);
        mApplication.setRealCamera(false);
        ControlManager.getInstance().sendCommand("1", "0034", "1");
        if(CommunicationService.getIsInitService()){
            sendCommandToService(2);
            Dbug.i("CommunicationService", "-----------SERVICE_CMD_CLOSE_SOCKET----disconnectDevice");
        }


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeCurrentNetwork();
                mWifiHelper.connectOtherWifi("wifi_camera_,168CarDVR-");
            }
        }, 10);
    }
    /**
     * 请求设备的描述文本
     */
	private void requestData(StateInfo stateInfo) {
		// Sends the second entry of the StateInfo parameters, so getParam() must hold at least two
		// values. On success it closes the three dialogs, requests status, posts
		// MSG_ENTER_WORKSPACE, schedules a second status request and broadcasts a language change.
		// On failure it cancels any pending MSG_ENTER_WORKSPACE and shows a non-cancelable alert
		// whose only button calls release.
		ParseHelper parseHelper = ParseHelper.getInstance();
		parseHelper.requestDescriptionText(getApplicationContext(), stateInfo.getParam()[1], new ParseHelper.ResponseListener() {
			@Override
			public void onResponse(boolean isSuccess) {
				if (isSuccess) {
					Dbug.d(tag, "----------requestData---------:");
					if(mConnectionErrorNotify!=null && mConnectionErrorNotify.isShowing()){
						mConnectionErrorNotify.dismiss();
					}
					if(mNotifyDialog!=null && mNotifyDialog.isShowing()){
						mNotifyDialog.dismiss();
					}
					if(mPasswordErrorDialog!=null && mPasswordErrorDialog.isShowing()){
						mPasswordErrorDialog.dismiss();
					}
					//获取工作站
					ControlManager.getInstance().requestStatus("1", "0027");
					handler.sendEmptyMessage(MSG_ENTER_WORKSPACE);
					
					// Sent 4000 ms after the first status request, on the same handler.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ControlManager.getInstance().requestStatus("1", "0063");
						}
					}, 4000);
					sendBroadcast(new Intent("com.pelberix.wificar.player_device_language_changed"));
				} else {
					if(mNotifyDialog!=null && mNotifyDialog.isShowing()){
						mNotifyDialog.dismiss();
					}
				   // Stops a workspace message from a request that succeeded earlier from opening
				   // the video after this failure.
				   handler.removeMessages(MSG_ENTER_WORKSPACE);
				   if (mAlertView != null && mAlertView.isShowing()) {
					   mAlertView.dismiss();
				   }
				   
				   new AlertView(getString(R.string.dialog_tip), getString(R.string.request_failure), null, new String[]{getString(R.string.cancel)}, null, BaseActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
					
						@Override
						public void onItemClick(Object o, int i) {
							BaseActivity.this.release();
						}
					}).setCancelable(false).show();
				}
			}
		});
		
	}

    /**
     * Passed as isAutoDisable to every onWiFiState call made here.
     */
    private boolean mIsAutoDisabled_Device_WIFI = false;

    private int mode_state = 50001;


    /**
     * State codes passed to the onWiFiState hook. ENABLED follows the description broadcast,
     * CONNECTING and CONNECT_FAILED come from network-state changes, and DISABLED follows errors
     * and the switch to offline mode.
     */
    public static int DEVICE_WIFI_ENABLED = 0x01;
    public static int DEVICE_WIFI_DISABLED = 0x02;
    public static int DEVICE_WIFI_CONNECTING = 0x03;
    public static int DEVICE_WIFI_CONNECTED = 0x04;
    public static int DEVICE_WIFI_CONNECT_FAILED = 0x05;
    
    public void setIsBrowsing(boolean bl) {
        isBrowsing = bl;
    }

    public boolean getIsBrowsing() {
        return isBrowsing;
    }

    /**
     * Set in onCreate; holds the flags shared across screens: offline mode, reconnect, rear
     * camera, error flag and SD card state.
     */
    public MainApplication mApplication;


    /**
     * Singleton fetched in onCreate; the search, connect and remove methods rely on it.
     */
    private WifiHelper mWifiHelper;

    /**
     * Created lazily by either setTranslucen overload and reused after that.
     */
    private SystemBarTintManager mSystemBarTintManager;

    /**
     * Sets both the JVM default locale and the locale of the application resources; null leaves
     * both unchanged.
     */
    private void setLanguage(Locale locale) {
        if (locale != null) {

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getApplicationContext().getResources().updateConfiguration(config, null);
        }
    }

    /**
     * Shown by onShow and dismissed by onCancel; its button calls exit.
     */
    private NotifyDialog mUsbModeDialog;

    /**
     * Holds only the alert from the disabled-device-Wi-Fi broadcast. onItemClick checks it to
     * decide on release, requestData dismisses it on failure, and onDestroy dismisses it.
     */
    private AlertView mAlertView;
    
    public NotifyDialog getNotifyDialog() {
		return mNotifyDialog;
	}

    /**
     * Order matters here. mApplication and mWifiHelper must be set before any search or connect
     * method runs, and mWaiteHandler before the timeout methods. isReadyToConnect is reset, so
     * device network broadcasts are ignored until connectDevice runs again. Each instance goes
     * onto ActivityStack, so exit and release can close all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucen();
        isReadyToConnect = false;
        Dbug.i(tag, ":=========onCreate==============isReadyToConnect=" + isReadyToConnect + ", this=" + this);
        mApplication = (MainApplication) getApplication();
        mWifiHelper = WifiHelper.getInstance(getApplicationContext());

        ActivityStack.getInstance().pushActivity(this);
        mWaiteHandler = new Handler();
        if (mNotifyDialog == null) {
            mNotifyDialog = new NotifyDialog(true, R.string.connecting, R.string.cancel, new NotifyDialog.OnConfirmClickListener() {

                @Override
                public void onClick() {
                    disconnectDevice();
                    mNotifyDialog.dismiss();
                }
            });
        }
        
        if (mUsbModeDialog == null) {
            mUsbModeDialog = new NotifyDialog(R.string.dialog_tip, R.string.device_in_usb_mode, R.string.cancel, new NotifyDialog.OnConfirmClickListener() {

                @Override
                public void onClick() {
                    Dbug.d(tag, "mUsbModeDialog : mUsbModeDialog exit");
                    BaseActivity.this.exit();
                }
            });
        }
	        // The button closes the socket (command 2) and restarts the device search, giving the
	        // user a retry.
	        if (mConnectionErrorNotify == null) {
	        	Dbug.w(tag, "ACTION_DEVICE_CONNECTION_ERROR:new NotifyDialog");
        		mConnectionErrorNotify = new NotifyDialog(R.string.dialog_tip, R.string.connect_failed, R.string.confirm, new NotifyDialog.OnConfirmClickListener() {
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
     * With Wi-Fi off it shows a dialog and stops; otherwise it runs searchDevice. The dialog's
     * button dismisses it and clears the reference.
     */
    public void searchWiFi() {
        if (!mWifiHelper.isWifiOpen()) {
            mSearchWiFiDialog = new NotifyDialog(R.string.dialog_tip, R.string.wifi_is_disable, R.string.cancel, new NotifyDialog.OnConfirmClickListener() {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == CaptureActivity.RESULT_SCAN){
				if(data.getBooleanExtra("obd_state", false)){//状态成功
					PN=data.getStringExtra("obd_pn");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ProjectAPI.getOBDDevicesIP(PN, iplistener);
						}
					}, 100);
					
				}else{
					if(mNotifyDialog != null && mNotifyDialog.isShowing()){
						mNotifyDialog.dismiss();
						disconnectDevice();
					}
					
		        	showToastLong("扫描失败，不是OBD设备相关二维码，请扫描正确的二维码！");
				}
		}
	}

    /**
     * Same Wi-Fi check as searchWiFi, but continues with searchDeviceBySetting, which asks for a
     * password instead of using a default.
     */
    public void searchWiFiBySetting() {
        if (!mWifiHelper.isWifiOpen()) {
            mSearchWiFiDialog = new NotifyDialog(R.string.dialog_tip, R.string.wifi_is_disable, R.string.cancel, new NotifyDialog.OnConfirmClickListener() {
                @Override
                public void onClick() {
                    mSearchWiFiDialog.dismiss();
                    mSearchWiFiDialog = null;
                }
            });
            mSearchWiFiDialog.show(getFragmentManager(), "WiFiDisable");
        } else {
            searchDeviceBySetting();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Dbug.i(tag, "=============onStart==isNeedReconnection=:" + isNeedReconnection + ", this=" + this);
        registerReceiver();
    }

    private void registerReceiver() {
    	// Listens for the app's own device actions plus three system Wi-Fi and connectivity
    	// actions. It registers on the application context, so the unregister in onStop must use
    	// that context too.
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
        intentFilter.addAction("com.pelberix.wificar.player_rear_camera_plug_state");
        getApplicationContext().registerReceiver(mReceiver, intentFilter );
    }

    /**
     * Turns each broadcast into a connection step: it updates the application flags, calls
     * onWiFiState, or starts the next step (socket, description request or password prompt). Most
     * error branches first dismiss the connecting dialog. They switch to offline mode only when
     * not already offline, so onWiFiState(DISABLED) fires once for each drop.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

            	case "com.pelberix.wificar.player_rear_camera_plug_state":
					// The StateInfo is stored under the action name itself. A first parameter of
					// "1" means a rear camera is present; "0" or any other value is treated as
					// absent.
					StateInfo plugStateInfo = (StateInfo) intent.getSerializableExtra("com.pelberix.wificar.player_rear_camera_plug_state");
					if(plugStateInfo!=null && plugStateInfo.getParam().length >= 1) {
						String plugState = plugStateInfo.getParam()[0];
						switch (plugState){
							case "1":
								Dbug.i("is_online_realcamera", "后拉摄像头存在，code:" + plugState);
								mApplication.setRealCamera(true);
								break;
							case "0":
								Dbug.i("is_online_realcamera", "后拉摄像头不存在,code:" + plugState);
								mApplication.setRealCamera(false);
								break;
							default:
								Dbug.i("is_online_realcamera", "后拉摄像头无法判断，code:" + plugState);
								mApplication.setRealCamera(false);
								break;
						}
					}
					break;
            
                case "com.pelberix.wificar.player_device_connection_error":
            		if(mNotifyDialog!=null&&mNotifyDialog.isShowing()){
            			mNotifyDialog.dismiss();
            		}
            		// Falls back to -1 when the extra is missing. Types 1 and 2 pick the dialog
            		// text and set the error flag; any other value keeps the previous text.
            		int errorType = intent.getIntExtra("device_connection_error", -1);
            		Dbug.i(tag,"==errorType=="+errorType);
						switch (errorType){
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
            		
            		// Same offline switch as in the other error branches.
            		if (!mApplication.getIsOffLineMode()) {
						mApplication.setIsOffLineMode(true);
						mApplication.setRealCamera(false);
						 onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
					}
            		if(mConnectionErrorNotify!=null&&mConnectionErrorNotify.isShowing()){
            			mConnectionErrorNotify.dismiss();
            		}
            		// The error dialog is shown with the text set above; the dismiss just before
            		// closes an older one.
            		if (mConnectionErrorNotify != null && mConnectionErrorNotify != null 
            				&& !mConnectionErrorNotify.isShowing()) {
            			mConnectionErrorNotify.show(getFragmentManager(), "ConnectionErrorNotify");
            		}
            		
                    break;
                case "com.pelberix.wificar.player_device_wifi_disabled":
                	if(mNotifyDialog!=null&&mNotifyDialog.isShowing()){
            			mNotifyDialog.dismiss();
            		}
                	// Passes this activity as the listener, so the button runs onItemClick, which
                	// calls release and clears the error flag set just below.
                	mAlertView = new AlertView(getString(R.string.dialog_tip), getString(R.string.device_is_disabled_wifi), null, new String[]{getString(R.string.confirm)}, null,BaseActivity.this,AlertView.Style.Alert, BaseActivity.this );
                	mAlertView.setCancelable(false);
                	mAlertView.show();
                    mApplication.setErrorFlag(true);
                    if (!mApplication.getIsOffLineMode()) {
						mApplication.setIsOffLineMode(true);
						mApplication.setRealCamera(false);
	                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
					}
                    break;
                // Arrives once the socket is open. It marks the app online and first-read, clears
                // both reconnect flags and isReadyToConnect, reports ENABLED, shows the success
                // toast and requests the description.
                case "com.pelberix.wificar.player_request_ui_description":
                	if(mNotifyDialog!=null&&mNotifyDialog.isShowing()){
            			mNotifyDialog.dismiss();
            		}
                	//连接上后立即请求多语言翻译
                	mApplication.setIsOffLineMode(false);
                	mApplication.setIsFirstReadData(true);
                	mApplication.setIsNeedReconnect(false);
                    isReadyToConnect = false;
                    isNeedReconnection=false;
                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_ENABLED);
        			connectSuccess();
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("request_ui_description");
                    requestData(stateInfo);
                    break;
                case "com.pelberix.wificar.player_get_encryption_error":
                	if(mNotifyDialog!=null&&mNotifyDialog.isShowing()){
            			mNotifyDialog.dismiss();
            		}
                	// Reports DISABLED without checking offline mode first, then drops the device
                	// session.
                	onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                	disconnectDevice();
					showToast(getString(R.string.connect_err));
					break;

                case "com.pelberix.wificar.player_sdcard_state":
                    StateInfo sdcard_state = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    // onMountState receives the first parameter as both state and message, so its
                    // default branch logs the raw state.
                    onMountState(sdcard_state.getParam()[0], sdcard_state.getParam()[0]);
                    break;

                case "com.pelberix.wificar.player_reject_connection":
                	
                	if(mNotifyDialog!=null&&mNotifyDialog.isShowing()){
            			mNotifyDialog.dismiss();
            		}
                	
                    // The alert's listener does nothing, so the button only closes it;
                    // disconnectDevice below runs right away either way.
                    new AlertView(getString(R.string.dialog_tip), getString(R.string.reject_connection), null, new String[]{getString(R.string.cancel)}, null,
                            BaseActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int i) {
                        }
                    }).setCancelable(false).show();
                    if (!mApplication.getIsOffLineMode()) {
						mApplication.setIsOffLineMode(true);
						mApplication.setRealCamera(false);
	                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
					}
                    disconnectDevice();
                    break;
                // Device networks are recognised by SSID: starting with wifi_camera_, starting
                // with the scan prefix that initSocket tests, or containing 168. The quotes that
                // getSSID adds are stripped first. Example: "\"wifi_camera_A1\"" becomes
                // wifi_camera_A1 and matches.
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                	
                    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    	
	                    String prefixSSID = wifiInfo.getSSID().replace("\"", "");

                        Dbug.i(tag, "Current prefixSSID=====" + prefixSSID + ", getNetworkId==" + wifiInfo.getNetworkId());
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        Dbug.e(tag, "Is connected: " + info.isConnected() + ", isNeedReconnection=" + isNeedReconnection + ",isReadyToConnect=" + isReadyToConnect + "State:" + info.getState());
                        // Requires a valid network id (>= 0) and a pending connect.
                        // isReadyToConnect is cleared right after initSocket, so a repeated
                        // CONNECTED broadcast does not open the socket again.
                        if (info.isConnected() && wifiInfo.getNetworkId() >= 0 && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168")) && isReadyToConnect) {
                            if (isNeedReconnection) {
                                isNeedReconnection = false;
                            }

                            Dbug.e(tag, "Connect device wifi success, now init=====");

                            // Stores the MAC address that WifiInfo reports under ter_id before the
                            // socket starts.
                            String dev_mac_address = wifiInfo.getMacAddress();
                            PreferencesHelper.putStringValue(context, "ter_id", dev_mac_address);
                            initSocket();
                            isReadyToConnect = false;
                            Dbug.e("connected---", "完成连接");
                        } else if (info.getState().equals(NetworkInfo.State.CONNECTING) && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168"))) {
                            Dbug.e("connecting---", "连接中");
                            onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_CONNECTING);
                        } else if (info.getState().equals(NetworkInfo.State.UNKNOWN) && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168"))) {
                            Dbug.e("connected---nuknown", "未知错误");
                            if(mNotifyDialog!=null && mNotifyDialog.isShowing()){
                    			mNotifyDialog.dismiss();
                    		}
                            disconnectDevice();
                            showToast("未知错误，请重新连接！");
                            onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                        } else if (info.getState().equals(NetworkInfo.State.DISCONNECTED) && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168")) && wifiInfo.getNetworkId() < 0 && info.getDetailedState().equals(NetworkInfo.DetailedState.DISCONNECTED)) {
                            Dbug.e("disconnected---", "完成失败,密码错误");
                            onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_CONNECT_FAILED);
                        } else if (info.getState().equals(NetworkInfo.State.SUSPENDED) && (prefixSSID.startsWith("wifi_camera_") || prefixSSID.startsWith("chainway_") || prefixSSID.contains("168"))) {
                            Dbug.e("SUSPENDED---", "网络存在疑问");
                        }
                    } else {
                        // With no SSID, the phone is on no Wi-Fi network, so the app goes offline.
                        Dbug.e(tag, "SSID is null");
                        if (!mApplication.getIsOffLineMode()) {
							mApplication.setIsOffLineMode(true);
							mApplication.setRealCamera(false);
		                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
						}
                    }
                    break;

                /*认证失败（密码错误）*/
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                    // Acts only when authentication fails while a connect is pending. It goes
                    // offline, deletes the password saved under the SSID's own key (the key that
                    // searchDevice and isExistAvailableDevice read), disconnects and prompts for a
                    // new password. Clearing isReadyToConnect stops repeated broadcasts from
                    // opening more prompts.
                    if (SupplicantState.DISCONNECTED.equals(state) && supplicantError == WifiManager.ERROR_AUTHENTICATING) {
                        if (isReadyToConnect) {
                        	if(mNotifyDialog!=null&&mNotifyDialog.isShowing()){
                    			mNotifyDialog.dismiss();
                    		}
                            isReadyToConnect = false;
                            if (!mApplication.getIsOffLineMode()) {
    							mApplication.setIsOffLineMode(true);
    							mApplication.setRealCamera(false);
			                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
    						}

                            PreferencesHelper.remove(MainApplication.getApplication(), mConnectingSSID);

                            Toast.makeText(getApplicationContext(), getString(R.string.wifi_password_error), Toast.LENGTH_SHORT).show();

                            disconnectDevice();
                            showEditPassword(mConnectingSSID);
                            isReadyToConnect = false;
                        }
                    }
                    break;
                case "com.pelberix.wificar.player_quit_application" :
                	exit();
                	break;
                // Goes offline, unless already offline, when Wi-Fi info is missing or the current
                // SSID is not a device SSID. With no info the SSID stays empty, and an empty
                // string matches none of the three checks.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wm.getConnectionInfo();
                    String ssid = "";
                    if (info != null) {
                        ssid = info.getSSID().replace("\"", "");
                    }
                    NetworkInfo wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (!(wifi != null && info != null && (ssid.startsWith("wifi_camera_") || ssid.startsWith("chainway_") || ssid.contains("168")) && !TextUtils.isEmpty(info.getSSID()))
                            && !mApplication.getIsOffLineMode()) {//链接不上时
						mApplication.setIsOffLineMode(true);
						mApplication.setRealCamera(false);
	                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initSocket() {
        // An SSID containing the scan prefix needs a QR scan first, and the result continues in
        // onActivityResult. Every other SSID makes the service open the socket at once (command
        // 1).
        Dbug.e(tag, "=============Connect device wifi success, now SERVICE_CMD_INIT_SOCKET");
        
        if (WifiHelper.getInstance(getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
        	Intent i = new Intent();
    		i.setClass(this, CaptureActivity.class);
    		startActivityForResult(i, 9000);
		}else{
			sendCommandToService(1);
		}
    }

    private void initOBDSocket(String ip) {
        // The service gets the chosen IP and mode state before command 1, so the socket opens with
        // these values.
        CommunicationService.setDeviceIP(ip);
        CommunicationService.setModeState(50002);
        sendCommandToService(1);
    }

    /**
     * True if any scanned device network either has a password saved under its SSID key or does
     * not advertise WPA. An empty or null list gives false. Example: one WPA network with nothing
     * saved plus one open network gives true.
     */
    public boolean isExistAvailableDevice() {//判断是否有可连接的设备
        boolean bl = false;
        List<ScanResult> list = mWifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                ScanResult result = list.get(i);
                String selectedSSID = result.SSID;

                String selectedSSIDPwd = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getString(selectedSSID, null);

                if (!TextUtils.isEmpty(selectedSSIDPwd)) {
                    bl = true;
                } else if (!result.capabilities.contains("WPA")) {
                    bl = true;
                }
            }
        }


        return bl;
    }

    public void startScanWifi() {
        mWifiHelper.startScan();
    }

    /**
     * Works on WifiHelper's filtered scan list. With several networks, a list dialog lets the user
     * choose. With exactly one, an already joined network goes straight to initSocket, an open one
     * joins with "0", and a WPA one uses its saved password. With none, a toast is shown.
     */
    private void searchDevice() {
        final List<ScanResult> list = mWifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        if (list != null && list.size() > 1) {
            DeviceListDialog deviceListDialog = new DeviceListDialog();

            deviceListDialog.show(getFragmentManager(), "DeviceListDialog");
            deviceListDialog.setOnItemClickListener(new DeviceListDialog.OnItemClickListener() {

                @Override
                public void onItemClick(boolean isConnected, String ssid, String password) {
                    Dbug.d(tag, "~~~~~~~~~~~searchDevice()~~~~list.size() =>" + list.size() + ", isConnected=" + isConnected);
                	// A network that is already joined skips the connect and opens the socket
                	// directly.
                	if(isConnected){
                		initSocket();
                	}else{
                		if (!TextUtils.isEmpty(password)) {
                			connectDevice(ssid, password);
                		}else{
                            String defaultPassword = "12345678";
                            // The default password depends on the network the phone is on now, not
                            // on the chosen ssid.
                            if (WifiHelper.getInstance(getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            	defaultPassword = "88888888";
                            	
							}
                		    connectDevice(ssid, defaultPassword);
                		}
                	}
                }
            });
        } else if (list != null && list.size() == 1) {
            ScanResult result = list.get(0);
            String selectedSSID = result.SSID;
            ConnectivityManager cm = (ConnectivityManager) MainApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            WifiManager wifiManager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();

            String currentConnectedSSID = null;
            if (!TextUtils.isEmpty(ssid)) {
                currentConnectedSSID = ssid.replace("\"", "");
            }
            Dbug.i(tag, currentConnectedSSID + "==============" + selectedSSID + ", wifi.isConnected()=" + wifi.isConnected());
            if (!TextUtils.isEmpty(currentConnectedSSID) && currentConnectedSSID.equals(selectedSSID) && wifi.isConnected()) {
                Dbug.d(tag, "Wi-Fi is already connected:" + selectedSSID);
                initSocket();
            } else {
                if (!result.capabilities.contains("WPA")) {
                    connectDevice(selectedSSID, "0");
                } else {
                    String selectedSSIDPwd = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getString(selectedSSID, null);
                    if (!TextUtils.isEmpty(selectedSSIDPwd)) {
                        connectDevice(selectedSSID, selectedSSIDPwd);
                        Dbug.w(tag, "currentSSID and currentPWD not empty.");
                    } else {
                    	// A missing (null) saved password uses a fixed default, while an empty
                    	// stored string opens the password prompt instead.
                    	if (selectedSSIDPwd == null) {
                    		String password = "12345678";
                            if (WifiHelper.getInstance(getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            	password = "88888888";
                            }
                        	connectDevice(selectedSSID, password);
						}else{
							InputPasswordDialog inputPasswordDialog = InputPasswordDialog.newInstance(selectedSSID);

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
            }
        } else {
            Dbug.e(tag, "No wifi_camera_,168CarDVR-");

            showToast(getString(R.string.connect_no_have));
        }
    }
    
    private final int CODE_OBDIPS = 5001001;
	/**
	 * Replaced by the scanned code in onActivityResult before ProjectAPI reads it.
	 */
	protected String PN="860195030161795";
    /**
     * Bound to the looper of the thread that builds the activity. It handles MSG_ENTER_WORKSPACE
     * and the delayed runnables from disconnectDevice, release, requestData and onActivityResult.
     * Returning false also lets the Handler's own handleMessage run.
     */
    private final Handler handler= new  Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
		    switch (msg.what) {
		        case MSG_ENTER_WORKSPACE:
					if(mConnectionErrorNotify!=null && mConnectionErrorNotify.isShowing()){
						mConnectionErrorNotify.dismiss();
					}
					if(mNotifyDialog!=null && mNotifyDialog.isShowing()){
						mNotifyDialog.dismiss();
					}
	                	// Only a MainActivity in the foreground shows video directly. Other
	                	// screens, and any screen while the app is in the background, broadcast
	                	// connection_success for other receivers to handle.
	                	boolean isInBackground = AppUtil.isAppInBackground(BaseActivity.this);
	                	Dbug.d(tag, "Wifi is connected >>> isInBackground==" + isInBackground);
						if (!isInBackground && BaseActivity.this instanceof MainActivity) {
							displayVideo();
						} else {
							Dbug.d(tag, "Wifi is connected >>> isInBackground==" + isInBackground);
							Intent intent = new Intent("com.pelberix.wificar.player_device_connection_success");
			                sendBroadcast(intent);
						}
                    break;
		    }
		    return false;
		}
	    });

    /**
     * Serves the OBD choice dialog: one row starts the QR scan, the other runs the device search.
     * Both close the dialog.
     */
    private final View.OnClickListener obdOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_obd_rl_obd:
                    Intent i = new Intent();
                    i.setClass(BaseActivity.this, CaptureActivity.class);
                    startActivityForResult(i, 9000);
                    if (obdDialg != null && obdDialg.isShowing()) {
                        obdDialg.dismiss();
                    }
                    break;
                case R.id.dialog_obd_rl_168:
                    searchDevice();
                    if (obdDialg != null && obdDialg.isShowing()) {
                        obdDialg.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Makes the same choice as searchDevice but uses no default password. When neither the list
     * dialog nor the stored value gives a password, InputPasswordDialog asks for one, so here a
     * null and an empty saved password both lead to the prompt.
     */
    private void searchDeviceBySetting() {
        final List<ScanResult> list = mWifiHelper.getSpecifiedSSIDList("wifi_camera_,168CarDVR-");
        if (list != null && list.size() > 1) {
            DeviceListDialog deviceListDialog = new DeviceListDialog();

            deviceListDialog.show(getFragmentManager(), "DeviceListDialog");
            deviceListDialog.setOnItemClickListener(new DeviceListDialog.OnItemClickListener() {

                @Override
                public void onItemClick(boolean isConnected, String ssid, String password) {
                    Dbug.d(tag, "~~~~~~~~~~~searchDevice()~~~~list.size() =>" + list.size() + ", isConnected=" + isConnected);
                    if (isConnected) {
                        initSocket();
                    } else {
                        if (!TextUtils.isEmpty(password)) {
	                        connectDevice(ssid, password);                        	
                        } else {
	                        final InputPasswordDialog inputPasswordDialog = InputPasswordDialog.newInstance(ssid);

	                        inputPasswordDialog.show(getFragmentManager(), "inputPasswordDialog");
	                        inputPasswordDialog.setOnInputCompletionListener(new InputPasswordDialog.OnInputCompletionListener() {

	                            @Override
	                            public void onCompletion(String ssid, String password) {
	                            	// Only this prompt closes itself before connecting.
	                            	inputPasswordDialog.dismiss();
	                                Dbug.w(tag, "onCompletion. ssid=" + ssid);
	                                connectDevice(ssid, password);
	                            }
	                        });
                        }
                    }
                }
            });
        } else if (list != null && list.size() == 1) {
            ScanResult result = list.get(0);
            String selectedSSID = result.SSID;
            ConnectivityManager cm = (ConnectivityManager) MainApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            WifiManager wifiManager = (WifiManager) MainApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();

            String currentConnectedSSID = null;
            if (!TextUtils.isEmpty(ssid)) {
                currentConnectedSSID = ssid.replace("\"", "");
            }
            Dbug.i(tag, currentConnectedSSID + "==============" + selectedSSID + ", wifi.isConnected()=" + wifi.isConnected());
            if (!TextUtils.isEmpty(currentConnectedSSID) && currentConnectedSSID.equals(selectedSSID) && wifi.isConnected()) {
                Dbug.d(tag, "Wi-Fi is already connected:" + selectedSSID);
                initSocket();
            } else {
                if (!result.capabilities.contains("WPA")) {
                    connectDevice(selectedSSID, "0");
                } else {
                    String selectedSSIDPwd = PreferencesHelper.getSharedPreferences(MainApplication.getApplication()).getString(selectedSSID, null);
                    if (!TextUtils.isEmpty(selectedSSIDPwd)) {
                        connectDevice(selectedSSID, selectedSSIDPwd);
                        Dbug.w(tag, "currentSSID and currentPWD not empty.");
                    } else {
                        InputPasswordDialog inputPasswordDialog = InputPasswordDialog.newInstance(selectedSSID);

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
            Dbug.e(tag, "No wifi_camera_,168CarDVR-");

            showToast(getString(R.string.connect_no_have));
        }
    }
    
    /**
     * Used after a failed authentication. Another wrong password brings the supplicant branch of
     * mReceiver back here, so the prompt repeats until a connect succeeds or the user gives up.
     */
    private void showEditPassword (String selectedSSID) {
        InputPasswordDialog inputPasswordDialog = InputPasswordDialog.newInstance(selectedSSID);

        inputPasswordDialog.show(getFragmentManager(), "inputPasswordDialog");
        inputPasswordDialog.setOnInputCompletionListener(new InputPasswordDialog.OnInputCompletionListener() {

            @Override
            public void onCompletion(String ssid, String password) {
                Dbug.w(tag, "onCompletion. ssid=" + ssid);
                connectDevice(ssid, password);
            }
        });
    }

    private void showToastInfo(String info) {
        Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
    }

    /**
     * Stops CommunicationService and finishes every activity on ActivityStack. Unlike release, it
     * sends no control command and leaves the current network configured.
     */
    private void exit() {
        if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
            mNotifyDialog.dismiss();
        }
        Dbug.d(tag, "onItemClick:System.exit(0)");
        BaseActivity.this.stopService(new Intent(BaseActivity.this, CommunicationService.class));
        ActivityStack.getInstance().clearAllActivity();
    }

    /**
     * Reuses one short Toast per activity, so a new call changes the text shown instead of
     * queueing another toast; showToastLong does the same with a long one.
     */
    public void showToast(String info) {
        if (mToastShort != null) {
            mToastShort.setText(info);
        } else {
            mToastShort = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        }
        mToastShort.show();
    }
    public void showToast(int info) {
        showToast(getResources().getString(info));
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
     * 替换改变当前fragment
     */
    public void changeFragment(int container, Fragment fragment) {
        // addToBackStack(null) lets Back undo the replace. commitAllowingStateLoss allows a commit
        // after state has been saved without an exception, but the change can be lost if the
        // activity is restored.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
	@Override
	public void onItemClick(Object o, int i) {
        Dbug.w(tag, "onItem click: " + i);
		if (mAlertView != null) {
			mAlertView.dismiss();
			BaseActivity.this.release();
			mApplication.setErrorFlag(false);
		}else{
			Dbug.d(tag, "onItem click: " + i);
		}
	}
	@Override
	protected void onResume() {
		// Registers this activity as the service's USB-mode listener, so the activity resumed last
		// gets onShow and onCancel. It reconnects with the static credentials only when onStop saw
		// the app go to the background while it was online.
		super.onResume();
		CommunicationService.getInstance().setOnUsbModeListener(BaseActivity.this);
		Dbug.i(tag, "=============onResume==isNeedReconnection=:" + isNeedReconnection + ", this=" + this);
		if (isNeedReconnection && mApplication.getIsNeedReconnect()) {
			connectDevice(mConnectingSSID, mPassWord);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//判断是否在后台
		Dbug.i("baseactivity---", "BaseActivity-onStop");
		isNeedReconnection = AppUtil.isAppInBackground(BaseActivity.this);
        Dbug.i(tag, "=============onStop==isNeedReconnection=:" + isNeedReconnection + ", this=" + this);
        if(isNeedReconnection){
        	if(mApplication.getIsOffLineMode()){
        		disconnectDevice();
        		mApplication.setIsNeedReconnect(false);
				
			}else{
				disconnectDevice();
				// Must follow disconnectDevice, which clears the reconnect flag itself.
				mApplication.setIsNeedReconnect(true);
			}
            
        }else{
        	isNeedReconnection = false;
        }
        getApplicationContext().unregisterReceiver(mReceiver);
	}
	/**
	 * 移除当前连接的设备网络
	 */
	
	protected void removeCurrentNetwork() {
		// Removes the configuration of the current network only when its SSID starts with one of
		// the listed prefixes, contains 168 or contains the scan prefix; any other network is left
		// alone. Example: "\"168CarDVR-9\"" becomes 168CarDVR-9, matches the second prefix and is
		// removed, while "HomeNet" returns early.
		Dbug.i(tag, "==========removeCurrentNetwork");
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null && wifiInfo.getSSID() != null) {
			String ssid = wifiInfo.getSSID().replace("\"", "");
			boolean flag=false;
			String[] s="wifi_camera_,168CarDVR-".split(",");
			for(int i=0;i<s.length;i++){
				if(ssid.startsWith(s[i])){
					flag=true;
					break;
				}
			}
			if(!flag){
            	if (!ssid.contains("168") && !ssid.contains("chainway_")) {
            		return;
				}
            }
			Dbug.w(tag, "wifiInfo.getNetworkId:" + wifiInfo.getNetworkId());
            mWifiHelper.removeNetWork(wifiInfo.getNetworkId());
		} else {
			Dbug.e(tag, "-=-=-=wifiInfo is null or  wifiInfo.getSSID() is null");
		}
	}

	
    /**
     * Passes a numeric command in the service_command extra and starts the service if it is not
     * running. Here 1 follows a connect and precedes the socket init log, and 2 is logged as
     * closing the socket.
     */
    public void sendCommandToService(int id) {
        Intent intent = new Intent(this, CommunicationService.class);
        Dbug.i("CommunicationService", "-------------sendCommandToService----id:"+id);
        intent.putExtra("service_command", id);
        startService(intent);
    }
	@Override
	protected void onDestroy() {
		if (mAlertView != null) {
			mAlertView.dismiss();
		}
		super.onDestroy();
	}


	/**
	 * Deletes children before their parent, because File.delete fails on a directory that is not
	 * empty. A path that doesn't exist matches neither branch and is left untouched. Results of
	 * delete are ignored.
	 */
	public static  void delete(File file){
	    if(file.isFile()){           
	        file.delete(); 
	        return;
	    }
	    if(file.isDirectory()){
	        File[] childFiles = file.listFiles();
	        if(childFiles == null || childFiles.length == 0){
	            file.delete();
	            return;
	        }
	        for(int i = 0; i < childFiles.length; i++){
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
	 * 退出APP
	 */
	public void release() {
	    // The connecting dialog and the control command run at once; everything else runs 1000 ms
	    // later on handler. That later part removes the device network, lets WifiHelper join
	    // another, drops device_version_info, stops the service, finishes all activities, goes
	    // offline and deletes the thumbnail folder <external storage>/<app name>/<device
	    // UUID>/thumb/. The folder is kept when no UUID is known.
	    Dbug.w(tag, "APP release...isNeedReconnection=" + isNeedReconnection);
		if (mNotifyDialog != null && mNotifyDialog.isShowing()) {
            mNotifyDialog.dismiss();
        }
	    ControlManager.getInstance().sendCommand("1", "0034", "1");
	    
	    handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeCurrentNetwork();
		    	mWifiHelper.connectOtherWifi("wifi_camera_,168CarDVR-");
		    	
		    	PreferencesHelper.remove(MainApplication.getApplication(), "device_version_info");
		    	BaseActivity.this.stopService(new Intent(MainApplication.getApplication(), CommunicationService.class));
		    	
		    	ActivityStack.getInstance().clearAllActivity();
		    	mApplication.setIsOffLineMode(true);
		    	mApplication.setRealCamera(false);
		    	if(mApplication.getDeviceUUID() == null){
		    		Dbug.e(tag, "Device UUID is null");
		    	}else{
		    		String thumPath = Environment.getExternalStorageDirectory().getPath() + "/" + mApplication.getAppName() + "/" + mApplication.getDeviceUUID() + "/thumb/";
			    	File thumbFile = new File(thumPath);
			    	if (thumbFile.exists()) {
			    		AppUtil.deleteFile(thumbFile);
					}
			    	Dbug.e(tag, "Exit app");
		    	}
			}
		}, 1000);
	}

	/**
	 * 设备sdcard状态回调
	 * @param mountState
	 * @param msg
	 */
	public void onMountState(String mountState, String msg){
		// "0" and "1" set the application's SD card state and call the onSdcardStatue hook; any
		// other value is only logged.
		Dbug.e(tag, "mountState:" + mountState);
		switch (mountState){
			case "0":
				mApplication.setSdcardState(false);
				onSdcardStatue(false);
				Dbug.e("----sdcard---", "sdcard offline");
				break;
			case "1":
				Dbug.e("----sdcard---", "sdcard online");
				mApplication.setSdcardState(true);
				onSdcardStatue(true);
				break;
			default:
				Dbug.e("----sdcard---", msg);
				break;
		}
	}

	@Override
	public void onCancel() {
		if(mUsbModeDialog != null && mUsbModeDialog.isShowing()){
            mUsbModeDialog.dismiss();
        }
	}
	
	@Override
	public void onShow() {
		if(mUsbModeDialog != null && mUsbModeDialog.isShowing()){
            mUsbModeDialog.dismiss();
        }
		if (mUsbModeDialog != null) {
            mUsbModeDialog.show(getFragmentManager(), "mUsbModeDialog");
        }
	}
	@Override
	public void refresh(Object... param) {
		// param[0] must be a non-null Integer; an empty or null first argument throws.
		int flag = (Integer) param[0];
		switch (flag) {
		}		
	}

	@Override
	public void onDownloadSoft(boolean is_sucess, String path_name, String file_name) {
	}

	/**
	 * Empty hooks that subclasses override: onWiFiState gets the DEVICE_WIFI_* codes, displayVideo
	 * runs on entering the workspace, and onSdcardStatue follows SD card changes.
	 */
	public void onWiFiState(boolean isAutoDisable, int state) {}

	public void displayVideo(){}

	public void onSdcardStatue(boolean statue) {}
	
	/**
	 * 设置状态栏背景状态
	 */
	protected void setTranslucen() {
		// 以下设置状态栏背景从4.4开始
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Makes the status bar translucent and paints it with the default title colour through
			// the tint manager; older versions keep the system look.
			setTranslucentStatus(true);
			if (mSystemBarTintManager == null) {
				mSystemBarTintManager = new SystemBarTintManager(this);
			}
			mSystemBarTintManager.setStatusBarTintEnabled(true);
			mSystemBarTintManager.setStatusBarTintResource(R.color.default_title_color);
		}
	}
	
	/**
	 * 设置状态栏背景状态
	 */
	protected void setTranslucen(int resid_color) {
		// 以下设置状态栏背景从4.4开始
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Differs from the no-argument version only in calling setStatusBarTintEnabled(false)
			// before setting the given colour.
			setTranslucentStatus(true);
			if (mSystemBarTintManager == null) {
				mSystemBarTintManager = new SystemBarTintManager(this);
			}
			mSystemBarTintManager.setStatusBarTintEnabled(false);
			mSystemBarTintManager.setStatusBarTintResource(resid_color);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		// Sets or clears only the translucent-status bit, leaving the other window flags as they
		// are.
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	protected void checkNetTimeOut(){
		// Removes any pending timeout before posting a new one, so repeated calls restart the 30
		// 000 ms timer instead of stacking timers. Calling showProcessDialog afterwards cancels
		// it, because hideProgressDialog removes the timeout; the timer must be started after the
		// dialog is shown.
		if(timeOutRunable!=null){
			mWaiteHandler.removeCallbacks(timeOutRunable);
		}
		mWaiteHandler.postDelayed(timeOutRunable, 30000);
	}
	protected void showProcessDialog() {
		  // Always replaces the old WaitDialog with a new one after hiding it. Cancel by Back is
		  // allowed but not by touching outside, and it shows nothing while the activity is
		  // finishing. Exceptions are swallowed.
		  try{
		      hideProgressDialog();
		      mProgressDialog = null;
		      if (mProgressDialog == null) {
		          mProgressDialog = new WaitDialog(this);
		      }
		      mProgressDialog.setCancelable(true);
		      mProgressDialog.setCanceledOnTouchOutside(false);
		      if (!isFinishing()) {
		          mProgressDialog.show();
		      }
		  }catch (Exception e){
		  }
	}
	protected void showProcessDialog(String mgs) {
		  // Same as showProcessDialog(), but sets the message on the new dialog before showing it.
		  try{
		      hideProgressDialog();
		      mProgressDialog = null;
		      if (mProgressDialog == null) {
		          mProgressDialog = new WaitDialog(this);
		          mProgressDialog.setMgs(mgs);
		      }
		      mProgressDialog.setCancelable(true);
		      mProgressDialog.setCanceledOnTouchOutside(false);
		      if (!isFinishing()) {
		          mProgressDialog.show();
		      }
		  }catch (Exception e){
		  }
	}

	/**
	 * 隐藏等待框
	 */
	
	protected void hideProgressDialog() {
		// Cancels the timeout first, then hides without dismissing; it does nothing while the
		// activity is finishing, and exceptions are swallowed.
		removeTimeOut();
		try {
			if (!isFinishing()) {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.hide();
				}
			}
		} catch (Exception e) {
		}
	}

	protected void removeTimeOut() {
		if (timeOutRunable != null) {
			mWaiteHandler.removeCallbacks(timeOutRunable);
		}
	}
	protected void resetTimeOutStatus() {
		// Clears both flags before a new request, so the next timeout can fire and report again.
		isTimeOut = false;
		isDeal = false;
	}
	//成功
	protected void connectSuccess(){
		// Shows the success layout as a short toast, placed 250 pixels below the top of the
		// screen; connectError does the same with the failure layout.
		View layout = getLayoutInflater().inflate(R.layout.dialog_connect_sucess,null);
		Toast toast = new Toast(getApplicationContext());  
	    toast.setGravity(Gravity.TOP, 0, 250);  
	    toast.setDuration(Toast.LENGTH_SHORT);  
	    toast.setView(layout); 
	    toast.show();
	}
	//失败
	protected void connectError(){
		View layout = getLayoutInflater().inflate(R.layout.dialog_connect_cancle,null);
		Toast toast = new Toast(getApplicationContext());  
	    toast.setGravity(Gravity.TOP, 0, 250);  
	    toast.setDuration(Toast.LENGTH_SHORT);  
	    toast.setView(layout); 
	    toast.show();
	}

	/**
	 * 连接超时提示
	 */
	protected void showTimeOutError(){
    	// Reached when timeOutRunable fires.
    	showToast(getString(R.string.connect_no_net));
    }
	protected void showLongThoast(String msg){
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
	
	Runnable timeOutRunable = new Runnable() {
		@Override
		public void run() {
			// When isDeal was set before the 30 s ran out, the timeout is treated as handled and
			// nothing happens.
			if (!isDeal) {
				isTimeOut = true;
				hideProgressDialog();
				showTimeOutError();
			}
		}
	};

	private final ProjectAPI.OnOBDDevicesIP iplistener =new ProjectAPI.OnOBDDevicesIP() {
		
		@Override
		public void getOBDDevicesIP(int errorcode, String content) {
			// Parses the device list returned by ProjectAPI. Both the errorcode argument and the
			// body's errCode must be 200, and data is a JSON array given as a string. Each entry
			// must have ip, mac, flag and device_state, or a JSONException ends parsing and is
			// only printed. The connecting dialog is closed first in every case.
			if(mNotifyDialog != null && mNotifyDialog.isShowing()){
				mNotifyDialog.dismiss();
			}
			String base_mac=WifiHelper.getInstance(getApplicationContext()).getWifiConnectionInfo().getMacAddress();
			Dbug.i("--------------", "getOBDDevicesIP--errorcode:"+errorcode+"----"+content+"---------base_mac:"+base_mac);
			JSONObject json;
			try {
				json = new JSONObject(content);
				if(errorcode==200){
					if(json.getInt("errCode")==200){
						ArrayList<DeviceIPInfo> iplist=new ArrayList<DeviceIPInfo>();
						JSONArray data = new JSONArray( json.getString("data"));
						for(int i=0;i<data.length();i++){
							JSONObject js=data.getJSONObject(i);
							String ip=js.getString("ip");
							String mac=js.getString("mac");
							String flag=js.getString("flag");
							int device_state=js.getInt("device_state");
							Dbug.i("--------------", "getOBDDevicesIP--ip:"+ip+"----mac:"+mac+"----flag:"+flag+"----device_state:"+device_state);
							// Keeps entries whose flag is "0x2" and whose mac differs from the MAC
							// in WifiHelper's connection info. Example: entries with flag 0x2
							// (another mac) and 0x1 give a list of one.
							if(!mac.equals(base_mac)&&flag.equals("0x2")){//后拉设备
								DeviceIPInfo ipinfo=new DeviceIPInfo();
								ipinfo.IP=ip;
								ipinfo.MAC=mac;
								ipinfo.FLAG=flag;
								ipinfo.DEVICE_STATE=device_state;
								iplist.add(ipinfo);
							}
						}
						if(iplist.size()>0){
							final DeviceIPListDialog deviceipListDialog=new DeviceIPListDialog();
							deviceipListDialog.show(getFragmentManager(), "deviceipListDialog");
							// Picking an IP opens the socket to it through initOBDSocket;
							// cancelling drops the device session.
							deviceipListDialog.setOnItemClickListener(new DeviceIPListDialog.OnItemClickListener() {
								
								@Override
								public void onItemClick(boolean isConnected,
										String ip) {
									initOBDSocket(ip);
									device_ip=ip;
								}
								@Override
								public void onCancle() {
									disconnectDevice();
								}
							});
							deviceipListDialog.setDeviceIPs(iplist);
						}else{
							// With no matching entries, no dialog opens and only a long toast is
							// shown.
							showToastLong("记录仪不存在，或没有连接成功，请重新启动记录仪");
						}
					}else{
						showToastLong("PN码和对应的OBD不匹配，请重新扫描确认!");
					}
				}else{
					showToastLong("获取OBD信息失败!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	};

}
