/*
 * Carries one trip as reported by the SDK: overall and trip distance, start time and duration,
 * speeds, counts of driving events, and start and end coordinates under the stroke id. Each field
 * is a plain getter and setter pair with no checks, and toString dumps all of them for logging.
 */
package com.pelberix.cyx_drive_sdk.bean;

import java.io.Serializable;

/**
 * 行程信息的传递段
 */
public class SDKStroke implements Serializable{

	/**
	 * mileages and mileage differ only by the trailing s: the first holds the overall total, the
	 * second this trip's distance, so their setters are easy to swap by mistake.
	 */
	private double mileages;// 总里程数
	private double mileage;// 行程里程数
	/**
	 * vtime, start_time and end_time are all ints, and nothing here relates them or checks that
	 * end_time is not before start_time; seconds is stored on its own rather than derived from
	 * them.
	 */
	private int vtime;// 行程开始时间
	private int seconds;//持续时间
	private float vspeed;// 平均车速
	private float max;// 最大车速
	private String stroke;// ID
	private int acc;// 急加速数
	private int dec;// 急减速数
	private int turn;// 急转弯数
	private int tired;// 疲劳驾驶数
	private int brake;// 急刹车数
	private int overspeed;// 超速数
	private int changes;// 急变道数
	private int start_time;// 开始时间
	private int end_time;// end time
	/**
	 * Coordinates are declared as start and end longitude, then start and end latitude, not as
	 * pairs; unset ones read 0.0.
	 */
	private double slon;// 出发点经度
	private double elon;// 到达点经度
	private double slat;// 出发点纬度
	private double elat;// 到达点纬度

	public double getMileages() {
		return mileages;
	}

	public void setMileages(double mileages) {
		this.mileages = mileages;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public int getVtime() {
		return vtime;
	}

	public void setVtime(int vtime) {
		this.vtime = vtime;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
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

	public String getStroke() {
		return stroke;
	}

	public void setStroke(String stroke) {
		this.stroke = stroke;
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

	public int getChanges() {
		return changes;
	}

	public void setChanges(int changes) {
		this.changes = changes;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public double getSlon() {
		return slon;
	}

	public void setSlon(double slon) {
		this.slon = slon;
	}

	public double getElon() {
		return elon;
	}

	public void setElon(double elon) {
		this.elon = elon;
	}

	public double getSlat() {
		return slat;
	}

	public void setSlat(double slat) {
		this.slat = slat;
	}

	public double getElat() {
		return elat;
	}

	public void setElat(double elat) {
		this.elat = elat;
	}

	/**
	 * Returns the constant 1L declared below; a static final field may be declared after the
	 * method that reads it.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Fixed version id; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	
	@Override
	public String toString() {
		// Output starts with Stroke [ rather than the class name and lists all twenty fields in
		// declaration order, so search logs for that prefix.
		return "Stroke [mileages=" + mileages + ", mileage=" + mileage + ", vtime=" + vtime + ", seconds=" + seconds
				+ ", vspeed=" + vspeed + ", max=" + max + ", stroke=" + stroke + ", acc=" + acc + ", dec=" + dec
				+ ", turn=" + turn + ", tired=" + tired + ", brake=" + brake + ", overspeed=" + overspeed + ", changes="
				+ changes + ", start_time=" + start_time + ", end_time=" + end_time + ", slon=" + slon + ", elon="
				+ elon + ", slat=" + slat + ", elat=" + elat + "]";
	}
	

}
