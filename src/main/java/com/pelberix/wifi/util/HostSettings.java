/*
 * Holds the addresses the app connects to as constants read once, when the class is initialised.
 * Each system property named beside a value overrides it, and later changes to that property are
 * not seen.
 */
package com.pelberix.wifi.util;

/**
 * 外部地址设置：每个地址一个设置，默认值是代码原先写死的地址，系统属性可以覆盖（运行和测试时指向 127.0.0.1）。
 */
public final class HostSettings {

    /** 记录仪的地址 */
    public static final String DEVICE_IP = System.getProperty("pelberix.device.ip", "192.168.1.1");
    /** 记录仪 FTP 的用户名和密码（所有调用方共用一个） */
    public static final String DEVICE_FTP_USER = "FTPX";
    public static final String DEVICE_FTP_PASSWORD = "12345678";
    /** 应用升级服务器 */
    public static final String UPDATE_URL = System.getProperty("pelberix.update.url", "http://update.example:8099/app/android/base/newapp/");
    /** 云端接口 BaseAPI.API_SERVER */
    public static final String API_SERVER = System.getProperty("pelberix.api.server", "");
    /** 行程服务器 */
    public static final String TRIP_SERVER = System.getProperty("pelberix.trip.server", "http://203.0.113.10:8888");
    /** 行程 SDK 的 DNA_BASE_URL */
    public static final String DNA_BASE_URL = System.getProperty("pelberix.dna.url", "http://203.0.113.30:8888/PiccSdk/");

    private HostSettings() {
    }
}
