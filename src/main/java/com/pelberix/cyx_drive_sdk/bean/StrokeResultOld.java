/*
 * Holds one trip record from the old history interface. It has id, UTC begin and end, start and
 * end coordinates, distance, duration and score, as public fields with no logic.
 */
package com.pelberix.cyx_drive_sdk.bean;

import java.io.Serializable;

/**
 * 旧接口返回的一段行程（CYX_Drive_DNA.HistoryTripInfo）
 */
public class StrokeResultOld implements Serializable {

	/**
	 * Fixed at 1 so serialized copies keep the same stream id when the class is recompiled with a
	 * compatible field layout.
	 */
	private static final long serialVersionUID = 1L;

	public String stroke;		// 行程id
	public String begin;		// 起始时间 (UTC)
	public String end;			// 结束时间 (UTC)
	public double startlon;
	public double startlat;
	public double endlon;
	public double endlat;
	public double miles;		// 里程，米
	public int times;			// 时长，秒
	public int score;			// 得分

	public StrokeResultOld() {
	}

	@Override
	public String toString() {
		return "StrokeResultOld [stroke=" + stroke + ", begin=" + begin + ", end=" + end + ", startlon=" + startlon
				+ ", startlat=" + startlat + ", endlon=" + endlon + ", endlat=" + endlat + ", miles=" + miles
				+ ", times=" + times + ", score=" + score + "]";
	}
}
