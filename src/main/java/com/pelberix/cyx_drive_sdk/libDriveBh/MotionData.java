package com.pelberix.cyx_drive_sdk.libDriveBh;

/**
 * 传感器的数据内容
 */
public class MotionData {
	/**
	 * An int, so it cannot hold a millisecond epoch timestamp the way GPSData's long time can.
	 */
	public int time;			//!< time
	public float mx;			//!< mx
	public float my;			//!< my
	public float mz;			//!< mz

	public MotionData() {
	}
}
