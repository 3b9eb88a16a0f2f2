/*
 * Pairs a sensor type code with a batch of its motion samples.
 */
package com.pelberix.cyx_drive_sdk.libDriveBh;

/**
 * 传感器输入数据列表
 */
public class SensorData {
	public int sensorType;

	public MotionData[] motionDatas;
}
