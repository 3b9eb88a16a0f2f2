/*
 * Main screen of the app, hosting two tab pages in a non-swipeable pager (index 0 IndexFragment,
 * index 1 FileFragment), a left and a right drawer, and a chain of backend requests and
 * firmware-update steps. Backend calls go through ProjectAPI with an integer request code, and
 * each reply comes back into refresh, which switches on that code and may start the next request.
 * A firmware image is downloaded through ProjectAPI (reported to onDownloadSoft), its path is
 * saved in preferences, and connectFTP later reads that path, uploads the file to the device over
 * FTP and sends control commands. mHandler, created on the main thread, carries the repeating
 * status request and moves UI work out of background callbacks and threads. Many handlers reach
 * the fragments through fixed positions in mTabs, so initData's order is relied on throughout.
 */
package com.pelberix.wifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.base.baseinterface.IBaseActivity;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.prapi.ProjectAPI;
import com.pelberix.wifi.tool.DeviceUuidFactory;
import com.pelberix.wifi.ui.dialog.OneDialog;
import com.pelberix.wifi.ui.fragment.FileFragment;
import com.pelberix.wifi.ui.fragment.IndexFragment;
import com.pelberix.wifi.ui.fragment.LeftFragment;
import com.pelberix.wifi.ui.service.BackgroundGetDeviceDataService;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.ui.view.CustomViewPager;
import com.pelberix.wifi.update.UpDateTool;
import com.pelberix.wifi.update.UpdateChecker;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.HostSettings;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.nineoldandroids.view.ViewHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the update-check listener, the alert item listener and the click listener for its own
 * views, and overrides the activity callbacks onWiFiState, displayVideo, refresh, onDownloadSoft
 * and onSdcardStatue.
 */
public class MainActivity extends BaseActivity implements UpdateChecker.IUpdateCheckerListener, IBaseActivity, OnItemClickListener, ICommon,
		View.OnClickListener {

	/** 本地类标识名称 */
	private final String tag = this.getClass().getSimpleName();
	private ImageView mLeftImage, mRightImage, mImFile, mImIndex, mLeftMSMMark;
	private TextView mTitle, mTvSelect, mTvIndex, mTvFile, mZoomOut_fill_view, mZoomIn_fill_view;
	private DrawerLayout mDrawerLayout;
	private View mLeft_View, mRight_View;
	private RelativeLayout mRlFile, mRlIndex, mDrag_fill, mDrag_fill_rl, mZoomOut_fill, mZoonIn_fill, mRlTile;
	private LinearLayout mLaunch_linearbottom;
	private CustomViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Position 0 must hold the IndexFragment and position 1 the FileFragment. Handlers read get(0)
	 * and get(1) and check the type with instanceof, so reordering the list silently disables
	 * those branches.
	 */
	private List<Fragment> mTabs = new ArrayList<>();
	private MainActivityPushMSMReceiver mPushMSMReceiver;
	/**
	 * Recomputed on every drawer state change and slide. It is true only while the index fragment
	 * is neither encoding nor recording, and getIsCanGo exposes it.
	 */
	private boolean mIsCanGo = true;
	private AlertDialog installDialog;
	private boolean mNeedUpdateFireware = false;
	private AlertView mAlertView;
	private Handler mHandler;

	public static boolean CLEAN_ALL;
	/**
	 * Reset to false on every onCreate.
	 */
	public static boolean CLEAN_SOS;
	private ProgressDialog mProgressDialog;
	ProjectAPI api;

	/**
	 * Request codes handed to ProjectAPI and returned as param[0] in refresh. They share one
	 * switch with COOKIE_INVILD, so each value must be distinct; a duplicate would not compile.
	 */
	private final int CODE_OAUTH = 1;
	private final int CODE_USERINFO = 2;
	private final int CODE_SOFT_VERSIONINFO = 3;
	private final int CODE_APP_VERSIONINFO = 4;
	private final int CODE_PENGCIINFO = 5;
	/**
	 * Stays empty until an OAuth reply with error "0" arrives. The follow-up requests in that
	 * branch pass it along.
	 */
	private String mToken = "";
	private OneDialog oneDialog, updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_launcher);
		mHandler = new Handler();
		// Registered for the push-message action and unregistered in onDestroy. Each broadcast
		// re-runs setViewByPushMSM.
		mPushMSMReceiver = new MainActivityPushMSMReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelberix.wifi.receive.pushmsm");
		registerReceiver(mPushMSMReceiver, filter);
		CLEAN_SOS = false;
		// intiView must run first because initEvents uses mDrawerLayout and initData uses mRlIndex
		// and mRlFile. initData creates mAdapter, which must exist before setAdapter below.
		intiView();
		initEvents();
		initData();
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mViewPager.setAdapter(mAdapter);
		// With only two pages, a limit of 1 keeps both fragments alive whichever tab is shown.
		mViewPager.setOffscreenPageLimit(1);
		// Swiping is disabled, so pages change only through the bottom-bar clicks in onClick.
		mViewPager.setNoScroll(true);
		api = new ProjectAPI();
		// Runs at most once every three hours; see autoCheckUpdate.
		autoCheckUpdate();
		// Sends the OAuth request under the device UUID. Its reply in refresh starts the record
		// upload and version queries.
		api.getOauth(this, new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(), CODE_OAUTH);
		// The device info request is sent only once a non-empty device_id has been saved, with
		// both CODE_USERINFO and CODE_PENGCIINFO passed along.
		if (!PreferencesHelper.getSharedPreferences(getApplication()).getString("device_id", "").equals("")) {
			api.getPengciInfo(this, CODE_USERINFO, PreferencesHelper.getSharedPreferences(getApplication()).getString("device_id", ""),
					CODE_PENGCIINFO);
		}

		startService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
		startService(new Intent(MainApplication.getApplication(), BackgroundGetDeviceDataService.class));
	}

	public boolean getIsCanGo() {
		return mIsCanGo;
	}

	/**
	 * Looks up all views and sizes the preview panels. It also wires click listeners, locks the
	 * drawers and sets the message mark by locale.
	 */
	private void intiView() {
		mZoomOut_fill_view = (TextView) findViewById(R.id.zoomout_fill_view);
		mZoomIn_fill_view = (TextView) findViewById(R.id.zoomin_fill_view);
		mDrag_fill_rl = (RelativeLayout) findViewById(R.id.drag_fill_rl);
		// Called at this point because it sizes the three views found just above; the remaining
		// lookups do not depend on it.
		initDragAndZoom();
		mRlTile = (RelativeLayout) findViewById(R.id.index_rl_win);
		mDrag_fill = (RelativeLayout) findViewById(R.id.drag_fill);
		mZoonIn_fill = (RelativeLayout) findViewById(R.id.zoomin_fill);
		mZoomOut_fill = (RelativeLayout) findViewById(R.id.zoomout_fill);
		mLaunch_linearbottom = (LinearLayout) findViewById(R.id.launch_linearbottom);
		mTitle = (TextView) findViewById(R.id.titile_text);
		mLeftImage = (ImageView) findViewById(R.id.left_imageview);
		mRightImage = (ImageView) findViewById(R.id.right_imageview);
		mLeftMSMMark = (ImageView) findViewById(R.id.left_pushmsm_mark);
		mTvFile = (TextView) findViewById(R.id.launch_tv_file);
		mTvIndex = (TextView) findViewById(R.id.launch_tv_index);
		mTvSelect = (TextView) findViewById(R.id.launch_tv_select);
		mImFile = (ImageView) findViewById(R.id.launch_im_file);
		mImIndex = (ImageView) findViewById(R.id.launch_im_index);
		mRlFile = (RelativeLayout) findViewById(R.id.launch_rl_file);
		mRlIndex = (RelativeLayout) findViewById(R.id.launch_rl_index);
		mViewPager = (CustomViewPager) findViewById(R.id.launch_viewpager);
		mDrag_fill.setOnClickListener(this);
		mZoonIn_fill.setOnClickListener(this);
		mZoomOut_fill.setOnClickListener(this);
		mLeftImage.setOnClickListener(this);
		mRightImage.setOnClickListener(this);
		mTvSelect.setOnClickListener(this);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
		// Swipe-opening is blocked. onClick unlocks the drawer after a button toggles it, and
		// onDrawerClosed locks it again.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mLeft_View = findViewById(R.id.left_drawer);
		mRight_View = findViewById(R.id.right_drawer);

		Locale l = getResources().getConfiguration().locale;
		// The mark is shown only when the locale's language code ends with "zh", for example "zh";
		// "en" hides it.
		if (l.getLanguage().endsWith("zh")) {
			mLeftMSMMark.setVisibility(View.VISIBLE);
		} else {
			mLeftMSMMark.setVisibility(View.INVISIBLE);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.bigkoo.alertview.OnItemClickListener#onItemClick(java.lang.Object, int)
	 */
	@Override
	public void onItemClick(Object o, int position) {
		super.onItemClick(o, position);
	}

	/**
	 * Gives the three preview panels the full screen width and a 4:3 height. For example, a
	 * 1080-pixel-wide display gives 1080 x 810.
	 */
	private void initDragAndZoom() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The deprecated Display getters return pixel sizes for the current orientation, so the
		// result depends on how the device is held during onCreate.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		System.out.print(width + "----" + height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.height = width * 3 / 4;
		params.width = width;
		mZoomOut_fill_view.setLayoutParams(params);
		mZoomIn_fill_view.setLayoutParams(params);
		mDrag_fill_rl.setLayoutParams(params);
	}

	/**
	 * Builds both tab fragments with title arguments, wraps mTabs in the pager adapter and wires
	 * the two bottom-bar tabs.
	 */
	private void initData() {
		IndexFragment tabFragment1 = new IndexFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", "First Fragment!");
		tabFragment1.setArguments(bundle);
		FileFragment tabFragment2 = new FileFragment();
		Bundle bundle2 = new Bundle();
		bundle2.putString("title", "First2 Fragment!");
		tabFragment2.setArguments(bundle2);

		mTabs.add(tabFragment1);
		mTabs.add(tabFragment2);
		// getCount and getItem read mTabs directly, so the prebuilt instances are what the pager
		// shows. FragmentPagerAdapter calls getItem only when no fragment is already attached for
		// that position.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return super.instantiateItem(container, position);
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mRlIndex.setOnClickListener(this);
		mRlFile.setOnClickListener(this);
	}

	/**
	 * Sets the select button label to the choice text; selectAllF below sets it to the cancel
	 * text.
	 */
	public void selectAllT() {
		mTvSelect.setText(R.string.operation_choice);
	}

	public void selectAllF() {
		mTvSelect.setText(R.string.operation_cancel);
	}

	/**
	 * Landscape hides the bottom bar, the title row and the file tab; portrait shows them again.
	 * Any other orientation value leaves visibility unchanged.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mLaunch_linearbottom.setVisibility(View.GONE);
			mRlTile.setVisibility(View.GONE);
			mRlFile.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mLaunch_linearbottom.setVisibility(View.VISIBLE);
			mRlTile.setVisibility(View.VISIBLE);
			mRlFile.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches every click registered with this activity: drawer buttons, select-all, the two
	 * bottom tabs and the three-step drag/zoom overlays.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imageview:
			// While the index fragment is encoding or recording, the drawer buttons and the file
			// tab open a confirmation dialog instead. Its argument (2 left, 3 right, 1 file tab)
			// picks the action to replay on confirm.
			if (mTabs.get(0) instanceof IndexFragment) {
				IndexFragment inf = (IndexFragment) mTabs.get(0);
				if (inf.getIsEncording() || inf.getIsRecording()) {
					showVideoCloseDialog(2);
					break;
				}
			}
			if (mDrawerLayout.isDrawerOpen(mLeft_View)) {
				mDrawerLayout.closeDrawer(mLeft_View);
			} else {
				mDrawerLayout.openDrawer(mLeft_View);
			}
			// Unlocking after the toggle lets the user swipe an open drawer shut; onDrawerClosed
			// locks it again.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			break;
		case R.id.right_imageview:
			if (mTabs.get(0) instanceof IndexFragment) {
				IndexFragment inf = (IndexFragment) mTabs.get(0);
				if (inf.getIsEncording() || inf.getIsRecording()) {
					showVideoCloseDialog(3);
					break;
				}
			}
			if (mDrawerLayout.isDrawerOpen(mRight_View)) {
				mDrawerLayout.closeDrawer(mRight_View);
			} else {
				mDrawerLayout.openDrawer(mRight_View);
			}
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			break;
		case R.id.launch_tv_select:
			if (mTabs.get(1) instanceof FileFragment) {
				FileFragment ff = (FileFragment) mTabs.get(1);
				ff.selectAll();
			}
			break;

		case R.id.launch_rl_index:// index
			// Acts only when page 0 is not already shown. In offline mode with a pending
			// reconnect, it reconnects first using the stored SSID and password.
			if (mViewPager.getCurrentItem() != 0) {
				if (mApplication.getIsOffLineMode() && mApplication.getIsNeedReconnect()) {
					connectDevice(mConnectingSSID, mPassWord);
				}
				mTvIndex.setTextColor(getResources().getColor(R.color.index_text_select));
				mTvFile.setTextColor(getResources().getColor(R.color.index_text_normal));
				mImIndex.setImageResource(R.mipmap.icon_home_selected);
				mImFile.setImageResource(R.mipmap.icon_load_normal);
				// Passing false jumps to the page without the slide animation.
				mViewPager.setCurrentItem(0, false);
				mTitle.setText(R.string.app_title);
				mLeftImage.setVisibility(View.VISIBLE);
				mRightImage.setVisibility(View.VISIBLE);
				mTvSelect.setVisibility(View.GONE);
				Locale l = getResources().getConfiguration().locale;
				if (l.getLanguage().endsWith("zh")) {
					mLeftMSMMark.setVisibility(View.VISIBLE);
				} else {
					mLeftMSMMark.setVisibility(View.INVISIBLE);
				}

			}
			break;
		case R.id.launch_rl_file:// file
			// Acts only when page 1 is not already shown, and is guarded by the same
			// encoding/recording check as the drawer buttons.
			if (mViewPager.getCurrentItem() != 1) {
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment inf = (IndexFragment) mTabs.get(0);
					if (inf.getIsEncording() || inf.getIsRecording()) {
						showVideoCloseDialog(1);
						break;
					}
				}

				// The file tab hides the mark whatever the locale; onResume repeats this for page
				// 1.
				mLeftMSMMark.setVisibility(View.INVISIBLE);
				mTvIndex.setTextColor(getResources().getColor(R.color.index_text_normal));
				mTvFile.setTextColor(getResources().getColor(R.color.index_text_select));
				mImIndex.setImageResource(R.mipmap.icon_home_normal2);
				mImFile.setImageResource(R.mipmap.icon_load_selected);
				mViewPager.setCurrentItem(1, false);
				mTitle.setText(R.string.app_downLoaded);
				mLeftImage.setVisibility(View.GONE);
				mRightImage.setVisibility(View.GONE);
				mTvSelect.setVisibility(View.VISIBLE);
				// Each entry to the file tab resets the label to the choice text and asks the file
				// fragment to reset its select-all box.
				mTvSelect.setText(R.string.operation_choice);
				if (mTabs.get(1) instanceof FileFragment) {
					FileFragment ff = (FileFragment) mTabs.get(1);
					ff.initSelectAllCheckBox();
				}
			}
			break;
		// The three overlays form a sequence: drag_fill gives way to zoomout_fill, zoomout_fill
		// gives way to zoomin_fill, and zoomin_fill just hides. The first step also shows the
		// index fragment's scale panel.
		case R.id.drag_fill:
			// 开始拖动或放大的键
			mDrag_fill.setVisibility(View.GONE);
			mZoomOut_fill.setVisibility(View.VISIBLE);
			if (mTabs.get(0) instanceof IndexFragment) {
				IndexFragment inf = (IndexFragment) mTabs.get(0);
				inf.displayScalePanel();
			}
			break;
		case R.id.zoomout_fill:
			mZoomOut_fill.setVisibility(View.GONE);
			mZoonIn_fill.setVisibility(View.VISIBLE);
			break;
		case R.id.zoomin_fill:
			mZoonIn_fill.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Only state 2 has an effect: it stops the repeating status request. Every other state is
	 * ignored.
	 */
	@Override
	public void onWiFiState(boolean isSetWifi, int state) {
		switch (state) {
		case 2:
			mHandler.removeCallbacks(msRunnable);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows video in the index fragment and restarts the status loop. Removing pending posts first
	 * keeps exactly one chain of msRunnable running when this is called repeatedly.
	 */
	@Override
	public void displayVideo() {
		if (mTabs.get(0) instanceof IndexFragment) {
			IndexFragment inf = (IndexFragment) mTabs.get(0);
			inf.displayVideo();
		}
		mHandler.removeCallbacks(msRunnable);
		mHandler.post(msRunnable);
	}

	/**
	 * 每60秒发送一次0600状态请求
	 */
	private Runnable msRunnable = new Runnable() {
		@Override
		public void run() {
			// Sends a status request through CommandHub with the given arguments.
			CommandHub.getInstance().requestStatus("2", "0600");
			Dbug.i(tag, "-------已发送命令：0600");
			// Re-posting itself at the end keeps one chain alive until removeCallbacks runs in
			// onWiFiState, displayVideo or onDestroy. The first run happens immediately from
			// displayVideo's post.
			mHandler.postDelayed(msRunnable, 60000);
		}
	};

	/**
	 * Installs the drawer listener. It keeps mIsCanGo current, blocks drawers during encoding or
	 * recording, slides the content with the drawer and re-locks on close.
	 */
	private void initEvents() {
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
				// Same rule as in onDrawerSlide: mIsCanGo is true only when the index fragment
				// neither encodes nor records.
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment inf = (IndexFragment) mTabs.get(0);
					if (!inf.getIsEncording() && !inf.getIsRecording()) {
						mIsCanGo = true;
					} else {
						mIsCanGo = false;
					}
				}
				Dbug.i(tag, "-----------onDrawerStateChanged----------------" + newState);
			}

			/**
			 * 动画已经开启，你可以在此编写代码 slideOffset:取值范围为(0,1) 刚开始为0，慢慢变为1
			 */
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Called for every frame of a drag or animation, so the checks below run
				// continuously while a drawer moves.
				Dbug.i(tag, "-----------onDrawerSlide----------------" + slideOffset);
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment inf = (IndexFragment) mTabs.get(0);
					// While encoding or recording, any slide closes both drawers, so neither can
					// stay open.
					if (inf.getIsEncording() || inf.getIsRecording()) {
						mDrawerLayout.closeDrawer(mLeft_View);
						mDrawerLayout.closeDrawer(mRight_View);
					}
				}
				if (mTabs.get(0) instanceof IndexFragment) {
					IndexFragment inf = (IndexFragment) mTabs.get(0);
					if (!inf.getIsEncording() && !inf.getIsRecording()) {
						mIsCanGo = true;
					} else {
						mIsCanGo = false;
					}
				}

				// 动画在两种情况下都存在,两种抽屉Tag-Left-Right
				// 1.打开抽屉倒推回去 2.关闭抽屉
				/************* 动画实现开始 ***********************/
				final View mContent = mDrawerLayout.getChildAt(0);
				// scale runs from 1 (closed) to 0 (open). For the left drawer at slideOffset 0.5,
				// scale is 0.5, the drawer alpha is 0.6 + 0.4 * 0.5 = 0.8, and the content shifts
				// right by half the drawer width.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;

				// getTag() is called on each sliding drawer view, so both drawers need a tag. Any
				// tag other than "LEFT" takes the right-hand branch, which shifts the content left
				// by drawer width times slideOffset.
				if (drawerView.getTag().equals("LEFT")) {
					float leftScale = 1 - 0.3f * scale;
					ViewHelper.setAlpha(drawerView, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent, drawerView.getMeasuredWidth() * (1 - scale));
					mContent.invalidate();
				} else {
					ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
					mContent.invalidate();
				}
			}

			/**
			 * 抽屉完全展开后触发
			 */
			@Override
			public void onDrawerOpened(View drawerView) {
				Dbug.i(tag, "-----------onDrawerOpened----------------");
			}

			/**
			 * 抽屉完全隐藏后触发
			 */
			@Override
			public void onDrawerClosed(View drawerView) {
				// Re-locks the drawers. It also reconnects if offline mode still needs a
				// reconnect, the same rule the index tab applies.
				Dbug.i(tag, "-----------onDrawerClosed----------------");
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				if (mApplication.getIsOffLineMode() && mApplication.getIsNeedReconnect()) {
					connectDevice(mConnectingSSID, mPassWord);
				}
			}
		});
	}

	/**
	 * Deletes depth-first: a file is removed directly, and a directory has each child deleted
	 * recursively before itself. A null or empty listFiles result deletes the directory at once. A
	 * path that is neither a file nor a directory is left alone, and the boolean results of delete
	 * are not checked.
	 */
	public static void delete(File file) {
		if (file.isFile()) {// 表示该文件不是文件夹
			file.delete();
		} else if (file.isDirectory()) {
			// 获取子文件
			File[] childFles = file.listFiles();
			if (childFles == null || childFles.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < childFles.length; i++) {
				delete(childFles[i]);
			}
			file.delete();
		}
	}

	/**
	 * Back never reaches the default handler here. In landscape it asks the index fragment to
	 * return to portrait; in portrait it shows an exit confirmation whose buttons go to
	 * alertViewOnItemClickListener.
	 */
	@Override
	public void onBackPressed() {

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mTabs.get(0) instanceof IndexFragment) {
				IndexFragment inf = (IndexFragment) mTabs.get(0);
				inf.toVertical();
			}
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			String mWhether_exit_app = getString(R.string.whether_exit_app);

			mAlertView = new AlertView(getString(R.string.dialog_tip), mWhether_exit_app, getString(R.string.cancel), new String[] { getString(R.string.confirm) }, null, this,
					AlertView.Style.Alert, alertViewOnItemClickListener);
			mAlertView.setCancelable(true);
			mAlertView.show();
		}
	}

	/**
	 * Position 0 is the single confirm entry of the exit alert. It stops the AVI-to-MP4 service
	 * and calls release. Position -1 only dismisses.
	 */
	private OnItemClickListener alertViewOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(Object o, int position) {
			switch (position) {
			case 0:
				mAlertView.dismiss();
				String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
				Dbug.d(tag, "recordState:" + recordState);
				if ("1".equals(recordState)) {
					stopService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
					release();
				} else {
					stopService(new Intent(MainApplication.getApplication(), EncodeAVIToMP4Service.class));
					release();
				}
				break;
			case -1:
				mAlertView.dismiss();
				break;
			}
		}
	};

	/**
	 * Refreshes the message mark, then hides it when the file tab is current, overriding the
	 * locale rule in setViewByPushMSM.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setViewByPushMSM();
		if (mViewPager.getCurrentItem() == 1) {
			mLeftMSMMark.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles every ProjectAPI reply: param[0] is the request code, and each branch expects
	 * param[1] to be the JSON string. While isTimeOut is set, every reply is dropped.
	 */
	@Override
	public void refresh(Object... param) {
		if (isTimeOut)
			return;
		int flag = (Integer) param[0];
		switch (flag) {
		case CODE_OAUTH:
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				final String content = param[1].toString();
				try {
					JSONObject json = new JSONObject(content);
					// getString throws JSONException when the key is missing. The catch below then
					// just prints, so a reply without "error" changes nothing.
					String error = json.getString("error");

					// On success the token is kept and the mobile record is uploaded. The firmware
					// and app version queries run only if an earlier record upload set
					// user_id_upload, so on a fresh install they begin with the next OAuth reply
					// after the first successful upload.
					if (error.equals("0")) {
						JSONObject data = json.getJSONObject("data");
						mToken = data.getString("token");

						String user_id = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
						// "xxx" is the value sent when the preference has never been written.
						String soft_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("soft_id", "xxx");
						String cid = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("cid", "xxx");
						String ter_id = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_id", "xxx");
						api.getUpdateMobileRecord(this, mToken, user_id, getAppVersionName(), soft_id, ter_id, cid, CODE_USERINFO);
						if (PreferencesHelper.getSharedPreferences(getApplicationContext()).getBoolean("user_id_upload", false)) { // 上传成功一次
							api.getSoftVersionInfo(this, mToken, user_id, ter_id, soft_id, CODE_SOFT_VERSIONINFO);
							api.getAPPVersionInfo(this, mToken, user_id, getAppVersionName(), CODE_APP_VERSIONINFO);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case CODE_USERINFO:
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				final String content = param[1].toString();
				try {
					JSONObject json = new JSONObject(content);
					String error = json.getString("error");
					if (error.equals("0")) {
						// Persists that the record upload succeeded once, which enables the
						// version queries in the OAuth branch.
						PreferencesHelper.putBooleanValue(getApplicationContext(), "user_id_upload", true);
					} else {
						Dbug.i(tag, "-----CODE_USERINFO-----error:" + error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case CODE_SOFT_VERSIONINFO:
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				final String content = param[1].toString();
				try {
					JSONObject json = new JSONObject(content);
					String error = json.getString("error");
					if (error.equals("0")) {
						String soft_id = json.optString("soft_id");
						final String soft_url = json.optString("soft_url");
						final String soft_size = json.optString("soft_size");
						final String soft_hash = json.optString("soft_hash");
						// Prompts only when three things hold: the server's soft_id is non-empty,
						// it differs from the last downloaded id, and a soft_id preference exists.
						// For example, downLoad_soft_id "A" with server id "B" and soft_id set
						// shows the dialog; server id "A" does not.
						if (!soft_id.equals("") && !soft_id.equals(PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("downLoad_soft_id", "xxx"))
								&& !PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("soft_id", "xxx").equals("xxx")) {// 不是当前的id
							showIsUpdateDialog(soft_url, soft_id, soft_size, soft_hash);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case CODE_APP_VERSIONINFO:
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				final String content = param[1].toString();
				try {
					JSONObject json = new JSONObject(content);
					String error = json.getString("error");
					if (error.equals("0")) {
						String app_id = json.optString("app_id");
						String app_url = json.optString("app_url");
						String app_size = json.optString("app_size");
						String app_hash = json.optString("app_hash");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case CODE_PENGCIINFO:
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				final String content = param[1].toString();
				try {
					JSONObject json = new JSONObject(content);
					// getBoolean throws when "Successed" is absent, which the catch absorbs. On
					// true, the registered flag is set and the fragment tagged "LEFT" is updated;
					// that fragment must be attached because it is used without a null check.
					boolean isSucess = json.getBoolean("Successed");
					if (isSucess) {
						Dbug.i("CODE_PENGCIINFO", "----successed--" + isSucess);
						mApplication.setIsRegisterPengci(true);
						((LeftFragment) getSupportFragmentManager().findFragmentByTag("LEFT")).displayNoPengciCilcle();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case COOKIE_INVILD:// 时间超过时处理方式
			// Reached when a reply carries the COOKIE_INVILD code in param[0]; it shows a
			// login-expired toast.
			Toast.makeText(this, "登陆过期!!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * On success it stores the image id and local path that uploadSoft and connectFTP read later.
	 * The dialog and toast work is posted to mHandler, which belongs to the main thread.
	 */
	@Override
	public void onDownloadSoft(boolean is_sucess, String path_name, String file_name) {
		if (is_sucess) {
			PreferencesHelper.putStringValue(getApplicationContext(), "downLoad_soft_id", file_name);
			PreferencesHelper.putStringValue(getApplicationContext(), "downLoad_soft_path", path_name);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (is_sucess) {
					showToast(getString(R.string.firmware_download_success));
				} else {
					showToast(getString(R.string.firmware_download_fail));
				}
			}
		});
	}

	/**
	 * Returns true when current_soft is empty or equals the value stored under the key
	 * downLoad_sodt_id (default "xxx").
	 */
	private boolean IsDownLoadLatestSoft(String current_soft) {
		boolean flag = false;
		if (current_soft.equals(PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("downLoad_sodt_id", "xxx")) || current_soft.equals("")) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns null if the package lookup throws, since the exception is swallowed. The OAuth
	 * branch passes this value straight to the API.
	 */
	private String getAppVersionName() {
		String versionName = null;
		try {
			String pkName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * The install prompt appears only after onDownloadSoft has stored a download path.
	 */
	public void uploadSoft() {
		if (!PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("downLoad_soft_path", "xxx").equals("xxx")) {
			showInstallDialog();
		}
	}

	/**
	 * 一称不变的条件就是时间差超过10800000毫秒(3小时)
	 */
	private void autoCheckUpdate() {
		// update_checked_day
		long checked_time = PreferencesHelper.getSharedPreferences(getApplicationContext()).getLong("update_checked_day", 0);
		long currr_time = System.currentTimeMillis();
		// The first launch reads 0 and always checks. The timestamp is written right after the
		// check starts, whatever its outcome, so 2 h 59 min after a check nothing runs and at 3 h
		// it runs again.
		if ((currr_time - checked_time) >= (1000 * 60 * 60 * 3)) {
			resetTimeOutStatus();
			checkNetTimeOut();
			UpdateChecker checker = new UpdateChecker(this);
			checker.addUpdateCheckerListener(this);
			checker.execute();

			PreferencesHelper.putLongValue(getApplicationContext(), "update_checked_day", currr_time);
		}
	}

	/**
	 * Ignored on timeout. Otherwise it hides the progress dialog and returns for a null result or
	 * when no update is needed. If an update exists, it shows a non-cancelable dialog whose OK
	 * opens mVersionURL.
	 */
	@Override
	public void onUpdateCheckResult(boolean is_need_update, final UpdateChecker.AppVersionInfo result) {
		if (isTimeOut) {
			return;
		}
		hideProgressDialog();

		if (result == null) {
			return;
		}

		final String version = result.mVersionURL;

		if (!is_need_update) {
			return;
		}
		String message = "";
		try {
			// version update info
			String verDescFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/chainway/168cardev/VersionFiles/cwcex_version_desc_" + String.valueOf(result.mVersionCode)
					+ ".xml";
			File verDescFile = new File(verDescFileName);
			if (verDescFile.exists()) {
				InputStream is = new FileInputStream(verDescFile);
				HashMap<String, String>verDescList = UpDateTool.parse(is);

				// Descriptions are looked up by language_country, for example "zh_CN". Next comes
				// the "en_US" entry, and last the entry whose key equals the version_update
				// string.
				String verDescTag = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
				if (verDescList.containsKey(verDescTag)) {
					message = verDescList.get(verDescTag);
				} else if (verDescList.containsKey("en_US")) {
					message = verDescList.get("en_US");
				} else {
					message = verDescList.get(getString(R.string.version_update));
				}
			} else {
				// With no cached description file, the generic reminder text is shown. If the file
				// vanishes before it is opened, the message stays empty.
				message = getString(R.string.update_remind);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setCancelable(false);

		View view = View.inflate(getApplicationContext(), R.layout.dialog_update, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_up_title);
		TextView msg_info = (TextView) view.findViewById(R.id.dialog_up_msg);
		TextView textview_cancle = (TextView) view.findViewById(R.id.dialog_up_canale);
		TextView textview_ok = (TextView) view.findViewById(R.id.dialog_up_ok);
		msg_info.setText(message);
		textview_ok.setText(R.string.download_now);
		textview_cancle.setText(R.string.download_cancle);
		builder.setView(view);

		final AlertDialog dialog = builder.create();
		textview_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A null URL cannot be opened, so the activity shows a toast and finishes instead.
				if (version != null) {
					Uri url = Uri.parse(version);
					Intent loadIntent = new Intent(Intent.ACTION_VIEW, url);
					loadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(loadIntent);
				} else {
					Toast.makeText(MainActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
					MainActivity.this.finish();
				}
			}
		});
		textview_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate. Removing msRunnable ends the 60-second loop,
		// which would otherwise keep posting after destruction.
		unregisterReceiver(mPushMSMReceiver);
		mHandler.removeCallbacks(msRunnable);
		super.onDestroy();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	/**
	 * 主页左上角红色提示
	 */
	private void setViewByPushMSM() {

		// The count is read with default 0 and passed to the left fragment. The mark's final
		// visibility is set by the locale check below.
		int pushMSMCount = PreferencesHelper.getSharedPreferences(this).getInt("PushMSMCount", 0);
		if (pushMSMCount == 0) {
			mLeftMSMMark.setVisibility(View.VISIBLE);
		} else {
			mLeftMSMMark.setVisibility(View.VISIBLE);
		}

		Locale l = getResources().getConfiguration().locale;
		if (l.getLanguage().endsWith("zh")) {
			mLeftMSMMark.setVisibility(View.VISIBLE);
		} else {
			mLeftMSMMark.setVisibility(View.INVISIBLE);
		}

		// A fragment tagged "LEFT" must be attached whenever this runs (onResume and each push
		// broadcast), because the result is used without a null check.
		LeftFragment leftFragment = (LeftFragment) getSupportFragmentManager().findFragmentByTag("LEFT");
		leftFragment.setFirstTitleLeftView(pushMSMCount);

	}

	/******************************** 链接FTP并上传 **********************************/

	private static final String INSIDE_FTP_HOST_NAME = HostSettings.DEVICE_IP;

	/**
	 * FTP login name and password come from HostSettings; the host is the device IP from the same
	 * class.
	 */
	private static final String INSIDE_FTP_USER_NAME = HostSettings.DEVICE_FTP_USER;

	private static final String INSIDE_FTP_PASSWORD = HostSettings.DEVICE_FTP_PASSWORD;

	/**
	 * Started on a new Thread by upListener, because connectFTP sleeps for seconds and does
	 * network I/O that must stay off the main thread.
	 */
	private final Runnable uploadFTPServer = new Runnable() {
		@Override
		public void run() {
			connectFTP(INSIDE_FTP_HOST_NAME, 21, INSIDE_FTP_USER_NAME, INSIDE_FTP_PASSWORD);
		}
	};

	/**
	 * Waits 5 s and then connects and logs in. It uploads the stored firmware file as JL_AC51.bfu
	 * in passive binary mode, sends device commands if that succeeded, and finally dismisses the
	 * progress dialog on the main thread.
	 */
	private void connectFTP(final String hostname, final int port, final String username, final String password) {

		try {
			Thread.sleep(5000);// 延时5秒
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		FTPClient mFTPClient;
		boolean isupload = false;
		mFTPClient = new FTPClient();
		mFTPClient.setControlEncoding("GBK");// 指定服务器编码
		mFTPClient.setDefaultPort(port);// 默认端口号

		try {
			// A failed connect is only printed; the reply-code check below decides whether to go
			// on.
			mFTPClient.connect(hostname);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// isPositiveCompletion accepts only 2xx reply codes; anything else logs a warning and
		// leaves isupload false.
		if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
			try {
				if (mFTPClient.login(username, password)) {

					InputStream inputStream;// 上传文件的inputStream

					// If no path was stored, this opens the literal "xxx". The resulting
					// FileNotFoundException is an IOException, caught below, so no upload is
					// reported.
					inputStream = new FileInputStream(PreferencesHelper.getSharedPreferences(this).getString("downLoad_soft_path", "xxx"));

					mFTPClient.enterLocalPassiveMode();// 设置传输模式为被动模式传输
					mFTPClient.setFileType(FTPClient.BINARY_FILE_TYPE);// 设置以二进制流的方式传输
					// 缓冲区大小设置为5M
					mFTPClient.setBufferSize(5 * 1024 * 1024);
					// 上传文件到服务器
					try {
						if (mFTPClient.storeFile("JL_AC51.bfu", inputStream)) {
							isupload = true;
							Dbug.d(tag, "upload file success!");
						} else {
							Dbug.e(tag, "upload file failed!");
						}
					} finally {
						// Closing in finally releases the file even when storeFile throws.
						inputStream.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs after any login or transfer attempt, successful or not, so the control
				// connection is always dropped.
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

		// After a successful upload, the status read for "0027" decides the command order. A value
		// of "1" sends "0015", waits 8 s and then sends "0035"; any other value sends only "0035".
		if (isupload) {
			final String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
			if ("1".equals(recordState)) {
				mNeedUpdateFireware = true;
				ControlManager.getInstance().sendCommand("1", "0015", "1");
				try {
					Thread.sleep(8000);
					ControlManager.getInstance().sendCommand("1", "0035", "1");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				ControlManager.getInstance().sendCommand("1", "0035", "1");
			}

			// Two seconds later, on the main thread, the progress dialog closes and the device
			// connection is dropped through clearAllInfo.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					clearAllInfo();
				}
			}, 2000);
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Ends the device session by calling disconnectDevice.
	 */
	private void clearAllInfo() {
		disconnectDevice();
	}

	/**
	 * Downloads the URL into a fixed JL_AC51.bfu file under external storage, creating the folder
	 * and deleting any older copy first. Bytes are copied one at a time through buffered streams.
	 * It returns true only when the copy finishes; any exception yields false.
	 */
	private boolean downloadVersionInfoFile(String download_soft_url) {
		boolean flag = false;
		HttpURLConnection connVerDesc = null;

		File verDescFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.pelberix.wifi/VersionFiles/");
		try {
			if (!verDescFilePath.exists()) {
				verDescFilePath.mkdirs();
			}

			// remove older version desc file when download new one
			File verDescFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.pelberix.wifi/VersionFiles/" + "JL_AC51.bfu");
			if (verDescFile.exists()) {
				verDescFile.delete();
			}

			URL verDescURL = new URL(download_soft_url);
			connVerDesc = (HttpURLConnection) verDescURL.openConnection();

			if (connVerDesc != null && !connVerDesc.equals("")) {
				InputStream inVerDesc = new BufferedInputStream(connVerDesc.getInputStream());
				OutputStream outFile = new BufferedOutputStream(new FileOutputStream(verDescFile));

				int buf;
				while (true) {
					buf = inVerDesc.read();
					if (buf != -1) {
						outFile.write(buf);
					} else {
						break;
					}
				}
				inVerDesc.close();
				outFile.close();
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connVerDesc != null) {
				connVerDesc.disconnect();
			}
		}
		return flag;
	}

	/*************************************************************************/
	private void showVideoCloseDialog(final int whichItem) {

		// Builds the confirmation shown while video is encoding or recording. Confirm replays the
		// blocked action (1 file tab, 2 left drawer, 3 right drawer) and then dismisses; cancel
		// only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

		View view = View.inflate(MainActivity.this, R.layout.dialog_video_close_two_btn, null);
		RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_video_close_rl_cancle);
		RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_video_close_rl_ok);

		builder.setView(view);

		final AlertDialog dialog = builder.create();
		rlOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (whichItem) {
				case 1:// tab 点击跳转
					mTvIndex.setTextColor(getResources().getColor(R.color.index_text_normal));
					mTvFile.setTextColor(getResources().getColor(R.color.index_text_select));
					mImIndex.setImageResource(R.mipmap.icon_home_normal2);
					mImFile.setImageResource(R.mipmap.icon_load_selected);
					mViewPager.setCurrentItem(1, false);
					mTitle.setText(R.string.app_downLoaded);
					mLeftImage.setVisibility(View.GONE);
					mRightImage.setVisibility(View.GONE);
					break;
				case 2:// 左侧按钮点击跳转
					if (mDrawerLayout.isDrawerOpen(mLeft_View)) {
						mDrawerLayout.closeDrawer(mLeft_View);
					} else {
						mDrawerLayout.openDrawer(mLeft_View);
					}
					break;
				case 3:// 右侧按钮点击跳转
					if (mDrawerLayout.isDrawerOpen(mRight_View)) {
						mDrawerLayout.closeDrawer(mRight_View);
					} else {
						mDrawerLayout.openDrawer(mRight_View);
					}
					break;
				default:
					break;
				}
				dialog.dismiss();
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
	 * 更新固件提示对话框
	 */
	private void showInstallDialog() {
		// Confirming this dialog reaches upListener, which starts the FTP upload.
		oneDialog = new OneDialog(this, getString(R.string.firmware_update), upListener);
		oneDialog.show();
	}

	/**
	 * Reuses one ProgressDialog instance. Because it cannot be cancelled, it stays up until
	 * onDownloadSoft or connectFTP dismisses it.
	 */
	private void showProgress(String messageString) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(messageString);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

	/**
	 * The upload thread starts before the progress dialog is shown. connectFTP's first 5-second
	 * sleep leaves the dialog time to appear before any dismissal is posted.
	 */
	private View.OnClickListener upListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_update_one_rl:
				oneDialog.dismiss();
				new Thread(uploadFTPServer).start();
				showProgress(getString(R.string.firmware_update_info));
				break;
			}
		}
	};

	/**
	 * Confirming starts the download through ProjectAPI and shows progress. The outcome arrives in
	 * onDownloadSoft, which stores the path used by uploadSoft.
	 */
	private void showIsUpdateDialog(final String url_str, final String file_name, final String file_size, final String file_md5) {
		updateDialog = new OneDialog(this, getString(R.string.firmware_finding), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				api.downloadSoft(MainActivity.this, url_str, file_name, file_size, file_md5);
				updateDialog.dismiss();
				showProgress(getString(R.string.firmware_downloading));
			}
		});
		updateDialog.show();
	}

	/**
	 * Shows the zoom-out overlay directly, skipping the drag_fill step in onClick.
	 */
	public void displayDragOrZoomoutIn() {
		mZoomOut_fill.setVisibility(View.VISIBLE);
	}

	/**
	 * Only a false status matters: it makes the index fragment show its no-SD-card state.
	 */
	@Override
	public void onSdcardStatue(boolean statue) {
		if (!statue) {
			if (mTabs.get(0) instanceof IndexFragment) {
				IndexFragment inf = (IndexFragment) mTabs.get(0);
				inf.displayNoSdcard();
			}
		}

	}

	/**
	 * showWaitDialog and hideWaitDialog below expose the process dialog to other classes.
	 */
	public void showWaitDialog() {
		showProcessDialog();
	}

	public void hideWaitDialog() {
		hideProgressDialog();
	}

	/**
	 * Each push-message broadcast refreshes the mark and the left fragment's count.
	 */
	class MainActivityPushMSMReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			setViewByPushMSM();

		}
	}
}
