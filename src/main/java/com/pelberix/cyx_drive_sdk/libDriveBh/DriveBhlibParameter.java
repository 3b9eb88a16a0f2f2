/*
 * Plain holder whose fields getDriveBhParameter fills from the native library.
 */
package com.pelberix.cyx_drive_sdk.libDriveBh;

/**
 * 算法库内部的输入参数
 */
public class DriveBhlibParameter {
	public int intervalForHandler;
	public byte[] sensorRateArray;
	public byte[] sensorSwitchArray;
	
}
