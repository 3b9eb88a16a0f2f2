/*
 * Shows the app's version name and the version and info strings that the connected device reports,
 * lets the user check online for a newer app, and pushes a firmware file that was already
 * downloaded to the device. While online, onResume sends two query commands to the device. The
 * replies come back as broadcasts to mReceiver, which fills the text views and hides the spinner
 * once both have arrived. An app update check needs the device link dropped first, so the check
 * waits for a connectivity broadcast, and the result reaches onUpdateCheckResult through the
 * listener. A firmware install uploads the file over FTP on a worker thread and then sends the
 * device an update command.
 */
package com.pelberix.wifi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.ui.dialog.OneDialog;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.update.UpDateTool;
import com.pelberix.wifi.update.UpdateChecker;
import com.pelberix.wifi.util.HostSettings;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.stream.beans.StateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 版本
 */
public class VersionActivity extends BaseActivity implements UpdateChecker.IUpdateCheckerListener, View.OnClickListener {

    private RelativeLayout mBack;
    private ImageView mImCheckHf ;
    private TextView mTvCheckSf ;
    private LinearLayout mLL_update;
    private TextView mVersion_id;
    private TextView mDevice_id ;
    private TextView mTvVersion;
    private RelativeLayout mRlWaring;
    /**
     * Created once in initView and reused by showProgress for the firmware upload. connectFTP
     * dismisses it from the main thread when it finishes.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 获取版本信息
     */
    private String mVersion_info ;
    /**
     * 设备信息
     */
    private String mDevice_info ;

    /**
     * 是否获取到版本信息
     */
    private boolean mIsGetVerisonInfo = false;

    /**
     * 是否获取到设备信息
     */
    private boolean mIsGetDeviceInfo = false;

    private OneDialog oneDialog;
    private AlertDialog updateDialog;
    private AlertDialog installDialog;

    /**
     * Set only when the user asks for an app update check while online. The connectivity branch of
     * mReceiver reads it to start the deferred check, and autoCheckUpdate clears it.
     */
    private boolean isUpdate = false;
    private boolean isConnect = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case sets its own flag and only refreshes both text views and hides the dialog
            // when the other flag is already set, so the spinner stays up until both replies are
            // in.
            switch (msg.what) {
                case 74565:
                    mIsGetVerisonInfo =  true ;
                    if (mIsGetDeviceInfo) {
                        mVersion_id.setText(mVersion_info);
                        mDevice_id.setText(mDevice_info);
                        hideProgressDialog();
                    }
                    break;
                case 74566:
                    mIsGetDeviceInfo = true ;
                    if (mIsGetVerisonInfo) {  //两个接口都返回了才会隐藏
                        mVersion_id.setText(mVersion_info);
                        mDevice_id.setText(mDevice_info);
                        hideProgressDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onWiFiState(boolean isAutoDisable, int state) {
        super.onWiFiState(isAutoDisable, state);
        switch (state) {
            case 2:
                connectError();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void registerGetVersionAndDeviceInfo() {
        // One receiver listens for both device-reply actions and for system connectivity changes.
        // It is registered here in onCreate and unregistered in onDestroy, so the two calls must
        // stay paired.
        IntentFilter intentFilter = new IntentFilter("com.pelberix.wificar.player_get_device_info");
        intentFilter.addAction("com.pelberix.wificar.player_get_version_info");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterGetVersionAndDeviceInfo() {
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_infolayout);
        initView();
        // Replaces the field's handler with a plain Handler created on the main thread. connectFTP
        // posts its UI cleanup through this instance from the upload thread.
        mHandler = new Handler();
        registerGetVersionAndDeviceInfo();
        // In online mode the spinner waits for the device replies and the offline warning is
        // hidden. In offline mode no queries are made, so only the warning banner is shown.
        if (!mApplication.getIsOffLineMode()) {
            isConnect = true;
            showProcessDialog();
            mRlWaring.setVisibility(View.GONE);
        } else {
            mRlWaring.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取布局控件
     */
    private void initView() {
        mProgressDialog = new ProgressDialog(this);
        mBack = (RelativeLayout) findViewById(R.id.left_imageview);
        mImCheckHf = (ImageView) findViewById(R.id.version_im_check_hw) ;
        mTvCheckSf = (TextView) findViewById(R.id.version_tv_check_sf) ;
        mLL_update = (LinearLayout) findViewById(R.id.version_ll_text);
        mVersion_id = (TextView) findViewById(R.id.version_id);
        mDevice_id = (TextView) findViewById(R.id.device_id) ;
        mTvVersion = (TextView)findViewById(R.id.version_tv_banben);
        mRlWaring = (RelativeLayout) findViewById(R.id.version_rl_warring);
        mTvVersion.setText(getAppInfo());

        mBack.setOnClickListener(this);
        mImCheckHf.setOnClickListener(this);
        mTvCheckSf.setOnClickListener(this);
        mLL_update.setOnClickListener(this);
    }

    //获取版本号(内部识别号)
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return versionName;
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume while online, so the two device queries are repeated each time the
        // screen comes back. The replies arrive as the version-info and device-info broadcasts
        // handled by mReceiver.
        if (!mApplication.getIsOffLineMode()) {
            ControlManager.getInstance().sendCommand("2", "0550", "0");
            ControlManager.getInstance().sendCommand("2", "0551", "0");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_imageview:
                finish();
                break;
            // App update check. When already offline it checks at once. Otherwise it disconnects
            // the device and switches to offline mode with the reconnect flag set. The check then
            // starts later, when mReceiver sees a connected network while isUpdate is true.
            case R.id.version_tv_check_sf:
                isUpdate = true ;
                showProcessDialog(getString(R.string.version_bbjc));
                if (mApplication.getIsOffLineMode()) {
                    autoCheckUpdate();
                } else {
                    disconnectDevice();
                    mApplication.setIsOffLineMode(true);
                    mApplication.setRealCamera(false);
                    mApplication.setIsNeedReconnect(true);
                }
                break;
            // Firmware install needs an online device. It is offered only when the downloaded id,
            // the device's soft_id and the download path are all stored and not the "xxx" default,
            // and the two ids differ. For example, soft_id "A" with downLoad_soft_id "B" opens the
            // install dialog, while "A" and "A" shows the up-to-date toast.
            case R.id.version_im_check_hw:
                if (!mApplication.getIsOffLineMode()) {
                    final String download_str = PreferencesHelper.getSharedPreferences(getApplicationContext())
                            .getString("downLoad_soft_id", "xxx");
                    final String soft_id = PreferencesHelper.getSharedPreferences(getApplicationContext())
                            .getString("soft_id", "xxx");
                    String down_path = PreferencesHelper.getSharedPreferences(this).getString("downLoad_soft_path", "xxx");
                    if (!soft_id.equals(download_str) && !download_str.equals("xxx") && !soft_id.equals("xxx") && !down_path.equals("xxx")) {
                        showInstall() ;
                    } else {
                        showToastLong(getString(R.string.version_zxgj));
                    }
                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 广播接收器
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            StateInfo stateInfo;
            if (action.equals("com.pelberix.wificar.player_get_version_info")) {
                stateInfo = (StateInfo) intent.getSerializableExtra("get_version_info");
                // Uses the first parameter of the reply as the version string. It is saved as
                // soft_id so the install check in onClick can compare it with the downloaded id.
                mVersion_info = stateInfo.getParam()[0];
                mIsGetVerisonInfo = true ;
                mVersion_id.setText(mVersion_info);
                PreferencesHelper.putStringValue(context.getApplicationContext(),
                        "soft_id", mVersion_info);
                // The spinner hides only when the device-info reply has also arrived; whichever
                // reply comes second closes it.
                if (mIsGetDeviceInfo)
                    hideProgressDialog();

            } else if (action.equals("com.pelberix.wificar.player_get_device_info")) {
                stateInfo = (StateInfo) intent.getSerializableExtra("get_device_info");
                // The first parameter of the reply is taken as the device info string.
                mDevice_info = stateInfo.getParam()[0];
                mIsGetDeviceInfo = true ;
                mDevice_id.setText(mDevice_info);
                if (mIsGetVerisonInfo){
                    hideProgressDialog();
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
                // Reacts only to an active network that is available, connected and in the
                // CONNECTED state. Disconnect broadcasts are ignored.
                if (netInfo != null && netInfo.isAvailable()) {
                    if (netInfo.isConnected()) {
                        if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)){
                            // A pending user request is needed, so ordinary network changes never
                            // start a check by themselves.
                            if (isUpdate)
                                autoCheckUpdate();
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterGetVersionAndDeviceInfo();
    }

    private void autoCheckUpdate() {
        // Clears the pending flag first, so repeated connectivity broadcasts start at most one
        // check per user request. It then resets and starts the base-class timeout and runs the
        // checker asynchronously with an empty URL array. The outcome comes back through
        // onUpdateCheckResult.
        isUpdate = false ;
        resetTimeOutStatus();
        checkNetTimeOut();
        UpdateChecker checker = new UpdateChecker(this);
        checker.addUpdateCheckerListener(this);
        checker.execute(new URL[0]);
    }

    /**
     * Builds a one-button dialog that cannot be cancelled by touching outside it or by pressing
     * back. Tapping the button only closes it.
     */
    private void showIsUpdateDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view= View.inflate(this,R.layout.dialog_update_one_btn,null);
        TextView tvText=(TextView)view.findViewById(R.id.dialog_update_one_tv);
        RelativeLayout rlOk=(RelativeLayout) view.findViewById(R.id.dialog_update_one_rl);
        builder.setView(view);
        updateDialog=builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        tvText.setText(getString(R.string.version_fxgj));
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss() ;
            }
        });
        updateDialog.setView(view, 0, 0, 0, 0);
        updateDialog.show();
        builder.setCancelable(true);
    }

    /**
     * Shows the install prompt. Its confirm button is handled by installListener, which starts the
     * FTP upload.
     */
    private void showInstall() {
        oneDialog  = new OneDialog(this,getString(R.string.version_xzgj_sucess),installListener);
        oneDialog.show();
    }

    /**
     * Same one-button layout as the other dialogs, but confirming starts the upload thread and
     * switches to the progress spinner.
     */
    private void showInstallDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view= View.inflate(this,R.layout.dialog_update_one_btn,null);
        TextView tvText=(TextView)view.findViewById(R.id.dialog_update_one_tv);
        RelativeLayout rlOk=(RelativeLayout) view.findViewById(R.id.dialog_update_one_rl);
        builder.setView(view);
        installDialog =builder.create();
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.setCancelable(false);
        tvText.setText(getString(R.string.version_xzgj_sucess));
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FTP transfer is network I/O, so it runs on a new thread instead of the main
                // thread.
                new Thread(uploadFTPServer).start();
                installDialog.dismiss();
                showProgress(getString(R.string.version_gjsz));
            }
        });
        installDialog.setView(view, 0, 0, 0, 0);
        installDialog.show();
        builder.setCancelable(false);
    }

    /**
     * Configures a spinner that cannot be dismissed by the back key or an outside touch. It stays
     * up until the cleanup posted at the end of connectFTP closes it.
     */
    private void showProgress(String str) {
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置样式
        mProgressDialog.setMessage(str);
        mProgressDialog.setIndeterminate(false);// 设置进度条是否为不明确
        mProgressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private View.OnClickListener installListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the dialog's confirm view is handled. It closes the prompt, starts the upload
            // thread and shows the progress spinner.
            switch (v.getId()) {
                case R.id.dialog_update_one_rl:
                    oneDialog.dismiss();
                    new Thread(uploadFTPServer).start();
                    showProgress(getString(R.string.version_gjsz));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true on the first network whose state is CONNECTED, printing each entry's state and
     * type along the way. It returns false when the service is missing, when the list is null or
     * empty, or when nothing is connected.
     */
    public boolean isNetworkAvailable(Activity activity)
    {
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }else
        {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null&& info.length>0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i+"===状态==="+info[i].getState());
                    System.out.println(i+"===类型==="+info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }}
        return false ;
    }

    private final Runnable uploadFTPServer = new Runnable() {
        public void run() {
            // Uploads to the device host on FTP port 21, with credentials from HostSettings.
            connectFTP(HostSettings.DEVICE_IP, 21, HostSettings.DEVICE_FTP_USER, HostSettings.DEVICE_FTP_PASSWORD);
        }
    };

    /**
     * 连接到ftp服务上
     */
    private void connectFTP(String add, int port, String name, String paw) {
        FTPClient mFTPClient = new FTPClient() ;
        // Sets the control-channel encoding to GBK, which affects how commands and file names are
        // sent.
        mFTPClient.setControlEncoding("GBK");
        mFTPClient.setDefaultPort(port);
        try {
            // A failed connect is only logged. The reply-code check below then decides whether to
            // go on to login.
            mFTPClient.connect(add);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Continues only on a positive-completion (2xx) reply to the connection.
        if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
            try {
                boolean loginResult = mFTPClient.login(name, paw);
                if (loginResult) {
                    String path =  PreferencesHelper.getSharedPreferences(this).getString("downLoad_soft_path", "xxx");
                    // This stream is closed once the store ends. If the stored path is still
                    // "xxx" or the file is missing, FileNotFoundException is caught below as an
                    // IOException.
                    InputStream bis = new FileInputStream(path) ;
                    // Uses passive mode, binary transfer so the firmware bytes are not altered,
                    // and a 5 * 1024 * 1024 = 5,242,880-byte buffer.
                    mFTPClient.enterLocalPassiveMode();
                    mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                    mFTPClient.setBufferSize(5 * 1024 * 1024);
                    boolean uploadSuccess;
                    try {
                        // The local file is stored on the device under a fixed remote name,
                        // whatever the local file is called.
                        uploadSuccess = mFTPClient.storeFile("JL_AC51.bfu", bis);
                    } finally {
                        bis.close();
                    }
                    if (uploadSuccess) {
                        // If device status "0027" reads "1", recording is stopped and the thread
                        // sleeps 2 seconds before the update command is sent. The update command
                        // is sent only after a successful store.
                        String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
                        if ("1".equals(recordState)) {
                            //停止录像
                            ControlManager.getInstance().sendCommand("1", "0015", "1");
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        ControlManager.getInstance().sendCommand("1", "0035", "1");//发送更新固件命令
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // 关闭ftp连接
                if (mFTPClient.isConnected()) {
                    try {
                        mFTPClient.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Always posted, including after a failed connect or login, so the spinner is closed and
        // the device is disconnected on the main thread whatever the upload result was.
        mHandler.post(new Runnable() {
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                clearAllInfo();
            }
        });
    }

    private void clearAllInfo() {
        disconnectDevice();
    }

    @Override
    public void onUpdateCheckResult(boolean needUpdate, final UpdateChecker.AppVersionInfo verInfo) {
        // If the base-class timeout has already fired, only the network-timeout toast is shown and
        // the result is dropped. Otherwise the check spinner is hidden first.
        if (isTimeOut){
            showToast(getString(R.string.version_wlcs));
        }else{
            hideProgressDialog();
            if(verInfo == null) {
                showToast(getString(R.string.version_not_update));
            }else{
                final String version = verInfo.mVersionURL ;
                if (needUpdate) {
                    String message = "";
                    try {
                        // The release notes are read from a local XML file named by the new
                        // version code. For example, version code 12 gives
                        // cwcex_version_desc_12.xml in the VersionFiles folder.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + "/chainway/168cardev/VersionFiles/"
                                + "cwcex_version_desc_"
                                + String.valueOf(verInfo.mVersionCode)
                                + ".xml";
                        File file = new File(path);
                        if (file.exists()) {
                            InputStream in = new FileInputStream(file);
                            HashMap<String, String> map = UpDateTool.parse(in);
                            // Builds a language_country key such as "en_US" from the default
                            // locale. If that key is missing it falls back to "en_US", and after
                            // that to the key given by the version_update string.
                            final String key = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
                            if (map.containsKey(key)) {
                                message = map.get(key);
                            } else if (map.containsKey("en_US")) {
                                message = map.get("en_US");
                            } else {
                                message = map.get(getString(R.string.version_update));
                            }
                        } else {
                            // Without the notes file, a generic update reminder is shown instead.
                            message = getString(R.string.update_remind);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View view = View.inflate(getApplicationContext(),
                            R.layout.dialog_update, null);
                    TextView title = (TextView) view.findViewById(R.id.dialog_up_title);
                    TextView msg_info = (TextView) view.findViewById(R.id.dialog_up_msg);
                    TextView textview_cancle = (TextView) view.findViewById(R.id.dialog_up_canale);
                    TextView textview_ok = (TextView) view.findViewById(R.id.dialog_up_ok);
                    msg_info.setText(message);
                    textview_ok.setText(R.string.download_now);
                    textview_cancle.setText(R.string.download_cancle);
                    builder.setView(view);
                    final AlertDialog dialog = builder.create();
                    textview_ok.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // mVersionURL is opened with ACTION_VIEW in a new task, which
                                    // lets a browser or another app handle the download. A null
                                    // URL shows a failure toast and closes this screen.
                                    if (version != null) {
                                        Uri url = Uri.parse(version);

                                        Intent intent = new Intent
                                                (Intent.ACTION_VIEW, url);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                    } else {
                                        Toast.makeText(VersionActivity.this,
                                                getString(R.string.download_failed), Toast.LENGTH_SHORT)
                                                .show() ;
                                        finish();
                                    }
                                }
                            });

                    textview_cancle.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancelling just closes the prompt, and nothing further
                                    // happens on this screen.
                                    dialog.dismiss();

                                }
                            });

                    dialog.setView(view, 0, 0, 0, 0);
                    dialog.show();
                } else {
                    showToast(getString(R.string.version_not_update));
                }
            }
        }
    }
}
