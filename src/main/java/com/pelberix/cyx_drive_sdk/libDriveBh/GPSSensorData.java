/*
 * Combined position and three-axis acceleration sample, mostly in short fields, passed in arrays
 * to DriveBh.autoDrDataHandler.
 */
package com.pelberix.cyx_drive_sdk.libDriveBh;

/**
 * GPS及加速度数据内容
 */
public class GPSSensorData {
    public long time;			//!< time
    public double latitude;		//!< 纬度
    public double longitude;	//!< 经度
    public short altitude;		//!< 高度
    public short speed;			//!< 速度
    public short direction;		//!< 位置方向

    public short acc_x;
    public short acc_y;
    public short acc_z;

    public GPSSensorData() {
    }
}
