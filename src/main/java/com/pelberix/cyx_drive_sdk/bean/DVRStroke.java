/*
 * Holds one trip's summary as a serializable value object: who and which trip, where the data came
 * from, start and end time and position, distance, duration, speeds and counts of driving events.
 * Each field has a plain getter and setter with no checks, so fields never set stay at null or
 * zero and callers must fill what they need before passing an instance on.
 */
package com.pelberix.cyx_drive_sdk.bean;

import java.io.Serializable;

/**
 * 行程信息的传递段
 */
public class DVRStroke implements Serializable{
	private String uid;//车牌
    private String stroke;//行程id
    private int source;//信息来源1 手机端, 2 车机端, 3 路测
    private int mode;//自驾，代驾
    private String begin;//起始时间
    private String end;//结束时间
    /**
     * Start and end positions are four separate doubles; an unset position reads as 0.0, 0.0,
     * which cannot be told apart from a real point at those coordinates.
     */
    private double startlon;//起始位置
    private double startlat;//起始位置
    private double endlon;
    private double endlat;
    private double miles;//公里数
    private int times;//时间，s
    /**
     * Speeds are floats while distance is a double and duration an int in seconds; nothing here
     * derives vspeed from miles and times, so values set separately can disagree.
     */
    private float vspeed;//平均速度 cm/s
    private float max;//最大速度 cm/s
    private int acc;//加速次数
    private int dec;//减速次数
    private int turn;//转弯次数
    private int tired;//疲劳驾驶
    private int brake;//急刹车
    private int overspeed;//超速
    /**
     * Fixed at 1L so instances serialized earlier still load after compatible field additions;
     * changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private int end_flag;//是否可以拿详情，0：可以拿详情，1：不可以拿详情
    public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getStroke() {
		return stroke;
	}
	public void setStroke(String stroke) {
		this.stroke = stroke;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public String getBegin() {
		return begin;
	}
	public void setBegin(String begin) {
		this.begin = begin;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public double getStartlon() {
		return startlon;
	}
	public void setStartlon(double startlon) {
		this.startlon = startlon;
	}
	public double getStartlat() {
		return startlat;
	}
	public void setStartlat(double startlat) {
		this.startlat = startlat;
	}
	public double getEndlon() {
		return endlon;
	}
	public void setEndlon(double endlon) {
		this.endlon = endlon;
	}
	public double getEndlat() {
		return endlat;
	}
	public void setEndlat(double endlat) {
		this.endlat = endlat;
	}
	public double getMiles() {
		return miles;
	}
	public void setMiles(double miles) {
		this.miles = miles;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public float getVspeed() {
		return vspeed;
	}
	public void setVspeed(float vspeed) {
		this.vspeed = vspeed;
	}
	public float getMax() {
		return max;
	}
	public void setMax(float max) {
		this.max = max;
	}
	public int getAcc() {
		return acc;
	}
	public void setAcc(int acc) {
		this.acc = acc;
	}
	public int getDec() {
		return dec;
	}
	public void setDec(int dec) {
		this.dec = dec;
	}
	public int getTurn() {
		return turn;
	}
	public void setTurn(int turn) {
		this.turn = turn;
	}
	public int getTired() {
		return tired;
	}
	public void setTired(int tired) {
		this.tired = tired;
	}
	public int getBrake() {
		return brake;
	}
	public void setBrake(int brake) {
		this.brake = brake;
	}
	public int getOverspeed() {
		return overspeed;
	}
	public void setOverspeed(int overspeed) {
		this.overspeed = overspeed;
	}
	public int getEnd_flag() {
		return end_flag;
	}
	public void setEnd_flag(int end_flag) {
		this.end_flag = end_flag;
	}
	/**
	 * Only returns the constant 1L. The class has no toString override, so logging an instance
	 * shows just the default Object form.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
