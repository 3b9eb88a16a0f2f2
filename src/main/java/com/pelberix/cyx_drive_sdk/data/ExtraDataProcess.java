/*
 * Builds the JSON request body for a stroke detail query from the user id, stroke id, time range,
 * page number and page size.
 */
package com.pelberix.cyx_drive_sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组装请求数据
 */
public class ExtraDataProcess {

	/**
	 * picc/stroke/detail 的请求体
	 */
	public static JSONObject getQueryStrokeDetailData(String uid, String stroke, String begin, String end, int page, int size) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("uid", uid);
			jObject.put("stroke", stroke);
			jObject.put("begin", begin);
			jObject.put("end", end);
			jObject.put("page", page);
			jObject.put("size", size);
		} catch (JSONException e) {
			// A failed put is only printed, and the object is still returned.
			e.printStackTrace();
		}
		return jObject;
	}
}
