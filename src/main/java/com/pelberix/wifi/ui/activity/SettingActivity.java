/*
 * Shows and edits the settings of a Wi-Fi connected device. On create it registers mReceiver for
 * the device's status broadcasts and, when online, requests each setting. Each reply is copied
 * into a static string, posted to handler1, drawn into its row and marked by a BACK_ flag; once
 * all thirteen are in, a delayed message closes the loading dialog. Clicks send ControlManager
 * commands and redraw the row at once, while offline every device action only shows a toast.
 * Renaming, password change and factory reset end in changeWiFi, which marks the app offline and
 * reconnects 15 seconds later.
 */
package com.pelberix.wifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.ui.dialog.ExpouseDialog;
import com.pelberix.wifi.ui.dialog.ModifyDeviceDialog;
import com.pelberix.wifi.ui.dialog.ModifyDeviceNameDialog;
import com.pelberix.wifi.ui.dialog.ModifyDevicePasswordDialog;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity implements OnClickListener, ICommon {
    private RelativeLayout mBack;
    private RelativeLayout mRlFormat, mRlDefault;
    private TextView mTvName, mTvPwd, mTvChange, mTv7202, mTvVga2, mTvClose, mTvLanguage, mTvNormall, mTvWhite,
            mTvExposure, mTvHz, mTvScreensave, mTvLoopTime;
    private ImageView mImSound, mImShock, mImBeep, mImPlay;
    private Button mBtnName, mBtnPwd;
    private LinearLayout mLlVga, mLl720;
    private RelativeLayout mRlLoopTime, mRlClose, mRlScreensave, mRlwhite, mRlNormall, mRlHz, mRlWaring,
            mRlExposure, mRlLanguage;

    /**
     * Holds the popup opened by the latest row click; each option listener dismisses it before
     * sending, so it must already be set by the click that opened that popup.
     */
    private ExpouseDialog exWindow;

    /**
     * pd covers the 15-second wait in changeWiFi, pdFormat covers formatting until the format
     * broadcast arrives, and pb1 covers the status sync until message 9999 dismisses it.
     */
    private ProgressDialog pd, pdFormat, pb1;
    /**
     * Shared by the reset and format confirmations; each confirmation listener dismisses whichever
     * of the two was shown last.
     */
    private TwoDialog twoDialog;

    /**
     * Set before a sync or a reset or rename flow; message 9999 consumes it, so its 0015 command
     * goes out at most once each time the flag is set.
     */
    private boolean isFirst = false;
    /**
     * Set after a confirmed rename or password change and when the reset command is sent; the next
     * connected Wi-Fi state hands it to upDataSetting, which clears it and runs a full sync again.
     */
    private boolean isUpdataSelect = false;

    /**
     * CHANGE_ records what the user chose to change in ModifyDeviceDialog, and SUCESS_ records
     * which success broadcasts came back; message 1 acts only when each pair matches.
     */
    private boolean CHANGE_PWD = false;
    private boolean CHANGE_SSID = false;
    private boolean SUCESS_CHANGE_SSID = false;
    private boolean SUCESS_CHANGE_PWD = false;
    private ModifyDeviceDialog modifyDialog;
    private ModifyDeviceNameDialog modifyWifiDialog;

    private ModifyDevicePasswordDialog modifyDevicePasswordDialog;

    /**
     * Latest raw status values, each the first parameter of its status broadcast. Being static
     * they outlive this activity, so a later instance can open a popup with the value seen
     * earlier. The row clicks parse them with Integer.valueOf, which throws NumberFormatException
     * on null or non-numeric text, so each row relies on its status having arrived first.
     */
    private static String mRecode, mShock, mVideoSize, mLoop, mPlay, mBeep, mClose, mScreen, mWhite, mHaver, mHz,
            mExposure, mLanguage;
    /**
     * Local mirrors of the four switches: a click flips the mirror and sends the new value, and a
     * status reply of "0" or "1" overwrites it. Any other reply leaves both the mirror and the
     * icon unchanged.
     */
    private boolean isSound = true;
    private boolean isShock = true;
    private boolean isBeep = true;
    private boolean isPlay = true;

    private String mOldName, mOldPassword;
    /**
     * 1 means the VGA option is selected and 0 the 720 option, the same value sent with command
     * 2000. Because it starts at 1, a VGA click before any status reply sends nothing.
     */
    private int resolution = 1;
    private boolean isOnLine = false;

    /**
     * One flag per status requested in sendMessage; each handler case sets its flag and then posts
     * 1115. Nothing in this class clears them, so once all thirteen are set, every later status
     * reply reschedules the 4-second close.
     */
    private boolean BACK_RECODE = false;
    private boolean BACK_SHOCK = false;
    private boolean BACK_RESOLUTION = false;
    private boolean BACK_LOOP = false;
    private boolean BACK_CLOSE = false;
    private boolean BACK_PLAY = false;
    private boolean BACK_BEEP = false;
    private boolean BACK_SCREEN = false;
    private boolean BACK_HZ = false;
    private boolean BACK_EXPOSURE = false;
    private boolean BACK_Language = false;
    private boolean BACK_HAVER = false;
    private boolean BACK_WHITE = false;

    /**
     * Set in initSetting when status 0027 reads "1"; closeVideo compares it with the same status
     * when the activity is destroyed.
     */
    private boolean VIDEO_OPEN = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_infolayout);
        isFirst = true;
        // init must run right after setContentView, because every click and handler case below
        // works on the views it binds.
        init();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter(
                "com.pelberix.wificar.player_special_data");
        // Every action added here must also have a branch in mReceiver before its broadcast can
        // change anything on screen.
        intentFilter.addAction("com.pelberix.wificar.player_device_connection_success");
        intentFilter.addAction("com.pelberix.wificar.player_get_recording_voice_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_sos_shake_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_video_size_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_looprecord_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_detectdv_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_deepvoice_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_autoclose_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_screensave_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_sunny_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_addsunny_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_langunesetting_status");
        intentFilter.addAction("com.pelberix.wificar.player_get_heary_status");
        intentFilter.addAction("com.pelberix.wificar.player_format_sdcard");
        intentFilter.addAction("com.pelberix.wificar.player_reset_device");
        intentFilter.addAction("com.pelberix.wificar.player_get_whitebalance_status");
        intentFilter.addAction("com.pelberix.wificar.player_change_pwd_success");
        intentFilter.addAction("com.pelberix.wificar.player_change_ssid_success");
        intentFilter.addAction("com.pelberix.wificar.player_change_pwd_failed");
        intentFilter.addAction("com.pelberix.wificar.player_change_ssid_failed");
        // From Android 13 (TIRAMISU) the flag form is used, and RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }

        // Online, the receiver is already registered when status 0050 and the full sync are
        // requested, so no reply can arrive unheard. Status 0050 sets no BACK_ flag and does not
        // hold pb1 open. Offline, only the warning row is shown and no command goes out.
        if (!mApplication.getIsOffLineMode()) {
            ControlManager.getInstance().requestStatus("1", "0050");

            mRlWaring.setVisibility(View.GONE);
            // pb1 stays up until message 9999, which needs replies for all thirteen statuses
            // requested by initSetting.
            pb1 = ProgressDialog.show(this, getString(R.string.dialog_tip), getString(R.string.loading_wait));
            // 先做数据同步需求
            initSetting();
        } else {
            mRlWaring.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the sync by requesting every status, and records whether status 0027 already reads
     * "1" so closeVideo can act on leaving. Writing "1".equals(s) keeps a null status from
     * throwing here.
     */
    private void initSetting() {
        // 开始填充数据需求
        sendMessage();
        String s = CommunicationService.getInstance().getDeviceStatus("0027");
        if ("1".equals(s)) {
            VIDEO_OPEN = true;
        }

    }

    /**
     * 初始化
     **/
    private void init() {

        // Binds each row, label and switch to its view and routes the clickable ones to onClick.
        // Labels bound here are filled later by handler1 when status replies arrive.
        mRlWaring = findViewById(R.id.setting_rl_warring);
        mBack = findViewById(R.id.left_imageview);
        mTvName = findViewById(R.id.setting_tv_name);
        mTvPwd = findViewById(R.id.setting_tv_pwd);
        mBtnName = findViewById(R.id.setting_btn_name);
        mBtnPwd = findViewById(R.id.setting_btn_pwd);
        mTv7202 = findViewById(R.id.setting_tv_7202);
        mTvVga2 = findViewById(R.id.setting_tv_vga2);
        mLl720 = findViewById(R.id.setting_ll_720);
        mLlVga = findViewById(R.id.setting_ll_vga);
        // The two resolution options act as a pair; onClick and message 1113 always restyle both
        // together so exactly one looks selected.
        mLl720.setOnClickListener(this);
        mLlVga.setOnClickListener(this);
        // 修改wifi
        mTvChange = findViewById(R.id.setting_tv_change);
        mTvChange.setOnClickListener(this);
        // 音效
        mImBeep = findViewById(R.id.setting_im_beep);
        mImBeep.setOnClickListener(this);
        // 播放
        mImPlay = findViewById(R.id.setting_im_play_detect);
        mImPlay.setOnClickListener(this);
        // 循环录像时间
        mRlLoopTime = findViewById(R.id.setting_rl_loop_time);
        mTvLoopTime = findViewById(R.id.setting_tv_loop_recording_time);
        mRlLoopTime.setOnClickListener(this);
        // 自动关机
        mRlClose = findViewById(R.id.setting_rl_close);
        mTvClose = findViewById(R.id.setting_tv_close);
        mRlClose.setOnClickListener(this);
        // 屏幕保护
        mRlScreensave = findViewById(R.id.setting_rl_screensave);
        mTvScreensave = findViewById(R.id.setting_tv_screensave);
        mRlScreensave.setOnClickListener(this);
        // 白平衡
        mRlwhite = findViewById(R.id.setting_rl_white);
        mTvWhite = findViewById(R.id.setting_tv_white);
        mRlwhite.setOnClickListener(this);
        // 正常档次
        mRlNormall = findViewById(R.id.setting_rl_normall);
        mTvNormall = findViewById(R.id.setting_tv_normall);
        mRlNormall.setOnClickListener(this);
        // hz
        mRlHz = findViewById(R.id.setting_rl_hz);
        mTvHz = findViewById(R.id.setting_tv_hz);
        mRlHz.setOnClickListener(this);
        // exposure 曝光
        mRlExposure = findViewById(R.id.setting_rl_exposure);
        mTvExposure = findViewById(R.id.setting_tv_exposure);
        mRlExposure.setOnClickListener(this);
        // 语言
        mRlLanguage = findViewById(R.id.setting_rl_language);
        mTvLanguage = findViewById(R.id.setting_tv_language);
        mRlLanguage.setOnClickListener(this);

        // 格式化
        mRlFormat = findViewById(R.id.setting_rl_format);
        // 恢复默认
        mRlDefault = findViewById(R.id.setting_rl_default);

        mRlFormat.setOnClickListener(this);
        mRlDefault.setOnClickListener(this);
        // The sound and shock switches are wired here, while beep and play are wired above next to
        // their labels; all four flip their mirror booleans in onClick.
        mImSound = findViewById(R.id.setting_im_sound);
        mImShock = findViewById(R.id.setting_im_shock);
        mImSound.setOnClickListener(this);
        mImShock.setOnClickListener(this);
        mBtnName.setOnClickListener(this);
        mBtnPwd.setOnClickListener(this);
        mBack.setOnClickListener(this);

    }

    public void changeWiFi() {
        pd = ProgressDialog.show(this, getString(R.string.dialog_tip), getString(R.string.close_wait));
        // Message 1111 fires after 15 seconds to dismiss pd and reconnect. Callers switch to
        // offline mode right after this, so clicks during the wait only toast.
        handler1.sendEmptyMessageDelayed(1111, 15000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the name and password each time the screen returns, for example after the
        // rename or password dialog closes.
        upData();

    }

    /**
     * Clears both intent flags and both success flags before showing the dialog, so broadcasts
     * from an earlier attempt cannot satisfy message 1. The dialog then reports its choices
     * through mOnChangeListener.
     */
    private void onChangeNamePwd() {
        SUCESS_CHANGE_PWD = false;
        SUCESS_CHANGE_SSID = false;
        CHANGE_PWD = false;
        CHANGE_SSID = false;
        modifyDialog = ModifyDeviceDialog.newInstance();
        modifyDialog.setOnEndListener(mOnChangeListener);
        // 显示创建的Dialog
        modifyDialog.show(getFragmentManager(), "ModifyDeviceDialog");

    }

    @Override
    public void onClick(View v) {
        // Every device action first checks offline mode and, when offline, only toasts
        // please_connect; the back arrow is the one action that works offline.
        switch (v.getId()) {
            case R.id.left_imageview:
                finish();
                break;
            case R.id.setting_btn_name:
                // 修改wifi
                if (!mApplication.getIsOffLineMode()) {
                    // A fresh dialog is built on each click; mOnEndListener runs the reconnect
                    // path when the dialog reports a reset.
                    modifyWifiDialog = ModifyDeviceNameDialog.newInstance();
                    modifyWifiDialog.setOnEndListener(mOnEndListener);
                    modifyWifiDialog.show(getFragmentManager(), "ModifyDeviceNameDialog");

                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_btn_pwd:
                // 修改wifi
                if (!mApplication.getIsOffLineMode()) {
                    // Works like the name dialog but reports through mOnEndPwdListener, which runs
                    // the same reconnect path.
                    modifyDevicePasswordDialog = ModifyDevicePasswordDialog.newInstance();
                    modifyDevicePasswordDialog.setOnEndListener(mOnEndPwdListener);
                    modifyDevicePasswordDialog.show(getFragmentManager(), "ModifyDevicePasswordDialog");

                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;

            case R.id.setting_tv_change:
                if (!mApplication.getIsOffLineMode()) {
                    // Opens the combined name and password dialog, whose outcome is settled by the
                    // success broadcasts and message 1 rather than by a dialog callback.
                    onChangeNamePwd();
                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_ll_vga:

                if (!mApplication.getIsOffLineMode()) {
                    // Tapping the already selected VGA option does nothing. Otherwise resolution
                    // becomes 1, command 2000 is sent with "1", and the two styles swap without
                    // waiting for a reply.
                    if (resolution != 1) {
                        resolution = 1;
                        ControlManager.getInstance().sendCommand("1", "2000", "1");
                        mTvVga2.setTextColor(getResources().getColor(R.color.text_white));
                        mLlVga.setBackgroundResource(R.mipmap.btn_select_sense);

                        mTv7202.setTextColor(getResources().getColor(R.color.setting_normal2));
                        mLl720.setBackgroundResource(R.mipmap.btn_no_select_sense);
                    }
                } else {

                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_ll_720:
                if (!mApplication.getIsOffLineMode()) {

                    // Mirror of the VGA case: a change to 0 sends command 2000 with "0" and styles
                    // 720 as selected.
                    if (resolution != 0) {
                        resolution = 0;

                        ControlManager.getInstance().sendCommand("1", "2000", "0");
                        mTv7202.setTextColor(getResources().getColor(R.color.text_white));
                        mLl720.setBackgroundResource(R.mipmap.btn_select_sense);

                        mTvVga2.setTextColor(getResources().getColor(R.color.setting_normal2));
                        mLlVga.setBackgroundResource(R.mipmap.btn_no_select_sense);
                    }
                } else {

                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_rl_loop_time:
                if (!mApplication.getIsOffLineMode()) {
                    // ExpouseDialog gets the option listener, mRlExposure as its anchor, a per-row
                    // number (1 loop, 2 close, 3 screen saver, 4 white balance, 5 normall, 6 hz, 7
                    // exposure, 8 language) and the current value. For example, mLoop "2" opens it
                    // with 2.
                    exWindow = new ExpouseDialog(this, looptimeOnClick, mRlExposure, 1, Integer.valueOf(mLoop));
                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_rl_close:
                if (!mApplication.getIsOffLineMode()) {
                    exWindow = new ExpouseDialog(this, closeOnClick, mRlExposure, 2, Integer.valueOf(mClose));
                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_im_beep:

                if (!mApplication.getIsOffLineMode()) {
                    // Flips the mirror and sends the new state as command 3100: on to off sends
                    // "0", off to on sends "1". The icon changes before any reply, and a later
                    // 3100 status reply redraws it.
                    if (isBeep) {
                        isBeep = false;
                        mImBeep.setImageResource(R.mipmap.switch_off);
                        ControlManager.getInstance().sendCommand("1", "3100", "0");
                    } else {
                        isBeep = true;

                        mImBeep.setImageResource(R.mipmap.switch_on);
                        ControlManager.getInstance().sendCommand("1", "3100", "1");
                    }
                } else {

                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_im_sound:
                if (!mApplication.getIsOffLineMode()) {
                    // Same toggle pattern on command 3101; here the mirror is updated after the
                    // command is sent, which gives the same result.
                    if (isSound) {
                        mImSound.setImageResource(R.mipmap.switch_off);
                        ControlManager.getInstance().sendCommand("1", "3101", "0");
                        isSound = false;
                    } else {
                        mImSound.setImageResource(R.mipmap.switch_on);
                        ControlManager.getInstance().sendCommand("1", "3101", "1");
                        isSound = true;
                    }
                } else {

                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_im_shock:
                if (!mApplication.getIsOffLineMode()) {
                    // Clicks only ever send "0" or "1" on command 2008, although message 1117 also
                    // shows replies of "2" or "3" as on.
                    if (isShock) {
                        isShock = false;
                        ControlManager.getInstance().sendCommand("1", "2008", "0");
                        mImShock.setImageResource(R.mipmap.switch_off);
                    } else {
                        isShock = true;
                        ControlManager.getInstance().sendCommand("1", "2008", "1");
                        mImShock.setImageResource(R.mipmap.switch_on);

                    }
                } else {

                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_rl_screensave:
                if (!mApplication.getIsOffLineMode()) {
                    // Screen saver uses per-row number 3, and screensaveOnClick maps its buttons
                    // to values 0 to 3.
                    exWindow = new ExpouseDialog(this, screensaveOnClick, mRlExposure, 3, Integer.valueOf(mScreen));
                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_rl_white:
                if (!mApplication.getIsOffLineMode()) {
                    // White balance is the only row here whose command, 1003, differs from its
                    // handler message (18).
                    exWindow = new ExpouseDialog(this, whiteOnClick, mRlExposure, 4, Integer.valueOf(mWhite));
                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;

            case R.id.setting_rl_exposure:
                if (!mApplication.getIsOffLineMode()) {
                    // Exposure uses number 7 and offers seven buttons, one for each value from 0
                    // to 6.
                    exWindow = new ExpouseDialog(this, expouseOnClick, mRlExposure, 7, Integer.valueOf(mExposure));
                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_im_play_detect:
                if (!mApplication.getIsOffLineMode()) {
                    // Same toggle pattern on command 3010, with message 3010 redrawing it from the
                    // status reply.
                    if (isPlay) {
                        isPlay = false;
                        mImPlay.setImageResource(R.mipmap.switch_off);
                        ControlManager.getInstance().sendCommand("1", "3010", "0");
                    } else {
                        isPlay = true;
                        mImPlay.setImageResource(R.mipmap.switch_on);
                        ControlManager.getInstance().sendCommand("1", "3010", "1");
                    }
                } else {

                    showToast(getString(R.string.please_connect));
                }
                break;

            case R.id.setting_rl_normall:
                if (!mApplication.getIsOffLineMode()) {
                    // The normall row reads mHaver, the value carried by the heary status
                    // broadcast.
                    exWindow = new ExpouseDialog(this, normallOnClick, mRlExposure, 5, Integer.valueOf(mHaver));
                } else {
                    showToast(getString(R.string.please_connect));
                }
                break;
            case R.id.setting_rl_language:
                if (!mApplication.getIsOffLineMode()) {
                    exWindow = new ExpouseDialog(this, languageOnClick, mRlExposure, 8, Integer.valueOf(mLanguage));
                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_rl_hz:
                if (!mApplication.getIsOffLineMode()) {
                    // The hz row offers two values, 0 and 1, both on command 3008.
                    exWindow = new ExpouseDialog(this, hzOnClick, mRlExposure, 6, Integer.valueOf(mHz));
                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_rl_default:
                if (!mApplication.getIsOffLineMode()) {
                    // Status 0600 is requested as soon as the row is tapped, before the user
                    // confirms; the reset command itself, 0004, is only sent from
                    // defaultListener's OK.
                    CommandHub.getInstance().requestStatus("2", "0600");
                    Dbug.i("SettingActivity", "-------已发送命令：0600");
                    showDefault();
                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            case R.id.setting_rl_format:
                if (!mApplication.getIsOffLineMode()) {
                    // Nothing is sent until the user confirms in formatListener.
                    showFormat();
                } else {
                    showToast(getString(R.string.please_connect));
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. When online, closeVideo may still send 0014
        // before the activity goes away.
        unregisterReceiver(mReceiver);
        if (!mApplication.getIsOffLineMode()) {
            closeVideo();
        }

    }

    // 退出时关闭录像同步UI
    private void closeVideo() {

        // Only acts if 0027 read "1" during the sync; if it no longer reads "1" now, command 0014
        // is sent with "1".
        if (VIDEO_OPEN) {
            String s = CommunicationService.getInstance()
                    .getDeviceStatus("0027");
            if (!s.equals("1")) {
                ControlManager.getInstance().sendCommand("1",
                        "0014", "1");
            }
        }
    }

    // wifi状态监听
    @Override
    public void onWiFiState(boolean isAutoDisable, int state) {
        super.onWiFiState(isAutoDisable, state);
        // State 1 refreshes name and password, runs a full sync if isUpdataSelect is set, and
        // hides the warning. State 2 runs connectError, shows the warning and puts err_mod in
        // place of name and password. Other states change nothing here.
        switch (state) {
            case 1: // 已连接
                upData();
                upDataSetting(isUpdataSelect);
                isOnLine = true;
                mRlWaring.setVisibility(View.GONE);
                break;
            case 2:
                connectError();
                isOnLine = false;
                mRlWaring.setVisibility(View.VISIBLE);
                mTvName.setText(getString(R.string.err_mod));
                mTvPwd.setText(getString(R.string.err_mod));
                break;
        }
    }

    private void sendMessage() {
        // Re-arms isFirst so the closing message 9999 may send 0015 again. These are the thirteen
        // statuses whose replies each set one BACK_ flag; dropping one here would keep pb1 open
        // unless its flag had been set by an earlier sync.
        isFirst = true;
        ControlManager.getInstance().requestStatus("1", "2000");

        ControlManager.getInstance().requestStatus("1", "2008");

        ControlManager.getInstance().requestStatus("1", "3101");

        ControlManager.getInstance().requestStatus("1", "2002");

        ControlManager.getInstance().requestStatus("1", "2009");
        ControlManager.getInstance().requestStatus("1", "3010");
        ControlManager.getInstance().requestStatus("1", "3100");
        ControlManager.getInstance().requestStatus("1", "3001");

        ControlManager.getInstance().requestStatus("1", "3002");

        ControlManager.getInstance().requestStatus("1", "3008");

        ControlManager.getInstance().requestStatus("1", "3000");

        ControlManager.getInstance().requestStatus("1", "3006");

        ControlManager.getInstance().requestStatus("1", "1003");
    }

    /**
     * Runs only when a rename, password change or reset has set isUpdataSelect. The flag is
     * cleared first, so a second connected state does not start another sync.
     */
    private void upDataSetting(boolean isSelect) {
        if (isSelect) {
            isUpdataSelect = false;
            // 重置之后需要更新的UI
            pb1 = ProgressDialog.show(this, getString(R.string.dialog_tip), getString(R.string.loading_wait));
            sendMessage();
        }

    }

    private void upData() {
        // Reads cur_dev_ssid and cur_dev_pwd on every call. Online, a null name leaves the old
        // text and a null or empty password shows no_pwd; offline, both labels show err_mod.
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        mOldName = sharedPreferences.getString("cur_dev_ssid", null);
        mOldPassword = sharedPreferences.getString("cur_dev_pwd", null);
        if (!mApplication.getIsOffLineMode()) {
            if (mOldName != null) {
                mTvName.setText(mOldName);
            }
            if (!TextUtils.isEmpty(mOldPassword)) {
                mTvPwd.setText(mOldPassword);
            } else {
                mTvPwd.setText(getString(R.string.no_pwd));
            }
            mRlWaring.setVisibility(View.GONE);
        } else {
            mTvName.setText(getString(R.string.err_mod));
            mTvPwd.setText(getString(R.string.err_mod));
        }

    }

    private void showDefault() {
        // The confirmation routes both of its buttons to defaultListener, which tells them apart
        // by view id.
        twoDialog = new TwoDialog(this, getString(R.string.dialog_tip), getString(R.string.is_contiune),
                defaultListener);
        twoDialog.show();
    }

    private void showFormat() {
        // Same dialog type as the reset confirmation, with formatListener handling OK and cancel.
        twoDialog = new TwoDialog(this, getString(R.string.dialog_tip), getString(R.string.is_format), formatListener);
        twoDialog.show();
    }

    /**
     * 恢复默认或格式化的确认对话框
     *
     * @param isSetting true 为恢复默认，false 为格式化
     */
    private void showThreeDialog(boolean isSetting) {

        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        // 获取自定义布局的视图
        View view = View.inflate(SettingActivity.this, R.layout.dialog_btn2, null);
        TextView tvText = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
        RelativeLayout rlCancle = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        builder.setView(view);
        final AlertDialog installDialog = builder.create();
        installDialog.setCanceledOnTouchOutside(false);
        installDialog.setCancelable(false);
        installDialog.getWindow().setGravity(Gravity.CENTER);
        if (isSetting) {
            tvText.setText("确定后设备的所有参数将恢复默认设置,并且行车记录仪将要重启，是否继续？");
        } else {
            tvText.setText("格式化后将清除内存卡中所有内容,是否确认格式化?");
        }

        rlOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSetting) {
                    // 设备恢复默认
                    installDialog.dismiss();
                    ControlManager.getInstance().sendCommand("1",
                            "0004", "1");
                    isUpdataSelect = true;
                } else {
                    installDialog.dismiss();
                    ControlManager.getInstance().sendCommand("1",
                            "0010", "1");
                    pdFormat = ProgressDialog.show(SettingActivity.this, getString(R.string.dialog_tip), "正在格式化，请稍后……");
                }
            }
        });
        rlCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                installDialog.dismiss();
            }
        });
        installDialog.setView(view, 0, 0, 0, 0);
        installDialog.show();
    }

    /**
     * 一般动作
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built with the no-argument Handler, which binds to the looper of the thread that
            // creates the activity (the main thread), so every case may touch views. Codes 1 and
            // 1111 to 1117 and 9999 drive the flow, 18 draws white balance, and the remaining
            // codes equal the status command they draw.
            switch (msg.what) {
                // For example, if only the name is changed, CHANGE_SSID is true and CHANGE_PWD
                // false. The SSID success broadcast sets SUCESS_CHANGE_SSID, so both pairs match.
                // If the user changed both and the password fails, SUCESS_CHANGE_PWD stays false
                // and this block never runs.
                case 1:
                    // 名称和密码的修改都已确认成功
                    if (CHANGE_PWD == SUCESS_CHANGE_PWD && CHANGE_SSID == SUCESS_CHANGE_SSID) {
                        // 两个成功广播各发一次消息 1：只处理一次（否则 0035 发两次，等待框留一个关不掉）
                        SUCESS_CHANGE_PWD = false;
                        SUCESS_CHANGE_SSID = false;
                        isUpdataSelect = true;
                        // Command 0035 is sent before changeWiFi starts the wait, and the app is
                        // marked offline so clicks during the reconnect only toast.
                        ControlManager.getInstance().sendCommand("1", "0035", "1");
                        changeWiFi();
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                        showToastLong(getString(R.string.sucess_mod));
                    }
                    break;
                case 1111:
                    // pd is the dialog shown by changeWiFi 15 seconds earlier.
                    if (pd != null) {
                        pd.dismiss();
                    }
                    disconnectDevice();// 断开设备wifi，重新连接
                    searchWiFiBySetting();
                    break;
                case 1112:
                    mTvName.setText(getString(R.string.err_mod));
                    mTvPwd.setText(getString(R.string.err_mod));
                    break;
                case 1113:
                    // mVideoSize "1" styles VGA as selected and "0" styles 720. Any other value
                    // leaves the styles unchanged but still counts as returned. The receiver has
                    // already set resolution from the same value.
                    if (("1").equals(mVideoSize)) {
                        mTvVga2.setTextColor(getResources().getColor(R.color.text_white));
                        mLlVga.setBackgroundResource(R.mipmap.btn_select_sense);

                        mTv7202.setTextColor(getResources().getColor(R.color.setting_normal2));
                        mLl720.setBackgroundResource(R.mipmap.btn_no_select_sense);

                    } else if ("0".equals(mVideoSize)) {
                        mTv7202.setTextColor(getResources().getColor(R.color.text_white));
                        mLl720.setBackgroundResource(R.mipmap.btn_select_sense);
                        mTvVga2.setTextColor(getResources().getColor(R.color.setting_normal2));
                        mLlVga.setBackgroundResource(R.mipmap.btn_no_select_sense);
                    }
                    BACK_RESOLUTION = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 1114:
                    pb1 = ProgressDialog.show(SettingActivity.this, getString(R.string.dialog_tip),
                            getString(R.string.loading_wait));
                    break;
                case 1115:
                    // 所有状态都已返回后，延时关闭加载框
                    if (BACK_WHITE && BACK_HAVER && BACK_Language && BACK_EXPOSURE && BACK_HZ && BACK_RECODE
                            && BACK_RESOLUTION && BACK_SHOCK && BACK_LOOP && BACK_PLAY && BACK_BEEP && BACK_CLOSE
                            && BACK_SCREEN) {
                        // Removing the pending 9999 first means each completion pushes the close
                        // to 4 seconds after the latest reply, instead of queuing several.
                        handler1.removeMessages(9999);
                        handler1.sendEmptyMessageDelayed(9999, 4000);
                    }
                    break;
                case 18:
                    // White balance value 0 to 4 shows white_1 to white_5, the same mapping
                    // whiteOnClick uses; any other number leaves the text unchanged.
                    int bai = Integer.valueOf(mWhite);
                    switch (bai) {
                        case 0:
                            mTvWhite.setText(getString(R.string.white_1));
                            break;
                        case 1:
                            mTvWhite.setText(getString(R.string.white_2));
                            break;
                        case 2:
                            mTvWhite.setText(getString(R.string.white_3));
                            break;
                        case 3:
                            mTvWhite.setText(getString(R.string.white_4));
                            break;
                        case 4:
                            mTvWhite.setText(getString(R.string.white_5));
                            break;
                    }
                    BACK_WHITE = true;
                    handler1.sendEmptyMessage(1115);
                    break;

                case 1116:
                    // Recording sound reply: "0" turns the switch off and "1" on; the mirror is
                    // kept in step so the next click sends the opposite value.
                    if ("0".equals(mRecode)) {
                        mImSound.setImageResource(R.mipmap.switch_off);
                        isSound = false;
                    } else if ("1".equals(mRecode)) {
                        isSound = true;
                        mImSound.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_RECODE = true;
                    handler1.sendEmptyMessage(1115);

                    break;
                case 1117:
                    // Shock reply: "0" is off, and "1", "2" or "3" are all shown as on; other
                    // values leave the switch unchanged.
                    if ("0".equals(mShock)) {
                        mImShock.setImageResource(R.mipmap.switch_off);
                        isShock = false;
                    } else if ("1".equals(mShock) || ("2").equals(mShock) || ("3").equals(mShock)) {
                        isShock = true;
                        mImShock.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_SHOCK = true;
                    handler1.sendEmptyMessage(1115);

                    break;

                case 2002:
                    // Loop value 1 to 3 shows min_1 to min_3, the values looptimeOnClick sends; 0
                    // or higher numbers leave the text unchanged.
                    int type = Integer.valueOf(mLoop);
                    switch (type) {
                        case 1:
                            mTvLoopTime.setText(getString(R.string.min_1));
                            break;
                        case 2:
                            mTvLoopTime.setText(getString(R.string.min_2));
                            break;
                        case 3:
                            mTvLoopTime.setText(getString(R.string.min_3));
                            break;
                    }
                    BACK_LOOP = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3000:
                    // The exposure value is shown as value minus 3: for example "5" shows "2" and
                    // "0" shows "-3". expouseOnClick uses the same mapping.
                    int exposure = Integer.valueOf(mExposure);
                    switch (exposure) {
                        case 0:
                            mTvExposure.setText("-3");
                            break;
                        case 1:
                            mTvExposure.setText("-2");
                            break;
                        case 2:
                            mTvExposure.setText("-1");
                            break;
                        case 3:
                            mTvExposure.setText("0");
                            break;
                        case 4:
                            mTvExposure.setText("1");
                            break;
                        case 5:
                            mTvExposure.setText("2");
                            break;
                        case 6:
                            mTvExposure.setText("3");
                            break;
                    }
                    BACK_EXPOSURE = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3001:
                    // Auto close value 0 to 3 shows setting_s0 to setting_s3, in step with
                    // closeOnClick.
                    int close = Integer.valueOf(mClose);
                    switch (close) {
                        case 0:
                            mTvClose.setText(getString(R.string.setting_s0));
                            break;
                        case 1:
                            mTvClose.setText(getString(R.string.setting_s1));
                            break;
                        case 2:
                            mTvClose.setText(getString(R.string.setting_s2));
                            break;
                        case 3:
                            mTvClose.setText(getString(R.string.setting_s3));
                            break;
                    }
                    BACK_CLOSE = true;
                    handler1.sendEmptyMessage(1115);

                    break;
                case 3002:
                    // Screen saver uses a different mapping from auto close: 0 shows setting_s0, 1
                    // shows setting_s3, and 2 and 3 show min_1 and min_2, as in screensaveOnClick.
                    int screen = Integer.valueOf(mScreen);
                    switch (screen) {
                        case 0:
                            mTvScreensave.setText(getString(R.string.setting_s0));
                            break;
                        case 1:
                            mTvScreensave.setText(getString(R.string.setting_s3));
                            break;
                        case 2:
                            mTvScreensave.setText(getString(R.string.min_1));
                            break;
                        case 3:
                            mTvScreensave.setText(getString(R.string.min_2));
                            break;
                    }
                    BACK_SCREEN = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3006:
                    // Language value 0 to 4 picks one of five language strings in the same order
                    // languageOnClick sends them.
                    int language = Integer.valueOf(mLanguage);
                    switch (language) {
                        case 0:
                            mTvLanguage.setText(getString(R.string.language_cha));
                            break;
                        case 1:
                            mTvLanguage.setText(getString(R.string.language_chi));
                            break;
                        case 2:
                            mTvLanguage.setText(getString(R.string.language_eng));
                            break;
                        case 3:
                            mTvLanguage.setText(getString(R.string.language_deu));
                            break;
                        case 4:
                            mTvLanguage.setText(getString(R.string.language_jap));
                            break;
                    }
                    BACK_Language = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3008:
                    // Value 0 shows 50Hz and 1 shows 60Hz; any other value leaves the label
                    // unchanged but still sets BACK_HZ.
                    int hz = Integer.valueOf(mHz);
                    switch (hz) {
                        case 0:
                            mTvHz.setText("50Hz");
                            break;
                        case 1:
                            mTvHz.setText("60Hz");
                            break;
                    }
                    BACK_HZ = true;
                    handler1.sendEmptyMessage(1115);
                    break;
                case 3010:
                    // Play detection reply: "0" is off and "1" is on, and the mirror is updated so
                    // the next click sends the opposite value.
                    if ("0".equals(mPlay)) {
                        mImPlay.setImageResource(R.mipmap.switch_off);
                        isPlay = false;
                    } else if ("1".equals(mPlay)) {
                        isPlay = true;
                        mImPlay.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_PLAY = true;
                    handler1.sendEmptyMessage(1115);

                    break;
                case 3100:
                    // Beep reply: "0" is off and "1" is on; other values only mark the status as
                    // returned.
                    if ("0".equals(mBeep)) {
                        mImBeep.setImageResource(R.mipmap.switch_off);
                        isBeep = false;
                    } else if ("1".equals(mBeep)) {
                        isBeep = true;
                        mImBeep.setImageResource(R.mipmap.switch_on);
                    }
                    BACK_BEEP = true;
                    handler1.sendEmptyMessage(1115);
                    break;

                case 2009:
                    // Value 0 shows setting_s0 and 1 to 3 show normall_1 to normall_3, as in
                    // normallOnClick.
                    int zl = Integer.valueOf(mHaver);
                    switch (zl) {
                        case 0:
                            mTvNormall.setText(getString(R.string.setting_s0));
                            break;
                        case 1:
                            mTvNormall.setText(getString(R.string.normall_1));
                            break;
                        case 2:
                            mTvNormall.setText(getString(R.string.normall_2));
                            break;
                        case 3:
                            mTvNormall.setText(getString(R.string.normall_3));
                            break;
                    }
                    BACK_HAVER = true;
                    handler1.sendEmptyMessage(1115);
                    break;

                case 9999:
                    // Only the first pass after isFirst was set sends 0015 with "1", and only if
                    // status 0027 reads "1". pb1 is dismissed on every pass.
                    if (isFirst) {
                        isFirst = false;
                        String s = CommunicationService.getInstance()
                                .getDeviceStatus("0027");
                        if ("1".equals(s)) {
                            ControlManager.getInstance().sendCommand("1",
                                    "0015", "1");
                        }

                    }
                    if (pb1 != null) {
                        pb1.dismiss();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private OnClickListener looptimeOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismisses the popup, then maps the tapped button to a value: dialog_expouse__2 sends
            // "1" (min_1), __1 sends "2" and _0 sends "3" on command 2002. The label is set at
            // once and is not re-read from the device.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "2002", "1");
                    mTvLoopTime.setText(getString(R.string.min_1));
                    break;
                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "2002", "2");
                    mTvLoopTime.setText(getString(R.string.min_2));
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "2002", "3");
                    mTvLoopTime.setText(getString(R.string.min_3));
                    break;
            }
        }
    };
    private OnClickListener closeOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons __3, __2, __1 and _0 send "0" to "3" on command 3001, and the label is set
            // to setting_s0 to setting_s3 to match message 3001.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "3001", "0");
                    mTvClose.setText(getString(R.string.setting_s0));
                    break;
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "3001", "1");
                    mTvClose.setText(getString(R.string.setting_s1));
                    break;
                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "3001", "2");
                    mTvClose.setText(getString(R.string.setting_s2));
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "3001", "3");
                    mTvClose.setText(getString(R.string.setting_s3));
                    break;
            }
        }
    };
    private OnClickListener screensaveOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same four buttons as the close row, sending "0" to "3" on command 3002, but with the
            // screen saver labels used by message 3002.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "3002", "0");
                    mTvScreensave.setText(getString(R.string.setting_s0));
                    break;

                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "3002", "1");
                    mTvScreensave.setText(getString(R.string.setting_s3));
                    break;
                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "3002", "2");
                    mTvScreensave.setText(getString(R.string.min_1));
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "3002", "3");
                    mTvScreensave.setText(getString(R.string.min_2));
                    break;

            }
        }
    };
    private OnClickListener whiteOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Five buttons, __3 through _1, send "0" to "4" on command 1003, and the labels match
            // message 18.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "1003", "0");
                    mTvWhite.setText(getString(R.string.white_1));
                    break;
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "1003", "1");
                    mTvWhite.setText(getString(R.string.white_2));
                    break;
                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "1003", "2");
                    mTvWhite.setText(getString(R.string.white_3));
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "1003", "3");
                    mTvWhite.setText(getString(R.string.white_4));
                    break;
                case R.id.dialog_expouse_1:
                    ControlManager.getInstance().sendCommand("1",
                            "1003", "4");
                    mTvWhite.setText(getString(R.string.white_5));
                    break;
            }
        }
    };

    private OnClickListener normallOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons __3 to _0 send "0" to "3" on command 2009; "0" shows setting_s0 like the off
            // choices of the other rows.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "2009", "0");
                    mTvNormall.setText(getString(R.string.setting_s0));
                    break;
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "2009", "1");
                    mTvNormall.setText(getString(R.string.normall_1));
                    break;

                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "2009", "2");
                    mTvNormall.setText(getString(R.string.normall_2));
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "2009", "3");
                    mTvNormall.setText(getString(R.string.normall_3));
                    break;
            }
        }
    };
    private OnClickListener hzOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the first two buttons are handled: __3 sends "0" (50Hz) and __2 sends "1"
            // (60Hz) on command 3008.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "3008", "0");
                    mTvHz.setText("50Hz");
                    break;
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "3008", "1");
                    mTvHz.setText("60Hz");
                    break;
            }
        }
    };
    private OnClickListener expouseOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Seven buttons, __3 through _3, send "0" to "6" on command 3000. The label shows
            // value minus 3, so _0 sends "3" and shows "0".
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "0");
                    mTvExposure.setText("-3");
                    break;
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "1");
                    mTvExposure.setText("-2");
                    break;
                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "2");
                    mTvExposure.setText("-1");
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "3");
                    mTvExposure.setText("0");
                    break;
                case R.id.dialog_expouse_1:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "4");
                    mTvExposure.setText("1");
                    break;

                case R.id.dialog_expouse_2:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "5");
                    mTvExposure.setText("2");
                    break;
                case R.id.dialog_expouse_3:
                    ControlManager.getInstance().sendCommand("1",
                            "3000", "6");
                    mTvExposure.setText("3");
                    break;

            }
        }
    };
    private OnClickListener languageOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Buttons __3 to _1 send "0" to "4" on command 3006, in the same order message 3006
            // draws them.
            exWindow.dismiss();
            switch (v.getId()) {
                case R.id.dialog_expouse__3:
                    ControlManager.getInstance().sendCommand("1",
                            "3006", "0");
                    mTvLanguage.setText(getString(R.string.language_cha));
                    break;
                case R.id.dialog_expouse__2:
                    ControlManager.getInstance().sendCommand("1",
                            "3006", "1");
                    mTvLanguage.setText(getString(R.string.language_chi));
                    break;
                case R.id.dialog_expouse__1:
                    ControlManager.getInstance().sendCommand("1",
                            "3006", "2");
                    mTvLanguage.setText(getString(R.string.language_eng));
                    break;
                case R.id.dialog_expouse_0:
                    ControlManager.getInstance().sendCommand("1",
                            "3006", "3");
                    mTvLanguage.setText(getString(R.string.language_deu));
                    break;
                case R.id.dialog_expouse_1:
                    ControlManager.getInstance().sendCommand("1",
                            "3006", "4");
                    mTvLanguage.setText(getString(R.string.language_jap));
                    break;
            }
        }
    };

    final ModifyDeviceNameDialog.OnEndListener mOnEndListener = new ModifyDeviceNameDialog.OnEndListener() {
        @Override
        public void OnEnd(boolean is_reset) {
            // When the name dialog reports is_reset, the same reconnect path as a reset runs. This
            // listener does not set isUpdataSelect, so that reconnect does not run a full status
            // sync.
            if (is_reset) {
                changeWiFi();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
            }
        }
    };

    final ModifyDevicePasswordDialog.mOnEndPwdListener mOnEndPwdListener = new ModifyDevicePasswordDialog.mOnEndPwdListener() {
        @Override
        public void OnEnd(boolean is_reset) {
            // Same reconnect path for the password dialog: changeWiFi, then offline mode and real
            // camera off.
            if (is_reset) {
                changeWiFi();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
            }
        }
    };

    final ModifyDeviceDialog.OnChangeListener mOnChangeListener = new ModifyDeviceDialog.OnChangeListener() {
        @Override
        public void ChangePwd(boolean is_pwd) {
            // Records which parts the user will change and re-arms isFirst; message 1 later
            // compares these flags with the success flags.
            isFirst = true;
            CHANGE_PWD = is_pwd;
        }

        @Override
        public void ChangeSsid(boolean is_ssid) {
            isFirst = true;
            CHANGE_SSID = is_ssid;
        }
    };

    // 恢复默认操作
    private OnClickListener defaultListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both dialog buttons arrive here and are told apart by view id.
            switch (v.getId()) {
                case R.id.dialog_btn2_rl_canale:
                    twoDialog.dismiss();
                    break;
                case R.id.dialog_btn2_rl_ok:
                    // 设备恢復默认，先执行wifi的重置
                    twoDialog.dismiss();
                    // The stored current SSID and password are cleared before the reset command is
                    // sent.
                    SharedPreferences sharedPreferences = PreferencesHelper
                            .getSharedPreferences(MainApplication.getApplication());
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String currentSSID = sharedPreferences.getString("cur_dev_ssid", null);
                    // In SharedPreferences.Editor a null value acts as remove, so this drops the
                    // entry whose key is the saved SSID itself; apply then writes all three
                    // removals asynchronously.
                    editor.putString(currentSSID, null);
                    editor.remove("cur_dev_pwd");
                    editor.remove("cur_dev_ssid");
                    editor.apply();
                    // 执行恢復默认的命令
                    ControlManager.getInstance().sendCommand("1", "0004",
                            "1");
                    // The reset success broadcast later starts the reconnect, and this flag makes
                    // the connected state that follows run a full sync.
                    isUpdataSelect = true;
                    break;
                default:
                    break;
            }
        }
    };
    // 格式化操作
    private OnClickListener formatListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn2_rl_canale:
                    twoDialog.dismiss();
                    break;
                case R.id.dialog_btn2_rl_ok:
                    // Sends 0010 and shows pdFormat, which stays open until the format broadcast
                    // arrives. No flag is set, so formatting does not trigger a re-sync.
                    ControlManager.getInstance().sendCommand("1", "0010",
                            "1");
                    pdFormat = ProgressDialog.show(SettingActivity.this, getString(R.string.dialog_tip),
                            getString(R.string.formating));
                    twoDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a Handler, so it runs on the main thread. Each status branch
            // copies the first StateInfo parameter into its static field, whose extra key matches
            // the action's suffix, and posts a handler message that does the drawing.
            String action = intent.getAction();
            if (action.equals("com.pelberix.wificar.player_special_data")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                String mSpecialData = mStateInfo.getParam()[0];
                // A reply to command 0014 is answered with command 0015 and "1".
                if (mStateInfo.getCmdNumber().equals("0014")) {
                    ControlManager.getInstance().sendCommand("1",
                            "0015", "1");
                }
            } else if (action.equals("com.pelberix.wificar.player_get_video_size_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_video_size_status");
                mVideoSize = mStateInfo.getParam()[0];
                // Parsing here keeps resolution equal to the device value, so the next resolution
                // click compares against it.
                resolution = Integer.valueOf(mVideoSize);
                handler1.sendEmptyMessage(1113);

            } else if (action.equals("com.pelberix.wificar.player_get_recording_voice_status")) {
                StateInfo mStateInfo = (StateInfo) intent
                        .getSerializableExtra("get_recording_voice_status");
                mRecode = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(1116);

            } else if (action.equals("com.pelberix.wificar.player_get_sos_shake_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_sos_shake_status");
                mShock = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(1117);
            } else if (action.equals("com.pelberix.wificar.player_get_looprecord_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_looprecord_status");
                mLoop = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(2002);
            } else if (action.equals("com.pelberix.wificar.player_get_detectdv_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_detectdv_status");
                mPlay = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3010);
            } else if (action.equals("com.pelberix.wificar.player_get_deepvoice_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_deepvoice_status");
                mBeep = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3100);
            } else if (action.equals("com.pelberix.wificar.player_get_autoclose_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_autoclose_status");
                mClose = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3001);
            } else if (action.equals("com.pelberix.wificar.player_get_screensave_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_screensave_status");
                mScreen = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3002);
            } else if (action.equals("com.pelberix.wificar.player_get_sunny_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_sunny_status");
                mHz = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3008);
            } else if (action.equals("com.pelberix.wificar.player_get_addsunny_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_addsunny_status");
                mExposure = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3000);
            } else if (action.equals("com.pelberix.wificar.player_get_langunesetting_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_langunesetting_status");
                mLanguage = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(3006);
            } else if (action.equals("com.pelberix.wificar.player_get_heary_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_heary_status");
                mHaver = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(2009);
            } else if (action.equals("com.pelberix.wificar.player_get_whitebalance_status")) {
                StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("get_whitebalance_status");
                mWhite = mStateInfo.getParam()[0];
                handler1.sendEmptyMessage(18);
            } else if (action.equals("com.pelberix.wificar.player_format_sdcard")) {
                // 格式化
                if (pdFormat != null) {
                    pdFormat.dismiss();
                }
                // pdFormat is null if no format was started in this instance; the toast and
                // MainActivity.CLEAN_ALL are still set either way.
                showToastLong(getString(R.string.format_success));
                MainActivity.CLEAN_ALL = true;

                // 重置
            } else if (action.equals("com.pelberix.wificar.player_reset_device")) {
                // Re-arms isFirst, sends 0035 and starts the same 15-second reconnect as a rename.
                // isUpdataSelect, set when 0004 was sent, makes that reconnect run a full sync.
                isFirst = true;
                showToastLong(getString(R.string.reset_success));
                ControlManager.getInstance().sendCommand("1", "0035", "1");
                changeWiFi();
                mApplication.setIsOffLineMode(true);
                mApplication.setRealCamera(false);
            } else if (action.equals("com.pelberix.wificar.player_change_pwd_success")) {
                // Each success broadcast posts its own message 1; after the first one that
                // matches, message 1 clears the success flags, so a second one does not pass
                // again.
                SUCESS_CHANGE_PWD = true;
                handler1.sendEmptyMessage(1);
            } else if (action.equals("com.pelberix.wificar.player_change_ssid_success")) {
                SUCESS_CHANGE_SSID = true;
                handler1.sendEmptyMessage(1);
            } else if (action.equals("com.pelberix.wificar.player_change_pwd_failed")) {
                // Clears the flag and posts nothing, so when the user asked for a password change,
                // message 1 never passes for this attempt.
                SUCESS_CHANGE_PWD = false;
                showToastLong(getString(R.string.pwd_change_err));
            } else if (action.equals("com.pelberix.wificar.player_change_ssid_failed")) {
                // Same as the password failure: an SSID change that was asked for can no longer
                // match, and only the error toast is shown.
                SUCESS_CHANGE_SSID = false;
                showToastLong(getString(R.string.name_change_err));
            }
        }
    };
}
