/*
 * Base class for fragments. It mirrors the user-visible hint into isVisible and the
 * onVisible/onInvisible hooks. While the fragment is started, it listens for device and
 * connectivity broadcasts and turns them into MainApplication flags and calls to the overridable
 * onWiFiState and onRealCameraState hooks. The rest of the class is shared helpers: reused Toast
 * instances, custom-view connection toasts, fragment replacement, dp-to-px conversion and a
 * one-level directory delete.
 */
package com.pelberix.wifi.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.ui.view.WaitDialog;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.IAction;
import com.pelberix.wifi.util.IConstant;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.util.ICommon;

import java.io.File;

/**
 * 基类fragment, 所有的Fragment 需要继承他
 */
public class BaseFragment extends Fragment implements ICommon, IAction, IConstant{

    /**
     * Shared by showToastShort and showToast, so both reuse one short Toast and change its text
     * instead of stacking new toasts.
     */
    private Toast mToastShort;
    private Toast mToastLong;
    /**
     * Follows the last value given to setUserVisibleHint; subclasses can read it.
     */
    protected boolean isVisible;
    private WaitDialog mProgressDialog;
    /**
     * Set in onCreate when the fragment is already attached, otherwise in onStart.
     */
    public MainApplication mApplication;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the superclass and calls exactly one of the two hooks on each
        // call, including repeated calls with the same value.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 设备wifi状态监听接口
     *
     * @param isAutoDisable 是否自动断开wifi
     * @param state<br>
     *                      DEVICE_WIFI_ENABLED,<br>
     *                      DEVICE_WIFI_DISABLED,<br>
     *                      DEVICE_WIFI_CONNECTING<br>
     */
    public void onWiFiState(boolean isAutoDisable, int state) {

    }

    /**
     * 后拉摄像头状态监听接口
     *
     * @param is_online<br>  true-在线，false-离线
     * */
    public void onRealCameraState(boolean is_online){

    }

    /**
     * Empty hooks for subclasses, called from setUserVisibleHint.
     */
    protected void onVisible(){}
    protected void onInvisible(){}

    /**
     * Puts a dash after the 4th and the 6th character, so "abcdefgh" becomes "abcd-ef-gh" and a
     * six-character input ends with a trailing dash. Input shorter than six characters throws
     * StringIndexOutOfBoundsException.
     */
    protected static String changeData(String data) {
        StringBuilder sb = new StringBuilder();
        sb.append(data.substring(0, 4));
        sb.append("-" + data.substring(4, 6));
        sb.append("-" + data.substring(6, data.length()));
        return sb.toString();
    }

    /**
     * The state codes passed to onWiFiState. These fields are public and not final, so any code
     * can change them.
     */
    public static int DEVICE_WIFI_ENABLED = 0X01;
    public static int DEVICE_WIFI_DISABLED = 0X02;
    public static int DEVICE_WIFI_CONNECTING = 0X03;
    public static int DEVICE_WIFI_CONNECTED = 0X04;

    /**
     * getActivity() can be null here, which is why onStart repeats this assignment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化applicaion类
        if (getActivity() != null)
            mApplication = (MainApplication) getActivity().getApplication();
    }

    /**
     * 启用设备wifi时候，是否自动断开标志, 为true表示自动禁用, 为false表示手动禁用
     */
    private boolean mIsAutoDisabled_Device_WIFI = false;

    @Override
    public void onStart() {
        super.onStart();
        if (mApplication == null)
            mApplication = (MainApplication) getActivity().getApplication();
        // Registered in onStart and unregistered in onStop, so each registration has its
        // unregistration.
        IntentFilter intentFilter = new IntentFilter("com.pelberix.wificar.player_device_wifi_disabled");
        intentFilter.addAction("com.pelberix.wificar.player_sdcard_state");
        intentFilter.addAction("com.pelberix.wificar.player_device_connection_error");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("com.pelberix.wificar.player_rear_camera_plug_state");
        // The receiver is registered on the host activity, so its callbacks touch mApplication
        // only while this fragment is started.
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The receiver field is final and never null, so unregister always runs; onStart has
        // registered it.
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * 定义BroadcastReceiver对象，用于接收后台服务的通知
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {

                case "com.pelberix.wificar.player_device_wifi_disabled":// 禁用设备wifi
                    // The flags are set before the hook runs, so an onWiFiState override already
                    // sees the offline and no-rear-camera state.
                    mApplication.setErrorFlag(true);
                    mApplication.setIsOffLineMode(true);
                    mApplication.setRealCamera(false);
                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    break;

                case "com.pelberix.wificar.player_sdcard_state":// 查询SD卡状态
                    StateInfo sdcard_info = (StateInfo) intent.getSerializableExtra("sdcard_state");

                    break;

                case "com.pelberix.wificar.player_device_connection_error":// 设备连接出错
                    // Returns -1 when the extra is missing, and -1 falls through to the default
                    // case.
                    int errorType = intent.getIntExtra("device_connection_error", -1);
                    Dbug.i("-----", "==errorType==" + errorType);
                    switch (errorType) {
                        case 1:
                            mApplication.setErrorFlag(true);
                            mApplication.setIsOffLineMode(true);
                            mApplication.setRealCamera(false);
                            break;
                        case 2:
                            mApplication.setErrorFlag(true);
                            mApplication.setIsOffLineMode(true);
                            mApplication.setRealCamera(false);
                            break;
                        // Other codes, including -1, leave the flags unchanged, but
                        // DEVICE_WIFI_DISABLED is still reported below.
                        default:
                            break;
                    }
                    // Runs for every error code, so subclasses get the disabled state even when
                    // the flags were left unchanged.
                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    break;

                // This action is not added to the intent filter in onStart, so this branch is
                // never reached through that registration.
                case "com.pelberix.wificar.player_reject_connection":// 拒绝连接
                    mApplication.setIsOffLineMode(true);
                    mApplication.setRealCamera(false);
                    onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                    break;

                case "com.pelberix.wificar.player_rear_camera_plug_state":// 后拉摄像头有无监听
                    StateInfo rearCamerainfo = (StateInfo) intent.getSerializableExtra("com.pelberix.wificar.player_rear_camera_plug_state");
                    // Does nothing if the extra is missing or its parameter array is empty, so the
                    // rear-camera flag keeps its previous value.
                    if (null != rearCamerainfo && rearCamerainfo.getParam().length >= 1) {
                        String code = rearCamerainfo.getParam()[0];
                        switch (code) {
                            case "1":
                                Dbug.i("is_online_realcamera", "后拉摄像头存在，code:" + code);
                                mApplication.setRealCamera(true);
                                onRealCameraState(true);
                                break;
                            case "0":
                                Dbug.i("is_online_realcamera", "后拉摄像头不存在,code:" + code);
                                mApplication.setRealCamera(false);
                                onRealCameraState(false);
                                break;

                            // Any code other than "1" or "0" counts as absent, so the camera is
                            // reported online only for "1".
                            default:
                                Dbug.i("is_online_realcamera", "后拉摄像头无法判断，code:" + code);
                                mApplication.setRealCamera(false);
                                onRealCameraState(false);
                                break;
                        }

                    }
                    break;

                case "android.net.conn.CONNECTIVITY_CHANGE":
                    ConnectivityManager mConnectivityManager = (ConnectivityManager) mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
                    WifiManager wifiManager= (WifiManager) mApplication.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String ssid = "";
                    if(wifiInfo != null){
                        // getSSID() wraps the name in double quotes; stripping them lets a
                        // reported "\"wifi_camera_01\"" match the "wifi_camera_" prefix test
                        // below.
                        ssid = wifiInfo.getSSID().replace("\"", "");
                    }
                    NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // 仍连在设备热点上则不处理
                    if(mWiFiNetworkInfo!=null && wifiInfo != null &&
                    		(ssid.startsWith("wifi_camera_") || ssid.startsWith("chainway_")
                    		|| ssid.contains("168"))
                    		&& !TextUtils.isEmpty(wifiInfo.getSSID())){
                        // Keeps the current state while the phone is still on a matching device
                        // network, so no hook fires and no flag changes.
                        break;
                    }else{
                    	// Unlike the other branches, the hook runs here before the flags are set,
                    	// so an onWiFiState override still sees the previous offline and
                    	// rear-camera values.
                    	onWiFiState(mIsAutoDisabled_Device_WIFI, DEVICE_WIFI_DISABLED);
                        mApplication.setIsOffLineMode(true);
                        mApplication.setRealCamera(false);
                    }
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * 显示信息，2秒显示
     *
     * @param msg 字符串信息
     */
    public void showToastShort(String msg) {
        // Returns quietly when detached; showToast has no such check and passes the activity
        // straight to makeText.
        if (getActivity() == null)
            return;
        if (mToastShort != null) {
            mToastShort.setText(msg);
        } else {
            mToastShort = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        }
        mToastShort.show();
    }

    /**
     * Shares mToastShort with showToastShort.
     */
    public void showToast(String info) {
        //防止 toast 多次弹出
        if (mToastShort != null) {
            mToastShort.setText(info);
        }else {
            mToastShort = Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT);
        }
        mToastShort.show();
    }

    public void showToast(int info) {
        // Resolves the resource id to text and passes it to the String overload.
        this.showToast(getResources().getString(info));
    }

    /**
     * 显示信息，2秒显示
     *
     * @param msg 资源ID
     */
    public void showToastShort(int msg) {
        this.showToastShort(getResources().getString(msg));
    }

    /**
     * 显示信息，长时间显示
     *
     * @param msg 字符串信息
     */
    public void showToastLong(String msg) {
        if (getActivity() == null)
            return;
        if (mToastLong != null) {
            mToastLong.setText(msg);
        } else {
            mToastLong = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        }
        mToastLong.show();
    }

    /**
     * 显示信息，长时间显示
     *
     * @param msg 资源ID
     */
    public void showToastLong(int msg) {
        this.showToastLong(getResources().getString(msg));
    }

    /**
     * 切换当前显示的Fragment,只是轻度的替换而已,没有将原来的隐藏的操作
     * 请在子类中保存当前的fragment用于隐藏
     *
     * @param frageContentId
     * @param newFragment
     */
    public void changeFragment(int frageContentId, Fragment newFragment) {
        // Needs an attached activity. replace() removes every fragment in the container before
        // adding the new one.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(frageContentId, newFragment);
        // Commits even after the activity has saved its state, so this change can be lost if that
        // state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 连接成功
     */
    protected void connectSuccess(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_connect_sucess,null);
        Toast toast = new Toast(getActivity());
        // Shows at the top of the screen with a 250-pixel vertical offset; connectError below uses
        // the same placement with its own layout.
        toast.setGravity(Gravity.TOP, 0, 250);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 连接失败
     */
    protected void connectError(){
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_connect_cancle,null);
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.TOP, 0, 250);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; at density 1.5, 15 dp gives
        // 22.5 + 0.5 = 23.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 删除一个目录及其下一层的文件
     * @param dir    将要删除的文件目录
     */
    public void deleteFile(String dir){
        // A null or missing path makes the method return without doing anything. A plain file
        // skips the loop and is deleted directly.
        if (null==dir){
            return;
        }

        File dirFile = new File(dir);
        //如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return;
        }

        if (dirFile.isDirectory()) {
            String[] filelist = dirFile.list();

            //删除文件夹下的所有文件
            for (int i = 0; i < filelist.length; i++) {
                File delFile = new File(dirFile,filelist[i]);
                // File.delete fails on a non-empty subdirectory, which then stays in place and
                // also keeps the final delete of dirFile from succeeding.
                delFile.delete();
            }
        }

        //删除当前文件夹
        dirFile.delete();
    }

}
