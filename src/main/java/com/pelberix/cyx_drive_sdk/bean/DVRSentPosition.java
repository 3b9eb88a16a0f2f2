/*
 * Carries one track point in the form that is uploaded: trip id, time, type, state, position,
 * speed, height, direction and a compressed byte payload. It is a plain holder, with getters and
 * setters and nothing else. toString prints the payload byte by byte through Arrays.toString,
 * which prints "null" when no payload is set.
 */
package com.pelberix.cyx_drive_sdk.bean;

import java.util.Arrays;

/**
 * 上传到服务器的行迹点（带压缩的GPS数据）
 */
public class DVRSentPosition {
	private String Stroke;		// 行程id
	/**
	 * Stored as given; no format is checked here.
	 */
	private String Times;		// UTC时间
	private int Type;			// 点类型
	private int State;
	private double Lon;
	private double Lat;
	private short Speed;
	private short Height;
	private short Direction;
	/**
	 * The getter and setter pass the same array reference in and out, so a caller changing the
	 * array afterwards also changes this point's payload.
	 */
	private byte[] ZipData;		// CEXCompress压缩后的数据

	public String getStroke() {
		return Stroke;
	}
	public void setStroke(String stroke) {
		Stroke = stroke;
	}
	public String getTimes() {
		return Times;
	}
	public void setTimes(String times) {
		Times = times;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public double getLon() {
		return Lon;
	}
	public void setLon(double lon) {
		Lon = lon;
	}
	public double getLat() {
		return Lat;
	}
	public void setLat(double lat) {
		Lat = lat;
	}
	public short getSpeed() {
		return Speed;
	}
	public void setSpeed(short speed) {
		Speed = speed;
	}
	public short getHeight() {
		return Height;
	}
	public void setHeight(short height) {
		Height = height;
	}
	public short getDirection() {
		return Direction;
	}
	public void setDirection(short direction) {
		Direction = direction;
	}
	public byte[] getZipData() {
		return ZipData;
	}
	public void setZipData(byte[] zipData) {
		ZipData = zipData;
	}

	@Override
	public String toString() {
		return "DVRSentPosition [Stroke=" + Stroke + ", Times=" + Times + ", Type=" + Type + ", State=" + State
				+ ", Lon=" + Lon + ", Lat=" + Lat + ", Speed=" + Speed + ", Height=" + Height + ", Direction="
				+ Direction + ", ZipData=" + Arrays.toString(ZipData) + "]";
	}
}
