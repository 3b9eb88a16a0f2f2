/*
 * Keeps app-wide state in the single Application instance. onCreate stores that instance in a
 * static field and reads the app label and version code. The rest of the class is getters and
 * setters for flags and values that other code reads and writes through getApplication(), such as
 * the offline and rear-camera flags that BaseFragment's receiver updates. No method here checks or
 * links the flags to each other, and no field access is synchronized.
 */
package com.pelberix.wifi;

import android.app.Application;
import android.content.pm.PackageManager;

import com.pelberix.wifi.data.beans.FileInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用中某个类加载时，静态变量只会加载一次 !
 * 应用的Application类是在应用首次加载时会被Android系统 实例化
 * 所以我们可以在其中定义一些全局变量
 */
public class MainApplication extends Application {

    private final String tag = this.getClass().getSimpleName();
    /**
     * Stays null until onCreate runs, so getApplication() returns null to any caller that runs
     * before the Application is created.
     */
    private static MainApplication sMyApplication = null;
    private boolean sdcardState = true;
    private String appName;

    private int captureSize;

    /**
     * The getter hands out this live map, so changes made through it are seen by every caller. The
     * setter swaps the reference, and code still holding the old map no longer sees later updates.
     */
    private Map<String, FileInfo> videoInfoMap = new HashMap<>();//视频文件信息集合
    private int mTimerPicture = 0;
    private boolean errorFlag = false;
    private String mDeviceUUID = null;
    private String mDeviceVersion = null;

    private boolean isModifySSID = false;
    private boolean isModifyPWD = false;
    private String lastModifySSID = null;

    private boolean allowBrowseDev = false;
    /**
     * Starts true, so the app counts as offline until a caller sets it false; BaseFragment's
     * receiver only ever sets it back to true.
     */
    private boolean isOffLineMode = true;

    private boolean isFirstReadData = false;
    private boolean isBrowsing = false;
    private boolean isConnectedBefore = false;
    private boolean isRegisterPengci = false;
    private boolean isExitReal = false;
    private boolean isNeedConnect = false;

    // 本地版本号
    private int appVersion;

    /**
     * 只在这个类中创建赋值  总加载一次
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getApplication() has a value before the package lookups below run.
        sMyApplication = MainApplication.this;
        isNeedConnect = false;
        /**
         * android PackageManager 类中有很多关于应用包的有用信息，比如：Activities，receivers，services，providers等。
         * 这个类用来检索跟设备上当前安装应用的相关信息
         * 该类的实例可通过Context.getPackageManager()方法获得。
         */
        PackageManager pm = this.getPackageManager();
        // This loaded label is replaced by the fixed string as soon as getAppName() is called.
        appName = this.getApplicationInfo().loadLabel(pm).toString();
        try {
            // Flag 0 asks for no extra package data; if the lookup throws NameNotFoundException,
            // appVersion keeps its default of 0.
            appVersion = pm.getPackageInfo(this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提供一个对外获取Application实例的方法
     */
    public synchronized static MainApplication getApplication() {
        // The synchronized keyword guards only this read; the field is written in onCreate without
        // a lock.
        return sMyApplication;
    }

    /**
     * 手机当前预存的字符串常量
     */
    public String getAppName() {
        // Returns the same fixed string on every call and writes it into appName, replacing the
        // label read in onCreate.
        appName = "168行车记录仪";
        return appName;
    }

    public Map<String, FileInfo> getVideoInfoMap() {
        return videoInfoMap;
    }

    public void setVideoInfoMap(Map<String, FileInfo> videoInfoMap) {
        this.videoInfoMap = videoInfoMap;
    }

    public boolean isSdcardState() {
        return sdcardState;
    }

    public void setSdcardState(boolean sdcardState) {
        this.sdcardState = sdcardState;
    }

    public String getLastModifySSID() {
        return lastModifySSID;
    }

    public void setLastModifySSID(String lastModifySSID) {
        this.lastModifySSID = lastModifySSID;
    }

    public void setAllowBrowseDev(boolean allowBrowseDev) {
        this.allowBrowseDev = allowBrowseDev;
    }

    public boolean getAllowBrowseDev() {
        return this.allowBrowseDev;
    }

    public int getTimerPicture() {
        return mTimerPicture;
    }

    public void setTimerPicture(int timerPicture) {
        this.mTimerPicture = timerPicture;
    }

    public void setErrorFlag(boolean flag) {
        errorFlag = flag;
    }

    public boolean getErrorFlag() {
        return errorFlag;
    }

    public String getDeviceUUID() {
        return mDeviceUUID;
    }

    public void setDeviceUUID(String uuid) {
        mDeviceUUID = uuid;
    }

    public boolean isModifyPWD() {
        return isModifyPWD;
    }

    public void setModifyPWD(boolean isModifyPWD) {
        this.isModifyPWD = isModifyPWD;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    public void setDeviceVersion(String version) {
        mDeviceVersion = version;
    }

    public boolean isModifySSID() {
        return isModifySSID;
    }

    public void setModifySSID(boolean isModifySSID) {
        this.isModifySSID = isModifySSID;
    }

    public void setIsOffLineMode(boolean isOffLineMode) {
        this.isOffLineMode = isOffLineMode;
    }

    public void setIsNeedReconnect(boolean isNeedConnect) {
        // The field is named isNeedConnect but is exposed through "Reconnect" accessors; onCreate
        // resets it to false.
        this.isNeedConnect = isNeedConnect;
    }

    public boolean getIsNeedReconnect() {
        return this.isNeedConnect;
    }

    public boolean getIsOffLineMode() {
        return isOffLineMode;
    }

    public void setIsFirstReadData(boolean isFirst) {
        this.isFirstReadData = isFirst;
    }

    public boolean getIsFirstReadData() {
        return this.isFirstReadData;
    }

    public void setIsBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
    }

    public boolean getIsBrowsing() {
        return this.isBrowsing;
    }

    public boolean getConnectedBefore() {
        return this.isConnectedBefore;
    }

    public void setConnectedBefore(boolean isConnectedBefore) {
        this.isConnectedBefore = isConnectedBefore;
    }

    public void setIsRegisterPengci(boolean isRegister) {
        this.isRegisterPengci = isRegister;
    }

    public boolean getIsRegisterPengci() {
        return this.isRegisterPengci;
    }

    public void setRealCamera(boolean isExit) {
        // Stores rear-camera presence in isExitReal. BaseFragment's receiver sets it from the
        // plug-state broadcast and clears it whenever it treats the device as disconnected.
        this.isExitReal = isExit;
    }

    public boolean getRealCamera() {
        return this.isExitReal;
    }

    public void setCaptureSize(int size) {
        this.captureSize = size;
    }

    public int getCaptureSize() {
        return this.captureSize;
    }

    public int getAppVersion() {
        // Returns 0 if the package lookup in onCreate failed.
        return appVersion;
    }
}
