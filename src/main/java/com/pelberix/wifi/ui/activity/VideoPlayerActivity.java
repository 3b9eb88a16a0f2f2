/*
 * Plays local video clips from one external-storage folder one at a time, with a seek bar,
 * play/pause, previous/next, frame capture, delete and share actions. onCreate picks a landscape
 * or portrait layout, then runs initData, initPath, initView, initVideoView and startPlay in that
 * order, because each step reads fields the step before it set. A single main-thread Handler
 * drives the 500 ms seek-bar refresh, the auto-hide of landscape controls and the polling of
 * background encode progress. The playback position survives rotation through the saved-instance
 * Bundle, and survives a Home press through static fields set by a broadcast receiver. Sharing
 * uses an MP4 made by EncodeAVIToMP4Service, which this activity can queue and whose completion
 * broadcast it listens for.
 */
package com.pelberix.wifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.data.beans.FileInfo;
import com.pelberix.wifi.ui.dialog.ProgressWindow;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.util.AppUtil;
import com.pelberix.wifi.util.FileSizeUtil;
import com.pelberix.wifi.util.IConstant;
import com.pelberix.wifi.util.PreferenceUtils;
import com.pelberix.wifi.util.TimeFormater;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 视频播放的页面
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, IConstant {

    private static final int TIME = 6868;
    /**
     * What-code that starts and repeats the refresh of the encode progress window in mHandler.
     */
    private static final int PROGRESS_SUCESS = 1000;

    /**
     * Passed as req.scene in shareWX.
     */
    public static int WXSceneSession = 0;

    private String tag = this.getClass().getSimpleName();
    /**
     * Shown when an encode is queued, and dismissed by the receiver on "action_encording_success".
     */
    private ProgressDialog pd;

    private static final int FFMPEG_CODE_SUCCESS = 1500;
    private static final int FFMPEG_CODE_FAILED = 1501;
    private RelativeLayout mRlBack;
    private RelativeLayout mRlDel;
    private LinearLayout mLlShare;
    private Button mBtnCancle;
    private ImageView mImNext;
    private ImageView mImPrev;
    private SeekBar mSeekBar;
    private TextView mTvTime1, mTvTime2;
    private ImageView mImPlay;
    private LinearLayout mLlShareWx;
    private LinearLayout mLlShareOther;
    private ProgressWindow progressWindow;

    /**
     * What-codes for mHandler. They share one integer space with PROGRESS_SUCESS and the FFMPEG
     * codes, so every value handled in handleMessage must stay distinct from the others handled
     * there.
     */
    private static final int HIDE_CONTROLER = 1;
    private static final int IS_PAUSE_BUTTON = 10;
    private static final int PROGRESS_CHANGED = 0;
    private static final int SET_PAUSE_BUTTON = 9;
    private static final int PAUSE = 3;
    private static final int HIDE_VIDEOCONTROL = 16;
    private static final int REPLAY = 13;
    private static final int BUFFERING_TAG = 7;
    private static final int EXIT = 8;
    private static final int EXIT_TEXT = 5;
    private static final int SEEK_BACKWARD = 11;
    private static final int SEEK_FORWARD = 12;
    private static final int BUFFER = 6;
    private static final int CHANGED_RXBYTES = 15;
    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;

    /**
     * Filtered clip list. position indexes into it, and every path helper calls
     * allDataInfoList.get(position), so position must stay within 0..size-1.
     */
    private List<FileInfo> allDataInfoList = null;
    private TwoDialog twoDialog;
    /**
     * Set by startPlay, the play button and the completion listener; the play button reads it to
     * decide between pause and start.
     */
    private boolean isPlay = true;//是否播放当前视频
    /**
     * Index into allDataInfoList. It starts from the intent extra, and prev/next or a restored
     * Bundle change it.
     */
    private int position = 0;//要播放的视频
    private String defaultPath;

    private RelativeLayout mRlShare;
    private RelativeLayout mRlVideoView;
    private RelativeLayout mRlPho;

    private VideoView mVideoView = null;
    private RelativeLayout mRlFullScreen;

    private RelativeLayout mRlTitle;
    private RelativeLayout mRlControl;
    private IWXAPI api;

    /**
     * Holds the "video_file" extra, which initData parses as an int index, not as a path.
     */
    private String mVideoPath;
    /**
     * The source given to VideoView. Frame capture also reads it through getPath, so it is
     * expected to be a file path.
     */
    private Uri uri;
    /**
     * Static, so the values outlive this instance. The receiver sets them on a Home press, and
     * onStart consumes them once and then resets them.
     */
    private static boolean isPressHome = false;
    private static int videoPlayingPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化时要先执行它
        Vitamio.initialize(this, getResources().getIdentifier("libarm", "raw", getPackageName()));

        //判断屏幕方向，加载指定的视频播放界面
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setTranslucen(R.color.transparent);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // In landscape the controls hide on their own 3000 ms after launch; a tap on the video
            // shows them again.
            mHandler.sendEmptyMessageDelayed(HIDE_VIDEOCONTROL, 3000);
            setContentView(R.layout.activity_video_land);
        } else {
            setContentView(R.layout.activity_video);
        }

        // The order matters: initPath needs the list and index from initData, initVideoView needs
        // the views from initView, and startPlay needs uri and mVideoView.
        initData();
        initPath();
        initView();
        initVideoView();
        startPlay();
    }

    /**
     * 获取该文件夹下所有视频的列表
     */
    private void initData() {
        defaultPath = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video";
        if (allDataInfoList != null) {
            allDataInfoList.clear();
        }
        // Replaces the list rather than refilling it, so the clear above only empties the previous
        // list object.
        allDataInfoList = AppUtil.getLocalFileInfo(defaultPath);
        Iterator<FileInfo> fileIter = allDataInfoList.iterator();
        while (fileIter.hasNext()) {
            FileInfo fileInfo = fileIter.next();
            //只保留文件名长度为22且不是JPG的文件
            if (fileInfo.getTitle().length() == 22 && !fileInfo.getTitle().substring(18, 22).equals(".JPG")) {
                continue;
            }
            fileIter.remove();
        }

        mVideoPath = getIntent().getStringExtra("video_file");
        // The extra is an index into the filtered list as AppUtil returned it. A missing or
        // non-numeric extra makes parseInt throw NumberFormatException, and an index outside the
        // list fails later at get(position).
        position = Integer.parseInt(mVideoPath);
    }

    /**
     * Prefers an MP4 copy with the same base name in the mp4 folder and falls back to the clip
     * itself. It is called again on every prev/next and on restore, so the choice follows the
     * current position.
     */
    private void initPath() {
        if (FileSizeUtil.fileIs(getMP4Path())) {
            uri = Uri.parse(getMP4Path());
        } else {
            uri = Uri.parse(allDataInfoList.get(position).getPath());
        }
    }


    /**
     * Strips the title from its last dot and adds ".mp4". For example, "ABCDEFGHIJKLMNOPQR.AVI"
     * becomes ".../chainway/168cardev/mp4/ABCDEFGHIJKLMNOPQR.mp4". A title with no dot makes
     * lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private String getMP4Path() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/168cardev/mp4/" + allDataInfoList.get(position).getTitle().substring(0, allDataInfoList.get(position).getTitle().lastIndexOf(".")) + ".mp4";
    }

    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }

    private void initView() {
        // One receiver handles both the system-dialog close (used to detect Home) and the
        // encoder's success action. It is registered here and unregistered in onDestroy, so these
        // two calls must stay paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("action_encording_success");
        registerReceiver(mHomeKeyEventReceiver, filter);
        // The WeChat API object is created and registered here, before shareWX can call
        // api.sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mRlVideoView = (RelativeLayout) findViewById(R.id.video_activity_video_view);
        // In landscape, a tap on the video area toggles the title and control bars.
        mRlVideoView.setOnClickListener(this);


        // These views exist only in the portrait layout, so their click cases in onClick can only
        // fire from portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLlShare = (LinearLayout) findViewById(R.id.video_activity_ll_share);
            mLlShareWx = (LinearLayout) findViewById(R.id.video_activity_ll_share_wx);
            mLlShareOther = (LinearLayout) findViewById(R.id.video_activity_ll_share_other);
            mBtnCancle = (Button) findViewById(R.id.video_activity_btn_cancle);
            mLlShareWx.setOnClickListener(this);
            mLlShareOther.setOnClickListener(this);
            mBtnCancle.setOnClickListener(this);


            mRlDel = (RelativeLayout) findViewById(R.id.video_activity_rl_del);
            mRlDel.setOnClickListener(this);


            mRlShare = (RelativeLayout) findViewById(R.id.video_activity_rl_share);
            mRlPho = (RelativeLayout) findViewById(R.id.video_activity_rl_pho);
            mRlShare.setOnClickListener(this);
            mRlPho.setOnClickListener(this);

            mRlFullScreen = (RelativeLayout) findViewById(R.id.video_display_fullscreen);
            mRlFullScreen.setOnClickListener(this);

            Locale locale = getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            // Hides the share entry when the locale language code ends in "ru".
            if (language.endsWith("ru")) {
                mRlShare.setVisibility(View.GONE);
            } else {
                mRlShare.setVisibility(View.VISIBLE);
            }

        }


        mRlBack = (RelativeLayout) findViewById(R.id.video_activity_rl_back);
        mRlBack.setOnClickListener(this);

        mImNext = (ImageView) findViewById(R.id.video_activity_im_next);
        mImPrev = (ImageView) findViewById(R.id.video_activity_im_prev);
        mImNext.setOnClickListener(this);
        mImPrev.setOnClickListener(this);

        // The seek bar works in milliseconds: onPrepared sets max to the duration, and the handler
        // sets progress to the current position.
        mSeekBar = (SeekBar) findViewById(R.id.video_activity_seekbar);
        mTvTime1 = (TextView) findViewById(R.id.video_activity_tv_time1);
        mTvTime2 = (TextView) findViewById(R.id.video_activity_tv_time2);

        mImPlay = (ImageView) findViewById(R.id.video_activity_im_play);
        mImPlay.setOnClickListener(this);

        mRlTitle = (RelativeLayout) findViewById(R.id.video_activity_rl_title);
        mRlControl = (RelativeLayout) findViewById(R.id.video_activity_rl_control);

    }

    /**
     * 初始化VideoView
     */
    private void initVideoView() {

        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
            }
        });

        //播放出错时，调用该方法
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return true;
            }
        });

        //拖动进度条调用该方法
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean fromUser) {
                // The fromUser guard matters: the handler calls setProgress every 500 ms, and
                // without the guard each refresh would seek the player.
                if (fromUser) {
                    //跳转到某个位置播放
                    mVideoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Runs once the source set in startPlay is prepared. Only here does playback actually
        // start and the seek bar get its range.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            protected Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                int duration = (int) mVideoView.getDuration();
                mSeekBar.setMax(duration);
                mVideoView.start();
                //取得视频的总时间
                mTvTime2.setText(calculatTime(duration));
                //发送handler，移动滑动条，处理暂停等
                mHandler.sendEmptyMessage(SET_PAUSE_BUTTON);
                // Removing before sending keeps a single PROGRESS_CHANGED chain. Otherwise each
                // prev/next prepare would start another parallel 500 ms loop.
                mHandler.removeMessages(PROGRESS_CHANGED);
                mHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });

        //播放完毕的时候调用该方法
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Pins the bar and elapsed time at the end, stops the refresh loop and rewinds to
                // 0. It then shows both bars and cancels any pending auto-hide so they stay
                // visible.
                mSeekBar.setProgress((int) mVideoView.getDuration());
                mTvTime1.setText(calculatTime((int) mVideoView.getDuration()));
                mHandler.removeMessages(PROGRESS_CHANGED);
                isPlay = false;
                //返回到最开始
                mVideoView.seekTo(0);
                mImPlay.setImageResource(R.mipmap.icon_video_play);
                mRlTitle.setVisibility(View.VISIBLE);
                mRlControl.setVisibility(View.VISIBLE);
                mHandler.removeMessages(HIDE_VIDEOCONTROL);

            }
        });

        mVideoView.setDrawingCacheEnabled(true);
    }

    /**
     * 开始播放视频、
     */
    private void startPlay() {
        // Setting the URI only starts preparation, and onPrepared later calls start. isPlay and
        // the pause icon are set now, before playback has actually begun.
        if (uri != null && mVideoView != null) {
            mVideoView.setVideoURI(uri);
            mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_LOW);
            isPlay = true;
            mImPlay.setImageResource(R.mipmap.icon_video_stop);
        }
    }

    /**
     * 删除当前文件
     */
    public void deleteFile() {
        // Deletes the current clip. If the path is a directory, only its direct children are
        // deleted before the directory itself, and File.delete results are ignored.
        File dirFile = new File(allDataInfoList.get(position).getPath());
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                String[] children = dirFile.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dirFile, children[i]).delete();
                }
            }
            dirFile.delete();
        }
    }

    /**
     * Same deletion logic for any path. Here it is used for the clip's companion .JPG and its MP4
     * copy, and a path that does not exist is skipped.
     */
    public void deleteFilePho(String path) {
        File dirFile = new File(path);
        if (dirFile.exists()) {
            if (dirFile.isDirectory()) {
                String[] children = dirFile.list();
                for (int i = 0; i < children.length; i++) {
                    new File(dirFile, children[i]).delete();
                }
            }
            dirFile.delete();
        }
    }

    private void playNextVideo() {
        // True only when a later item exists. For example, with size 5 and position 3 the
        // difference is 2, so it moves to 4; at position 4 the difference is 1, so the toast shows
        // instead.
        if (allDataInfoList.size() - position > 1) {
            position++;
            initPath();
            startPlay();
        } else {
            showToastLong(getString(R.string.video_last_one));
        }
    }

    private void playPrevVideo() {
        // Index 0 is the first clip, so there is nothing earlier to play.
        if (position == 0) {
            showToastLong(getString(R.string.video_first_one));
        } else {
            position--;
            initPath();
            startPlay();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_activity_rl_back:
                // Unlike onBackPressed, any orientation other than landscape finishes here.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
                break;
            case R.id.video_activity_rl_share:
                // When not in offline mode, it first calls disconnectDevice and sets three
                // application flags (offline, not a real camera, reconnect needed), then shows the
                // share panel.
                if (!mApplication.getIsOffLineMode()) {
                    disconnectDevice();
                    //强制离线模式
                    mApplication.setIsOffLineMode(true);
                    //在线模式转为离线模式，mApplication.setRealCamera(false)置为false
                    mApplication.setRealCamera(false);
                    mApplication.setIsNeedReconnect(true);
                }
                mLlShare.setVisibility(View.VISIBLE);
                break;
            case R.id.video_activity_video_view:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Shows both bars and schedules a hide after 3000 ms. Otherwise it hides them
                    // now and removes the pending delayed hide so that it cannot fire later.
                    if (mRlTitle.getVisibility() != View.VISIBLE && mRlControl.getVisibility() != View.VISIBLE) {
                        mRlTitle.setVisibility(View.VISIBLE);
                        mRlControl.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(HIDE_VIDEOCONTROL, 3000);
                    } else {
                        mHandler.removeMessages(HIDE_VIDEOCONTROL);
                        mHandler.sendEmptyMessage(HIDE_VIDEOCONTROL);
                    }
                }
                break;
            case R.id.video_activity_im_play:
                // Pausing also stops the refresh loop. Resuming removes any pending refresh first,
                // so only one loop restarts.
                if (isPlay) {
                    mVideoView.pause();
                    mHandler.removeMessages(PROGRESS_CHANGED);
                    isPlay = false;
                    mImPlay.setImageResource(R.mipmap.icon_video_play);
                } else {
                    mVideoView.start();
                    mHandler.removeMessages(PROGRESS_CHANGED);
                    mHandler.sendEmptyMessage(PROGRESS_CHANGED);
                    isPlay = true;
                    mImPlay.setImageResource(R.mipmap.icon_video_stop);
                }
                break;
            case R.id.video_activity_im_next:
                //播放下一集
                playNextVideo();
                break;
            case R.id.video_activity_im_prev:
                //播放上一集
                playPrevVideo();
                break;


            case R.id.video_activity_rl_del:
                showDele();
                break;
            case R.id.video_activity_rl_pho:
                //截取当前播放位置的画面
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // getPath works only for file-style URIs. getFrameAtTime takes microseconds,
                    // hence the ×1000: a position of 2500 ms asks for the frame at 2,500,000 µs.
                    retriever.setDataSource(uri.getPath());
                    Bitmap frame = retriever.getFrameAtTime(mVideoView.getCurrentPosition() * 1000);
                    // Creates the photo folder that saveMyBitmap writes into, because saveMyBitmap
                    // does not create it itself.
                    new File(Environment.getExternalStorageDirectory().getPath() + "/" + mApplication.getAppName() + "/photo/").mkdirs();
                    // The frame is saved as "JPG_" plus the current time formatted with
                    // TimeFormater.format1.
                    saveMyBitmap(frame, "JPG_" + TimeFormater.dateLongFormatString(System.currentTimeMillis(), TimeFormater.format1));
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.video_display_fullscreen:
                //横屏显示
                videoFullScreen();
                break;

            case R.id.video_activity_ll_share_wx:
                // The size is read in KB. A size of 0 means no MP4 exists yet, so
                // the choice is to show the running encode's progress or to offer to encode.
                // Otherwise the file is shared only below 10240 of that unit, which the note
                // equates to 10M.
                int size = (int) FileSizeUtil.getFileOrFilesSize(getMP4Path(), FileSizeUtil.SIZETYPE_KB);
                if (size == 0) {
                    if (EncodeAVIToMP4Service.getIsEncoding()) {
                        // Estimated encoding progress is the milliseconds since the stored
                        // "time_updata_sucess" time divided by 600. For example, 30000 ms gives
                        // 50, and the value reaches 100 after 60 s.
                        int progress = (int) ((System.currentTimeMillis() - PreferenceUtils.getLong(getApplication(), "time_updata_sucess", 0)) / 600);
                        showProgressWindow(progress);
                    } else {
                        showShare();
                    }
                } else {
                    if (size >= 10240) {//10M
                        showToastLong(getString(R.string.video_wjgd));
                    } else {
                        shareWX(WXSceneSession, getMP4Path());
                    }
                }
                break;
            case R.id.video_activity_ll_share_other:

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Like playback, the MP4 goes when it exists, else the clip's original file.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(FileSizeUtil.fileIs(getMP4Path()) ? getMP4Path() : allDataInfoList.get(position).getPath())));// 分享的内容
                shareIntent.setType("video/*");// 分享类型
                startActivity(Intent.createChooser(shareIntent, ""));
                break;

            case R.id.video_activity_btn_cancle:
                // Only hides the panel; the offline-mode switch made when it opened stays in
                // effect.
                mLlShare.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds a new window on each call, anchored to the video view, with the estimated progress.
     * PROGRESS_SUCESS then starts polling after 1000 ms.
     */
    private void showProgressWindow(int progress) {
        progressWindow = new ProgressWindow(this, playListener);
        progressWindow.setOutsideTouchable(false);
        progressWindow.showPopupWindow(mVideoView);

        progressWindow.setProgress(progress);
        mHandler.sendEmptyMessageDelayed(PROGRESS_SUCESS, 1000);
    }

    private View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * A null bitmap writes nothing, and a failed open returns early. Flush and close each sit in
     * their own try, so a failed flush still lets close run. JPEG quality is 100.
     */
    public void saveMyBitmap(Bitmap mBitmap, String bitName) {
        if (mBitmap != null) {
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + mApplication.getAppName() + "/photo/" + bitName + ".JPG");
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the file at videoPath as a WeChat file message titled with the app name, using a
     * timestamp-based transaction id.
     */
    private void shareWX(int Scene, String videoPath) {
        //以文件形式分享视频到微信
        WXFileObject file = new WXFileObject();

        WXMediaMessage msg = new WXMediaMessage();
        file.setFilePath(videoPath);
        msg.mediaObject = file;
        msg.title = getString(R.string.app_name);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("file");
        req.message = msg;
        req.scene = Scene;
        api.sendReq(req);
    }

    /**
     * Builds the type followed by the current milliseconds, so a type of "file" at 123456 ms gives
     * "file123456". A null type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * An AlertDialog form of the encode prompt. OK queues the current clip with
     * EncodeAVIToMP4Service, starts the service and shows pd until the success broadcast arrives.
     */
    private void showShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_btn2, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);

        tvInfo.setText(getString(R.string.video_should_zm));
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                EncodeAVIToMP4Service.addEncodeAVI(allDataInfoList.get(position).getPath());
                startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
                pd = ProgressDialog.show(VideoPlayerActivity.this, getString(R.string.dialog_tip), getString(R.string.video_zzbm));

            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        builder.setCancelable(false);
    }

    /**
     * Button handler for the TwoDialog from showShare. Both ids come from the dialog_btn2 layout,
     * and OK queues and starts the encode just as showShareDialog does.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn2_rl_canale:
                    twoDialog.dismiss();
                    break;
                case R.id.dialog_btn2_rl_ok:
                    twoDialog.dismiss();
                    EncodeAVIToMP4Service.addEncodeAVI(allDataInfoList.get(position).getPath());
                    startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
                    pd = ProgressDialog.show(VideoPlayerActivity.this, getString(R.string.dialog_tip), getString(R.string.video_zzbm));
                    break;
            }
        }
    };

    /**
     * OK stops playback before deleting, so the player no longer holds the clip open. It then
     * deletes the companion .JPG, the clip and its MP4 on a worker thread, and finishes without
     * waiting for that thread.
     */
    private View.OnClickListener deleFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn2_rl_canale:
                    twoDialog.dismiss();
                    break;
                case R.id.dialog_btn2_rl_ok:
                    twoDialog.dismiss();
                    mVideoView.stopPlayback();
                    //删除文件操作
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Swaps the extension for ".JPG" on the same path: ".../video/X.AVI"
                            // becomes ".../video/X.JPG".
                            deleteFilePho(allDataInfoList.get(position).getPath().substring(0, allDataInfoList.get(position).getPath().lastIndexOf(".")) + ".JPG");
                            deleteFile();
                            deleteFilePho(getMP4Path());
                        }
                    }).start();
                    finish();
                    break;
            }
        }
    };

    private void showDele() {
        // The delete confirmation goes through deleFileListener; the dialog is kept in twoDialog
        // so that listener can dismiss it.
        twoDialog = new TwoDialog(VideoPlayerActivity.this, getString(R.string.dialog_tip), getString(R.string.video_del), deleFileListener);
        twoDialog.show();
    }

    private void showShare() {
        // The encode confirmation reuses twoDialog with shareListener.
        twoDialog = new TwoDialog(VideoPlayerActivity.this, getString(R.string.dialog_tip), getString(R.string.video_should_zm), shareListener);
        twoDialog.show();
    }

    /**
     * An AlertDialog form of the delete confirmation, doing the same steps as deleFileListener.
     */
    private void showTwoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_btn2, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mVideoView.stopPlayback();
                //删除文件操作
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deleteFilePho(allDataInfoList.get(position).getPath().substring(0, allDataInfoList.get(position).getPath().lastIndexOf(".")) + ".JPG");

                        deleteFile();
                        deleteFilePho(getMP4Path());
                    }
                }).start();
                finish();
            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
        builder.setCancelable(false);
    }

    /**
     * 全屏播放视频
     */
    private void videoFullScreen() {
        // Requests landscape only from portrait. The saved-state methods below carry the clip
        // index and position across the resulting recreation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 按过home键后回到页面时，跳回离开时的播放位置
     */
    @Override
    protected void onStart() {
        super.onStart();
        // A one-shot restore: the flag and the saved position are cleared right after use, so a
        // later onStart without a Home press does not seek.
        if (isPressHome) {
            mVideoView.seekTo(videoPlayingPosition);
            mSeekBar.setProgress(videoPlayingPosition);
            isPressHome = false;
            videoPlayingPosition = 0;
        }
    }

    /**
     * 当横竖屏切换时，从Bundle恢复播放位置
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Overrides the index onCreate took from the intent. It then resolves and starts the saved
        // clip again before seeking to the saved millisecond position.
        position = savedInstanceState.getInt("video_position");
        initPath();
        startPlay();
        mVideoView.seekTo(savedInstanceState.getInt("videoPlayingPosition"));
        mSeekBar.setProgress(savedInstanceState.getInt("videoPlayingPosition"));
    }

    /**
     * 当横竖屏切换时，保存当前播放位置
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is stored as int milliseconds, matching the seek bar's units.
        outState.putInt("videoPlayingPosition", (int) mVideoView.getCurrentPosition());
        outState.putInt("video_position", position);
    }

    @Override
    protected void onDestroy() {
        // Stops the player, removes the two repeating message chains and unregisters the receiver
        // registered in initView.
        mVideoView.stopPlayback();

        mHandler.removeMessages(PROGRESS_CHANGED);
        mHandler.removeMessages(PROGRESS_SUCESS);
        unregisterReceiver(mHomeKeyEventReceiver);

        super.onDestroy();
    }

    /**
     * Created as a field on the UI thread, so every message, including the 500 ms loops, runs on
     * the main looper and may touch views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    if (mVideoView != null) {
                        // Reposts itself every 500 ms while mVideoView exists. Only
                        // removeMessages(PROGRESS_CHANGED) stops the chain.
                        mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
                        mTvTime1.setText(calculatTime((int) mVideoView.getCurrentPosition()));
                        mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
                    }
                    break;
                case PAUSE:
                    if (mVideoView != null) {
                        mVideoView.pause();
                    }
                    break;
                case IS_PAUSE_BUTTON:
                    // Toggles playback and then flips isPlay.
                    if (isPlay) {
                        mVideoView.start();
                        mImPlay.setImageResource(R.mipmap.icon_video_play);
                    } else {
                        mVideoView.pause();
                        mImPlay.setImageResource(R.mipmap.icon_video_stop);
                    }
                    isPlay = !isPlay;
                    break;
                case HIDE_VIDEOCONTROL:
                    // Auto-hide applies only in landscape and only when both bars are visible, so
                    // a stale message after rotation or after a manual hide does nothing.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (mRlTitle.getVisibility() == View.VISIBLE && mRlControl.getVisibility() == View.VISIBLE) {
                            mRlTitle.setVisibility(View.INVISIBLE);
                            mRlControl.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case PROGRESS_SUCESS:
                    // While encoding and while the window is showing, it re-estimates progress and
                    // polls again every 500 ms. Dismissing the window ends the polling. When
                    // encoding is over, it sets 100, dismisses the window if shown, and toasts
                    // completion.
                    if (EncodeAVIToMP4Service.getIsEncoding()) {
                        if (progressWindow.isShowing()) {
                            int updataProgress = (int) ((System.currentTimeMillis() - PreferenceUtils.getLong(getApplication(), "time_updata_sucess", 0)) / 600);
                            progressWindow.setProgress(updataProgress);

                            mHandler.removeMessages(PROGRESS_SUCESS);
                            mHandler.sendEmptyMessageDelayed(PROGRESS_SUCESS, 500);
                        }
                    } else {
                        if (progressWindow.isShowing()) {
                            progressWindow.setProgress(100);
                            progressWindow.dismiss();
                        }
                        showToastLong(getString(R.string.video_bmwc));
                    }
                    break;
                // Shows a toast for whichever code arrives.
                case FFMPEG_CODE_SUCCESS:
                    showToast(getString(R.string.video_sucess));
                    break;
                case FFMPEG_CODE_FAILED:
                    showToast(getString(R.string.video_err));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        // Of these reason values, only "homekey" is compared in onReceive.
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        final String SYSTEM_DIALOG_REASON_LOCK = "lock";
        final String SYSTEM_DIALOG_REASON_ASSIST = "assist";


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // Saves the position in the static fields that onStart reads when the activity
                    // comes back.
                    isPressHome = true;
                    //表示按了home键,程序到了后台
                    videoPlayingPosition = (int) mVideoView.getCurrentPosition();
                }
            } else if (action.equals("action_encording_success")) {
                // pd is null unless an encode was confirmed from this activity, so the toast can
                // appear without a dialog to close.
                if (pd != null) {
                    pd.dismiss();
                }
                showToast(getString(R.string.video_bmwc));
            }

        }
    };


    /**
     * 计算时间
     */
    private String calculatTime(int milliSecondTime) {
        // Splits milliseconds into whole hours, minutes and seconds and pads each to two digits.
        // For example, 3725000 gives hour 1, minute 125000/60000 = 2, second 5000/1000 = 5, so
        // "01:02:05". Hours of 100 or more print with three digits.
        String sh, sm, ss;
        //计算小时hour、分钟munite、秒second
        int hour = 0, minute = 0, second = 0;
        hour = milliSecondTime / 3600000;
        minute = (milliSecondTime - hour * 60 * 60 * 1000) / 60000;
        second = (milliSecondTime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        if (second >= 60) {
            second = second % 60;
            minute += second / 60;
        }
        if (minute >= 60) {
            minute = minute % 60;
            hour += minute / 60;
        }
        if (hour < 10) {
            sh = "0" + String.valueOf(hour);
        } else {
            sh = String.valueOf(hour);
        }
        if (minute < 10) {
            sm = "0" + String.valueOf(minute);
        } else {
            sm = String.valueOf(minute);
        }
        if (second < 10) {
            ss = "0" + String.valueOf(second);
        } else {
            ss = String.valueOf(second);
        }
        return sh + ":" + sm + ":" + ss;
    }

}
