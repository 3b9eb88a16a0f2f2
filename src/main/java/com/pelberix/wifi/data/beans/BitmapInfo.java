/*
 * Pairs a Bitmap with a long timestamp through plain setters and getters that do no checks; both
 * start as null and 0.
 */
package com.pelberix.wifi.data.beans;

import android.graphics.Bitmap;

import java.io.Serializable;

public class BitmapInfo implements Serializable {

    private  Bitmap mBitmap;
    private long    mTime;

    public  void setmBitmap(Bitmap bitmap){
        mBitmap = bitmap;
    }
    public Bitmap getmBitmap(){
        return mBitmap ;
    }

    public void setTime(long bitmap_time){
         mTime = bitmap_time ;
    }
    public long getTime(){
       return  mTime ;
    }
}
