/*
 * Converts AVI recordings to MP4 one file at a time on a background thread, working from a static
 * queue of paths. On creation it empties the temporary output folder and queues every AVI in the
 * video folder that has no MP4 yet. Each start command launches the worker unless one is running.
 * The worker writes into the temporary folder, moves successful results to the mp4 folder, and
 * broadcasts each file's start and end and the end of the whole queue. Static getters report
 * whether encoding runs, on which file and since when.
 */
package com.pelberix.wifi.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.pelberix.wifi.tool.FileUtil;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.TimeFormater;
import com.leixiaohua1020.sffmpegandroidtranscoder.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EncodeAVIToMP4Service extends Service
{
    private String tag = getClass().getSimpleName();
    //是否在后台编码中
    private static boolean mIsEncoding = false;
    /**
     * Path of the file now being converted; getCurrentEncodePath hides it once encoding stops.
     */
    private static String mCurrentEncodePath;
    /**
     * Start time in epoch milliseconds of the current file; reset to 0 when the queue finishes.
     */
    private static long mCurrentEncodeTime = 0;
    /**
     * Static, so addEncodeAVI can queue paths without a service instance; the worker thread reads
     * and removes from the same list.
     */
    private static List<String> mEncodeList = Collections.synchronizedList(new ArrayList<String>());
    
    private static EncodeAVIToMP4Service instance = null;
	private static EncodeAVIToMP4Thread mEncodeAVIToMP4Thread = null;
	private Handler mHandler;
    
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onCreate()
    {
        super.onCreate();
        // The static flag outlives service instances, so it is reset before startEncode checks it.
        mIsEncoding = false;
        
        // Clears leftovers in the temporary folder, where the worker writes before a successful
        // result is moved out.
        FileUtil.deleteAllChildFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/168cardev/avi2mp4"));
        
        // onCreate runs before onStartCommand, so the first start already finds this backlog
        // queued.
        _addNoAVIToMP4();
        
        Dbug.i(tag, "------onCreate-----");
    }

    public void onDestroy()
    {
        super.onDestroy();
        if (mEncodeList != null)
        {
            mEncodeList.clear();
        }
        mIsEncoding = false;
        Dbug.i(tag, "------onDestroy-----");
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Dbug.i(tag, "------onStartCommand-----");
        startEncode();
        // START_STICKY lets the system recreate the service after it is killed; the new instance
        // rescans the video folder in onCreate.
        return START_STICKY;
    }
    
    /**
     * Ignores a path that is already queued, so the same file is never encoded twice. The list is
     * synchronized, and the check and the add hold its lock, as the encoding thread removes
     * entries while this adds them.
     */
    public static void addEncodeAVI(String avi_path)
    {
        synchronized (mEncodeList)
        {
        	if (mEncodeList.size() > 0)
            {
                boolean flag = false;
            
                for (int i = 0; i < mEncodeList.size(); i++)
                {
                    if (mEncodeList.get(i).equals(avi_path))
                    {
                        flag = true;
                        break;
                    }
                }
            
                if (!flag)
                {
                	mEncodeList.add(avi_path);
                }
            }
            else
            {
            	mEncodeList.add(avi_path);
            }
        }
        
        Dbug.i("EncodeAVIToMP4Service", "------addEncodeAVI-----avi_path:" + avi_path);
    }
    
    
    
    public static boolean getIsEncoding()
    {
        return mIsEncoding;
    }
    
    public static String getCurrentEncodePath()
    {
        // Returns null when idle, so the path of the last finished file is never reported.
        return mIsEncoding ? mCurrentEncodePath : null;
    }
    
    public static long getCurrentEncodeTime()
    {
        return mCurrentEncodeTime;
    }
    
    private void startEncode()
    {
        // A second start while a thread is running does nothing; files added in the meantime are
        // picked up by the running loop. The flag is set here, before the thread runs, so two
        // starts in a row make one thread.
        if (!mIsEncoding && mEncodeList.size() > 0)
        {
        	//开始编码。
        	mIsEncoding = true;
        	mEncodeAVIToMP4Thread = new EncodeAVIToMP4Thread();
        	mEncodeAVIToMP4Thread.start();
            
            Dbug.i(tag, "------Encode-----end");
        }
    }
    
    
    private void sendEncordSuccessBroadcast()
    {
        // Sent once per run of the queue, and only when the loop ended without onDestroy clearing
        // the flag.
        Intent sucess = new Intent("action_encording_success");
        sendBroadcast(sucess);
        Dbug.i(tag, "--------sendEncordSuccessBroadcast-----");
    }
    
    private void sendEncodeCurrentBroadcast(String current_path, String action)
    {
        // The path goes into an extra named after the action itself, so receivers read it with the
        // same string they filtered on.
        Intent intent = new Intent(action);
        intent.putExtra(action, current_path);
        sendBroadcast(intent);
        Dbug.i(tag, "--------sendEncordCurrentSuccessBroadcast-----" + "current_path:" + current_path + "---action:"
            + action);
    }
    

    private class EncodeAVIToMP4Thread extends Thread
    {
        public void run()
        {
        	encoding();
        }
    }

    private void encoding()
    {
        mIsEncoding = true;
        // Clearing mIsEncoding (done in onDestroy) stops the loop after the current file and
        // suppresses the success broadcast. Entries are removed by path, since onDestroy may have
        // emptied the list meanwhile.
        while (mEncodeList.size() > 0 && mIsEncoding )
        {
        	// 从队列里面一个一个取出来进行转换成MP4
            String avi_path = mEncodeList.get(0);
           
            if (!isExist(avi_path))
            { //avi文件可能已被删除
                //队列里面删除
                mEncodeList.remove(avi_path);
                continue;
            }
            
           
            // Time and path are set before FFmpeg starts, so the getters report the file under way
            // while it converts.
            mCurrentEncodeTime = System.currentTimeMillis();
            sendEncodeCurrentBroadcast(avi_path, "action_encording_current_start");
            mCurrentEncodePath = avi_path;
            //开始ffmpeg转码
            int dotIndex = avi_path.lastIndexOf(".");
            int slashIndex=avi_path.lastIndexOf("/");
            
            // Example: for /sdcard/video/clip01.avi the name is clip01 and the temporary output is
            // .../avi2mp4/clip01.mp4.
            String avimp4_name = avi_path.substring((slashIndex + 1), dotIndex);
            
            String avimp4_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/168cardev/avi2mp4/"
            		+ avi_path.substring((slashIndex + 1), dotIndex) + ".mp4"; 
            
            Dbug.i(tag, "-------avimp4_path:" + avi_path.substring(slashIndex, dotIndex));
            
            String mp4_dir=Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/168cardev/mp4"; ;
            
            Dbug.i(tag, "-------mp4_path:" + mp4_dir);
            
            // H.264 at preset ultrafast, CRF 29, 25 fps and 800 by 450; the string is split on
            // single spaces below, and each word becomes one argument.
            String ffpegcode = "ffmpeg -i " + avi_path + " -c:v libx264 -preset ultrafast -crf 29 -r 25 -s 800*450 " + avimp4_path;
            Dbug.i(tag, "-------ffpegcode:" + ffpegcode);
           
            int index = ffpegcode.lastIndexOf(" ");
            String urlpath = ffpegcode.substring(index + 1, ffpegcode.length());
            
            // Example: argv starts ffmpeg, -i, the AVI path and ends with the output path; argc is
            // the word count.
            String[] argv = ffpegcode.split(" ");
            int argc = argv.length;
            
            try
            {
            	
            	Dbug.i(tag, "-------ffmpegcore_start-------time:"+TimeFormater.formatYMDHMS(System.currentTimeMillis()));
            	// Blocks this worker thread until the conversion returns; only 0 counts as
            	// success.
            	int result = MainActivity.ffmpegcore(argc, argv);
            	Dbug.i(tag, "-------ffmpegcore_end:"+result +"---time:"+TimeFormater.formatYMDHMS(System.currentTimeMillis()));
               
                // A non-zero result leaves the output in the temporary folder, while the file is
                // still dequeued and its end broadcast sent below.
                if (result == 0)
                {
                   				//转MP4成功命名
                	FileUtil.renameFile(avimp4_path, mp4_dir, avimp4_name+".mp4");
	                Dbug.i(tag, "-----renameFile----success------");
                }
            }
            catch (Exception e)
            { //转码失败，从队列里删除，不重试
                // An exception skips the end broadcast for this file.
                mEncodeList.remove(avi_path);
                continue;
            }
           
            mEncodeList.remove(avi_path);
            sendEncodeCurrentBroadcast(avi_path, "action_encording_current_end");
        }
        Dbug.i(tag, "-----post----mIsEncoding------" + mIsEncoding);
        //  向主线程发送转码队列转码成功
        if (mIsEncoding)
        {
            sendEncordSuccessBroadcast();
        }
        // Paths queued after the loop exited are dropped as well; mCurrentEncodeTime returns to 0
        // to mark idle.
        mEncodeList.clear();
        mIsEncoding = false;
        mCurrentEncodeTime = 0;
    }
    
    private boolean isExist(String path){
    	File f=new File(path);
    	if(f.exists()){
    		return true;
    	}else{
    		return false;
    	}
    }
  
    /**
     * Queues each AVI whose name, cut at its first dot, has no MP4 in the mp4 folder; clip01.avi
     * is queued unless mp4/clip01.mp4 exists. Adds directly, without the duplicate check in
     * addEncodeAVI.
     */
    private void _addNoAVIToMP4(){
    	
    	File oldFile=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/168cardev/video");
    	
    	if(oldFile.isDirectory()){
    		File[] childFiles =oldFile.listFiles();
    		// listFiles returns null if the directory can't be read; then nothing is queued.
    		for(int i=0;childFiles!=null && i<childFiles.length;i++){
    			String path=childFiles[i].getAbsolutePath();
    			String filename=childFiles[i].getName();
    			// Matches any name that contains ".avi", not only names ending in it.
    			if(filename.contains(".avi")){
    			  String name=filename.substring(0, filename.indexOf("."));
    			  File mp4name=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/chainway/168cardev/mp4/"+name+".mp4");
    			  if(!mp4name.exists()){
    				  mEncodeList.add(path);
    			  }
    			}
    			
    		}
    	}
    	
    	
    }
}
