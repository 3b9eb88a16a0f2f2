/*
 * Keeps a process-wide, lock-guarded list of the SDK's open pages so that all of them can be
 * closed together.
 */
package com.pelberix.cyx_drive_sdk.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面栈（不是Application）：各页面创建时登记、销毁时注销，finishActivityStack 关闭全部
 */
public class cyx_MyApplication {

	private static cyx_MyApplication instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private cyx_MyApplication() {
	}

	public static synchronized cyx_MyApplication getInstance() {
		if (instance == null) {
			instance = new cyx_MyApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Adding the same page twice keeps one entry.
		if (!activityStack.contains(activity))
			activityStack.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭SDK的所有页面
	 */
	public void finishActivityStack() {
		List<Activity> list;
		synchronized (this) {
			// The list is copied and cleared under the lock, then the pages are finished outside
			// it, so removeActivity calls from closing pages never change the list being looped.
			list = new ArrayList<Activity>(activityStack);
			activityStack.clear();
		}
		for (Activity activity : list) {
			// Pages that are already finishing are skipped.
			if (!activity.isFinishing())
				activity.finish();
		}
	}
}
