/*
 * Entry point a host app uses to drive the SDK. One shared instance keeps the application context
 * from Initialize. Each display method builds an Intent carrying the caller's uid and starts one
 * of the SDK screens from that context. The trip-history methods build a query URL for today's
 * date or a given date and fetch it with an HTTP GET. The HistoryTripInfo overloads then parse the
 * JSON reply with Gson into a list of StrokeResultOld.
 */
package com.pelberix.cyx_drive_sdk.integrate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.bean.StrokeResultOld;
import com.pelberix.cyx_drive_sdk.ui.cyx_MainActivity_gaode;
import com.pelberix.cyx_drive_sdk.ui.cyx_MyApplication;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripDetailActivity_gaode;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsCarDVRActivity;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsDisplayByMonthActivity;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsHistoryListActivity;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.google.gson.Gson;
import com.pelberix.wifi.util.HostSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
* @ClassName: CYX_Drive_DNA 
* @Description: 库接入集成类
*
 */
public class CYX_Drive_DNA {
	
	private boolean hasInit = false;
	/**
	 * Static, so the context stored by Initialize is shared by every caller and read back through
	 * getSavedContext.
	 */
	private static Context mContext = null;
	public static Context getSavedContext() {
		return mContext;
	}
	
	private static CYX_Drive_DNA instance;
	/**
	 * Returns the one shared instance, creating it on the first call.
	 */
	public static CYX_Drive_DNA getInstance() {
		if (instance == null) {
			instance = new CYX_Drive_DNA();
		}
		return instance;
	}
	
	/**
	 * ---------------------------------------------------------------------------------------
	 * 方法名：Initialize 	（接入方调用）
	 * 功  能：库初始化
	 * 参  数：context  	上下文
	 * ---------------------------------------------------------------------------------------
	 */
	public void Initialize(Context context) {
		// Only the first call with a non-null context takes effect. A null context leaves hasInit
		// false, so a later call can still store one; after that, further calls are ignored.
		if (!hasInit) {
			mContext = context;
			if (mContext != null) {
				hasInit = true;
			}
		}
	}
	
	
	

	
	/**
	 * 
	* @Title: startToDrive 
	* @Description: 开启记录行程功能
	*  
	 */
	public void startToDrive(String uid) {
		// getSavedContext() is null until Initialize has stored a context, so this and the other
		// launch methods need Initialize to run first.
		Intent intent = new Intent(getSavedContext(), cyx_MainActivity_gaode.class);
		intent.putExtra("simulate", 1);		// 模拟模式
		intent.putExtra("uid", uid);
		// The saved context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
		// start an activity from a non-Activity context; every launch method sets it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getSavedContext().startActivity(intent);
	}
	
	
	/**
	 * 
	* @Title: displayLastTimeTrip 
	* @Description: 显示上次/最新一条行程记录
	*  
	 */
	public void displayLastTimeTrip(String uid) {
		Intent intent = new Intent(getSavedContext(), cyx_TripDetailActivity_gaode.class);
		intent.putExtra("simulate", 1);		// 模拟模式
		intent.putExtra("uid", uid);
		intent.putExtra("lasttimetrip", true);		// 是否展示上次行程
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getSavedContext().startActivity(intent);
	}
	
	/**
	 * 
	* @Title: displayAllTripsHistory 
	* @Description: 显示历史行程
	*  
	 */
	public void displayAllTripsHistory(String uid) {
		Intent intent = new Intent(getSavedContext(), cyx_TripsHistoryListActivity.class); 
		intent.putExtra("uid", uid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getSavedContext().startActivity(intent);
	}
	
	/**
	 * 
	* @Title: displayTripsCarDVR 
	* @Description: 显示历史行车记录仪
	*  
	 */
	public void displayTripsCarDVR(String uid) {
		Intent intent = new Intent(getSavedContext(), cyx_TripsCarDVRActivity.class); 
		intent.putExtra("uid", uid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getSavedContext().startActivity(intent);
	}
	
	/**
	 * 
	* @Title: displayTripsByMonth 
	* @Description: 显示历史行程（按月显示）
	*  
	 */
	public void displayTripsByMonth(String uid) {
		Intent intent = new Intent(getSavedContext(), cyx_TripsDisplayByMonthActivity.class); 
		intent.putExtra("uid", uid);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getSavedContext().startActivity(intent);
	}

	/**
	 * 
	* @Title: exitSDK 
	* @Description: 退出整个SDK（关闭所有页面）
	*/
	public void exitSDK() {
		cyx_MyApplication.getInstance().finishActivityStack();
	}
	
	
	/*------------------获取当天的行程-------------------*/
	/**
	 * 
	* @Title: startToHistoryTrip 
	* @Description: 获取用户当天的行程详情信息
	 * @param uid     用户ID
	 * @param flag    标识
	 * @param size    要显示的数量
	 */
	@SuppressLint("SimpleDateFormat")
	public String startToHistoryTrip(String uid,int flag,int size){
		String response="";
		// Formats the current time as year-month-day in the default time zone, so the query covers
		// the device's local today.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String date=formatter.format(curDate);
		// uid and date go through encodeParam so characters such as & or spaces cannot break the
		// query string; flag and size are ints and need no encoding.
		String url = HostSettings.TRIP_SERVER + "/PiccSdk/picc/stroke/list?uid="+encodeParam(uid)+"&time="+encodeParam(date)+"&flag="+flag+"&size="+size;
		Log.i("seldriveurl",url);
		response=HttpUtil.SendGET(url,"");
		return response;
	}
	/**
	 * Same request as the overload above, but the caller's time string is sent in place of today's
	 * date.
	 */
	public String startToHistoryTrip(String uid, String time, int flag, int size){
		String response="";
		String url = HostSettings.TRIP_SERVER + "/PiccSdk/picc/stroke/list?uid="+encodeParam(uid)+"&time="+encodeParam(time)+"&flag="+flag+"&size="+size;
		Log.i("seldriveurl",url);
		response=HttpUtil.SendGET(url,"");
		return response;
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null value into the text "null", so a null uid is sent as
			// that word rather than failing here.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run; the
			// checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
	
	
	
	/**
	 * 
	 * @Title: HistoryTripInfo
	 * @Description:解析返回的行程数据
	 * @param uid  为用户ID   
	 * @param flag   标识
	 * @param size   数量
	 * @return listData
	 */
	public ArrayList<StrokeResultOld> HistoryTripInfo(String uid,int flag,int size) {
		System.out.println("===uid===" + uid);
		ArrayList<StrokeResultOld> listdata=null;
		String result=CYX_Drive_DNA.getInstance().startToHistoryTrip(uid,flag,size); 
		// Returns null when the reply is empty. A reply that is not valid JSON makes Gson throw,
		// and the exception reaches the caller.
		if(!result.equals("")) {
			Gson gson=new Gson();
			ReceivedData.StrokeInfoData data = gson.fromJson(result, ReceivedData.StrokeInfoData.class);
			// Gson yields null for a JSON null reply, in which case listdata stays null.
			if (data != null)
				listdata = data.data;
			Log.i("StrokeInfoData", String.valueOf(listdata));
		}
        return listdata;
    }
	/**
	 * Date-specific variant: passes the given date into the query and parses the reply the same
	 * way.
	 */
	public ArrayList<StrokeResultOld> HistoryTripInfo(String uid, String date, int flag,int size) {
		System.out.println("===uid===" + uid);
		ArrayList<StrokeResultOld> listdata=null;
		String result=CYX_Drive_DNA.getInstance().startToHistoryTrip(uid,date,flag,size);
		if(!result.equals("")) {
			Gson gson=new Gson();
			ReceivedData.StrokeInfoData data = gson.fromJson(result, ReceivedData.StrokeInfoData.class);
			if (data != null)
				listdata = data.data;
			Log.i("StrokeInfoData", String.valueOf(listdata));
		}
        return listdata;
    }
	
	
}
