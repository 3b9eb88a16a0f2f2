package com.pelberix.wifi.base.baseinterface;

/**
 * Screen contract for activities: refresh with loosely typed data and prompt for a newer app
 * download.
 */
public interface IBaseActivity {

    /**
     * refresh ui
     *
     * @param objs
     */
    void refresh(Object... objs);

    /**
     *  下载最新软件
     * @param isForce 是否强制
     * @param url 下载地址
     * @param softName
     */
    void onDownloadSoft(boolean isForce, String url,  String softName);
}
