package com.pelberix.cyx_drive_sdk.dvr;

import android.content.Context;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.userManager.DVRUserInfo;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;

/**
 * Facade that forwards to DVRUserInfo, DVRFTPUtils, DVRCSVUtil and HttpUtil.
 */
public class DVRManager {

	private static DVRManager mDvrManager = null;

	public static DVRManager getInstance() {
		synchronized (DVRManager.class) {
			if (mDvrManager == null){
				mDvrManager = new DVRManager();
			}
		}
		return mDvrManager;
	}

	private DVRManager() {}

	/**
	 *
	 * @param uuid   user or device ID
	 * @param downloadpath   download path of the sensor files
	 */
	public void initRegisterInfo(String uuid, String downloadpath, Context mContext) {
        // Must run before downloads, since the download target directory comes from DVRUserInfo.
        DVRUserInfo.getInstance().Initialize(uuid, downloadpath, mContext);
    }

	/**
	 *
	 * @param host_name  ftp ip
	 * @param port  ftp port
	 * @param name  ftp username
	 * @param password  ftp password
	 * @param downloadlistener
	 */
	public void downloadFTPFiles(String host_name, int port, String name, String password, String device_id, OnDownloadFTPFileListener downloadlistener) {
		DVRFTPUtils.getInstance().downloadFtpFile(host_name, port, name, password, device_id, downloadlistener);
	}


	/**
	 *
	 * @param host_name  ftp ip
	 * @param port  ftp port
	 * @param name  ftp username
	 * @param password  ftp password
	 * @param downloadfilepath  download file path
	 * @param downloadlistener
	 */
	public void downloadFTPFiles(String host_name, int port, String name, String password, String device_id, String downloadfilepath, OnDownloadFTPFileListener downloadlistener) {
		DVRFTPUtils.getInstance().downloadFtpFile(host_name, port, name, password, device_id, downloadfilepath, downloadlistener);
	}

	public void uploadHTTPFiles(DVRCSVUtil.OnUploadStrokeListener uploadListener) {
		DVRCSVUtil.getInstance().uploadStrokeRecordToServer(uploadListener);
	}

	/**
	 * fetch the weekly statistics on a background thread
	 *
	 * @param uid
	 * @param date
	 * @param weekinfolistener
	 */
	public void getStatWeekInfo(final String uid, final String date, final OnStatWeekInfoListener weekinfolistener) {
		// The HTTP call runs on a new thread, so listener callbacks arrive off the caller's
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReceivedData.StatWeekInfo weekinfo = HttpUtil.getStatWeek(uid, date);
				if (weekinfo != null) {
					if (weekinfolistener != null)
						weekinfolistener.onSuccess(weekinfo);
				} else {
					// A null result from HttpUtil, for whatever reason, is reported as error code
					// -1.
					if (weekinfolistener != null)
						weekinfolistener.onFailed(-1);
				}
			}
		}).start();
	}

    public interface OnStatWeekInfoListener {
		void onSuccess(ReceivedData.StatWeekInfo weekInfo);
		void onFailed(int errorCode);
	}
}
