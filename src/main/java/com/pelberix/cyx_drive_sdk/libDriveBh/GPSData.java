package com.pelberix.cyx_drive_sdk.libDriveBh;

/**
 * GPS/定位结果的数据内容
 */
public class GPSData {
	/**
	 * Passed in arrays to gpsDataHandler. time is a long here, unlike MotionData.time.
	 */
	public long time;			//!< time
	public double latitude;		//!< 纬度
	public double longitude;	//!< 经度
	public double altitude;		//!< 高度
	public float speed;			//!< 速度
	public float direction;		//!< 位置方向
	public float radius;		//!< radius
}
