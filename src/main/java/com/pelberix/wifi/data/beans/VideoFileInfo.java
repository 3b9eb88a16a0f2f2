/*
 * Serializable bean for one video file's path, start, stop and size values and an SOS flag, filled
 * and read through its setters and getters.
 */
package com.pelberix.wifi.data.beans;

import java.io.Serializable;

public class VideoFileInfo implements Serializable {
    private String mPath ;
    private long  mTime_start ;
    private long  mTime_size ;
    private long  mTime_stop ;
    private boolean mIsSOS ;

    /**
     * Starts with an empty path, zero times and SOS false, so getFilePath returns "" rather than
     * null until a path is set.
     */
    public VideoFileInfo(){
        mPath = "" ;
        mTime_start = 0 ;
        mTime_size = 0 ;
        mTime_stop = 0 ;
        mIsSOS = false ;
    }
    public void setFilePath(String filepath){
        mPath = filepath ;
    }
    public String getFilePath(){
        return mPath;
    }

    /**
     * No setter checks that start precedes stop or that size agrees with them; values are stored
     * as given.
     */
    public void setTime_Start(long start_time){
        mTime_start = start_time;
    }
    public long getTime_start(){
        return mTime_start ;
    }

    public void setTime_size(long size){
        mTime_size = size ;

    }
    public long getTime_size(){
        return mTime_size ;
    }

    public void setTime_stop(long stop_time){
        mTime_stop = stop_time ;
    }
    public long getTime_stop(){
         return mTime_stop ;
    }

    public void setSOS(boolean is_sos) {
        mIsSOS = is_sos ;
    }
    public boolean getSOS(){
        return mIsSOS ;
    }

}
