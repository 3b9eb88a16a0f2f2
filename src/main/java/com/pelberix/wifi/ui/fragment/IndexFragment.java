/*
 * Shows a Wi-Fi camera device's live stream. From a timeline (TLView) or a list of locked
 * recordings it switches to playback of the device's recordings. It also saves snapshots and
 * downloads a chosen time range into an AVI for an encoding service. Commands go out through
 * ControlManager as string codes, and the replies arrive as broadcasts that mReceiver turns into
 * the next step, such as attaching the frame listener or creating the playback player. Live frames
 * come from an AVPlayer, and playback frames and callbacks come from a StreamPlayer. Shared flags
 * gate every action, and mHandler spaces each mode switch with fixed delays.
 */
package com.pelberix.wifi.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseFragment;
import com.pelberix.wifi.data.beans.BitmapInfo;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.tool.FileUtil;
import com.pelberix.wifi.tool.WifiHelper;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.PhotoActivity;
import com.pelberix.wifi.ui.dialog.PhoDialog;
import com.pelberix.wifi.ui.dialog.ProgressWindow;
import com.pelberix.wifi.ui.dialog.SelectDownDialog;
import com.pelberix.wifi.ui.dialog.SelectUpdataDialog;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.ui.dialog.VideoPlayDialog;
import com.pelberix.wifi.ui.lib.MjpegView;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.ui.view.TLView;
import com.pelberix.wifi.util.BitmapCache;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.HostSettings;
import com.pelberix.wifi.util.IAction;
import com.pelberix.wifi.util.PreferenceUtils;
import com.pelberix.wifi.util.PreferencesHelper;
import com.pelberix.wifi.util.TimeFormater;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.beans.VideoInfo;
import com.jieli.lib.stream.interfaces.OnBufferingListener;
import com.jieli.lib.stream.interfaces.OnConnectionListener;
import com.jieli.lib.stream.interfaces.OnDownloadListener;
import com.jieli.lib.stream.interfaces.OnPlayStateListener;
import com.jieli.lib.stream.interfaces.OnPlaybackListener;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.tools.StreamPlayer;
import com.jieli.lib.stream.tools.VideoManager;
import com.jieli.lib.stream.util.ICommon;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Acts as the StreamPlayer's play-state, connection, buffering and download listener and as the
 * click listener for the buttons, so player events and taps all end up in this one object's
 * methods.
 */
public class IndexFragment extends BaseFragment implements  View.OnClickListener, IAction,ICommon,OnPlayStateListener ,OnConnectionListener,OnBufferingListener,OnDownloadListener {
    /**
     * The FTP host and credentials come from HostSettings; only uploadFTPServer uses them, passing
     * port 21 to connectFTP.
     */
    private static final String INSIDE_FTP_HOST_NAME = HostSettings.DEVICE_IP;
    private static final String INSIDE_FTP_PASSWORD = HostSettings.DEVICE_FTP_PASSWORD;
    private static final String INSIDE_FTP_USER_NAME = HostSettings.DEVICE_FTP_USER;
    private MainApplication mApplication;
    private View mView;
    /**
     * The class name serves both as the log tag and as the wake-lock tag.
     */
    private String tag = getClass().getName();
    private ImageView mImPhoto;
    private ImageView mImScreen;
    private ImageView mImRealCamera;
    private ImageView mImSpeed;
    private ImageView mImNewPlayer;
    private ImageView mImUpdata;
    private ImageView mImPlay;
    private ImageView mImDisableWifi;
    private ListView mListView;
    private LinearLayout mLlPlayBack;
    private RelativeLayout mLlCenter;
    private TextView mTvTime;
    private TextView mTvPbTime;
    private TextView mTvPbData;
    private ProgressBar progressBar;
    private ProgressDialog pd;

    private ImageView mImwin;
    private TextView mTvRecordFlag;
    /**
     * Locked recordings shown in the SOS list, rebuilt from ParseHelper's sorted videos by keeping
     * only entries whose getIsLocked() is true.
     */
    private List<VideoInfo> mList;

    private RelativeLayout mRlSOS;
    private RelativeLayout mRlBottom;
    private RelativeLayout mRl_Start;
    /**
     * Timeline panel; while its lock is set, scrubbing is refused, which keeps a second mode
     * switch from starting while one is still in flight.
     */
    private TLView mScalePanel;
    private SosInfoAdapter mSosInfoAdapter;
    private RelativeLayout mRlBackground;

    /**
     * isPlaying and isStopped mirror the playback player; onStateChanged sets them, and every seek
     * path resets them to not playing and stopped.
     */
    private boolean isPlaying = false;
    private boolean isSOSVisible = true;
    private boolean isStopped = true;

    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;

    private RelativeLayout index_im_play_rl;

    private BitmapCache mBitmapCache;
    private RelativeLayout mRlPhoSucess;
    private ImageView mImPhoSucess;
    private ImageView mImCanclePho;
    private Button mBtnPhoSucess;
    private TextView mTvPhoSucess;

    private LinearLayout mLlNoVideo;
    private LinearLayout mLlLoadSOS;
    private TextView mTvErrorSOS;
    private LinearLayout mLlErrorSOS;

    private MjpegView mSurfaceView;

    private boolean isInitialize = false;
    /**
     * File name of the locked recording the user asked to unlock; when the release broadcast
     * reports "1", entries with exactly this name leave mList.
     */
    private String mLockSOS = null;
    private boolean isChange = false;
    private PowerManager.WakeLock wake_lock;
    /**
     * Recording that playback, thumbnails and downloads target; list taps, timeline moves and the
     * download button set it, and posted runnables read it later, so it must be assigned before
     * those are scheduled.
     */
    private VideoInfo mCurrVideoInfo = null;
    /**
     * Used only to format times in log lines.
     */
    private final SimpleDateFormat yyyy_MMddHHmmss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    //  RTSP player , record status
    private AVPlayer mAVPlayer_RTSP;
    /**
     * Playback player; null while live. createBackPlayer makes it and destroyBackPlayer clears it.
     */
    private StreamPlayer mAVPlayer_back;
    /**
     * Writes downloaded frames into an AVI; onPause may set it to null, so tryToStartRecord
     * recreates it on demand.
     */
    private AVIStreamer mAVIStreamer;
    private VideoManager mVideoManager;

    /**
     * True while the live view is active and false in playback; most click handlers and callbacks
     * branch on it.
     */
    private boolean mIsRTSPPlayer = true;
    /**
     * True while downloaded frames are being written; list taps are refused meanwhile.
     */
    private boolean mIsRecording = false;
    /**
     * Raised while the finished AVI is renamed, queued and moved on a background thread; the
     * activity reads it through getIsEncording.
     */
    private boolean mIsEncording = false;
    /**
     * One-shot request: the next video frame is saved into the temp folder as the download's cover
     * image, named mTarget_PathName.JPG.
     */
    private boolean mIsCutRecordImage = false;
    /**
     * One-shot request: the next live or playback frame is saved as a photo, and the frame
     * callback clears the flag.
     */
    private boolean mIsPhoto = false;
    private boolean mIsGetSOS = false;
    /**
     * Drives the blinking red dot; broadcasts 0014, 0015, 0027 and the recording-status action
     * update it.
     */
    private boolean mIsDevice_Recording = false;
    /**
     * Remembers that entering playback sent 0015 because the device reported recording; each
     * return to live then sends 0014 and clears it.
     */
    private boolean mIsDevice_record = false;
    /**
     * When true, live audio is not passed to MjpegView.
     */
    private boolean mMute = false;
    /**
     * AVI segment paths that encordingRunnable consumes in order, with mEncordingIndex pointing at
     * the next one.
     */
    private List<String> mRecordList = new ArrayList<String>();
    /**
     * Base name, "REC_" plus a timestamp, set by startRecording; the cover JPG, the renamed AVI
     * and the files deleted on abort are all named from it.
     */
    private String mTarget_PathName = "";
    /**
     * Bare file name of the last saved photo; message 1111 joins it with the photo folder to show
     * the preview.
     */
    private String PHO_SUCESS_PATH = null;
    /**
     * Full path of the last finished download, compared with the paths that the encoding
     * broadcasts report.
     */
    private String VDO_SUCESS_PATH = null;
    /**
     * The photo button sets it to 1 and stopFlick sets it to 2; only 1 lets the preview button
     * open PhotoActivity.
     */
    private int INDEX_TYPE = 0;
    private static int VIDEOMODE = 1;
    private static int PHOTOMODE = 2;
    private int VIDEOMODE_OR_PHOTOMODE = VIDEOMODE;
    private Handler mHandler;
    private AlertView mAlertView;

    /**
     * Static, so the value outlives one fragment instance. It is true only between onConnected and
     * the next disconnect, and it is checked before every play, pause, seek or download.
     */
    private static boolean mIsPlayBackConnected = false;
    /**
     * Live quality index 0, 1 or 2, mapped from the device's "1", "5" or "9"; -1 until the first
     * successful open reply arrives.
     */
    private int currentDefinition = -1;
    /**
     * When true, updateDefinition does not send the quality command.
     */
    private boolean isRTSOpening = false;
    private boolean isRTSVoiceOpen = false;
    /**
     * When set, the first video-list reply also sends 0032 if browse mode is on.
     */
    private boolean mIsFirstConnect = false;

    /**
     * Set when a download completes; cancelling the abort dialog afterwards then shows the success
     * window.
     */
    private boolean isUpdataSucess = false;

    /**
     * volatile because onBuffering writes it from the player's callback.
     */
    private volatile boolean isBuffering = false;

    /**
     * Both are volatile because player callbacks read and write them. isRequestThumbnail marks a
     * multi-frame request for the download dialog. isRequestDownload makes the next onConnected
     * start the download instead of fetching a thumbnail.
     */
    private volatile boolean isRequestThumbnail = false;
    private volatile boolean isRequestDownload = false;

    /**
     * True only until the first onConnected after createBackPlayer; that call fetches the opening
     * thumbnail and resends the speed.
     */
    private boolean mIsFirstPlayBackConnected = false;
    /**
     * Timeline time dropped when playback was entered from the scale panel; onConnected looks up
     * the recording at this time.
     */
    private long mFirstTime = 0;
    /**
     * True when playback was entered from the list; onConnected then uses mCurrVideoInfo directly
     * instead of searching by mFirstTime.
     */
    private boolean mIsStartSOS = false;

    private PhoDialog phoDialog;
    private TwoDialog twoDialog;
    private String unLockStr;
    /**
     * True from a thumbnail request until onThumbnail reports it finished; play, download and
     * timeline moves are refused meanwhile.
     */
    private boolean mGetThumbnail = false;
    /**
     * Whether the play icon was showing when full screen was chosen; the landscape layout reads it
     * before updating MjpegView's canvas.
     */
    private boolean mIsUpdateSurfaceView = false;
    /**
     * Path the encoder service last reported as started; showSucess compares it with
     * VDO_SUCESS_PATH.
     */
    private String mCurrentEncodePath = "";

    /**
     * Display size read once in initView, normally in portrait, so the landscape layout swaps the
     * roles: height becomes the video width.
     */
    private int width;
    private int height;

    private ImageView index_redpoint;
    private boolean mIsCliked_download = false;

    /**
     * Raised when a seek disconnects the player and cleared by onConnected, so a second seek
     * before the reconnect does not disconnect again.
     */
    private boolean isSeek = false;

    /**
     * True from a front/rear switch command until the matching close reply arrives; another switch
     * is refused meanwhile.
     */
    private boolean mSwitchRealing = false;
    /**
     * True when the rear stream is selected. It picks each command and port pair: 0064/0041 for
     * the list, 0061/0050 to open, 0062/0051 to close, 0072/0058 for speed, 0066/0043 to play and
     * 2227/2225 for thumbnails.
     */
    private boolean mAVPlayReal = false;

    private String workPath;
    private AlertDialog errorDialog;

    /**
     * Static speed level from 0 to 3; level n shows the 2^n x icon, so level 2 shows 4x. Playback
     * audio is heard only at level 0, and onCreateView resets the level to 1.
     */
    private static int mFastForward = 1;
    /**
     * The 0031 reply with a count of zero or more sets it; the 0032 reply and destroyBackPlayer
     * clear it. While it is set, entering playback skips sending 0031 again.
     */
    private boolean isBrowseMode = false;

    private SelectUpdataDialog selectUpdataDialog;


    /**
     * Inflates the layout, keeps the screen on with a wake lock and binds the views. init must run
     * before initView, because initView sizes mRlBackground, which init looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_index, container, false);
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // The wake lock is created once per instance. It is not reference counted, so repeated
        // acquire calls still need only the one release in onDestroy.
        if (wake_lock == null) {
            wake_lock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, tag);
            wake_lock.setReferenceCounted(false);
        }
        wake_lock.acquire();
        mHandler = new Handler();
        // mFastForward is static, so each new view starts at level 1 rather than at the last
        // instance's level.
        mFastForward = 1;
        init();
        initView();
        // Creates the external-storage folders that recording, photos and encoding write into.
        createTempFile();
        return mView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // In landscape the stored portrait sizes swap roles: the video gets width = height and
        // height = width/5*4, and the timeline gets the remaining fifth. A 1080x1920 portrait
        // display gives a 1920x864 video and a 216-pixel timeline; the division by 5 happens
        // before the multiplication.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // In playback, with full screen chosen while the play icon showed, MjpegView is told
            // to update its canvas for the new size.
            if (!mIsRTSPPlayer && mIsUpdateSurfaceView) {
                mSurfaceView.setUpdateCanvas(true);
            }
            params.height = width / 5 * 4;
            params.width = height;
            mSurfaceView.setLayoutParams(params);
            mRlBackground.setLayoutParams(params);
            RelativeLayout.LayoutParams tlVideo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width / 5);

            tlVideo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            mScalePanel.setLayoutParams(tlVideo);
            mRlBottom.setVisibility(View.GONE);

            // The bottom bar and the download button stay hidden in landscape.
            mImUpdata.setVisibility(View.GONE);

        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Portrait returns to a 16:9 box. A width of 1080 gives a height of 607, because
            // 9720/16 truncates.
            params.height = width * 9 / 16;
            params.width = width;
            mRlBackground.setLayoutParams(params);
            mRlBottom.setVisibility(View.VISIBLE);
            // The download button appears only in playback.
            if (mIsRTSPPlayer) {
                mImUpdata.setVisibility(View.GONE);
            } else {
                mImUpdata.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        System.out.print(width + "----" + height);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Display.getWidth/getHeight return the size in the current orientation;
        // onConfigurationChanged reuses these captured values.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Same 16:9 rule as the portrait branch of onConfigurationChanged.
        params.height = width * 9 / 16;
        params.width = width;

        mRlBackground.setLayoutParams(params);
    }

    /**
     * Shows the speed, back-to-live and download buttons; the download button stays hidden in
     * landscape, as in onConfigurationChanged.
     */
    private void displayPlayBackView_visiable() {
        mImSpeed.setVisibility(View.VISIBLE);
        mImNewPlayer.setVisibility(View.VISIBLE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mImUpdata.setVisibility(View.GONE);
        } else {
            mImUpdata.setVisibility(View.VISIBLE);
        }
    }

    private void displayPlayBackView_gone() {
        mImSpeed.setVisibility(View.GONE);
        mImNewPlayer.setVisibility(View.GONE);
        mImUpdata.setVisibility(View.GONE);
    }

    /**
     * Shows the photo, full-screen and disconnect buttons; the receiver calls it when the live
     * stream opens successfully.
     */
    private void displayZhiboView_visiable() {
        mImPhoto.setVisibility(View.VISIBLE);
        mImScreen.setVisibility(View.VISIBLE);
        mImDisableWifi.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the same three buttons; onWiFiState calls it when the connection drops.
     */
    private void displayZhiboView_gone() {
        mImPhoto.setVisibility(View.GONE);
        mImScreen.setVisibility(View.GONE);
        mImDisableWifi.setVisibility(View.GONE);
    }

    /**
     * Looks up every view, makes this fragment their click listener, then installs the list and
     * timeline listeners and prepares the recorder and the thumbnail list.
     */
    private void init() {
        mApplication = (MainApplication) getActivity().getApplication();
        mLlPlayBack = (LinearLayout) mView.findViewById(R.id.index_ll_playback);
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        mImPhoto = (ImageView) mView.findViewById(R.id.index_im_photo);
        mImScreen = (ImageView) mView.findViewById(R.id.index_im_full_screen);
        mImRealCamera = (ImageView) mView.findViewById(R.id.index_im_realcamera);
        mImSpeed = (ImageView) mView.findViewById(R.id.index_im_2x);
        mImNewPlayer = (ImageView) mView.findViewById(R.id.index_im_new_play);
        mImUpdata = (ImageView) mView.findViewById(R.id.index_im_load);
        mImPlay = (ImageView) mView.findViewById(R.id.index_im_play);
        mImDisableWifi = (ImageView) mView.findViewById(R.id.index_im_disable_wifi);
        index_redpoint = (ImageView) mView.findViewById(R.id.index_redpoint);

        mImPhoto.setOnClickListener(this);
        mImScreen.setOnClickListener(this);
        mImRealCamera.setOnClickListener(this);
        mImSpeed.setOnClickListener(this);
        mImNewPlayer.setOnClickListener(this);
        mImUpdata.setOnClickListener(this);
        mImDisableWifi.setOnClickListener(this);
        index_im_play_rl = (RelativeLayout) mView.findViewById(R.id.index_im_play_rl);
        index_im_play_rl.setOnClickListener(this);
        mRlPhoSucess = (RelativeLayout) mView.findViewById(R.id.index_rl_pho_sucess);
        mImPhoSucess = (ImageView) mView.findViewById(R.id.index_im_pho_sucess);
        mImCanclePho = (ImageView) mView.findViewById(R.id.index_im_cancle_pho_sucess);
        mBtnPhoSucess = (Button) mView.findViewById(R.id.index_btn_pho_sucess);
        mTvPhoSucess = (TextView) mView.findViewById(R.id.index_tv_pho_sucess);

        mRlBottom = (RelativeLayout) mView.findViewById(R.id.index_rl_bottom);
        mTvPbData = (TextView) mView.findViewById(R.id.index_tv_playback_data);
        mTvTime = (TextView) mView.findViewById(R.id.index_tv_time);

        mTvPbTime = (TextView) mView.findViewById(R.id.index_tv_playback_time);
        mRlBackground = (RelativeLayout) mView.findViewById(R.id.index_rl_win_background);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mLlNoVideo = (LinearLayout) mView.findViewById(R.id.index_ll_no_video);
        mLlLoadSOS = (LinearLayout) mView.findViewById(R.id.index_ll_load_sos);
        mTvErrorSOS = (TextView) mView.findViewById(R.id.index_tv_error_video);
        mLlCenter = (RelativeLayout) mView.findViewById(R.id.index_ll_btn_background);
        mTvErrorSOS.setOnClickListener(this);
        mLlErrorSOS = (LinearLayout) mView.findViewById(R.id.index_ll_error_video);
        mRlSOS = (RelativeLayout) mView.findViewById(R.id.index_tv_background);
        mTvRecordFlag = (TextView) mView.findViewById(R.id.index_record_flag);
        mRl_Start = (RelativeLayout) mView.findViewById(R.id.index_rl_win_btn);
        mImwin = (ImageView) mView.findViewById(R.id.index_im_win);
        mSurfaceView = (MjpegView) mView.findViewById(R.id.container1);

        mScalePanel = (TLView) mView.findViewById(R.id.huifang_play);
        // The timeline starts locked; the video-list reply or a finished mode switch unlocks it.
        mScalePanel.setOnValueChangeListener(onValueChangeListener);
        mScalePanel.setLock(true);
        mVideoManager = VideoManager.getInstance();
        mSurfaceView.setOnClickListener(this);
        mListView = (ListView) mView.findViewById(R.id.index_lv_sos);
        initList();
        mSosInfoAdapter = new SosInfoAdapter();
        mListView.setAdapter(mSosInfoAdapter);
        // Tapping a locked recording is refused during a download. From live it switches to
        // playback on that recording; in playback it seeks to it by fetching its first thumbnail.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mIsRecording) {
                    showToastLong(getString(R.string.index_update_video));
                } else {
                    // When the timeline is hidden and live is on, the list is requested again
                    // (0064 for rear, else 0041), with mIsGetSOS cleared.
                    if (mScalePanel.getVisibility() == View.GONE) {
                        if (mIsRTSPPlayer) {
                            mIsGetSOS = false;
                            if (mAVPlayReal) {
                                ControlManager.getInstance().requestStatus("1", "0064");
                            } else {
                                ControlManager.getInstance().requestStatus("1", "0041");
                            }
                        }
                    }
                    // Assigned before any runnable is posted, since the delayed steps read it.
                    mCurrVideoInfo = mList.get(position);
                    if (mIsRTSPPlayer) {
                        // Leaving live: mark playback, ask the device to close the live stream,
                        // then free the local socket player.
                        mIsRTSPPlayer = false;
                        Dbug.d(tag, "recordState:" + "---mIsDevice_Recording--setOnClickListener-----");
                        tryToStop();
                        destroyRTSPPlayer();
                        mTvTime.setText(getString(R.string.index_hf));
                        mScalePanel.setLock(true);
                        // Cached device status for code 0027; "1" is the value the receiver treats
                        // as recording.
                        String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
                        Dbug.d(tag, "recordState:" + recordState);
                        // The device is recording: send 0015 and remember it in mIsDevice_record.
                        // The receiver's 0015 case creates the playback player once the reply
                        // arrives, not this handler.
                        if ("1".equals(recordState)) {
                            mIsDevice_record = true;
                            ControlManager.getInstance().sendCommand("1", "0015", "1");
                            mIsFirstPlayBackConnected = true;
                            mIsStartSOS = true;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mImPlay.setVisibility(View.VISIBLE);
                                    mScalePanel.setTimeOffset(mCurrVideoInfo.getStartTime().getTimeInMillis());
                                }
                            });
                        } else {
                            // The device is not recording: enter browse mode (0031), create the
                            // playback player 2.5 s later and unlock the timeline 1 s after that.
                            // If isBrowseMode is already set, this branch creates no player.
                            if (!isBrowseMode) {
                                ControlManager.getInstance().sendCommand("1", "0031", "1");
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dbug.d(tag, "recordState:" + "---sos_first--setOnClickListener-----");
                                        mIsFirstPlayBackConnected = true;
                                        mIsStartSOS = true;
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mImPlay.setVisibility(View.VISIBLE);
                                                mScalePanel.setTimeOffset(mCurrVideoInfo.getStartTime().getTimeInMillis());
                                            }
                                        });
                                        createBackPlayer();
                                        Dbug.d(tag, "recordState:" + "---sos_first--createBackPlayer-----");
                                        // Stops the live clock so it no longer moves the timeline.
                                        mHandler.removeCallbacks(RTSPRunnable);
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mScalePanel.setLock(false);
                                            }
                                        }, 1000);

                                    }
                                }, 2500);
                            }
                        }
                        displayPlayBackView_visiable();
                    } else {
                        // Already in playback: the tap is refused while the timeline is locked,
                        // while disconnected or while a thumbnail is pending.
                        if (mScalePanel.getLock()) {
                            showToast(getString(R.string.index_hf));
                        } else if (mIsPlayBackConnected == false) {
                            Dbug.e(tag, "onValueChangeEnd: disconnected!!");
                            showToastLong(getString(R.string.index_wait_hc));
                        } else if (mGetThumbnail == false) {

                            // Playing or paused: disconnect, which onDisconnected answers with a
                            // reconnect, and ask for this recording's first thumbnail. isSeek
                            // keeps a second tap from disconnecting twice.
                            if (mAVPlayer_back != null
                                    && (mAVPlayer_back.isPlaying() || mAVPlayer_back.isPaused())) {
                                Dbug.d(tag, "recordState:" + "---sos_first--connect-----");
                                if (isSeek == false) {
                                    isSeek = true;
                                    mIsPlayBackConnected = false;
                                    mAVPlayer_back.disconnect();
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mImPlay.setVisibility(View.VISIBLE);
                                            mScalePanel.setTimeOffset(mCurrVideoInfo.getStartTime().getTimeInMillis());
                                        }
                                    });
                                    isPlaying = false;
                                    isStopped = true;
                                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                                        mGetThumbnail = true;
                                        String deviceip = HostSettings.DEVICE_IP;
                                        // A network whose SSID contains "chainway_" uses the
                                        // address MainActivity found for the device. Any other
                                        // network uses the device address setting. This same
                                        // choice is repeated before every connection below.
                                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                                            deviceip = ((MainActivity) getActivity()).device_ip;
                                        }
                                        if (mAVPlayReal) {
                                            // Rear recordings use port 2227, otherwise 2225, with
                                            // the same (1, 0) arguments as every other
                                            // single-thumbnail request here.
                                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                                        } else {

                                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                                        }
                                    }
                                }

                                isPlaying = false;
                                isStopped = true;

                            } else {
                                // Not playing: only the thumbnail is fetched; playback itself
                                // starts from the play button through tryToStartPlayback.
                                Dbug.d(tag, "recordState:" + "---sos_first--tryToStartPlayback-----");
                                if (isSeek == false) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            mImPlay.setVisibility(View.VISIBLE);
                                            mScalePanel.setTimeOffset(mCurrVideoInfo.getStartTime().getTimeInMillis());

                                        }
                                    });
                                    if (mAVPlayer_back != null
                                            && mCurrVideoInfo != null) {
                                        mGetThumbnail = true;
                                        String deviceip = HostSettings.DEVICE_IP;
                                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                                            deviceip = ((MainActivity) getActivity()).device_ip;
                                        }
                                        if (mAVPlayReal) {
                                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                                        } else {

                                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                                        }
                                    }
                                }
                                isPlaying = false;
                                isStopped = true;
                            }
                        }
                    }
                }
            }
        });

        mBtnPhoSucess.setOnClickListener(this);
        mImCanclePho.setOnClickListener(this);
        mRl_Start.setOnClickListener(this);
        // The recorder exists before any download; its listener is set only once.
        initAVIStream();
        isStopped = true;
        isPlaying = false;
        mIsEncording = false;

        // Holds the thumbnails collected for the download dialog, each with its time.
        bitmapInfoList = new ArrayList<BitmapInfo>();
        bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmapOptions.inPurgeable = true;

    }


    private void initList() {
        mList = new ArrayList<VideoInfo>();
    }

    /**
     * Called when the device connection is ready. It shows the video area and a loading spinner
     * and queries status codes 0011 and 0026. It also sends type-2 codes 0550 and 0551 with "0",
     * opens the live player and its clock, and asks for the video list one second later.
     */
    public void displayVideo() {

        mSurfaceView.setVisibility(View.VISIBLE);
        mRl_Start.setVisibility(View.GONE);
        mImwin.setVisibility(View.GONE);
        mLlLoadSOS.setVisibility(View.VISIBLE);
        // If no list arrives within 15 s, mUiHandler replaces the spinner with the error view, and
        // the user can tap it to retry.
        mUiHandler.sendEmptyMessageDelayed(2222, 15000);
        mLlNoVideo.setVisibility(View.GONE);
        ControlManager.getInstance().requestStatus("1", "0011");
        ControlManager.getInstance().requestStatus("1", "0026");
        ControlManager.getInstance().sendCommand("2", "0550", "0");
        ControlManager.getInstance().sendCommand("2", "0551", "0");
        // createRTSPPlayer also asks the device to open the stream, through syncDeviceStatus.
        createRTSPPlayer();
        mHandler.post(RTSPRunnable);
        // The list request goes out one second after the stream request; it uses the rear or front
        // code according to mAVPlayReal at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAVPlayReal) {
                    ControlManager.getInstance().requestStatus("1", "0064");
                } else {
                    ControlManager.getInstance().requestStatus("1", "0041");
                }
            }
        }, 1000);
        Dbug.i(tag, "Create ---222-----");

    }

    /**
     * Only state 2 is handled. It returns every piece of state to the disconnected screen:
     * portrait orientation, no red dot, both players gone, lists and thumbnails cleared, start
     * button shown and any download recording stopped. Other states are ignored.
     */
    @Override
    public void onWiFiState(boolean isAutoDisabled, int WiFi_state) {
        switch (WiFi_state) {
            case 2:
                mIsRTSPPlayer = true;
                mAVPlayReal = false;
                mSwitchRealing = false;
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Full screen is left first, so the start button appears in the portrait
                    // layout.
                    toVertical();
                }
                mIsDevice_Recording = false;
                mHandler.removeCallbacks(RedPointRunnable);
                index_redpoint.setVisibility(View.GONE);
                mScalePanel.setVideoList(null);
                mLlErrorSOS.setVisibility(View.GONE);
                destroyBackPlayer();
                destroyRTSPPlayer();
                mSurfaceView.setVisibility(View.GONE);
                mRl_Start.setVisibility(View.VISIBLE);
                mImwin.setVisibility(View.VISIBLE);
                mScalePanel.setLock(true);
                displayPlayBackView_gone();
                displayZhiboView_gone();
                mImUpdata.setVisibility(View.GONE);
                mImRealCamera.setVisibility(View.GONE);
                mImPlay.setVisibility(View.INVISIBLE);
                mList.clear();
                // A pending abort is forgotten, so the next completed download is not skipped.
                mIsExitDownload = false;
                bitmapInfoList.clear();
                mSosInfoAdapter.notifyDataSetChanged();
                mTvTime.setVisibility(View.GONE);
                // Message 2 shows the empty-list view.
                mUiHandler.sendEmptyMessage(2);
                // The recorder is stopped directly rather than through stopRecording, because the
                // playback player has already been destroyed above.
                if (mIsRecording) {
                    if (mAVIStreamer != null) {
                        mAVIStreamer.stopRecording();
                    }
                    mIsRecording = false;
                    mScalePanel.setCanZoomOrDrag(true);
                    stopFlick(mTvRecordFlag);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The rear-camera button follows the online flag. Losing the rear camera while it is selected
     * switches back. Live mode closes the rear stream (0062) with mSwitchRealing set, so the
     * receiver's 0062 reply reopens the front stream. Playback mode returns to live the same way
     * the back-to-live button does.
     */
    @Override
    public void onRealCameraState(boolean is_online) {
        if (is_online) {
            mImRealCamera.setVisibility(View.VISIBLE);
        } else {
            mImRealCamera.setVisibility(View.GONE);
            if (mAVPlayReal) {
                // Cleared first, so every later command choice uses the front codes.
                mAVPlayReal = false;

                if (mIsRTSPPlayer) {
                    mSwitchRealing = true;
                    ControlManager.getInstance().sendCommand("1", "0062", "1");
                } else {

                    if (mScalePanel.getLock()) {
                        showToast(getString(R.string.index_wait_hf));
                    } else {
                        mScalePanel.setLock(true);
                        destroyBackPlayer();
                        // The live player is created 300 ms after destroyBackPlayer, and 0014 is
                        // resent 200 ms later if playback had stopped device recording. The
                        // timeline unlocks 1.5 s after that, about 2 s in total.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mIsRTSPPlayer = true;
                                mGetThumbnail = false;
                                createRTSPPlayer();
                                displayPlayBackView_gone();
                                mImPlay.setVisibility(View.INVISIBLE);
                                mHandler.post(RTSPRunnable);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mIsDevice_record) {
                                            mIsDevice_record = false;
                                            ControlManager.getInstance().sendCommand("1", "0014", "1");
                                        }
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mScalePanel.setLock(false);
                                            }
                                        }, 1500);
                                    }
                                }, 200);
                            }
                        }, 300);
                    }
                }
            }

        }
    }

    /**
     * Opens the local socket player for the live stream on port 2224 and starts listening. A
     * failed socket or listen is only logged, and the player stays assigned either way.
     * syncDeviceStatus then asks the device to open the stream; frames arrive only after the
     * receiver attaches onRTStreamListener on the success reply.
     */
    private void createRTSPPlayer() {
        mAVPlayer_RTSP = new AVPlayer();
        boolean isSuccess = mAVPlayer_RTSP.createSocket(2224, -1, "", 2);
        if (isSuccess) {
            mAVPlayer_RTSP.setQueueMax(1, 30, 256);
            try {
                mAVPlayer_RTSP.startListening();
            } catch (AVPlayerException e) {
                Dbug.e(tag, "Start Process fail");
                e.printStackTrace();
            }
            Dbug.i(tag, "Create socket success");
        } else {
            Dbug.e(tag, "Create socket fail");
        }
        syncDeviceStatus();
    }

    /**
     * Destroys and drops the live player; tryToPlay, tryToStop and RTSPRunnable read the null as
     * live being gone.
     */
    private void destroyRTSPPlayer() {
        if (mAVPlayer_RTSP != null) {
            try {
                mAVPlayer_RTSP.destroy();
            } catch (AVPlayerException e) {
                e.printStackTrace();
            }
            mAVPlayer_RTSP = null;
        }
    }

    /**
     * Creates the playback player and connects it to the port for its playback mode: 1 uses 2223
     * and 2 uses 2226. Any other mode returns before connect and before the listeners are set,
     * leaving an unconnected player assigned. A failed connect is only logged, and the listeners
     * are attached in both cases.
     */
    private void createBackPlayer() {
        mAVPlayer_back = new StreamPlayer();
        Dbug.d(tag, "createBackPlayer");
        if (mAVPlayer_back != null) {
            int port;
            switch (mAVPlayer_back.getPlaybackMode()) {
                case 1:
                    port = 2223;
                    break;
                case 2:
                    port = 2226;
                    break;
                default:
                    Dbug.e(tag, "playback mode not ready...");
                    return;
            }
            String deviceip = HostSettings.DEVICE_IP;
            if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                deviceip = ((MainActivity) getActivity()).device_ip;
            }
            boolean isSuccess = mAVPlayer_back.connect(-1, deviceip, port);
            if (isSuccess) {
                Dbug.i(tag, "Connected success=");
            } else {
                Dbug.e(tag, "Connected failure=");
            }

            mAVPlayer_back.setOnPlaybackListener(onFrameReceivedListener);
            mAVPlayer_back.setOnPlayStateListener(this);
            mAVPlayer_back.setOnConnectionListener(this);
            mAVPlayer_back.setOnBufferListener(this);
            mAVPlayer_back.setOnDownloadListener(this);
        }
    }

    /**
     * Tears down playback and always sends 0032 at the end, even with no player; the receiver's
     * 0032 reply clears browse mode and reopens live through tryToPlay. A playing player first
     * gets 0046. The connection listener is removed before disconnect, so onDisconnected does not
     * reconnect. onStateChanged(1) is called directly to stop the position timer and reset the
     * flags.
     */
    private void destroyBackPlayer() {
        if (mAVPlayer_back != null) {
            if (isPlaying) {
                ControlManager.getInstance().sendCommand("1", "0046", "1");
            }
            mHandler.removeCallbacks(secondRunnable);
            try {
                Dbug.d(tag, "destroyBackPlayer");
                if (mAVPlayer_back != null) {
                    mAVPlayer_back.setOnConnectionListener(null);
                    mAVPlayer_back.setOnPlayStateListener(null);
                    mAVPlayer_back.setOnPlaybackListener(null);
                    onStateChanged(1);
                    Dbug.i(tag, "onStop :disconnect 333=");
                    mIsPlayBackConnected = false;
                    mAVPlayer_back.disconnect();
                    mAVPlayer_back.release();
                    mAVPlayer_back = null;
                }
            } catch (Exception e) {
                // Any failure during teardown is only logged; the player reference is dropped
                // below anyway.
                e.printStackTrace();
                Dbug.d(tag, "destroyBackPlayer------Exception");
            }
            mAVPlayer_back = null;
        }
        isBrowseMode = false;
        isStopped = true;
        isPlaying = false;
        ControlManager.getInstance().sendCommand("1", "0032", "1");
    }

    /**
     * Starts the encoding service; the recorder's onCompletion queues the path with addEncodeAVI
     * before calling this.
     */
    private void startEncodeAVIToMP4Service() {

        getActivity().startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
    }

    /**
     * Creates the recorder only once, with audio configured as (8000, 16, 1) and video as (30,
     * 640, 360). Its callbacks finish a download: a successful file goes into the video folder and
     * is queued for encoding, unless the user abandoned the download.
     */
    private void initAVIStream() {
        if (mAVIStreamer == null) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(30, 640, 360);

            mAVIStreamer.setOnRecordListener(new OnRecordListener() {
                @Override
                public void onStart(String filePath) {
                    Dbug.w(tag, "onStart filePath:" + filePath);
                }

                @Override
                public void onCompletion(String filePath, boolean isSuccess, boolean isContinue) {
                    if (isSuccess) {
                        // mIsExitDownload marks an abandoned download; the flag is consumed here,
                        // and the file is neither moved nor queued.
                        if (mIsExitDownload) {
                            mIsExitDownload = false;
                        } else {
                            mIsEncording = true;
                            // The file work runs on a new thread; mIsEncording stays true until
                            // that thread ends, so getIsEncording reports the busy period.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // The AVI leaves the temp folder as mTarget_PathName.avi and
                                    // is queued; the cover image taken at record start then
                                    // follows it into the video folder.
                                    FileUtil.renameFile(filePath, Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/", mTarget_PathName + ".avi");
                                    EncodeAVIToMP4Service.addEncodeAVI(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".avi");
                                    startEncodeAVIToMP4Service();
                                    FileUtil.moveFile(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp/" + mTarget_PathName + ".JPG", Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video");
                                    // Stored for showSucess and the encoding broadcasts, which
                                    // match by this exact path.
                                    VDO_SUCESS_PATH = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".avi";
                                    mIsEncording = false;
                                }

                            }).start();
                        }
                    }
                }

                @Override
                public void onError(int state, String messages) {
                    // State -4 gets the low-space toast and a stop; both run through mHandler, on
                    // the thread that created it.
                    if (state == -4) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToastLong(R.string.phone_space_inefficient);
                                stopRecording();

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Stops recording, detaches the listener and releases the recorder; onDestroy calls it.
     */
    private void releaseAVIStream() {
        if (mAVIStreamer != null) {
            mAVIStreamer.stopRecording();
            mAVIStreamer.setOnRecordListener(null);
            mAVIStreamer.release();
        }
    }

    private void encording2Mp4() {
        mIsEncording = true;
    }

    /**
     * Index of the next mRecordList entry; it is reset to 0 after each pass.
     */
    private int mEncordingIndex = 0;

    /**
     * Runs its work on a new thread. A false AVI2Mp4 result shows an error, empties the temp
     * folder and resets the list and index. On success it reschedules itself every 5 s while
     * recording continues. Once recording has stopped, a lone segment is renamed to
     * mTarget_PathName.mp4, the cover moves and the temp folder is emptied.
     */
    private final Runnable encordingRunnable = new Runnable() {
        @Override
        public void run() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = AVI2Mp4(mEncordingIndex);
                    if (!result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getString(R.string.index_err_zm));
                            }
                        });
                        deleteTempAllFile(new File(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp"));
                        mRecordList.clear();
                        mIsEncording = false;
                        mEncordingIndex = 0;
                    } else {
                        if (mIsRecording) {
                            mHandler.postDelayed(encordingRunnable, 5000);
                        } else {
                            if (mRecordList.size() <= 1) {
                                FileUtil.renameFile(mRecordList.get(0), Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video", mTarget_PathName + ".mp4");
                            }
                            FileUtil.moveFile(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp/" + mTarget_PathName + ".JPG", Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video");
                            deleteTempAllFile(new File(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp"));
                            mRecordList.clear();
                            mIsEncording = false;
                            mEncordingIndex = 0;
                        }
                    }
                }
            }).start();
        }
    };

    private boolean AVI2Mp4(int index) {
        boolean ok = true;
        if (mRecordList.size() < index + 1) {
            return ok;
        }
        String path = mRecordList.get(index);
        int dotIndex = path.lastIndexOf(".");
        String cmd = "ffmpeg -i " + path + " -s 568*320 " + path.substring(0, dotIndex) + ".mp4";
        String[] argv = cmd.split(" ");
        boolean result = false;
        try {
            mEncordingIndex++;
            result = AVI2Mp4(mEncordingIndex);
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Deletes each entry inside the directory through MainActivity.delete but keeps the directory
     * itself; a plain file or an unreadable listing is left alone.
     */
    private void deleteTempAllFile(File file) {

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && (files.length != 0)) {
                for (int i = 0; i < files.length; i++) {
                    delete(files[i]);
                }
            }
        }
    }

    private void combineMp4(String target_path) {
    }

    /**
     * Routes every button. Playback controls check, in this order, the timeline lock, the
     * connection and a pending thumbnail before they touch the player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the video in playback pauses it and shows the play icon; resuming is left to
            // the play button.
            case R.id.container1:
                if (!mIsRTSPPlayer) {
                    if (mScalePanel.getLock()) {
                        showToast(getString(R.string.index_wait_hf));
                    } else if (mIsPlayBackConnected == false) {
                        showToast(getString(R.string.index_hf_err));
                    } else {
                        if (mAVPlayer_back != null) {
                            if (mAVPlayer_back.isPlaying()) {
                                mAVPlayer_back.pause();
                                mImPlay.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            // Play button: pauses a playing player. Otherwise it resumes a paused one, or asks the
            // device to start the current recording when nothing is loaded. A pending thumbnail
            // blocks resuming.
            case R.id.index_im_play_rl:
                if (!mIsRTSPPlayer) {
                    if (mScalePanel.getLock()) {
                        showToast(getString(R.string.index_wait_hf));
                    } else if (mIsPlayBackConnected == false) {
                        showToast(getString(R.string.index_hf_err));
                    } else if (mAVPlayer_back != null && mAVPlayer_back.isPlaying()) {
                        mAVPlayer_back.pause();
                        mImPlay.setVisibility(View.VISIBLE);
                    } else if (mGetThumbnail) {
                        showToast(getString(R.string.index_hc));
                    } else if (mIsPlayBackConnected == true && mGetThumbnail == false) {
                        if (mAVPlayer_back != null && mAVPlayer_back.isPaused()) {
                            mAVPlayer_back.play();
                            mImPlay.setVisibility(View.INVISIBLE);
                        } else {
                            // With no recording selected there is nothing to play; isSeek is
                            // cleared so a later seek can proceed.
                            if (mCurrVideoInfo != null) {
                                tryToStartPlayback();
                                mImPlay.setVisibility(View.INVISIBLE);
                            } else {
                                Dbug.w(tag, "The video not exist in selected position.");
                                showToast(getString(R.string.index_no_video));
                                isSeek = false;
                            }
                        }
                    }
                }

                break;

            // Back to live. The timeline is locked first so no scrub starts mid-switch.
            // destroyBackPlayer's 0032 lets the device leave browse mode, then timed steps
            // recreate the live player, resend 0014 if needed and unlock the timeline.
            case R.id.index_im_new_play:

                if (mScalePanel.getLock()) {
                    showToast(getString(R.string.index_wait_hf));
                } else {
                    mScalePanel.setLock(true);
                    destroyBackPlayer();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIsRTSPPlayer = true;
                            mGetThumbnail = false;
                            createRTSPPlayer();
                            displayPlayBackView_gone();
                            mImPlay.setVisibility(View.INVISIBLE);
                            mHandler.post(RTSPRunnable);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mIsDevice_record) {
                                        mIsDevice_record = false;
                                        ControlManager.getInstance().sendCommand("1", "0014", "1");
                                    }
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScalePanel.setLock(false);
                                        }
                                    }, 1500);
                                }
                            }, 200);

                        }
                    }, 300);
                }
                break;
            // The speed cycles 0, 1, 2, 3, 0, with the icon showing 2^level x; a tap at level 1
            // gives level 2 and the 4x icon.
            case R.id.index_im_2x:
                switch (mFastForward) {
                    case 0:
                        mFastForward = 1;
                        mImSpeed.setImageResource(R.mipmap.icon_quickly_2x);
                        break;
                    case 1:
                        mFastForward = 2;
                        mImSpeed.setImageResource(R.mipmap.icon_quickly_4x);
                        break;
                    case 2:
                        mFastForward = 3;
                        mImSpeed.setImageResource(R.mipmap.icon_quickly_8x);
                        break;
                    case 3:
                        mFastForward = 0;
                        mImSpeed.setImageResource(R.mipmap.icon_quickly_1x);
                        break;
                }
                // send the playback speed to the device
                if (mAVPlayReal) {
                    // The new level goes straight to the device, with the rear or front speed
                    // code.
                    ControlManager.getInstance().sendCommand("1", "0072", "" + mFastForward);
                } else {
                    ControlManager.getInstance().sendCommand("1", "0058", "" + mFastForward);
                }
                break;

            // Download needs an unlocked timeline, a connection, no pending thumbnail and a
            // player. The reference time is the player position when playing, in which case the
            // player is paused, and the timeline's current time otherwise. The selection dialog
            // opens only if a recording covers that time.
            case R.id.index_im_load:

                if (mScalePanel.getLock()) {
                    showToast(getString(R.string.index_wait_hf));
                    return;
                }
                if (mIsPlayBackConnected == false) {
                    showToast(getString(R.string.index_hf_err));
                    return;
                }
                if (mGetThumbnail) {
                    showToast(getString(R.string.index_hc));
                    return;
                }

                mIsCliked_download = true;
                // Emptied so the dialog shows only thumbnails from this request.
                bitmapInfoList.clear();
                if (mAVPlayer_back == null) {
                    showToast(getString(R.string.index_get_video));
                    return;
                }
                long time;
                if (mAVPlayer_back.isPlaying()) {
                    time = mAVPlayer_back.getCurrentPosition();
                    mAVPlayer_back.pause();
                } else {
                    time = mScalePanel.getCurrentTime();
                }
                mCurrVideoInfo = mVideoManager.getSelectedPosition(time);

                mImPlay.setVisibility(View.VISIBLE);
                if (mCurrVideoInfo == null) {
                    showToast(getString(R.string.index_no_video));
                } else {
                    selectUpdataDialog = SelectUpdataDialog.newInstance();
                    selectUpdataDialog.setOnEndListener(mOnSelectListener);
                    selectUpdataDialog.show(getActivity().getFragmentManager(), "SelectUpdataDialog");
                    // The thumbnails start 13 s before the reference time; see
                    // tryToGetVideoThumbnail.
                    tryToGetVideoThumbnail(time);

                }
                break;
            // Front/rear switch, ignored while a switch is pending or when the app reports no rear
            // camera. In live mode it locks the timeline and closes whichever stream is playing,
            // and the receiver's 0051 or 0062 reply opens the other one.
            case R.id.index_im_realcamera:
                if (mSwitchRealing == true || !mApplication.getRealCamera()) {
                    return;
                }

                if (mIsRTSPPlayer) {
                    mSwitchRealing = true;
                    mScalePanel.setLock(true);
                    if(mAVPlayer_RTSP.isFrontStreamPlaying()){
                        ControlManager.getInstance().sendCommand("1", "0051", "1");
                    }else if(mAVPlayer_RTSP.isRearStreamPlaying()){
                        ControlManager.getInstance().sendCommand("1", "0062","1");
                    }
                } else if (mAVPlayer_back != null) {
                    switch (mAVPlayer_back.getPlaybackMode()) {
                        // In playback nothing switches; mode 0 only shows the wait toast.
                        case 0: // Waiting for server init
                            showToast(getString(R.string.index_wait_hf));
                            break;
                        default:
                            break;
                    }
                }
                break;
            // Full screen is toggled by forcing the activity orientation; onConfigurationChanged
            // then does the layout.
            case R.id.index_im_full_screen:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    toVertical();
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // Recorded for onConfigurationChanged, which uses it to decide whether to
                    // update MjpegView's canvas in landscape.
                    if (mImPlay.isShown()) {
                        mIsUpdateSurfaceView = true;
                    } else {
                        mIsUpdateSurfaceView = false;
                    }
                    toHorizontal();
                }
                break;

            // Photo: when the play icon is showing, the frame already on screen (getBitmapData) is
            // saved. Otherwise mIsPhoto asks a frame callback to save the next frame. Either way,
            // message 1111 then shows the saved-photo banner.
            case R.id.index_im_photo:

                if (mImPlay.getVisibility() == View.VISIBLE) {
                    // The decode and save run later, as a separate message on mHandler's thread.
                    final byte[] photobtte = mSurfaceView.getBitmapData();
                    if (photobtte != null && photobtte.length > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                byte2Image(photobtte, Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo");
                                mUiHandler.sendEmptyMessage(1111);
                            }
                        });
                    } else {
                        showToast(getString(R.string.index_no_date));
                    }
                } else {
                    INDEX_TYPE = 1;
                    photoOpen();
                }
                break;

            case R.id.index_im_disable_wifi:
                ((MainActivity) getActivity()).disconnectDevice_self();
                break;
            // Start button: above API level 23 the Wi-Fi search starts only if the GPS provider is
            // enabled; otherwise a toast asks for it. When the search starts, a visible list-error
            // view is hidden.
            case R.id.index_rl_win_btn:
                if (Build.VERSION.SDK_INT > 23) {
                    if (isOpenGPS(getActivity().getApplicationContext())) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).searchWiFi();
                        }
                        if (mLlErrorSOS.getVisibility() == View.VISIBLE) {
                            mLlErrorSOS.setVisibility(View.GONE);
                        }
                    } else {
                        showToast(getString(R.string.open_gps));
                    }
                } else {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).searchWiFi();
                    }
                    if (mLlErrorSOS.getVisibility() == View.VISIBLE) {
                        mLlErrorSOS.setVisibility(View.GONE);
                    }
                }
                break;
            // Opens PhotoActivity only after a photo was taken (INDEX_TYPE 1) and its name is
            // known; the activity gets "photo_file" set to "0".
            case R.id.index_btn_pho_sucess:
                if (INDEX_TYPE == 1) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), PhotoActivity.class);
                    if (PHO_SUCESS_PATH != null) {
                        intent.putExtra("photo_file", "0");
                        getActivity().startActivity(intent);
                    }
                }
                break;
            case R.id.index_im_cancle_pho_sucess:
                mRlPhoSucess.setVisibility(View.GONE);
                break;

            // Retry after the list failed to load. It requires the SD card, resets the list area
            // to the spinner, requests the list 200 ms later and restarts the 15 s timeout.
            case R.id.index_tv_error_video:
                if (!mApplication.isSdcardState()) {
                    showToastLong(getString(R.string.index_no_sdvideo));
                    return;
                }
                mList.clear();
                isSOSVisible = true;
                mLlErrorSOS.setVisibility(View.GONE);
                mLlLoadSOS.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mLlNoVideo.setVisibility(View.GONE);
                mRlSOS.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mAVPlayReal) {
                            ControlManager.getInstance().requestStatus("1", "0064");
                        } else {
                            ControlManager.getInstance().requestStatus("1", "0041");
                        }
                    }
                }, 200);
                // The old timeout is removed first, so only one timeout can fire.
                mUiHandler.removeMessages(2222);
                mUiHandler.sendEmptyMessageDelayed(2222, 15000);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the avi2mp4, mp4, temp, video and photo folders under external storage if they are
     * missing; mkdirs results are not checked.
     */
    private void createTempFile() {
        String avitomp4_path = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/avi2mp4";
        File avitomp4_pathF = new File(avitomp4_path);
        if (!avitomp4_pathF.exists()) {
            avitomp4_pathF.mkdirs();
        }
        String mp4_path = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/mp4";
        File mp4_pathF = new File(mp4_path);
        if (!mp4_pathF.exists()) {
            mp4_pathF.mkdirs();
        }
        String temp = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp";
        File tempF = new File(temp);
        if (!tempF.exists()) {
            tempF.mkdirs();
        }
        String video = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video";
        File videoF = new File(video);
        if (!videoF.exists()) {
            videoF.mkdirs();
        }
        String photo = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo";
        File photoF = new File(photo);
        if (!photoF.exists()) {
            photoF.mkdirs();
        }
    }

    /**
     * Only sets the one-shot flag; the next frame callback does the saving.
     */
    private void photoOpen() {

        mIsPhoto = true;
    }


    /**
     * Public, because onWiFiState and the full-screen button both leave landscape through it.
     */
    public void toVertical() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void toHorizontal() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Plays the shutter sound only when the notification stream volume is above zero; the player
     * is created on first use and then reused.
     */
    private void shootSound() {// 播放快门声

        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

        if (volume != 0) {


            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.camera_click);
            }

            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * Set when the user abandons a download. The recorder's onCompletion consumes it so the file
     * is not queued, and onWiFiState clears it.
     */
    private boolean mIsExitDownload = false;

    /**
     * Deletes the image, video and thumb folders kept for this device's UUID; returns early when
     * there is no application object or UUID.
     */
    private void initFileDir() {

        if (mApplication == null || mApplication.getDeviceUUID() == null) {
            return;
        }
        String imagePath = Environment.getExternalStorageDirectory().getPath() + "/SportCamera/" + mApplication.getDeviceUUID() + "/image/";
        File imageFile = new File(imagePath);
        if (imageFile != null) {
            delete(imageFile);
        }
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/SportCamera/" + mApplication.getDeviceUUID() + "/video/";
        File file = new File(filePath);
        if (file != null) {
            delete(file);
        }
        String thumPath = Environment.getExternalStorageDirectory().getPath() + "/SportCamera/" + mApplication.getDeviceUUID() + "/thumb/";
        File thumbFile = new File(thumPath);
        if (thumbFile != null) {
            delete(thumbFile);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Blinks the view: alpha goes from 1 to 0 in 500 ms and reverses forever, so one fade out and
     * back takes 1 s.
     */
    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);//设置动画持续时间
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);//设置重复次数
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Also sets INDEX_TYPE to 2, so the photo banner's view button stops opening PhotoActivity.
     */
    private void stopFlick(View view) {
        if (null == view) {
            return;
        }
        INDEX_TYPE = 2;
        view.setVisibility(View.INVISIBLE);
        view.clearAnimation();
    }

    /**
     * Reopens live only when a live player exists; tryToPlay sends the open command.
     */
    private void syncDeviceStatus() {

        if (mAVPlayer_RTSP != null) {
            tryToPlay();
        }
    }

    /**
     * Registers mReceiver for the device-reply actions while the fragment is started; onStop
     * unregisters it, so replies that arrive while stopped are not seen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter("com.pelberix.wificar.player_special_data");
            intentFilter.addAction("com.pelberix.wificar.player_device_connection_success");
            intentFilter.addAction("com.pelberix.wificar.player_device_language_changed");

            intentFilter.addAction("com.pelberix.wificar.player_get_all_video_file_name");
            intentFilter.addAction("com.pelberix.wificar.player_get_recording_status");
            intentFilter.addAction("com.pelberix.wificar.player_get_relsese_sos_storege_info");
            intentFilter.addAction("com.pelberix.wificar.player_responding_video_desc_request");
            intentFilter.addAction("com.pelberix.wificar.player_get_version_info");
            intentFilter.addAction("com.pelberix.wificar.player_get_device_info");
            intentFilter.addAction("action_encording_success");
            intentFilter.addAction("action_encording_current_start");
            intentFilter.addAction("action_encording_current_end");
            intentFilter.addAction("com.pelberix.wificar.player_action_reversing_state");
            getActivity().registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Closes open dialogs, asks the device to close the live stream, stops the live clock and
     * unregisters mReceiver. Clearing mIsPlayBackConnected makes playback controls refuse until
     * the next onConnected.
     */
    @Override
    public void onStop() {

        Dbug.i("baseactivity---", "IndexFragment-onStop");
        super.onStop();
        mIsRecording = false;
        if (selectUpdataDialog != null && selectUpdataDialog.isShowing()) {
            selectUpdataDialog.dismiss();
        }
        if (selectDownDialog != null && selectDownDialog.isShowing()) {
            selectDownDialog.dismiss();
        }
        if (phoDialog != null && phoDialog.isShowing()) {
            phoDialog.dismiss();
        }
        isSeek = false;
        if (mAVPlayer_RTSP != null) {
            tryToStop();
            mHandler.removeCallbacks(RTSPRunnable);
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        mIsPlayBackConnected = false;
    }

    /**
     * Pausing resets the camera choice to front. In playback it drops any download recording,
     * releasing and nulling the recorder, and returns to live. If entering playback had stopped
     * device recording, it resends 0014 200 ms later.
     */
    @Override
    public void onPause() {
        super.onPause();
        mAVPlayReal = false;
        mSwitchRealing = false;
        Dbug.i(tag, "----onPause:-------");
        if (!mIsRTSPPlayer) {
            mIsRecording = false;
            if (mAVIStreamer != null && mAVIStreamer.isRecording()) {

                if (mAVIStreamer != null) {
                    Dbug.i(tag, "----onPause:true");
                    mAVIStreamer.stopRecording();
                    mAVIStreamer.setOnRecordListener(null);
                    mAVIStreamer.release();
                    mAVIStreamer = null;
                }

            } else {
                Dbug.i(tag, "onPause stop recording=");
            }
            mIsRTSPPlayer = true;
            displayPlayBackView_gone();
            destroyBackPlayer();
            mImPlay.setVisibility(View.INVISIBLE);
            createRTSPPlayer();
            mHandler.post(RTSPRunnable);
            if (mIsDevice_record) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ControlManager.getInstance().sendCommand("1", "0014", "1");
                    }
                }, 200);
                mIsDevice_record = false;
            }
        }
    }

    /**
     * Offline mode tears everything down to the start screen. Otherwise MainActivity's static
     * CLEAN_SOS or CLEAN_ALL flag, if set, empties the list and requests it again; CLEAN_ALL also
     * clears the timeline. The flag is reset so it acts once, and the live stream is reopened.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mApplication.getIsOffLineMode()) {
            tryToStop();
            destroyRTSPPlayer();
            destroyBackPlayer();
            mSurfaceView.setVisibility(View.GONE);
            mRl_Start.setVisibility(View.VISIBLE);
            mImwin.setVisibility(View.VISIBLE);
            mIsDevice_Recording = false;
            mHandler.removeCallbacks(RedPointRunnable);
            index_redpoint.setVisibility(View.GONE);
            mList.clear();
            mSosInfoAdapter.notifyDataSetChanged();
        } else {
            if (MainActivity.CLEAN_SOS) {
                mList.clear();
                mSosInfoAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.GONE);
                mLlNoVideo.setVisibility(View.VISIBLE);
                mRlSOS.setVisibility(View.GONE);
                mIsGetSOS = false;
                if (mAVPlayReal) {
                    ControlManager.getInstance().requestStatus("1", "0064");
                } else {
                    ControlManager.getInstance().requestStatus("1", "0041");
                }
                MainActivity.CLEAN_SOS = false;
            } else if (MainActivity.CLEAN_ALL) {
                mList.clear();
                mScalePanel.setVideoList(null);
                mSosInfoAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.GONE);
                mLlNoVideo.setVisibility(View.VISIBLE);
                mRlSOS.setVisibility(View.GONE);
                mIsGetSOS = false;
                if (mAVPlayReal) {
                    ControlManager.getInstance().requestStatus("1", "0064");
                } else {
                    ControlManager.getInstance().requestStatus("1", "0041");
                }
                MainActivity.CLEAN_ALL = false;
            }
            syncDeviceStatus();
        }
        // BitmapCache is a shared instance; onDestroy clears and drops it.
        if (mBitmapCache == null) {
            mBitmapCache = BitmapCache.getInstance();
        }

    }

    /**
     * Releases the bitmap cache, the sound player, the wake lock, the recorder and both players,
     * then resets the mode flags before super.onDestroy. destroyBackPlayer still sends 0032 here.
     */
    @Override
    public void onDestroy() {
        if (mBitmapCache != null) {
            mBitmapCache.clearCache();
            mBitmapCache = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        // The wake lock is released only if it is still held.
        if (wake_lock != null && wake_lock.isHeld()) {
            wake_lock.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        Dbug.e(tag, "----------------onDestroy :");
        releaseAVIStream();
        destroyRTSPPlayer();
        destroyBackPlayer();

        Dbug.e(tag, "----------------onDestroy :");
        isStopped = true;
        isPlaying = false;
        mIsRTSPPlayer = true;
        super.onDestroy();
    }

    /**
     * Delegates to MainActivity's static delete.
     */
    private void delete(File f) {
        MainActivity.delete(f);
    }

    /**
     * Fits a 1280x720 picture into the screen. When the screen is relatively wider than 16:9,
     * height is the limit: 2400x1080 gives ratios 1.875 and 1.5, so 1920x1080. Otherwise width is
     * the limit: 1080x1920 gives 1080x607.
     */
    private void setAspectRatio() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Dbug.i(tag, "surfaceView_Width=" + size.x + ", surfaceView_Height=" + size.y);
        float DEFAULT_VIDEO_WIDTH = 1280;
        float ratio_width = size.x / DEFAULT_VIDEO_WIDTH;
        float DEFAULT_VIDEO_HEIGHT = 720;
        float ratio_height = size.y / DEFAULT_VIDEO_HEIGHT;
        float aspectRatio = DEFAULT_VIDEO_WIDTH / DEFAULT_VIDEO_HEIGHT;

        ViewGroup.LayoutParams layoutParams = mSurfaceView.getLayoutParams();

        if (ratio_width > ratio_height) {
            layoutParams.width = (int) (size.y * aspectRatio);
            layoutParams.height = size.y;
        } else {
            layoutParams.width = size.x;
            layoutParams.height = (int) (size.x / aspectRatio);
        }
        Dbug.i(tag, "layoutParams.width=" + layoutParams.width + ", layoutParams.height=" + layoutParams.height);
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * Adapter over mList. getItem returns null and every id is 0, so the click handlers read mList
     * by position directly.
     */
    private class SosInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflated rows keep their ViewHolder in the view tag. The listeners are set again on each
         * bind, so they capture the row's current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity().getApplication(), R.layout.item_sos_info, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.tvData = (TextView) convertView.findViewById(R.id.item_sos_tv_data);
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_sos_tv_time);
                holder.imPlay = (ImageView) convertView.findViewById(R.id.item_sos_iv);
                holder.rlDel = (RelativeLayout) convertView.findViewById(R.id.item_sos_rl_del);
                holder.llPlay = (LinearLayout) convertView.findViewById(R.id.item_sos_ll);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imPlay.setVisibility(View.GONE);
            // Play icon handler: the same switch to playback as the list click, but with a 1.5 s
            // delay and no timeline unlock. In playback it disconnects a playing player, or starts
            // the recording through tryToStartPlayback.
            holder.imPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Dbug.d(tag, "recordState:" + "-----setOnClickListener-----");
                    if (mIsRecording) {
                        showToastLong(getString(R.string.index_update_video));
                    } else {
                        if (mScalePanel.getVisibility() == View.GONE) {
                            if (mIsRTSPPlayer) {
                                mIsGetSOS = false;
                                if (mAVPlayReal) {
                                    ControlManager.getInstance().requestStatus("1", "0064");
                                } else {
                                    ControlManager.getInstance().requestStatus("1", "0041");
                                }
                            }
                        }
                        mCurrVideoInfo = mList.get(position);
                        if (mIsRTSPPlayer) {
                            Dbug.d(tag, "recordState:" + "---mIsDevice_Recording--setOnClickListener-----");
                            String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
                            Dbug.d(tag, "recordState:" + recordState);
                            if ("1".equals(recordState)) {
                                ControlManager.getInstance().sendCommand("1", "0015", "1");
                            }
                            tryToStop();
                            destroyRTSPPlayer();
                            mIsRTSPPlayer = false;
                            if (!isBrowseMode) {
                                ControlManager.getInstance().sendCommand("1", "0031", "1");
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Dbug.d(tag, "recordState:" + "---sos_first--setOnClickListener-----");
                                        mIsFirstPlayBackConnected = true;
                                        mIsStartSOS = true;
                                        createBackPlayer();
                                        Dbug.d(tag, "recordState:" + "---sos_first--createBackPlayer-----");
                                        mHandler.removeCallbacks(RTSPRunnable);
                                    }
                                }, 1500);
                            }
                        } else {
                            if (mAVPlayer_back != null && mAVPlayer_back.isPlaying()) {
                                Dbug.d(tag, "recordState:" + "---sos_first--connect-----");
                                mIsPlayBackConnected = false;
                                mAVPlayer_back.disconnect();

                                isPlaying = false;
                                isStopped = true;
                            } else {
                                Dbug.d(tag, "recordState:" + "---sos_first--tryToStartPlayback-----");
                                tryToStartPlayback();

                                isPlaying = false;
                                isStopped = true;
                            }

                        }
                    }
                }
            });

            // Unlock: the file name without its extension goes to the confirmation dialog, and
            // unLockListener sends it.
            holder.rlDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mIsRecording) {

                        showToastLong(getString(R.string.index_update_video));
                    } else {
                        mLockSOS = mList.get(position).getFileName();
                        int index = mLockSOS.lastIndexOf(".");
                        // A name with no dot, or one that starts with the dot, does nothing.
                        if (index > 0) {
                            Dbug.d("TAG","index");
                            unLockStr = mLockSOS.substring(0,index);
                            showTwo();
                        }
                    }
                }
            });

            // dataSet expects a yyyyMMddHHmmss-style string of at least 14 characters.
            holder.tvData.setText(dataSet(mList.get(position).getCreateDate(), true));
            holder.tvTime.setText(dataSet(mList.get(position).getCreateDate(), false));
            return convertView;
        }
    }

    class ViewHolder {
        TextView tvData;
        TextView tvTime;
        ImageView imPlay;
        RelativeLayout rlDel;
        LinearLayout llPlay;
    }

    /**
     * Decodes the frame and writes it as a JPEG at quality 100, named JPG_ plus a timestamp, and
     * records that name in PHO_SUCESS_PATH for the banner. Data shorter than 3 bytes, an empty
     * folder path or undecodable bytes write nothing.
     */
    public void byte2Image(byte[] data, String root_path) {

        if (data.length < 3 || root_path.equals("")) return;

        File rootDir = new File(root_path + "/");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (null != bitmap) {
            try {
                PHO_SUCESS_PATH = "JPG_" + TimeFormater.dateLongFormatString(System.currentTimeMillis(), TimeFormater.format1) + ".JPG";
                FileOutputStream out = new FileOutputStream(new File(rootDir, PHO_SUCESS_PATH));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as above but with the caller's file name, leaving PHO_SUCESS_PATH unchanged; the frame
     * callbacks use it for download cover images.
     */
    public void byte2Image(byte[] data, String root_path, String imagename) {

        if (data.length < 3 || root_path.equals("")) return;

        File rootDir = new File(root_path + "/");
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (null != bitmap) {
            try {
                FileOutputStream out = new FileOutputStream(new File(rootDir, imagename));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks the device to open the live stream (0061 for rear, else 0050) and sets the rear button
     * from the app's flag.
     */
    private void tryToPlay() {
        if (mAVPlayer_RTSP != null) {

            if (mAVPlayReal) {
                Dbug.i(tag, "tryToPlay: CMD_REAR_RTS_OPEN=0061");
                ControlManager.getInstance().requestStatus("1", "0061");
            } else {
                Dbug.i(tag, "tryToPlay: CMD_RT_STREAM_OPEN=0050");
                ControlManager.getInstance().requestStatus("1", "0050");
            }
            if (mApplication.getRealCamera()) {
                mImRealCamera.setVisibility(View.VISIBLE);
            } else {
                mImRealCamera.setVisibility(View.GONE);
            }
            // Removed before posting, so only one 1-second clock loop runs.
            mHandler.removeCallbacks(RTSPRunnable);
            mHandler.post(RTSPRunnable);
        }
    }

    /**
     * Asks the device to close the live stream (0062 or 0051); without a pending switch, the reply
     * detaches the frame listener.
     */
    private void tryToStop() {
        if (mAVPlayer_RTSP != null) {
            if (mAVPlayReal) {
                Dbug.i(tag, "tryToStop: CMD_REAR_RTS_CLOSE=0062");
                ControlManager.getInstance().sendCommand("1", "0062", "1");
            } else {
                Dbug.i(tag, "tryToStop: CMD_RT_STREAM_CLOSE=0051");
                ControlManager.getInstance().sendCommand("1", "0051", "1");
            }
        }
    }

    // ******** OnBufferingListener method ********
    @Override
    public void onBuffering(boolean isBuffering) {
        // Stored and passed to MjpegView's audio-track state.
        this.isBuffering = isBuffering;
        Dbug.i(tag, "onBuffering =" + isBuffering);
        if (mSurfaceView != null) {
            mSurfaceView.updateAudioTrackPlayState(isBuffering);
        }
        if (isBuffering) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // ******** OnConnectionListener method ********
    @Override
    public void onConnected() {
        // Runs for each playback connection. A pending download starts now, over the fresh
        // connection. Otherwise only the first connection after createBackPlayer acts: it fetches
        // one thumbnail for the chosen recording, calls openBuffer(false) and resends the speed.
        // Later reconnects after seeks do nothing here, because the seek paths request their own
        // thumbnails.
        bitmapInfoList.clear();
        mIsPlayBackConnected = true;
        if (isSeek == true) {
            // The reconnect is done, so the next seek may disconnect again.
            isSeek = false;
        }
        if (isRequestDownload) {
            isRequestDownload = false;
            Dbug.i(tag, "---onConnected-----mStartDownloadTime:" + TimeFormater.formatYMDHMS(mStartDownloadTime) + "----mStopDownloadTime:" + TimeFormater.formatYMDHMS(mStopDownloadTime));
            mVideoManager.tryToDownload(mStartDownloadTime, mStopDownloadTime);
        } else {
            Dbug.i(tag, "-------------onConnected----------------------success-");
            if (mIsFirstPlayBackConnected == false) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrVideoInfo != null) {
                            Dbug.w(tag, "The video not exist in selected position.");
                        }
                    }
                });
            } else {
                // List entry: mCurrVideoInfo already holds the recording. Timeline entry: the
                // recording covering mFirstTime is used, otherwise the nearest one.
                if (mIsStartSOS) {
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        mGetThumbnail = true;
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }
                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {

                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }
                } else {
                    mCurrVideoInfo = mVideoManager.getSelectedPosition(mFirstTime);
                    if (mCurrVideoInfo == null) {
                        mCurrVideoInfo = mScalePanel.getNearestVideoInfo(mFirstTime, false);
                    }
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        mGetThumbnail = true;
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }
                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {

                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }
                }
                // Cleared so later reconnects skip this block.
                mIsStartSOS = false;
                mIsFirstPlayBackConnected = false;
                mAVPlayer_back.openBuffer(false);
                if (mAVPlayReal) {
                    ControlManager.getInstance().sendCommand("1", "0072", "" + mFastForward);
                } else {
                    ControlManager.getInstance().sendCommand("1", "0058", "" + mFastForward);
                }
            }
            if (mCurrVideoInfo != null) {
                Dbug.i(tag, "After stop cmd, then tryToGetVideoThumbnail");
            } else {
                Dbug.e(tag, "tryToGetVideoThumbnail fail, mCurrVideoInfo is null");
            }

        }
    }


    /**
     * In playback, every disconnect is followed at once by a reconnect to the mode's port. This is
     * how seeks, completion, stopRecording and tryToStartRecord reach a fresh onConnected.
     * destroyBackPlayer removes this listener first, so a deliberate teardown does not reconnect,
     * and an unknown mode returns without reconnecting.
     */
    @Override
    public void onDisconnected() {
        mIsPlayBackConnected = false;
        Dbug.i(tag, "-------------onDisconnected-----------------------");
        progressBar.setVisibility(View.GONE);
        if (!mIsRTSPPlayer) {
            int port;
            switch (mAVPlayer_back.getPlaybackMode()) {
                case 1:
                    port = 2223;
                    break;
                case 2:
                    port = 2226;
                    break;
                default:
                    Dbug.e(tag, "playback mode not ready...");
                    return;
            }
            String deviceip = HostSettings.DEVICE_IP;
            if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                deviceip = ((MainActivity) getActivity()).device_ip;
            }
            if (mAVPlayer_back != null && mAVPlayer_back.connect(-1, deviceip, port)) {
                Dbug.i(tag, "-------------reconnect successful--------");
            } else {
                Dbug.e(tag, "Connect fail 33");
            }

        }

    }

    /**
     * Unlocks the timeline, marks the player disconnected and tries one reconnect, using the same
     * port rule as onDisconnected.
     */
    @Override
    public void onError() {
        mIsPlayBackConnected = false;
        mScalePanel.setLock(false);

        int port;
        switch (mAVPlayer_back.getPlaybackMode()) {
            case 1:
                port = 2223;
                break;
            case 2:
                port = 2226;
                break;
            default:
                Dbug.e(tag, "playback mode not ready...");
                return;
        }
        String deviceip = HostSettings.DEVICE_IP;
        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
            deviceip = ((MainActivity) getActivity()).device_ip;
        }

        if (mAVPlayer_back != null && mAVPlayer_back.connect(-1, deviceip, port)) {
            Dbug.i(tag, "-------------reconnect successful--------");
        } else {
            Dbug.e(tag, "Connect fail 33");
        }
        progressBar.setVisibility(View.GONE);
        Dbug.i(tag, "-------------onError-----------------------");
    }

    // ******** OnPlayStateListener method ********
    @Override
    public void onStateChanged(int state) {

        // States as the logs name them: 0 START, 1 STOP, 2 PLAY, 3 PAUSE, 4 COMPLETION. START and
        // PLAY start the 1-second position timer, and STOP, PAUSE and COMPLETION remove it.
        // isStopped is cleared first and set again only by STOP and COMPLETION.
        isStopped = false;
        switch (state) {
            case 0:
                Dbug.d(tag, "onStateChanged state=START");
                mHandler.post(secondRunnable);
                isPlaying = true;
                break;
            case 1:
                Dbug.d(tag, "onStateChanged state=STOP");
                mHandler.removeCallbacks(secondRunnable);
                Dbug.d(tag, "ACTION_PLAYBACK_STATE_STOP:");
                isPlaying = false;
                isStopped = true;
                break;
            case 2:
                Dbug.d(tag, "onStateChanged state=PLAY");
                mHandler.post(secondRunnable);
                isPlaying = true;
                break;
            case 3:
                Dbug.d(tag, "onStateChanged state=PAUSE");
                mHandler.removeCallbacks(secondRunnable);
                isPlaying = false;
                break;
            case 4:
                Dbug.d(tag, "onStateChanged state=COMPLETION");
                mHandler.removeCallbacks(secondRunnable);
                // At the end of a recording the player disconnects, and onDisconnected then
                // reconnects for the next request.
                if (mAVPlayer_back != null) {
                    Dbug.i(tag, "COMPLETION : disconnect ");
                    mIsPlayBackConnected = false;
                    mAVPlayer_back.disconnect();
                }

                isPlaying = false;
                isStopped = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayFail(String message) {

    }

    /**
     * After the user picks a range, the progress popup opens first and then the download starts,
     * so the progress callbacks have a dialog to update.
     */
    final SelectUpdataDialog.mOnSelVdeListener mOnSelectListener = new SelectUpdataDialog.mOnSelVdeListener() {

        @Override
        public void OnSel(long start_time, long stop_time) {
            Dbug.i(tag, "--111-----start_time:" + TimeFormater.formatYMDHMS(start_time) + "----stop_time:" + TimeFormater.formatYMDHMS(stop_time));
            showUpdateWindow(start_time, stop_time);
            Dbug.i(tag, "---222----start_time:" + TimeFormater.formatYMDHMS(start_time) + "----stop_time:" + TimeFormater.formatYMDHMS(stop_time));
            tryToStartRecord(start_time, stop_time);
            Dbug.i(tag, "----3333---start_time:" + TimeFormater.formatYMDHMS(start_time) + "----stop_time:" + TimeFormater.formatYMDHMS(stop_time));
        }

        @Override
        public void onCancle() {

        }
    };

    /**
     * The fraction becomes a percent, so 0.42 becomes 42; the update is posted so the dialog
     * changes on mHandler's thread.
     */
    @Override
    public void onProgress(final float progress) {
        final float percent = progress * 100;
        Dbug.i(tag, "------onProgress:" + progress);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (selectDownDialog != null && selectDownDialog.isShowing()) {
                    selectDownDialog.setProgress(percent);
                }
            }
        });
    }

    /**
     * The download finished. After 500 ms it stops recording, so the recorder's onCompletion moves
     * and queues the file, and it marks success. Unless the abort dialog is open, it closes the
     * progress dialog, shows the success window and saves the time under "time_updata_sucess". If
     * the abort dialog is open, its cancel button shows the success window later.
     */
    @Override
    public void onCompletion() {
        Dbug.i(tag, "------onCompletion:" + 100 + "%");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRecording();
                isUpdataSucess = true;
                if (phoDialog == null || !phoDialog.isShowing()) {
                    if (selectDownDialog != null) {
                        selectDownDialog.dismiss();
                    }
                    selectDownDialog = null;
                    if (phoDialog != null && phoDialog.isShowing()) {
                        phoDialog.dismiss();
                        phoDialog = null;
                    }
                    showSucess();
                    PreferenceUtils.putLong(getActivity(), "time_updata_sucess", System.currentTimeMillis());
                }
            }
        }, 500);
        // The speed is resent at once, not after the delay.
        if (mAVPlayReal) {
            ControlManager.getInstance().sendCommand("1", "0072", "" + mFastForward);
        } else {
            ControlManager.getInstance().sendCommand("1", "0058", "" + mFastForward);
        }
    }

    /**
     * Pauses, and reports PAUSE through onStateChanged to stop the position timer.
     */
    private void tryToPausePlayback() {
        if (mAVPlayer_back != null) {
            if (mAVPlayer_back.isPlaying()) {
                mAVPlayer_back.pause();
                onStateChanged(3);
            }
        }
    }

    private long mStartDownloadTime;
    private long mStopDownloadTime;

    /**
     * Stores the range. An active player is paused and disconnected with isRequestDownload set, so
     * the reconnect's onConnected calls tryToDownload. With no active player, a recorder that is
     * still running is stopped; otherwise the download starts at once. Writing begins when the
     * receiver sees a 0043 or 0066 reply whose fifth parameter is "1".
     */
    private void tryToStartRecord(long start_time, long stop_time) {
        Dbug.i(tag, "------mStartDownloadTime-----:" + TimeFormater.formatYMDHMS(start_time) + "----mStopDownloadTime:" + TimeFormater.formatYMDHMS(start_time));
        mStartDownloadTime = start_time;
        mStopDownloadTime = stop_time;
        Dbug.i(tag, "mStartDownloadTime:" + TimeFormater.formatYMDHMS(mStartDownloadTime) + "----mStopDownloadTime:" + TimeFormater.formatYMDHMS(mStopDownloadTime));

        if (mAVIStreamer == null) {
            initAVIStream();
        }
        if (mAVPlayer_back != null && (mAVPlayer_back.isPaused() || mAVPlayer_back.isPlaying())) {
            mAVPlayer_back.pause();
            isRequestDownload = true;
            Dbug.i(tag, "Stop playing to record: disconnect=");
            mIsPlayBackConnected = false;
            mAVPlayer_back.disconnect();
        } else {
            if (mAVIStreamer.isRecording()) {
                stopRecording();
            } else {
                mVideoManager.tryToDownload(mStartDownloadTime, mStopDownloadTime);
            }

        }
    }


    /**
     * Starts writing into the temp folder under a new "REC_" plus timestamp name and arms the
     * one-shot cover image. openBuffer(false) is called on the playback player before recording
     * starts. Does nothing if there is no recorder or it is already recording.
     */
    private void startRecording() {
        if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
            mAVIStreamer.setFilePath(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp");
            mTarget_PathName = "REC_" + TimeFormater.dateLongFormatString(System.currentTimeMillis(), TimeFormater.format1);
            mIsRecording = true;
            mIsCutRecordImage = true;
            if (mAVIStreamer != null) {
                Dbug.e(tag, "startRecording=");
                mAVPlayer_back.openBuffer(false);
                mAVIStreamer.startRecording();
            }
        } else {
            Dbug.i(tag, "Already start recording=");
        }
    }

    /**
     * Clears a pending download and disconnects the player, which onDisconnected reconnects. It
     * then stops the recorder, whose onCompletion moves the file.
     */
    private void stopRecording() {
        isRequestDownload = false;
        mIsRecording = false;
        if (mAVPlayer_back != null) {
            mIsPlayBackConnected = false;
            mAVPlayer_back.disconnect();
        }
        if (mAVIStreamer != null && mAVIStreamer.isRecording()) {
            if (mAVIStreamer != null) {
                Dbug.i(tag, "----mIsRecording:true");
                mAVIStreamer.stopRecording();

            }

        } else {
            Dbug.i(tag, "Already stop recording=");
        }
    }

    private void tryToGetVideoThumbnail(long time) {
        isRequestThumbnail = true;
        // The request starts 13 s before the reference time: a reference of 100000 ms looks up
        // 87000 ms.
        VideoInfo vf = mVideoManager.getSelectedPosition(time - 13 * 1000);
        if (vf == null) {
            // When no recording covers that moment, the nearest one is taken, with the flag true;
            // the other callers pass false.
            vf = mScalePanel.getNearestVideoInfo(time - 13 * 1000, true);
        }
        if (vf != null) {
            String deviceip = HostSettings.DEVICE_IP;
            if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                deviceip = ((MainActivity) getActivity()).device_ip;
            }
            // The arguments 27 and 1 differ from the (1, 0) of single-thumbnail requests.
            // onThumbnail posts 3333 to fill the dialog when the final callback comes with more
            // than two images collected.
            if (mAVPlayReal) {
                mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, vf, 27, 1);
            } else {

                mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, vf, 27, 1);
            }
        }
    }

    /**
     * Acts only in playback: level 0 opens the player buffer and any other level closes it, then
     * the speed held in mFastForward is sent.
     */
    private void goFastForward(int level) {
        if (!mIsRTSPPlayer) {
            if (mAVPlayer_back != null) {
                if (level == 0) {
                    mAVPlayer_back.openBuffer(true);
                } else {
                    mAVPlayer_back.openBuffer(false);
                }
            }
            if (mAVPlayReal) {
                ControlManager.getInstance().sendCommand("1", "0072", "" + mFastForward);
            } else {
                ControlManager.getInstance().sendCommand("1", "0058", "" + mFastForward);
            }

        }
    }

    /* ******** OnRTStreamListener method ******** */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        // Live frame: drawn at once. The one-shot photo and cover flags save this frame on
        // mHandler's thread, and during recording the frame is added with type 2.
        @Override
        public void onVideo(byte[] videoData, int resolutionType, int rtsChannel) {
            mSurfaceView.drawBitmap(videoData, true);
            if (mIsPhoto) {
                mIsPhoto = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte2Image(videoData, Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo");
                        mUiHandler.sendEmptyMessage(1111);
                    }
                });
            }
            if (mIsCutRecordImage) {
                mIsCutRecordImage = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte2Image(videoData, Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp", mTarget_PathName + ".JPG");
                    }
                });
            }
            if (mIsRecording) {
                mAVIStreamer.addData(2, videoData, videoData.length);
            }
        }

        // Live audio is played unless muted, and added with type 1 while recording.
        @Override
        public void onAudio(byte[] audioData) {
            if (!mMute) {
                mSurfaceView.writeAudioData(audioData);
            }
            if (mIsRecording) {
                mAVIStreamer.addData(1, audioData, audioData.length);
            }
        }

        // A still photo clears the canvas and replaces whatever it showed.
        @Override
        public void onPhoto(byte[] photoData) {
            mSurfaceView.clearCanvas();
            mSurfaceView.drawBitmap(photoData, true);
        }
    };

    /* ******** OnPlaybackListener method ******** */
    private OnPlaybackListener onFrameReceivedListener = new OnPlaybackListener() {

        // Playback frame: frames in play mode are shown; other frames are download data and are
        // written only while recording. The photo and cover flags work as in live mode.
        @Override
        public void onVideo(final byte[] video, boolean isPlayMode) {

            if (isPlayMode) {
                mSurfaceView.drawBitmap(video, true);
            } else if (mIsRecording) {
                mAVIStreamer.addData(2, video, video.length);
            }

            if (mIsPhoto) {

                mIsPhoto = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte2Image(video, Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo");
                        mUiHandler.sendEmptyMessage(1111);
                    }
                });
            }
            if (mIsCutRecordImage) {
                mIsCutRecordImage = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        byte2Image(video, Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/temp", mTarget_PathName + ".JPG");
                    }
                });
            }
        }

        @Override
        public void onAudio(final byte[] audio, boolean isPlayMode) {
            // Playback audio is heard only at speed level 0; download audio goes to the recorder
            // with type 1.
            if (isPlayMode) {
                Dbug.w(tag, "onAudioReceived audioFrame=" + audio.length);
                if (mFastForward == 0) {
                    mSurfaceView.writeAudioData(audio);
                }

            } else if (mIsRecording) {
                mAVIStreamer.addData(1, audio, audio.length);
            }

        }

        @Override
        public void onPlayFile(String filename) {

        }

        // Draws the image only while a single-thumbnail request is pending. Each non-empty image
        // is decoded at half size and stored with its time, and a decoding error drops only that
        // image. On the final callback mGetThumbnail clears. With more than two images and the
        // download dialog open, message 3333 hands the list to the dialog.
        @Override
        public void onThumbnail(final byte[] thumbnail, long msec, boolean isFinished) {
            Dbug.e(tag, "onFrameReceived thumbnail isFinished=" + isFinished + ", isRequestThumbnail=" + isRequestThumbnail);
            if (mGetThumbnail) {
                mSurfaceView.drawBitmap(thumbnail, true);
            }
            if (thumbnail != null && thumbnail.length > 0) {
                try {
                    BitmapInfo bitmapinfo = new BitmapInfo();
                    Bitmap bitmap = byteToBitmap(thumbnail);
                    bitmapinfo.setmBitmap(bitmap);
                    bitmapinfo.setTime(msec);
                    Dbug.i(tag, "onFrameReceivedListener------millisecond:" + TimeFormater.formatYMDHMS(msec));
                    bitmapInfoList.add(bitmapinfo);
                } catch (Exception e) {

                }

            }
            if (isFinished) {
                mGetThumbnail = false;
                if (bitmapInfoList.size() > 2) {
                    isRequestThumbnail = false;
                    if (selectUpdataDialog != null && selectUpdataDialog.isShowing()) {
                        mUiHandler.sendEmptyMessage(3333);
                    }
                }
            }
            if (isRequestThumbnail) {
                isRequestThumbnail = false;
            }
        }
    };

    private BitmapFactory.Options bitmapOptions;
    /**
     * Thumbnails with their times for the download dialog; cleared on each connection, each
     * download click and on Wi-Fi loss.
     */
    private List<BitmapInfo> bitmapInfoList;


    /**
     * Decodes with inSampleSize 2, which halves each side, so a 640x360 frame becomes 320x180.
     * Returns null for bytes that BitmapFactory cannot decode.
     */
    public static Bitmap byteToBitmap(byte[] imgByte) {
        InputStream input = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        input = new ByteArrayInputStream(imgByte);
        SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(
                input, null, options));
        bitmap = (Bitmap) softRef.get();

        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Playback clock: it reschedules itself first, so it keeps ticking each second until removed,
     * and while playing it moves the timeline to the player's position. onStateChanged and
     * destroyBackPlayer remove it.
     */
    private final Runnable secondRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.postDelayed(secondRunnable, 1000);
            long lTime;
            Dbug.e(tag, "lTime =" + "---postDelayed");
            if (mAVPlayer_back != null && isPlaying) {
                lTime = mAVPlayer_back.getCurrentPosition();
                TimeFormater.dateLongFormatString(lTime, TimeFormater.format2, 2000);
                mScalePanel.setTimeOffset(lTime);

                Dbug.i(tag, "lTime =" + yyyy_MMddHHmmss.format(lTime));
            }
        }
    };
    /**
     * Live clock: shows the phone's time and moves the timeline to now each second. It stops
     * rescheduling as soon as the live player is gone or playback mode begins.
     */
    private final Runnable RTSPRunnable = new Runnable() {
        @Override
        public void run() {
            long lTime;
            if (mAVPlayer_RTSP != null && mIsRTSPPlayer) {
                lTime = System.currentTimeMillis();
                mTvTime.setText(getString(R.string.index_zb) + TimeFormater.dateLongFormatString(lTime, TimeFormater.format2));
                mScalePanel.setTimeOffset(lTime);
                Dbug.i(tag, "lTime =" + yyyy_MMddHHmmss.format(lTime));
                mHandler.postDelayed(RTSPRunnable, 1000);
                Dbug.i(tag, "lTime =" + "---postDelayed");
            }
        }
    };


    private final TLView.OnValueChangeListener onValueChangeListener = new TLView.OnValueChangeListener() {
        // From live, a drop switches to playback the same way the list does, but stores the
        // dropped time in mFirstTime for onConnected. In playback, a drop seeks through
        // displayValueInfo.
        @Override
        public void onValueChangeEnd(final Calendar calendar) {
            // A drop counts only when it lands more than 3 s before now and no thumbnail is
            // pending, so dropping 2 s back is treated as still live.
            if (System.currentTimeMillis() - calendar.getTimeInMillis() > 3000 && !mGetThumbnail) {
                if (mIsRTSPPlayer) {
                    mIsRTSPPlayer = false;
                    mScalePanel.setLock(true);
                    tryToStop();
                    destroyRTSPPlayer();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mImPlay.setVisibility(View.VISIBLE);
                            mTvTime.setText(getString(R.string.index_hf));
                        }
                    });
                    String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
                    Dbug.d(tag, "recordState:" + recordState);
                    // The device is recording: send 0015, and the receiver's 0015 case creates the
                    // player.
                    if ("1".equals(recordState)) {
                        mFirstTime = calendar.getTimeInMillis();
                        mIsFirstPlayBackConnected = true;
                        mIsDevice_record = true;
                        ControlManager.getInstance().sendCommand("1", "0015", "1");
                    } else {
                        // Not recording and not yet in browse mode: 0031, a player 2.5 s later,
                        // and the timeline unlocked 1 s after that.
                        if (!isBrowseMode) {
                            ControlManager.getInstance().sendCommand("1", "0031", "1");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mIsFirstPlayBackConnected = true;
                                    mFirstTime = calendar.getTimeInMillis();
                                    createBackPlayer();
                                    mHandler.removeCallbacks(RTSPRunnable);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScalePanel.setLock(false);
                                        }
                                    }, 1000);
                                }
                            }, 2500);

                        }
                    }
                    displayPlayBackView_visiable();
                } else {
                    displayValueInfo(calendar);
                }
            }
        }

        // Shows the date and time the timeline reports while dragging; a null value leaves the
        // labels as they were.
        @Override
        public void onMiddleTime(String dateStr, String timeStr) {
            if (dateStr == null || timeStr == null) return;

            mTvPbTime.setText(timeStr);
            mTvPbData.setText(dateStr);
        }

        // Reaching the right end returns to live like the back-to-live button, but without that
        // button's initial 300 ms delay.
        @Override
        public void onArrivedRight() {
            mLlPlayBack.setVisibility(View.GONE);
            if (!mIsRTSPPlayer) {
                mScalePanel.setLock(true);
                destroyBackPlayer();
                mIsRTSPPlayer = true;
                mGetThumbnail = false;
                createRTSPPlayer();
                mHandler.post(RTSPRunnable);
                displayPlayBackView_gone();
                mImPlay.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsDevice_record) {
                            mIsDevice_record = false;
                            ControlManager.getInstance().sendCommand("1", "0014", "1");
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScalePanel.setLock(false);
                            }
                        }, 1500);
                    }
                }, 200);
            }
        }

        // The left end only shows a toast.
        @Override
        public void onArrivedLeft() {
            showToast(getString(R.string.index_fir_video));
        }

        @Override
        public void onTouchDown() {
            mLlPlayBack.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTouchUp() {
            mLlPlayBack.setVisibility(View.GONE);
        }

        @Override
        public void onCannotMoving() {
            showToastLong(getString(R.string.index_update_video));
        }

        // Touching the locked timeline explains why: offline mode asks for a connection, a missing
        // card shows the no-card message, and otherwise the user is asked to wait.
        @Override
        public void onLock(boolean exist_Sdcard, boolean isEnabled, String info) {
            if (!mApplication.getIsOffLineMode()) {
                if (!exist_Sdcard) {
                    showToastLong(getString(R.string.index_no_tf));
                }

                else {
                    showToastLong(getString(R.string.index_wait_hc));
                }
            } else {
                showToast(getString(R.string.please_connect));
            }
        }
    };

    /**
     * Seeks in playback. It needs a connection, then picks the recording covering the time,
     * otherwise the nearest. A playing player is disconnected and the new thumbnail requested; a
     * paused one is told to play first and then handled the same. A stopped player only gets the
     * thumbnail, or a blank picture and a toast when no recording is near.
     */
    private void displayValueInfo(Calendar calendar) {
        if (mIsPlayBackConnected == false) {
            Dbug.e(tag, "onValueChangeEnd: disconnected!!");
        } else {
            mCurrVideoInfo = mVideoManager.getSelectedPosition(calendar.getTimeInMillis());
            if (mCurrVideoInfo == null) {
                mCurrVideoInfo = mScalePanel.getNearestVideoInfo(calendar.getTimeInMillis(), false);
            }

            Dbug.e(tag, "onValueChangeEnd:" + yyyy_MMddHHmmss.format(calendar.getTimeInMillis()) + ", isPlaying=" + isPlaying);
            if (mAVPlayer_back != null && mAVPlayer_back.isPlaying()) { // event:playing
                // isSeek keeps repeated seeks from disconnecting again before onConnected.
                if (!isSeek) {
                    isSeek = true;
                    mIsPlayBackConnected = false;
                    mAVPlayer_back.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mImPlay.setVisibility(View.VISIBLE);
                        }
                    });
                    isPlaying = false;
                    isStopped = true;
                    if (mCurrVideoInfo == null) {
                        // setBitmapData(null) blanks the picture when no recording is near.
                        mSurfaceView.setBitmapData(null);
                    }
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        mGetThumbnail = true;
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }
                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {

                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }
                }
            } else if (mAVPlayer_back != null && mAVPlayer_back.isPaused()) {
                mAVPlayer_back.play();
                if (!isSeek) {
                    isSeek = true;
                    mIsPlayBackConnected = false;
                    mAVPlayer_back.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mImPlay.setVisibility(View.VISIBLE);
                        }
                    });
                    isPlaying = false;
                    isStopped = true;
                    if (mCurrVideoInfo == null) {
                        mSurfaceView.setBitmapData(null);
                    }
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        mGetThumbnail = true;
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }

                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }
                }
            } else {
                isPlaying = false;
                isStopped = true;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImPlay.setVisibility(View.VISIBLE);
                    }
                });
                if (mCurrVideoInfo == null) {
                    Dbug.w(tag, "The video not exist in selected position.");
                    mSurfaceView.setBitmapData(null);
                    showToast(getString(R.string.index_no_video));

                } else {
                    Dbug.i(tag, "------tryToGetVideoThumbnail---:" + yyyy_MMddHHmmss.format(calendar.getTimeInMillis()));
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        mGetThumbnail = true;
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }

                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }

                    isPlaying = false;
                    isStopped = true;
                }
            }
        }
    }

    /**
     * Same seek by timestamp, but it does not set mGetThumbnail and does not treat a paused player
     * separately: anything not playing takes the thumbnail-only branch.
     */
    private void displayValueInfo(long calendartime) {
        if (mIsPlayBackConnected == false) {
            Dbug.e(tag, "onValueChangeEnd: disconnected!!");
        } else {
            mCurrVideoInfo = mVideoManager.getSelectedPosition(calendartime);
            if (mCurrVideoInfo == null) {
                mCurrVideoInfo = mScalePanel.getNearestVideoInfo(calendartime, false);
                if (mCurrVideoInfo != null) {
                    Dbug.w(tag, "tryToGetVideoThumbnail---:" + yyyy_MMddHHmmss.format(calendartime));

                }
            }

            Dbug.e(tag, "onValueChangeEnd:" + yyyy_MMddHHmmss.format(calendartime) + ", isPlaying=" + isPlaying);
            if (mAVPlayer_back != null && mAVPlayer_back.isPlaying()) { // event:playing
                if (!isSeek) {
                    isSeek = true;
                    mIsPlayBackConnected = false;
                    mAVPlayer_back.disconnect();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mImPlay.setVisibility(View.VISIBLE);
                        }
                    });
                    isPlaying = false;
                    isStopped = true;
                    if (mCurrVideoInfo == null) {
                        mSurfaceView.setBitmapData(null);
                    }
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }

                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {

                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }
                }
            } else {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImPlay.setVisibility(View.VISIBLE);
                    }
                });
                if (mCurrVideoInfo == null) {
                    Dbug.w(tag, "The video not exist in selected position.");
                    showToast(getString(R.string.index_no_video));
                } else {
                    if (mCurrVideoInfo == null) {
                        mSurfaceView.setBitmapData(null);
                    }
                    if (mAVPlayer_back != null && mCurrVideoInfo != null) {
                        String deviceip = HostSettings.DEVICE_IP;
                        if (WifiHelper.getInstance(getActivity().getApplicationContext()).getWifiConnectionInfo().getSSID().contains("chainway_")) {
                            deviceip = ((MainActivity) getActivity()).device_ip;
                        }

                        if (mAVPlayReal) {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2227, mCurrVideoInfo, 1, 0);
                        } else {
                            mAVPlayer_back.tryToGetVideoThumbnail(deviceip, 2225, mCurrVideoInfo, 1, 0);
                        }
                    }
                    isPlaying = false;
                    isStopped = true;
                }
            }
        }
    }

    /**
     * Uses Apache Commons Net with GBK control encoding and the given port. A failed connect is
     * only logged and then fails the reply-code check. After login it moves to the current
     * directory plus workPath and uploads ParseHelper's sorted video text as vf_order.txt. Success
     * refreshes the timeline and fills an empty SOS list with the locked recordings.
     */
    private void connectFTP(String host, int port, String userName, String password) {
        FTPClient mFTPClient = new FTPClient();
        mFTPClient.setControlEncoding("GBK");
        mFTPClient.setDefaultPort(port);
        try {
            mFTPClient.connect(host);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
            try {
                if (mFTPClient.login(userName, password)) {

                    String currentPath = mFTPClient.printWorkingDirectory();
                    currentPath = currentPath + workPath;
                    if (mFTPClient.changeWorkingDirectory(currentPath)) {
                        byte[] videoMsg = ParseHelper.getInstance().getSortedVideo().getBytes();
                        ByteArrayInputStream bis = new ByteArrayInputStream(videoMsg);
                        mFTPClient.enterLocalPassiveMode();
                        mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                        // The upload is binary in passive mode with a 5 MiB buffer, 5 * 1024 *
                        // 1024 = 5,242,880 bytes.
                        mFTPClient.setBufferSize(1024 * 1024 * 5);
                        if (mFTPClient.storeFile("vf_order.txt", bis)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mScalePanel.setVideoList(ParseHelper.getInstance().getSortedVideos());

                                    // The list is rebuilt only when it is empty, keeping the
                                    // locked entries.
                                    if (mList.size() == 0) {
                                        List<VideoInfo> vf = ParseHelper.getInstance().getSortedVideos();
                                        mList.clear();
                                        for (int i = 0; i < vf.size(); i++) {
                                            if (vf.get(i).getIsLocked()) {
                                                mList.add(vf.get(i));
                                            }
                                        }
                                        showSOSList(mList.size());
                                        mIsGetSOS = false;
                                    }

                                }
                            });
                        } else {
                            Dbug.e(tag, "upload file failed!");
                        }
                    } else {
                        try {
                            mFTPClient.disconnect();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects on every path after the reply-code check,
                // including failures.
                if (mFTPClient.isConnected()) {
                    try {
                        mFTPClient.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Dbug.w(tag, "Reply code is not a positive completion response.");
        }
    }

    /**
     * Read by the activity.
     */
    public boolean getIsRecording() {
        return mIsRecording;
    }

    public boolean getIsEncording() {
        return mIsEncording;
    }

    /**
     * Asks the device to play mCurrVideoInfo with 0066 for rear or 0043 otherwise, sending its
     * file path, time offset, "0" and the file's index in ParseHelper's list. Being synchronized,
     * calls run one at a time. Frames then arrive through onFrameReceivedListener. With no
     * recording selected it shows a toast and clears isSeek.
     */
    private synchronized void tryToStartPlayback() {
        if (mCurrVideoInfo == null) {
            Dbug.w(tag, "The video not exist in selected position.");
            showToast(getString(R.string.index_no_video));
            isSeek = false;
        } else {
            Dbug.w(tag, "tryToStartPlayback=" + yyyy_MMddHHmmss.format(mCurrVideoInfo.getStartTime().getTime()) + ", offset=" + mCurrVideoInfo.getTimeOffset());
            int index = ParseHelper.getInstance().getSelectVideoIndexInTxt(mCurrVideoInfo.getFilePath());
            if (mAVPlayReal) {
                ControlManager.getInstance().sendCommand("1", "0066", mCurrVideoInfo.getFilePath(), "" + mCurrVideoInfo.getTimeOffset(), "0", "" + index);
            } else {
                ControlManager.getInstance().sendCommand("1", "0043", mCurrVideoInfo.getFilePath(), "" + mCurrVideoInfo.getTimeOffset(), "0", "" + index);

            }
        }
    }

    /**
     * Cancel in the download popup opens the abort confirmation (PhoDialog).
     */
    final SelectDownDialog.OnCancelBtnClickListener mOncancleListener = new SelectDownDialog.OnCancelBtnClickListener() {
        @Override
        public void onCancleClick() {
            showError();
        }
    };

    private SelectDownDialog selectDownDialog;

    /**
     * The duration is passed in whole seconds: 30500 ms gives 30.
     */
    private void showUpdateWindow(long start_time, long stop_time) {
        long time = (stop_time - start_time) / 1000;
        selectDownDialog = new SelectDownDialog(getActivity(), time);
        selectDownDialog.setOutsideTouchable(false);
        selectDownDialog.setCancelListener(mOncancleListener);
        selectDownDialog.showPopupWindow(mImUpdata);
    }

    /**
     * Centred popup with a cancel text. Its touch interceptor returns false, so touches reach the
     * popup normally.
     */
    private void showPopupWindow(View view, long start_time, long stop_time) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.video_undata_dialog, null);
        TextView button = (TextView) contentView.findViewById(R.id.updata_tv_cancle);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "button is pressed", Toast.LENGTH_SHORT).show();

            }
        });
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popup", "onTouch : ");
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg_pop));

        popupWindow.showAtLocation(view,
                Gravity.CENTER, 0, 0);
    }

    /**
     * Unlock confirmation; both of its buttons go to unLockListener.
     */
    private void showTwo() {

        twoDialog = new TwoDialog(getActivity(),getString(R.string.dialog_tip),
                getString(R.string.index_js),unLockListener);
        twoDialog.show();
    }
    /**
     * AlertDialog form of the same confirmation: OK sends type 2, code 0554 with str unless
     * offline.
     */
    private void showTwoDialog(final String str){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_btn2, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!mApplication.getIsOffLineMode()) {
                    ControlManager.getInstance().sendCommand("2", "0554", str);
                }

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

    // Formats a yyyyMMddHHmmss string as a date (yyyy-MM-dd) or a time (HH:mm:ss)
    private String dataSet(String data, boolean isData) {
        // Characters 0-7 give the date parts and 8-13 the time parts; shorter input throws
        // StringIndexOutOfBoundsException.
        return isData ? data.substring(0, 4) + "-" + data.substring(4, 6) + "-" + data.substring(6, 8)
                : data.substring(8, 10) + ":" + data.substring(10, 12) + ":" + data.substring(12, 14);
    }

    /**
     * OK sends type 2, code 0554 with unLockStr unless offline. The answer arrives as the release
     * action, which removes mLockSOS from the list.
     */
    private View.OnClickListener unLockListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_btn2_rl_canale:
                    twoDialog.dismiss();
                    break;
                case R.id.dialog_btn2_rl_ok:
                    twoDialog.dismiss();
                    if (!mApplication.getIsOffLineMode()&&null!=unLockStr) {
                        ControlManager.getInstance().sendCommand("2", "0554", unLockStr);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Abort confirmation; errorListener handles both of its buttons.
     */
    private void showError() {
        phoDialog = new PhoDialog(getActivity(), false, errorListener);
        phoDialog.show();

    }

    /**
     * AlertDialog version of the abort confirmation; it is not cancelable and its OK and cancel do
     * what errorListener's buttons do.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_error_btn2, null);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
        builder.setView(view);
        builder.setCancelable(false);
        errorDialog = builder.create();
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsExitDownload = true;
                stopRecording();
                selectDownDialog.dismiss();
                errorDialog.dismiss();
                if (fileIsExists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            deleteFile(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".avi");
                            deleteFile(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".JPG");
                        }
                    }).start();
                }
            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorDialog.dismiss();
                if (isUpdataSucess) {
                    showSucess();
                }
            }
        });
        errorDialog.setView(view, 0, 0, 0, 0);
        errorDialog.show();
    }

    /**
     * Cancel keeps the download and, if it already finished, shows the success window now. OK
     * abandons it: mIsExitDownload makes the recorder's onCompletion skip the move, recording
     * stops and the progress popup closes. Any AVI and JPG already in the video folder under
     * mTarget_PathName are deleted on a background thread.
     */
    private View.OnClickListener errorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn2_rl_canale:
                    phoDialog.dismiss();
                    phoDialog = null;
                    if (isUpdataSucess) {
                        showSucess();
                    }
                    break;
                case R.id.dialog_btn2_rl_ok:
                    phoDialog.dismiss();
                    phoDialog = null;
                    mIsExitDownload = true;
                    stopRecording();
                    selectDownDialog.dismiss();
                    if (fileIsExists()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                deleteFile(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".avi");
                                deleteFile(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".JPG");
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private AlertDialog successDialog;

    private ProgressWindow progressWindow;

    /**
     * Opens the encode progress popup under the waiting title.
     */
    private void showSucess() {
        isUpdataSucess = false;
        progressWindow = new ProgressWindow(getActivity(), sucessListener);
        progressWindow.setOutsideTouchable(false);
        progressWindow.showPopupWindow(mScalePanel);

        progressWindow.setTvTitle(getString(R.string.dialog_updata_wait_encode));
        // The encoder already reported this file as started, so success is shown at once;
        // otherwise the start broadcast does it later.
        if (mCurrentEncodePath.equals(VDO_SUCESS_PATH)) {
            progressWindow.setTvTitle(getString(R.string.dialog_updata_sucess));
            progressWindow.startProgress(1);
        }

    }

    /**
     * Alternative success dialog whose OK plays VDO_SUCESS_PATH in VideoPlayDialog.
     */
    private void showSuccessDialog() {
        isUpdataSucess = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_success_btn2, null);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
        builder.setView(view);
        builder.setCancelable(false);
        successDialog = builder.create();
        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
                if (VDO_SUCESS_PATH != null) {
                    VideoPlayDialog videoPlayDialog = VideoPlayDialog.newInstance(VDO_SUCESS_PATH);
                    videoPlayDialog.show(getActivity().getFragmentManager(), "VideoPlayDialog");
                }
            }
        });
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDialog.dismiss();
            }
        });
        successDialog.setView(view, 0, 0, 0, 0);
        successDialog.show();
    }

    /**
     * Cancel just closes the popup. OK acts only once progress reaches 100, which the encode-end
     * broadcast sets, and then plays the file.
     */
    private View.OnClickListener sucessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zm_rl_canale:
                    progressWindow.dismiss();
                    progressWindow = null;
                    break;
                case R.id.zm_rl_ok:

                    // Below 100 the tap does nothing and the popup stays.
                    if (progressWindow.getProgress() >= 100) {
                        progressWindow.dismiss();
                        if (VDO_SUCESS_PATH != null) {
                            VideoPlayDialog videoPlayDialog = VideoPlayDialog.newInstance(VDO_SUCESS_PATH);
                            videoPlayDialog.show(getActivity().getFragmentManager(), "VideoPlayDialog");
                        }
                        progressWindow = null;
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * True when the moved AVI exists in the video folder; any exception counts as absent.
     */
    public boolean fileIsExists() {//判断文件是否存在
        try {
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video/" + mTarget_PathName + ".avi");
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes a file, or a directory's direct children and then the directory. It goes one level
     * only: File.delete fails on a non-empty subdirectory, and then the parent stays too.
     */
    @Override
    public void deleteFile(String path) {// 删除文件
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

    /**
     * Both delegate to MainActivity's wait dialog.
     */
    public void showWaitDialog() {
        ((MainActivity) getActivity()).showWaitDialog();
    }

    public void hideWaitDialog() {
        ((MainActivity) getActivity()).hideWaitDialog();
    }


    /**
     * connectFTP does blocking network I/O, which Android refuses on the main thread with
     * NetworkOnMainThreadException, so this must run on a background thread.
     */
    private final Runnable uploadFTPServer = new Runnable() {
        @Override
        public void run() {
            connectFTP(INSIDE_FTP_HOST_NAME, 21, INSIDE_FTP_USER_NAME, INSIDE_FTP_PASSWORD);
        }
    };

    /**
     * Toggles the red dot every 500 ms while the device records; once the flag clears, the next
     * tick hides the dot and stops. Callers post it only when the flag goes from false to true, so
     * a single loop runs.
     */
    private final Runnable RedPointRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsDevice_Recording) {
                if (index_redpoint.getVisibility() == View.VISIBLE) {
                    index_redpoint.setVisibility(View.GONE);
                } else {
                    index_redpoint.setVisibility(View.VISIBLE);
                }
                mHandler.postDelayed(RedPointRunnable, 500);
            } else {
                index_redpoint.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Messages: 1 shows the list, 2 the empty view, 1111 the photo banner and 1112 hides it, 2222
     * is the list timeout and 3333 passes thumbnails to the dialog.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mLlLoadSOS.setVisibility(View.GONE);
                    mSosInfoAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                    mLlNoVideo.setVisibility(View.GONE);
                    mRlSOS.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    mLlLoadSOS.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mLlNoVideo.setVisibility(View.VISIBLE);
                    mRlSOS.setVisibility(View.GONE);
                    break;
                case 1111:
                    // The preview loads through BitmapCache, which onResume assigns.
                    if (PHO_SUCESS_PATH != null) {
                        mImPhoSucess.setImageBitmap(mBitmapCache.getBitmap(Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo/" + PHO_SUCESS_PATH));
                    }
                    mRlPhoSucess.setVisibility(View.VISIBLE);
                    mTvPhoSucess.setText(getString(R.string.index_save_pic));
                    mBtnPhoSucess.setText(getString(R.string.index_see_pic));
                    // Pending hides are removed first, so each new photo keeps the banner up for a
                    // full 2.5 s.
                    mUiHandler.removeMessages(1112);
                    mUiHandler.sendEmptyMessageDelayed(1112, 2500);
                    break;
                case 1112:
                    mRlPhoSucess.setVisibility(View.GONE);
                    break;
                case 2222:
                    // loading the SOS list timed out
                    if (mLlLoadSOS.getVisibility() == View.VISIBLE) {
                        // The timeout acts only while the spinner is still visible; a list that
                        // arrived in time has already hidden it.
                        isSOSVisible = false;
                        mLlErrorSOS.setVisibility(View.VISIBLE);
                        mLlLoadSOS.setVisibility(View.GONE);
                        mListView.setVisibility(View.GONE);
                        mLlNoVideo.setVisibility(View.GONE);
                        mRlSOS.setVisibility(View.GONE);
                    }
                    break;
                case 3333:
                    // Hands the collected thumbnails to the open download dialog.
                    selectUpdataDialog.setBitmapList(bitmapInfoList);
                    selectUpdataDialog.updateBitmap();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Compares the device's id with the stored "downLoad_soft_id", where "xxx" means none.
     * Different ids that both start with the same fixed prefix call the activity's uploadSoft when
     * an SD card is present. Equal ids with a stored path delete that file and reset the stored id
     * to "xxx".
     */
    private void checkSoft(String soft_id) {
        String download_name = PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext()).getString("downLoad_soft_id", "xxx");
        if (!download_name.equals("xxx") && !download_name.equals(soft_id)
                && download_name.startsWith("R168-5201N84-") && soft_id.startsWith("R168-5201N84-")) {
            if (mApplication.isSdcardState())
                ((MainActivity) getActivity()).uploadSoft();
        } else if (download_name.equals(soft_id) && !PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext()).
                getString("downLoad_soft_path", "xxx").equals("xxx")) {
            deleteFile(PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext()).
                    getString("downLoad_soft_path", "xxx"));
            PreferencesHelper.putStringValue(getActivity().getApplicationContext(), "downLoad_soft_id", "xxx");
        }

    }

    /**
     * Schedules the drag/zoom hint 1.5 s later. displayDragAndZoom checks the preference again and
     * then sets it, so the hint appears once.
     */
    private void postDispalyDragAndZoom() {
        if (!PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext()).getBoolean("drag_zoom_fill", false)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayDragAndZoom();
                }
            }, 1500);
        }
    }

    private void displayDragAndZoom() {
        if (!PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext()).getBoolean("drag_zoom_fill", false)) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).displayDragOrZoomoutIn();
                PreferencesHelper.putBooleanValue(getActivity().getApplicationContext(), "drag_zoom_fill", true);
            }
        }
    }

    public void displayScalePanel() {
        if (mScalePanel.getVisibility() == View.GONE) {
        }
    }

    /**
     * Clears the timeline and the list, shows the error view and tells the timeline there is no
     * card.
     */
    public void displayNoSdcard() {
        showToastLong(getString(R.string.index_no_sd));
        mScalePanel.setVideoList(null);
        mList.clear();
        isSOSVisible = false;
        mLlErrorSOS.setVisibility(View.VISIBLE);
        mLlLoadSOS.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mLlNoVideo.setVisibility(View.GONE);
        mRlSOS.setVisibility(View.GONE);
        mScalePanel.setExistSdcard(false);
    }

    /**
     * Message 1 shows the list and message 2 the empty view; the error view is hidden either way.
     */
    private void showSOSList(int size) {
        mLlErrorSOS.setVisibility(View.GONE);
        if (size != 0) {
            mUiHandler.sendEmptyMessage(1);
        } else {
            mUiHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Maps index 0, 1, 2 to "1", "5", "9", the reverse of the 0050 reply mapping, and sends it
     * with 0050 unless onlyUI or isRTSOpening is set.
     */
    private void updateDefinition(int position, boolean onlyUI) {
        if (getActivity() != null && position >= 0) {
            Dbug.i(tag, "updateDefinition setSelection = " + position);
            String definition = "";
            switch (position) {
                case 0:
                    definition = "1";
                    break;
                case 1:
                    definition = "5";
                    break;
                case 2:
                    definition = "9";
                    break;
                default:
                    break;
            }
            if (!onlyUI && !isRTSOpening) {
                ControlManager.getInstance().sendCommand("1", "0050", definition);
            }
        }
    }


    /**
     * Turns device replies into the next step. Command replies share one action carrying a
     * StateInfo with a command number and string parameters; param1 is the first parameter.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals("com.pelberix.wificar.player_special_data")) {
                final StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("special_state");
                final String param1 = stateInfo.getParam()[0];
                String cmdResult = stateInfo.getCmdNumber();
                switch (cmdResult) {
                    // These codes need no action here.
                    case "0001":
                    case "0011":
                    case "0012":
                    case "0013":
                    case "1005":
                    case "0018":
                    case "0019":
                    case "0024":
                    case "1000":
                    case "1003":
                    case "1004":
                    case "2000":
                    case "0025":
                    case "0028":
                        break;
                    // 0004 is answered by requesting 0001.
                    case "0004":
                        ControlManager.getInstance().requestStatus("1", "0001");
                        break;
                    // Starts the red dot, but only once.
                    case "0014":
                        if (!mIsDevice_Recording) {
                            mIsDevice_Recording = true;
                            mHandler.post(RedPointRunnable);
                        }
                        break;
                    // Stops the red dot. If playback is waiting on this reply (mIsDevice_record)
                    // and browse mode is off, it enters browse mode, creates the playback player
                    // 500 ms later and unlocks the timeline after 1 s more.
                    case "0015":
                        mIsDevice_Recording = false;
                        mHandler.removeCallbacks(RedPointRunnable);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                index_redpoint.setVisibility(View.GONE);
                            }
                        });
                        if (mIsDevice_record && !isBrowseMode) {
                            ControlManager.getInstance().sendCommand("1", "0031", "1");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    createBackPlayer();
                                    mIsRTSPPlayer = false;
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mImPlay.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    mHandler.removeCallbacks(RTSPRunnable);
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mScalePanel.setLock(false);
                                        }
                                    }, 1000);

                                }
                            }, 500);
                        }
                        break;
                    // Updates the flag only; the dot is left as it is.
                    case "0027":
                        switch (param1) {
                            case "0":
                                mIsDevice_Recording = false;
                                break;
                            case "1":
                                mIsDevice_Recording = true;
                                break;
                            default:
                                break;
                        }
                        break;
                    // 0031 reply: request the video list and hide the rear button.
                    case "0031":
                        if (mAVPlayReal) {
                            ControlManager.getInstance().requestStatus("1", "0064");
                        } else {

                            ControlManager.getInstance().requestStatus("1", "0041");
                        }

                        mImRealCamera.setVisibility(View.GONE);
                        if (getActivity() == null) {
                            Dbug.e(tag, "getActivity() is null");
                            break;
                        }
                        // A negative count means browsing is not allowed; zero or more turns
                        // browse mode on.
                        final int count = Integer.parseInt(param1);
                        Dbug.d("BrowseFileActivity", " =CMD_ENTER_BROWSING_MODE= count : " + count);
                        if (count < 0) {
                            mApplication.setAllowBrowseDev(false);

                        } else {
                            mApplication.setAllowBrowseDev(true);
                            isBrowseMode = true;
                        }
                        break;
                    // Leaving browse mode reopens the live stream.
                    case "0032":
                        Dbug.d(tag, "CMD_EXIT_BROWSING_MODE" + "------------------:");
                        isBrowseMode = false;
                        tryToPlay();
                        break;
                    // Live-open reply, ignored while the rear stream plays. On "0", param2 gives
                    // the quality ("1", "5", "9" become 0, 1, 2), the frame listener is attached
                    // so frames start drawing, and the clock and hint appear. param3 "0" or "1"
                    // sets isRTSOpening, a known quality is passed to updateDefinition, then 0027
                    // is requested and 0054 "1" sent.
                    case "0050":
                        if (mAVPlayer_RTSP != null && !mAVPlayer_RTSP.isRearStreamPlaying()) {
                            Dbug.e(tag, "CMD_RT_STREAM_OPEN success....................");
                            if ("0".equals(param1)) {
                                Dbug.e(tag, "CMD_RT_STREAM_OPEN success....................");
                                displayZhiboView_visiable();
                                if (stateInfo.getParam().length > 1) {
                                    String param2 = stateInfo.getParam()[1];
                                    Dbug.i(tag, "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                    if (TextUtils.isEmpty(param2)) {
                                        Dbug.e(tag, "param2 not exit");
                                    } else {
                                        switch (param2) {
                                            case "1":
                                                currentDefinition = 0;
                                                break;
                                            case "5":
                                                currentDefinition = 1;
                                                break;
                                            case "9":
                                                currentDefinition = 2;
                                                break;
                                            default:
                                                Dbug.e(tag, "CMD_RT_STREAM_OPEN fail");
                                                break;
                                        }
                                        if (mAVPlayer_RTSP != null) {
                                            mAVPlayer_RTSP.setOnRTStreamListener(onRTStreamListener);
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTvTime.setVisibility(View.VISIBLE);
                                                postDispalyDragAndZoom();
                                            }
                                        });

                                        if (stateInfo.getParam().length > 2) {
                                            String param3 = stateInfo.getParam()[2];
                                            if (TextUtils.isEmpty(param3)) {
                                                Dbug.e(tag,"param3 is empty!");
                                                // An empty param3 ends the handling before the
                                                // follow-up requests.
                                                break;
                                            }
                                            switch (param3) {
                                                case "0":
                                                    isRTSOpening = false;
                                                    break;
                                                case "1":
                                                    isRTSOpening = true;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            Dbug.i(tag, "CMD_RT_STREAM_OPEN param3 =" + param3 + ".......currentDefinition : " + currentDefinition + " .........isRTSOpening=" + isRTSOpening);
                                            if (currentDefinition > -1) {
                                                updateDefinition(currentDefinition, false);
                                            }
                                            ControlManager.getInstance().requestStatus("1", "0027");
                                            ControlManager.getInstance().sendCommand("1", "0054", "1");
                                        } else {
                                            // Without param3, isRTSOpening is forced true, so
                                            // updateDefinition sends nothing later.
                                            isRTSOpening = true;
                                            Dbug.e(tag, "param3 not exit");

                                        }
                                    }
                                } else {
                                    Dbug.e(tag, "param2 not exit");
                                }

                            } else {
                                // Failure: a param2 outside "1", "5", "9" calls updateDefinition
                                // with onlyUI true, which sends nothing.
                                boolean needSend = false;
                                Dbug.w(tag, "CMD_RT_STREAM_OPEN fail");
                                if (stateInfo.getParam().length > 1) {
                                    String param2 = stateInfo.getParam()[1];
                                    Dbug.i(tag, "CMD_RT_STREAM_OPEN failed...................param2=" + param2);
                                    if (TextUtils.isEmpty(param2)) {
                                        Dbug.e(tag,"param2 is empty!");
                                        break;
                                    }
                                    switch (param2) {
                                        case "1":
                                        case "5":
                                        case "9":
                                            needSend = false;
                                            break;
                                        default:
                                            needSend = true;
                                            Dbug.e(tag, "CMD_RT_STREAM_OPEN fail");
                                            break;
                                    }
                                    if (needSend && currentDefinition > -1) {
                                        updateDefinition(currentDefinition, true);
                                    }
                                } else {
                                    Dbug.e(tag, "param2 not exit");
                                }
                            }
                        } else {
                            Dbug.w(tag, "Rear view is playing.");
                        }
                        break;
                    // Rear-open reply: a playing rear stream gets the frame listener, and a
                    // playing front stream is left alone.
                    case "0061":
                        if (mAVPlayer_RTSP == null) {
                            Dbug.w(tag, "Live player is gone.");
                        } else if (mAVPlayer_RTSP.isRearStreamPlaying()) {
                            if (mAVPlayer_RTSP != null) {
                                mAVPlayer_RTSP.setOnRTStreamListener(onRTStreamListener);
                            }
                        } else if (mAVPlayer_RTSP.isFrontStreamPlaying()) {
                            Dbug.w(tag, "Front view is playing.");
                        } else {
                            // With neither stream playing, param[3] maps 640 to "0", 720 to "1"
                            // and anything else to "0", and 0061 is sent again with param[1]; a
                            // "720" reply resends with value "1".
                            int resolution = Integer.parseInt(stateInfo.getParam()[3]);
                            Dbug.w(tag, "resolution = " + resolution);
                            String value = "0";
                            switch (resolution) {
                                case 640:
                                    value = "0";
                                    break;
                                case 720:
                                    value = "1";
                                    break;
                                default:
                                    break;
                            }
                            ControlManager.getInstance().sendCommand("1", "0061", stateInfo.getParam()[1], value);
                        }

                        break;
                    // Close reply. During a switch, a closed rear stream (0062) opens the front
                    // one with 0050 "0", "0" and loads its list (0041). A closed front stream
                    // (0051) opens the rear one with 0061 "1", "0" and loads 0064. Both show the
                    // spinner and restart the 15 s timeout; without a switch, the frame listener
                    // is detached.
                    case "0062":
                    case "0051":
                        if ("0".equals(param1)) {
                            if (mSwitchRealing) {
                                mSwitchRealing = false;
                                if ("0062".equals(cmdResult)) {
                                    ControlManager.getInstance().sendCommand("1", "0050", "0", "0");
                                    mAVPlayReal = false;
                                    mLlLoadSOS.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                    mRlSOS.setVisibility(View.GONE);
                                    mUiHandler.removeMessages(2222);
                                    mUiHandler.sendEmptyMessageDelayed(2222, 15000);
                                    mLlNoVideo.setVisibility(View.GONE);
                                    ControlManager.getInstance().requestStatus("1", "0041");
                                } else if ("0051".equals(cmdResult)) {
                                    ControlManager.getInstance().sendCommand("1", "0061", "1", "0");
                                    mAVPlayReal = true;
                                    mLlLoadSOS.setVisibility(View.VISIBLE);
                                    mUiHandler.removeMessages(2222);
                                    mUiHandler.sendEmptyMessageDelayed(2222, 15000);
                                    mListView.setVisibility(View.GONE);
                                    mLlNoVideo.setVisibility(View.GONE);
                                    mRlSOS.setVisibility(View.GONE);
                                    ControlManager.getInstance().requestStatus("1", "0064");
                                }
                            } else {
                                if (mAVPlayer_RTSP != null) {
                                    mAVPlayer_RTSP.setOnRTStreamListener(null);
                                }
                            }
                        } else {
                            Dbug.w(tag, "CMD_RT_STREAM_CLOSE fail");
                        }
                        break;
                    // Voice reply: param2 "1" or "0" sets isRTSVoiceOpen.
                    case "0054":
                        if ("0".equals(param1)) {
                            if (stateInfo.getParam().length > 1) {
                                String param2 = stateInfo.getParam()[1];
                                switch (param2) {
                                    case "0":
                                        isRTSVoiceOpen = false;
                                        break;
                                    case "1":
                                        isRTSVoiceOpen = true;
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                Dbug.e(tag, "param2 not exit");
                            }
                        } else {
                            Dbug.e(tag, "CMD_CONTROL_RTS_VOICE failed!");
                        }
                        break;
                    // Playback-start reply: param[1] is a frame rate, logged with its interval, so
                    // 25 gives 1000000/25 = 40000 µs.
                    case "0043":
                    case "0066":
                        if (stateInfo.getParam().length >= 2) {
                            if (!TextUtils.isEmpty(stateInfo.getParam()[1])) {
                                int fps = Integer.parseInt(stateInfo.getParam()[1]);
                                int frameIntervalUs = 1000000 / fps;
                                Dbug.i(tag, "param2=" + fps + ", frameIntervalUs=" + frameIntervalUs);

                                // A fifth parameter of "1" creates the recorder if it is null and
                                // starts recording.
                                if (stateInfo.getParam().length > 4 && "1".equals(stateInfo.getParam()[4])) {
                                    initAVIStream();
                                    startRecording();
                                }
                            }
                        } else {
                            if (stateInfo.getParam().length == 1) {
                                Dbug.i(tag, "param1=" + stateInfo.getParam()[0]);
                            }
                            Dbug.e(tag, "stateInfo.getParam().length=" + stateInfo.getParam().length);
                        }
                        break;
                    default:
                        Dbug.e(tag, "error:cmdResult= " + cmdResult);
                        break;
                }

            } else if (action.equals("com.pelberix.wificar.player_device_connection_success")) {
                Dbug.i(tag, "ACTION_DEVICE_CONNECTION_SUCCESS:");

                // Connection success reopens the live stream.
                syncDeviceStatus();
            } else if ("com.pelberix.wificar.player_device_language_changed".equals(action)) {
            } else if ("com.pelberix.wificar.player_get_recording_status".equals(action)) {
                // Recording status: "0" stops and hides the dot, "1" starts it once.
                final StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("get_recording_status");
                final String param1 = stateInfo.getParam()[0];
                switch (param1) {
                    case "0":
                        mIsDevice_Recording = false;
                        mHandler.removeCallbacks(RedPointRunnable);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                index_redpoint.setVisibility(View.GONE);
                            }
                        });

                        break;
                    case "1":
                        if (!mIsDevice_Recording) {
                            mIsDevice_Recording = true;
                            mHandler.post(RedPointRunnable);
                        }
                        break;
                    default:
                        break;
                }
            } else if ("com.pelberix.wificar.player_responding_video_desc_request".equals(action)) {
                // Video list arrived: the timeline gets the sorted list and unlocks, and the SOS
                // list is rebuilt from the locked entries in both branches.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScalePanel.setVideoList(ParseHelper.getInstance().getSortedVideos());
                        mScalePanel.setLock(false);
                        if (mList.size() == 0) {
                            List<VideoInfo> vf = ParseHelper.getInstance().getSortedVideos();
                            mList.clear();
                            for (int i = 0; i < vf.size(); i++) {
                                if (vf.get(i).getIsLocked()) {
                                    mList.add(vf.get(i));
                                }
                            }
                            showSOSList(mList.size());
                            mIsGetSOS = false;
                        } else {
                            List<VideoInfo> vf = ParseHelper.getInstance().getSortedVideos();
                            mList.clear();
                            for (int i = 0; i < vf.size(); i++) {
                                if (vf.get(i).getIsLocked()) {
                                    mList.add(vf.get(i));
                                }
                            }
                            showSOSList(mList.size());
                            mIsGetSOS = false;
                        }
                    }
                });
                if (mIsFirstConnect) {
                    mIsFirstConnect = false;
                    if (isBrowseMode) {
                        // On the first connection, browse mode is left with 0032 once the list has
                        // arrived.
                        ControlManager.getInstance().sendCommand("1", "0032", "1");
                    }
                }
            } else if ("com.pelberix.wificar.player_video_file_end".equals(action)) {

                // Shows the finished file's name, the text after the last slash.
                String filePath = intent.getStringExtra("video_file_end");
                if (!TextUtils.isEmpty(filePath)) {
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    showToast(fileName);
                }
            } else if ("com.pelberix.wificar.player_get_relsese_sos_storege_info".equals(action)) {
                // Unlock result: "0" shows the failure toast; "1" removes entries named mLockSOS
                // and shows the empty view if nothing remains.
                StateInfo sos_info = (StateInfo) intent.getSerializableExtra("get_release_sos_storege_info");
                String result = sos_info.getParam()[0];
                if (result.equals("0")) {
                    showToastLong(getString(R.string.stor_lock_err));
                } else if (result.equals("1")) {
                    if (mLockSOS != null) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).getFileName().equals(mLockSOS)) {
                                mList.remove(i);
                            }
                        }
                    }
                    showToastLong(getString(R.string.stor_lock_sucess));
                    if (mList.size() == 0) {
                        mUiHandler.sendEmptyMessage(2);
                    } else
                        mSosInfoAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("com.pelberix.wificar.player_get_version_info")) {
                // Stores the version id as "soft_id" and runs checkSoft with it.
                StateInfo state = (StateInfo) intent.getSerializableExtra("get_version_info");
                PreferencesHelper.putStringValue(context.getApplicationContext(), "soft_id", state.getParam()[0]);
                checkSoft(state.getParam()[0]);
            } else if (action.equals("com.pelberix.wificar.player_get_device_info")) {
                // Stores the device id as "device_id".
                StateInfo state = (StateInfo) intent.getSerializableExtra("get_device_info");
                PreferencesHelper.putStringValue(context.getApplicationContext(), "device_id", state.getParam()[0]);
            } else if (action.equals("action_encording_current_start")) {
                // Encoding started: if the popup is open for this download, it switches to the
                // success title and starts its progress.
                mCurrentEncodePath = intent.getStringExtra("action_encording_current_start");
                if (progressWindow != null) {
                    if (mCurrentEncodePath.equals(VDO_SUCESS_PATH)) {
                        progressWindow.setTvTitle(getString(R.string.dialog_updata_sucess));
                        progressWindow.startProgress(1);
                    }
                }
            } else if (action.equals("action_encording_current_end")) {
                // Encoding ended for this download: progress goes to 100, which enables OK in
                // sucessListener, and the colour and title change.
                String current_encode_path = intent.getStringExtra("action_encording_current_end");

                if (progressWindow != null) {
                    if (current_encode_path.equals(VDO_SUCESS_PATH)) {
                        progressWindow.setProgress(100);
                        progressWindow.setPlayColor(Color.parseColor("#02acfa"));
                        progressWindow.setTvTitle(getString(R.string.dialog_zm_sucess));
                    }
                }
            } else if (action.equals("com.pelberix.wificar.player_action_reversing_state")) {
                // Reversing state: "0" with the rear stream playing closes it, switching to front,
                // and "1" with the front stream playing closes it, switching to rear. This happens
                // only in live mode, with no switch pending and a rear camera reported; the close
                // reply finishes the switch.
                final StateInfo reversingStateInfo = (StateInfo) intent.getSerializableExtra("com.pelberix.wificar.player_key_reversing_state");
                Dbug.i("ACTION_REVERSING_STATE:", "ACTION_REVERSING_STATE\uff0ccode:com.pelberix.wificar.player_action_reversing_statereversingStateInfo:" + reversingStateInfo);
                if (reversingStateInfo != null) {
                    if (reversingStateInfo.getParam().length >= 1) {
                        String reversingState = reversingStateInfo.getParam()[0];
                        switch (reversingState) {
                            case "0":
                                if (!mSwitchRealing && mApplication.getRealCamera() && mIsRTSPPlayer && mAVPlayer_RTSP.isRearStreamPlaying()) {
                                    mSwitchRealing = true;
                                    mScalePanel.setLock(true);
                                    ControlManager.getInstance().sendCommand("1", "0062","1");
                                }
                                break;
                            case "1":
                                if (!mSwitchRealing && mApplication.getRealCamera() && mIsRTSPPlayer && mAVPlayer_RTSP.isFrontStreamPlaying()) {
                                    mSwitchRealing = true;
                                    mScalePanel.setLock(true);
                                    ControlManager.getInstance().sendCommand("1", "0051","1");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * True when the location service reports the GPS provider as enabled.
     */
    public boolean isOpenGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
