/*
 * Passes device registration, FTP downloads and data uploads through to the SDK's DVRManager
 * singleton, and adds its own helpers: a background fetch of weekly statistics, conversion of
 * those statistics to and from a JSON string, and broadcasts that announce a finished upload or
 * download. Callers reach the single instance through getInstance. The downloading and uploading
 * flags are only stored here for callers, since no method of this class sets or reads them itself.
 */
package com.pelberix.wifi.dvr;

import android.content.Context;
import android.content.Intent;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.dvr.DVRCSVUtil;
import com.pelberix.cyx_drive_sdk.dvr.DVRManager;
import com.pelberix.cyx_drive_sdk.dvr.OnDownloadFTPFileListener;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.pelberix.wifi.util.Dbug;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DVRCarManager {
    private String tag = getClass().getSimpleName();
    private static DVRCarManager mDvrCarManager ;
    /**
     * Static, so the guard outlives any instance for the whole process, and only the first
     * initRegisterInfo call reaches DVRManager.
     */
    private static boolean mIsRegister = false;
    private boolean mIsDownloading ;//下载时候判断是否在下载状态
    private boolean mIsUploading ; //上传时候判断是否在上传状态
    private DVRCarManager(){
        mIsDownloading =  false ;
        mIsUploading = false ;
    }
    public static DVRCarManager getInstance(){
        // Locks on the class on every call, so two threads can't both see null and build two
        // instances.
        synchronized (DVRCarManager.class){
            if (mDvrCarManager == null)
                mDvrCarManager = new DVRCarManager();
        }
        return mDvrCarManager;
    }
    /**
     * 初始化注册信息（只执行一次）
     * @param uuid
     * @param downloadpath
     * @param context
     */
    public void  initRegisterInfo(String uuid,String downloadpath,Context context){
        // Later calls are ignored silently, even with a different uuid, path or context, so the
        // first arguments stay in effect.
        if (!mIsRegister) {
            DVRManager.getInstance().initRegisterInfo(uuid,downloadpath,context);
            mIsRegister = true ;
        }
    }

    public void setIsDownloading(boolean isdownloading){
        mIsDownloading = isdownloading ;
    }

    public  boolean getIsDownloading(){
        return mIsDownloading ;
    }

    public void setIsUploading(boolean isuploading){
        mIsUploading = isuploading ;
    }

    public   boolean getIsUploading(){
        return mIsUploading ;
    }
    /*
     * 下载硬件的FTP服务器文件
     * @param host_name
     * @param port
     * @param name
     * @param password
     * @param device_id
     * @param downloadlistener
     */
    public void downloadFTPFiles(String host_name, int port, String name, String password, String device_id
            ,OnDownloadFTPFileListener downloadlistener){
        DVRManager.getInstance().downloadFTPFiles(host_name,port,name,password,device_id,downloadlistener);
    }

    /**
     * Same as the overload above, but it also hands DVRManager a target file path.
     */
    public void downloadFTPFiles(String host_name, int port, String name, String password, String device_id
                                ,String downloadfilepath,OnDownloadFTPFileListener downloadlistener){
        DVRManager.getInstance().downloadFTPFiles(host_name,port,name,password,device_id,downloadfilepath,downloadlistener);
    }


    /**
     * 上传行车数据到服务器
     * @param uploadListener
     */
    public void uploadHTTPFiles(final DVRCSVUtil.OnUploadStrokeListener uploadListener){
        DVRManager.getInstance().uploadHTTPFiles(uploadListener);
    }

    /**
     * 发送上传完成事件
     * @param context
     */
    public void  sendFinishUploadBroadcast(Context context) {
        // Implicit broadcast with only an action and no extras; a receiver must register for this
        // exact action string to hear it.
        Intent requestConnection = new Intent("com.pelberix.wificar.player_action_finish_upload");
        context.sendBroadcast(requestConnection);
    }

    /**
     * 发送下载完成事件
     * @param context
     */
    public void  sendFinishDownloadBroadcast(Context context) {
        // Same form as the upload broadcast, with the download action.
        Intent requestConnection = new Intent("com.pelberix.wificar.player_action_finish_download");
        context.sendBroadcast(requestConnection);
    }

    //onStatWeekInfoListener接口回调
    public interface OnStatWeekInfoListener{
        /**
         * Both callbacks run on the worker thread started by getDVRWeekDataInfo, so UI code must
         * switch threads itself.
         */
        void onSuccess(ReceivedData.StatWeekInfo iWeekInfo);

        /**
         * Gets -1 when the fetch returns null; that is the only code sent here.
         */
        void onFailed(int code);
    }

    /**
     * 获取行车数据的
     * @param uid
     * @param date
     * @param weekinfolistener
     */
    public void getDVRWeekDataInfo(final String uid, final String date, final OnStatWeekInfoListener weekinfolistener){
        // Each call starts a new thread for the blocking HTTP fetch, and the thread is not kept,
        // so it can't be cancelled or joined.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReceivedData.StatWeekInfo weekinfo = HttpUtil.getStatWeek(uid,date);
                if(weekinfo != null){
                    if (weekinfolistener != null ){
                        weekinfolistener.onSuccess(weekinfo);
                    }
                }else{
                    // A null listener drops the result without error.
                    if (weekinfolistener != null )
                        weekinfolistener.onFailed(-1);
                }
            }
        }).start();
    }

    /**
     * 把服务器返回的数据转换为JSOn字符串
     * @param weekinfo
     * @return
     */
    public String weekInfoToJson(ReceivedData.StatWeekInfo weekinfo){

        // Stays null if any step throws, including the NullPointerException from a null weekinfo,
        // so callers get null instead of an exception.
        String weekinfoJson = null ;
        try {
            JSONObject object = new JSONObject();
            object.put("aece",weekinfo.aece);
            object.put("ave",weekinfo.ave);
            object.put("code",weekinfo.code);
            object.put("brake",weekinfo.brake);
            object.put("dece",weekinfo.dece);
            object.put("msg",weekinfo.msg);
            object.put("mile",weekinfo.mile);
            object.put("ntimes",weekinfo.ntimes);
            object.put("score",weekinfo.score);
            object.put("times",weekinfo.times);
            object.put("turn",weekinfo.turn);

            // "data" is written only for a non-empty day list, so an empty week gives JSON with no
            // "data" key, which JsonToWeekInfo handles the same way as an absent list.
            List<ReceivedData.DayStrokeInWeek>  week = weekinfo.day ;
            if (week != null && week.size() > 0){
                JSONArray array = new JSONArray();
                for (int i = 0 ; i < week.size(); i++) {
                    JSONObject objectchild = new JSONObject();
                    objectchild.put("aece", week.get(i).aece);
                    objectchild.put("brake", week.get(i).brake);
                    objectchild.put("date", week.get(i).date);
                    objectchild.put("dece", week.get(i).dece);
                    objectchild.put("week", week.get(i).week);
                    objectchild.put("time", week.get(i).time);
                    objectchild.put("mile", week.get(i).mile);
                    objectchild.put("turn", week.get(i).turn);
                    objectchild.put("score", week.get(i).score);
                    array.put(objectchild);
                }
                object.put("data",array);
            }

            weekinfoJson = object.toString();
        }catch (Exception e){
            Dbug.e("------------------weekInfoToJson====", e.getMessage());
        }

        return weekinfoJson ;
    }

    public ReceivedData.StatWeekInfo  JsonToWeekInfo(String weekinfoJson){
        ReceivedData.StatWeekInfo weekinfo = null ;
        // Null input returns null without logging; malformed JSON is caught below and also returns
        // null.
        if (weekinfoJson == null) return weekinfo;
        try{
            weekinfo = new ReceivedData.StatWeekInfo();
            JSONObject object = new JSONObject(weekinfoJson);
            // The opt getters don't throw on missing keys: optInt gives 0, optString gives "" and
            // optDouble gives NaN, so {"score":80} yields score 80, ave NaN and every other count
            // 0.
            weekinfo.aece = object.optInt("aece");
            weekinfo.ave = (float)object.optDouble("ave");
            weekinfo.brake = object.optInt("brake");
            weekinfo.dece = object.optInt("dece");
            weekinfo.msg = object.optString("msg");
            weekinfo.mile = object.optInt("mile");
            weekinfo.ntimes = object.optInt("ntimes");
            weekinfo.score = object.optInt("score");
            weekinfo.times = object.optInt("times");
            weekinfo.turn = object.optInt("turn");

            // optString returns the array's JSON text, which is parsed again here; a missing key
            // gives "" and leaves the day list as the StatWeekInfo constructor made it.
            String aar = object.optString("data");
            if (!aar.equals("")){
                JSONArray   jsonarry = new JSONArray(aar);
                for(int i = 0 ; i < jsonarry.length() ;i++){
                    ReceivedData.DayStrokeInWeek  dayinfo = new ReceivedData.DayStrokeInWeek();
                    // getJSONObject throws if an element isn't an object, which sends the whole
                    // parse to the catch and discards the days already read.
                    JSONObject objectchild = jsonarry.getJSONObject(i);
                    dayinfo.week = objectchild.optInt("week");
                    dayinfo.aece = objectchild.optInt("aece");
                    dayinfo.brake = objectchild.optInt("brake");
                    dayinfo.date = objectchild.optString("date");
                    dayinfo.time = objectchild.optInt("time");
                    dayinfo.mile = objectchild.optInt("mile");
                    dayinfo.turn = objectchild.optInt("turn");
                    dayinfo.score = objectchild.optInt("score");
                    dayinfo.dece = objectchild.optInt("dece");

                    // Requires StatWeekInfo to supply a non-null day list; a null list throws and
                    // ends in the catch returning null.
                    weekinfo.day.add(dayinfo);
                }
            }
            return weekinfo ;
        }catch (Exception e){
            Dbug.e(tag ,"---------------JsonToWeekInfo-----");
            return null ;
        }
    }






}
