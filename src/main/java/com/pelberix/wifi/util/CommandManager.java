/*
 * Maps command keys to the last reported device state; the map is static, so every instance shares
 * it.
 */
package com.pelberix.wifi.util;

import java.util.HashMap;

public class CommandManager {
	private final String tag = this.getClass().getSimpleName();

	private static CommandManager instance = null;

	public CommandManager() {
	}

	public static CommandManager getInstance() {
		if (instance == null) {
			instance = new CommandManager();
		}
		return instance;
	}

	private static final HashMap<String, String> mDeviceStatus = new HashMap<String, String>();

	public String getDeviceStatus(String cmdNumber) {
		return mDeviceStatus.get(cmdNumber);
	}

	public void setDeviceStatus(String key, String state) {
		// A "-3" state is dropped and leaves any earlier value in place; state must not be null.
		if (!state.equals("-3")) {
			mDeviceStatus.put(key, state);
		}
	}

	public void clearDeviceStatus() {
		mDeviceStatus.clear();
	}

}
