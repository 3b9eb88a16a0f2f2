/*
 * Fans behaviour events out from the algorithm library to every registered listener through one
 * static, process-wide set.
 */
package com.pelberix.cyx_drive_sdk.data;

import com.pelberix.cyx_drive_sdk.libDriveBh.GPSData;
import com.pelberix.cyx_drive_sdk.libDriveBh.SensorData;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 驾驶行为事件分发：算法库(libDriveBh)检测到事件时回调 onNativeDriveBh，再通知所有监听者
 */
public class DriveBhHandler {

	/**
	 * Dispatch iterates a snapshot of this set, so listeners may be added or removed during a
	 * callback without an exception. Adding the same listener twice still gives one callback per
	 * event.
	 */
	private static final CopyOnWriteArraySet<INotifyDriveBhListener> mListeners = new CopyOnWriteArraySet<INotifyDriveBhListener>();

	public static void addNotifyDriveBhListener(INotifyDriveBhListener listener) {
		if (listener != null)
			mListeners.add(listener);
	}

	public static void removeNotifyDriveBhListener(INotifyDriveBhListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * 由native库调用（在调用算法库的线程里同步执行）
	 */
	public static void onNativeDriveBh(int bh, GPSData gpsData, SensorData sensorData) {
		for (INotifyDriveBhListener listener : mListeners) {
			listener.onDriveBhHappened(bh, gpsData, sensorData);
		}
	}
}
