/*
 * Process-wide holder of the caller's uid, context and CSV output directory. Initialize derives
 * that directory under external storage and initializes DVRDatabase with the same uid and context.
 */
package com.pelberix.cyx_drive_sdk.userManager;

import android.content.Context;
import android.os.Environment;

import com.pelberix.cyx_drive_sdk.database.DVRDatabase;

/**
 * 用户信息：保存接入方提供的uid及CSV文件存放路径
 */
public class DVRUserInfo {

	private static DVRUserInfo mInstance = null;
	private Context mContext;

	public static final String defDir="/chainway/CSVFile";			// 默认的CSV文件目录（外部存储根目录下）
	private String mUid;
	private String mCSVFileDir = Environment.getExternalStorageDirectory().getPath();
	private String mCSVDir;

	private DVRUserInfo() {
	}

	public static DVRUserInfo getInstance() {
		synchronized (DVRUserInfo.class) {
			if (mInstance == null) {
				mInstance = new DVRUserInfo();
			}
			return mInstance;
		}
	}

	public void Initialize(String uid, String CSVDir, Context context) {
		mUid = uid;
		mCSVDir = CSVDir;
		mContext = context;
		// Reset before appending, so repeated Initialize calls rebuild the path instead of growing
		// it.
		mCSVFileDir = Environment.getExternalStorageDirectory().getPath();
		if (uid != null && mCSVDir != null) {
			if (mCSVDir.startsWith("/")) {
				mCSVFileDir += mCSVDir;
			} else {
				mCSVFileDir += "/" + mCSVDir;
			}
			// Avoids a double slash. For uid "u1", CSVDir "data/" gives root/data/CSV/u1. An empty
			// CSVDir gives root/CSV/u1, since lastIndexOf returns -1, which equals length minus
			// one.
			if (mCSVDir.lastIndexOf("/") == mCSVDir.length() - 1) {
				mCSVFileDir += "CSV/" + mUid;
			}else {
				mCSVFileDir += "/CSV/" + mUid;
			}
		} else {
			// If uid or CSVDir is null, the path falls back to the fixed default directory with no
			// per-user subfolder.
			mCSVFileDir += defDir;
		}
		DVRDatabase.getInstance().Initialize(uid, context);
	}

	public String getmUid() {
		return mUid;
	}

	public Context getmContext() {
		return mContext;
	}

	public String getmCSVFileDir() {
		return mCSVFileDir;
	}

}
