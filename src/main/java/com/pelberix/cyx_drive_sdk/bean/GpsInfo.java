/*
 * Holds one GPS point with time, position, speed, distance, height, turn, direction and x/y/z
 * values for compression and parsing. Its field initialisers make a fresh object read as "no data"
 * for the fields listed in the class comment. Accessors only store and return values.
 */
package com.pelberix.cyx_drive_sdk.bean;

/**
 * 一个GPS点（CEXCompress压缩/解析用）；方向和x/y/z为127、经纬度为32767表示无数据
 */
public class GpsInfo {
	private String Time;			// yyyy-MM-dd HH:mm:ss
	/**
	 * Start at the no-data marker, so a point whose position is never set still reads as empty
	 * rather than as 0,0.
	 */
	private double Longitude = 32767;
	private double Latitude = 32767;
	/**
	 * Speed, Meter, High and Turn have no no-data marker and start at 0, which cannot be told
	 * apart from a real zero.
	 */
	private short Speed;
	private short Meter;
	private short High;
	private short Turn;
	/**
	 * Direction is an int while X, Y and Z are floats, but all four start at the same marker
	 * value.
	 */
	private int Direction = 127;
	private float X = 127;
	private float Y = 127;
	private float Z = 127;

	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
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
	public short getMeter() {
		return Meter;
	}
	public void setMeter(short meter) {
		Meter = meter;
	}
	public short getHigh() {
		return High;
	}
	public void setHigh(short high) {
		High = high;
	}
	public short getTurn() {
		return Turn;
	}
	public void setTurn(short turn) {
		Turn = turn;
	}
	public int getDirection() {
		return Direction;
	}
	public void setDirection(int direction) {
		Direction = direction;
	}
	public float getX() {
		return X;
	}
	public void setX(float x) {
		X = x;
	}
	public float getY() {
		return Y;
	}
	public void setY(float y) {
		Y = y;
	}
	public float getZ() {
		return Z;
	}
	public void setZ(float z) {
		Z = z;
	}

	@Override
	public String toString() {
		return "GpsInfo [Time=" + Time + ", Longitude=" + Longitude + ", Latitude=" + Latitude + ", Speed=" + Speed
				+ ", Meter=" + Meter + ", High=" + High + ", Turn=" + Turn + ", Direction=" + Direction + ", X=" + X
				+ ", Y=" + Y + ", Z=" + Z + "]";
	}
}
