/*
 * Holds one raw row of a trip's track data: trip id, time text, position, speed, heading,
 * altitude, three acceleration axes and a point type. It only stores values. The getters and
 * setters do no conversion or range checking. toString joins every field into one string for
 * logging.
 */
package com.pelberix.cyx_drive_sdk.bean;

/**
 * CSV文件里的一行原始数据
 */
public class DVROriginalPosition {
	private String StrokeID;	// 行程id
	/**
	 * Kept as text and never parsed here, so only the code that sets it keeps the stated format.
	 */
	private String Times;		// UTC时间 yyyy-MM-dd HH:mm:ss
	private double Longitude;
	private double Latitude;
	/**
	 * Speed, heading and altitude are shorts, so a caller narrowing a larger number must keep it
	 * within -32768 to 32767 or it wraps.
	 */
	private short Speed;
	private short Orenitation;	// 方向
	private short Elevation;	// 海拔
	/**
	 * The three axes are floats; nothing here ties them to a unit or a sensor frame.
	 */
	private float Acc_x;
	private float Acc_y;
	private float Acc_z;
	/**
	 * A new row reads as type 0 until setType is called.
	 */
	private int Type = 0;		// 点类型：0正常 6急加速 7急转弯 8急减速 21疲劳 22超速 29急刹车

	public DVROriginalPosition() {
	}

	public String getStrokeID() {
		return StrokeID;
	}
	public void setStrokeID(String strokeID) {
		StrokeID = strokeID;
	}
	public String getTimes() {
		return Times;
	}
	public void setTimes(String times) {
		Times = times;
	}
	public double getLongitude() {
		return Longitude;
	}
	public void setLongitude(double longitude) {
		Longitude = longitude;
	}
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		Latitude = latitude;
	}
	public short getSpeed() {
		return Speed;
	}
	public void setSpeed(short speed) {
		Speed = speed;
	}
	public short getOrenitation() {
		return Orenitation;
	}
	public void setOrenitation(short orenitation) {
		Orenitation = orenitation;
	}
	public short getElevation() {
		return Elevation;
	}
	public void setElevation(short elevation) {
		Elevation = elevation;
	}
	public float getAcc_x() {
		return Acc_x;
	}
	public void setAcc_x(float acc_x) {
		Acc_x = acc_x;
	}
	public float getAcc_y() {
		return Acc_y;
	}
	public void setAcc_y(float acc_y) {
		Acc_y = acc_y;
	}
	public float getAcc_z() {
		return Acc_z;
	}
	public void setAcc_z(float acc_z) {
		Acc_z = acc_z;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}

	@Override
	public String toString() {
		return "DVROriginalPosition [StrokeID=" + StrokeID + ", Times=" + Times + ", Longitude=" + Longitude
				+ ", Latitude=" + Latitude + ", Speed=" + Speed + ", Orenitation=" + Orenitation + ", Elevation="
				+ Elevation + ", Acc_x=" + Acc_x + ", Acc_y=" + Acc_y + ", Acc_z=" + Acc_z + ", Type=" + Type + "]";
	}
}
