package com.pelberix.cyx_drive_sdk.bean;

import java.io.Serializable;

/**
 * 服务器返回的一段行程（picc/stroke/list 的 data 项，picc/stat/stroke 的 strokeData）
 */
public class StrokeResult implements Serializable {

	/**
	 * Fixed id, so Java serialization does not derive one from the field list and older serialized
	 * data still loads after a field is added.
	 */
	private static final long serialVersionUID = 1L;

	public String stroke;		// 行程id
	public int source;			// 信息来源 1 手机端, 2 车机端
	public String begin;		// 起始时间 (UTC)
	public String end;			// 结束时间 (UTC)
	public double startlon;
	public double startlat;
	public double endlon;
	public double endlat;
	/**
	 * Metres despite the name; cyx_TripDetailActivity_gaode divides by 1000 to show kilometres.
	 */
	public double miles;		// 里程，米
	/**
	 * Shown as m:ss in the detail page.
	 */
	public int times;			// 时长，秒
	public float vspeed;		// 平均速度
	public float max;			// 最大速度
	public int acc;				// 急加速
	public int dec;				// 急减速
	public int turn;			// 急转弯
	public int tired;			// 疲劳驾驶
	public int brake;			// 急刹车
	public int overspeed;		// 超速
	public int score;			// 得分
	public int end_flag;		// 0：可以拿详情，1：不可以拿详情

	public StrokeResult() {
	}

	@Override
	public String toString() {
		return "StrokeResult [stroke=" + stroke + ", source=" + source + ", begin=" + begin + ", end=" + end
				+ ", startlon=" + startlon + ", startlat=" + startlat + ", endlon=" + endlon + ", endlat=" + endlat
				+ ", miles=" + miles + ", times=" + times + ", vspeed=" + vspeed + ", max=" + max + ", acc=" + acc
				+ ", dec=" + dec + ", turn=" + turn + ", tired=" + tired + ", brake=" + brake + ", overspeed="
				+ overspeed + ", score=" + score + ", end_flag=" + end_flag + "]";
	}
}
