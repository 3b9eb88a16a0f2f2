/*
 * Wraps the system WifiManager for the app. It keeps one shared instance tied to the application
 * context and filters scan results by comma-separated SSID prefixes. It adds and joins a network,
 * falls back to a saved network whose SSID matches none of the prefixes, and removes saved
 * networks. Saved SSIDs are compared after stripping quotes, since WifiConfiguration stores them
 * quoted.
 */
package com.pelberix.wifi.tool;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机 WiFi 操作（对 WifiManager 的简单封装）。
 */
public class WifiHelper {

    public enum WifiCipherType {
        NONE, WPA
    }

    private static WifiHelper instance;

    private final Context mContext;
    private final WifiManager mWifiManager;

    private WifiHelper(Context context) {
        // Keeps the application context so the singleton never holds on to an activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /** 应用对象换了（进程内重新创建）时重新取 WifiManager */
    public static synchronized WifiHelper getInstance(Context context) {
        // Identity check: when the given context has a different application object, the instance
        // and its WifiManager are replaced.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public boolean isWifiOpen() {
        return mWifiManager.isWifiEnabled();
    }

    public void startScan() {
        mWifiManager.startScan();
    }

    /**
     * 当前连接信息，没有时返回一个空的 WifiInfo（SSID 为 &lt;unknown ssid&gt;），不返回 null
     */
    public WifiInfo getWifiConnectionInfo() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info == null) {
            info = new WifiInfo.Builder().build();
        }
        return info;
    }

    /**
     * 扫描结果中 SSID 以 prefixes（逗号分隔）之一开头的
     */
    public List<ScanResult> getSpecifiedSSIDList(String prefixes) {
        List<ScanResult> list = new ArrayList<>();
        List<ScanResult> results = mWifiManager.getScanResults();
        // A null scan list gives an empty result.
        if (results == null) {
            return list;
        }
        for (ScanResult result : results) {
            if (startsWithAny(result.SSID, prefixes)) {
                list.add(result);
            }
        }
        return list;
    }

    /**
     * 添加网络并连接；NONE 为开放网络（密码 "0" 表示没有密码），WPA 为 WPA-PSK
     */
    public void addNetWorkAndConnect(String ssid, String password, WifiCipherType type) {
        // Drops the first saved config with the same unquoted SSID, so the new settings replace it
        // rather than sit beside it.
        WifiConfiguration old = findConfig(ssid);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID wrapped in double quotes; the key is quoted the
        // same way.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = mWifiManager.addNetwork(config);
        // addNetwork returns -1 when the system rejects the config, and nothing is enabled then.
        if (netId == -1) {
            return;
        }
        // enableNetwork with true tries to connect to this network and disables the others;
        // reconnect then starts the attempt.
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
    }

    /**
     * 离开记录仪后，重新连接一个已保存的、不是记录仪（SSID 不以 prefixes 之一开头）的网络
     */
    public void connectOtherWifi(String prefixes) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            // The first saved network, in the system's list order, that matches no prefix is
            // chosen; with "REC_", a saved "Home" is taken and "REC_01" is skipped. Nothing
            // happens if every saved SSID matches.
            if (config.SSID != null && !startsWithAny(unquote(config.SSID), prefixes)) {
                mWifiManager.enableNetwork(config.networkId, true);
                mWifiManager.reconnect();
                return;
            }
        }
    }

    /**
     * 删除已保存的网络
     */
    public void removeNetWork(int netId) {
        // Disable, remove, then saveConfiguration, so the removal is written to the stored network
        // list.
        mWifiManager.disableNetwork(netId);
        mWifiManager.removeNetwork(netId);
        mWifiManager.saveConfiguration();
    }

    private WifiConfiguration findConfig(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.SSID != null && unquote(config.SSID).equals(ssid)) {
                    return config;
                }
            }
        }
        return null;
    }

    private static String unquote(String ssid) {
        // Removes every quote character, not only the surrounding pair.
        return ssid.replace("\"", "");
    }

    private static boolean startsWithAny(String ssid, String prefixes) {
        if (ssid == null || prefixes == null) {
            return false;
        }
        for (String prefix : prefixes.split(",")) {
            // Empty entries, e.g. from "A,,B", are skipped so they do not match every SSID.
            if (prefix.length() > 0 && ssid.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
