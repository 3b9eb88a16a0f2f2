/*
 * Lists the recorded video clips in the device's video folder, tracks whether each has an MP4 copy
 * or is being transcoded, and lets the user play clips or select and delete them. onResume rescans
 * the folder into allDataInfoList. The adapter renders that list, and the encode broadcasts and
 * the delete thread change it in place. Selection is kept in two parallel structures: mSelectList
 * holds titles and state holds positions, and the row checkboxes, the select-all checkbox and
 * deletion keep them in step. Thumbnails load through SyncResourceLoader, whose pool tasks pause
 * while the list scrolls, resume when it goes idle, and set an image only if the row still shows
 * that clip.
 */
package com.pelberix.wifi.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseFragment;
import com.pelberix.wifi.data.beans.FileInfo;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.VideoPlayerActivity;
import com.pelberix.wifi.ui.dialog.OneDialog;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.ui.view.TasksCompletedView;
import com.pelberix.wifi.util.AppUtil;
import com.pelberix.wifi.util.BitmapCache;
import com.pelberix.wifi.util.ThreadPoolManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment hosted by MainActivity, since getActivity() is cast to it. It implements
 * OnClickListener only for the delete button video_rl_right.
 */
public class VideoFragment extends BaseFragment implements OnClickListener {
    
    private View                   mView;
    private ListView               mListView;
    private RelativeLayout         mRlRight;
    private ImageView              mImRight;
    private FileAdapter            mAdapter;
    private CheckBox               mCbSelectAll;
    private RelativeLayout         mRlBottom;
    private MainActivity           mainAct;
    /**
     * Titles of the checked clips. showDele reads it for the count and deleFile reads it to build
     * the paths to delete; entries are cast back to String there.
     */
    private List                   mSelectList;
    private OneDialog              oneDialog;
    private TwoDialog              twoDialog;
    private MainApplication        mApplication;
    private LinearLayout           mLlNoVideo;
    private String                 defaultPath;
    private List<FileInfo>         allDataInfoList = null;                                        // 存放所有视频文件信息
    private List                   dataInfoList    = null;
    /**
     * True while select mode is on; decides whether rows show their checkbox and whether a tap
     * opens the player or checks the row.
     */
    private boolean                isSelect        = false;
    private ProgressDialog         pd;
    private BitmapCache            mBitmapCache;
    private SyncResourceLoader     syncResourceLoader         = new SyncResourceLoader();          // 多线程加载缓存图
    /**
     * Row range handed to setLoadLimit when scrolling stops; loadImage resets both to -1
     * afterwards.
     */
    private int                    start                      = -1;
    private int                    end                        = -1;
    /**
     * Set true when a drag starts and false when the list goes idle; a fling leaves it unchanged.
     */
    private boolean                mIsTouchUpdate                = false;                //列表是否在滑动

    
    /**
     * 关闭选择模式
     */
    private void closeSelect() {
        mRlBottom.setVisibility(View.GONE);
        mainAct.selectAllT();
        // Unchecking select-all fires its listener, which clears state and mSelectList, so leaving
        // select mode also drops the selection whenever the box was checked.
        mCbSelectAll.setChecked(false);
        isSelect = false;
    }
    
    /**
     * 打开选择模式
     */
    private void openSelect() {
        mRlBottom.setVisibility(View.VISIBLE);
        mainAct.selectAllF();
        isSelect = true;
    }
    
    /**
     * 全选
     **/
    public void selectAll() {
        // Acts as a toggle: a call in select mode leaves it, otherwise select mode opens with any
        // earlier selection cleared before the rows are redrawn with checkboxes.
        if (isSelect) {
            closeSelect();
            mAdapter.notifyDataSetChanged();
        } else {
            openSelect();
            state.clear();
            mSelectList.clear();

            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 初始化全选
     **/
    public void initSelectAllCheckBox() {
        // setChecked(false) runs the select-all listener's unchecked branch when the box was
        // checked, so this also empties mSelectList and state.
        mCbSelectAll.setChecked(false);
    }
    
    /**
     * 获取是否处于选择模式中
     **/
    public boolean getIsSelect() {
        return isSelect;
    }
    
    @Override
    protected void onVisible() {

        super.onVisible();
    }
    

    
    @Override
    protected void onInvisible() {

        super.onInvisible();
    }

    
    @Override
    public void onStop() {
        super.onStop();
        if (getActivity() != null) {
            // The receiver is registered on each onResume through initReceive and removed here;
            // getActivity() is null once detached, and then no unregister is attempted.
            getActivity().unregisterReceiver(mReceiver);
        }
        // Leaving the screen ends select mode: the flag, the bottom bar, the checkbox and the
        // select button.
        closeSelect();
        if (mSelectList != null) {
            mSelectList.clear();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init reads its views from mView, so the layout must be inflated first.
        mView = inflater.inflate(R.layout.fragment_video, container, false);
        
        init();
        return mView;
    }
    
    private void initReceive() {
        // Both actions carry as an extra the path of the clip whose encoding starts or ends;
        // mReceiver turns that into status 2 or 1 on matching rows.
        IntentFilter intentFilter = new IntentFilter("action_encording_current_start");
        intentFilter.addAction("action_encording_current_end");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The receiver goes on before the rescan, and the folder is rescanned on every resume, so
        // statuses reflect files written while the screen was away.
        initReceive();

        initData();

        // Fetched lazily; the loader reads mBitmapCache and returns early while it is null.
        if (mBitmapCache == null) {
            mBitmapCache = BitmapCache.getInstance();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBitmapCache != null) {
            // The shared cache is cleared as a whole and the field nulled; loader tasks that run
            // later see null and post nothing.
            mBitmapCache.clearCache();
            mBitmapCache = null;
        }
    }
    
    /**
     * Maps a clip title to its MP4 copy by swapping the extension, e.g. title X.AVI gives
     * .../mp4/X.mp4. The title must contain a dot, otherwise lastIndexOf gives -1 and substring
     * throws.
     */
    private String getMP4Path(FileInfo fileInfo) {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/chainway/168cardev/mp4/"
                + fileInfo.getTitle().substring(0, fileInfo.getTitle().lastIndexOf("."))
                + ".mp4";
    }
    
    /**
     * Rescans defaultPath, keeps only clip entries, gives each a transcode status, then refreshes
     * the list and the empty-state view.
     */
    private void initData() {
        if (allDataInfoList != null) {
            allDataInfoList.clear();
        }
        allDataInfoList = AppUtil.getLocalFileInfo(defaultPath);
        Iterator<FileInfo> fileIter = allDataInfoList.iterator();
        while (fileIter.hasNext()) {
            FileInfo fileInfo = fileIter.next();
            // Only 22-character titles whose last four characters are not .JPG count as clips.
            // Anything else, such as the .JPG thumbnails stored beside the clips, is removed
            // through the iterator so the loop stays valid.
            if (fileInfo.getTitle().length() == 22
                    && !fileInfo.getTitle().substring(18, 22).equals(".JPG")) {
                // Status 1 means an MP4 copy exists, 2 that this path is the one
                // EncodeAVIToMP4Service reports encoding now, and 3 anything else. The MP4 check
                // is made first, so an existing copy wins over an encoding report.
                if (isExist(getMP4Path(fileInfo))) {
                    fileInfo.setTranscod(1);
                } else if (EncodeAVIToMP4Service.getIsEncoding() && fileInfo.getPath()
                        .equals(EncodeAVIToMP4Service.getCurrentEncodePath())) {
                    fileInfo.setTranscod(2);
                } else {
                    fileInfo.setTranscod(3);
                }
            } else {
                fileIter.remove();
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty-state view and the list follow each scan, so files recorded later show up.
        if (allDataInfoList.size() == 0) {
            mLlNoVideo.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mLlNoVideo.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the previous one on every rescan.
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Drags and flings pause queued thumbnail tasks through lock(); going idle
                // releases them through loadImage, so decoding waits until the list stops.
                switch (scrollState) {
                    // 不滚动
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        mIsTouchUpdate = false;
                        loadImage();
                        break;
                    // 正在滚动
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        mIsTouchUpdate = true;
                        syncResourceLoader.lock();
                        break;
                    // 滚动且手指已经离开屏幕
                    case OnScrollListener.SCROLL_STATE_FLING:
                        syncResourceLoader.lock();
                        break;
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });
    }
    
    /**
     * Updates row status as the encoding service reports progress; each extra is stored under the
     * same key as its action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action.equals("action_encording_current_start")) {
                String currentStarPath = intent.getStringExtra("action_encording_current_start");

                if (allDataInfoList == null || allDataInfoList.size() == 0) {
                    return;
                }
                // Every row with a matching path is updated. updataView redraws it only if it is
                // on screen; off-screen rows show the new status when getView next binds them.
                for (int i = 0; i < allDataInfoList.size(); i++) {
                    if (currentStarPath.equals((allDataInfoList.get(i)).getPath())) {
                        (allDataInfoList.get(i)).setTranscod(2);
                        mAdapter.updataView(i, mListView);
                    }
                }
            } else if (action.equals("action_encording_current_end")) {
                // End marks the row 1, which makes it playable and selectable in the item click
                // handler.
                String currentEndPath = intent.getStringExtra("action_encording_current_end");

                if (allDataInfoList == null || allDataInfoList.size() == 0) {
                    return;
                }
                for (int i = 0; i < allDataInfoList.size(); i++) {

                    if (currentEndPath.equals((allDataInfoList.get(i)).getPath())) {
                        (allDataInfoList.get(i)).setTranscod(1);
                        mAdapter.updataView(i, mListView);
                    }
                }
            }
        }
    };
    
    /**
     * Called when scrolling stops: passes the current range, wakes every paused task through
     * unlock, then resets the range to -1.
     */
    protected void loadImage() {
        syncResourceLoader.setLoadLimit(start, end);
        syncResourceLoader.unlock();
        start = -1;
        end = -1;
    }
    
    private void init() {
        mSelectList = new ArrayList();
        mainAct = (MainActivity) getActivity();
        // Created before the adapter and the listeners that read it.
        state = new HashMap<Integer, Boolean>();
        mApplication = (MainApplication) getActivity().getApplication();
        // Clips are read from this folder; their MP4 copies live in the sibling mp4 folder (see
        // getMP4Path).
        defaultPath = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/video";

        mRlBottom = (RelativeLayout) mView.findViewById(R.id.video_rl_bottom);
        // Returning true consumes every touch on the bottom bar, so touches on it do not reach
        // views behind it.
        mRlBottom.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mLlNoVideo = (LinearLayout) mView.findViewById(R.id.video_ll_no_video);
        mListView = (ListView) mView.findViewById(R.id.video_listview);
        mRlRight = (RelativeLayout) mView.findViewById(R.id.video_rl_right);
        mImRight = (ImageView) mView.findViewById(R.id.video_im_right);
        mCbSelectAll = (CheckBox) mView.findViewById(R.id.video_cb_select);
        dataInfoList = new ArrayList();

        mAdapter = new FileAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's checkbox is reached through the clicked view rather than its holder.
                CheckBox cb = (CheckBox) view.findViewById(R.id.item_video_cb);
                // Rows with status 2 or 3 only show a toast; other rows open the player or, in
                // select mode, get checked.
                if (allDataInfoList.get(position).getTranscod() != 2 && allDataInfoList.get(position).getTranscod() != 3) {

                    if (!isSelect) {
                        cb.setVisibility(View.GONE);

                        if (allDataInfoList.get(position) != null) {

                            // Playback starts only for status 1. The player receives the list
                            // position as a string, not a path.
                            if (allDataInfoList.get(position).getTranscod() == 1) {
                                Intent intent = new Intent(getActivity().getApplicationContext(), VideoPlayerActivity.class);
                                intent.putExtra("video_file", position + "");
                                getActivity().startActivity(intent);
                            } else {
                                showToastLong(getString(R.string.video_ddzm));
                            }
                        }
                    } else {
                        // In select mode a tap only checks, never unchecks; setChecked(true) fires
                        // the row listener, which records the title and position.
                        cb.setVisibility(View.VISIBLE);
                        cb.setChecked(true);
                    }
                } else {
                    cb.setVisibility(View.GONE);
                    if (!isSelect) {
                        if (allDataInfoList.get(position).getTranscod() == 2) {
                            showToastLong(getString(R.string.video_zzzm));
                        } else if (allDataInfoList.get(position).getTranscod() == 3) {
                            showToastLong(getString(R.string.video_ddzm));
                        }
                    } else {
                        // Selecting a clip with status 2 or 3 is refused with a toast.
                        showToastLong(getString(R.string.video_no_sel));
                    }
                }
            }
        });

        mRlRight.setOnClickListener(this);

        mCbSelectAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all is refused while an encode runs. The setChecked(false) call re-enters
                // this listener through the else branch, which empties the selection.
                if (isChecked) {
                    if (EncodeAVIToMP4Service.getIsEncoding()) {
                        mCbSelectAll.setChecked(false);
                        oneDialog = new OneDialog(getActivity(), getString(R.string.video_no_all_sel),
                                oneListener);
                        oneDialog.show();
                    } else {
                        // Every row's title and position are recorded, including rows with status
                        // 2 or 3 whose checkbox getView hides.
                        state.clear();

                        mSelectList.clear();
                        for (int i = 0; i < allDataInfoList.size(); i++) {
                            mSelectList.add(allDataInfoList.get(i).getTitle());
                            state.put(i, true);
                        }
                        mAdapter.notifyDataSetChanged();

                        state.clear();

                        mSelectList.clear();
                        for (int i = 0; i < allDataInfoList.size(); i++) {
                            mSelectList.add(allDataInfoList.get(i).getTitle());
                            state.put(i, true);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                } else {
                    // Unchecking drops the whole selection; the redraw then leaves every visible
                    // row unchecked.
                    state.clear();

                    mSelectList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_rl_right:
                // Deletion asks for confirmation only in select mode with at least one title
                // chosen; otherwise a toast is shown.
                if (isSelect && mSelectList.size() != 0) {
                    showDele();
                } else {
                    showToastLong(getString(R.string.photo_no_sel));
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Closes the one-button notice shown when select-all is refused during encoding.
     */
    private OnClickListener oneListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_update_one_rl:
                    oneDialog.dismiss();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    /**
     * 将路径的扩展名替换为.JPG，得到对应缩略图的路径
     * 
     * @param path
     *            视频文件路径
     * @return 缩略图路径
     */
    private String cutPath(String path) {
        // Replaces everything from the last dot on with .JPG, e.g. a/b/X.AVI becomes a/b/X.JPG. A
        // path with no dot makes substring throw.
        int index = path.lastIndexOf(".");
        return path.substring(0, index) + ".JPG";
    }
    
    private boolean isExist(String path) {
        File file = new File(path);
        return file.exists();
    }
    
    /**
     * Binds the rows of allDataInfoList. getCount and getItem allow a null list, which is the case
     * from init until the first initData in onResume.
     */
    private class FileAdapter extends BaseAdapter {
        
        /**
         * Redraws one row in place without notifyDataSetChanged, so the receiver can change one
         * status without rebinding the whole list.
         */
        public void updataView(int position, ListView listView) {
            int visibleFirstPosi = listView.getFirstVisiblePosition();
            int visibleLastPosi = listView.getLastVisiblePosition();

            if (position < visibleFirstPosi || position > visibleLastPosi) {
                return;// 不在可看见的区域内，不可见，因此不处理
            } else {
                // Children are indexed from the first visible row: with rows 10 to 15 on screen,
                // position 12 is child 2.
                View view = listView.getChildAt(position - visibleFirstPosi);// 获取指定位置view
                ViewHolder holder = (ViewHolder) view.getTag();

                if (allDataInfoList.get(position).getTranscod() == 2) {
                    holder.ckSelect.setVisibility(View.GONE);
                    holder.tvZm.setVisibility(View.GONE);
                    holder.llZm.setVisibility(View.VISIBLE);
                    // Progress is the whole seconds since the service stamped the current encode
                    // start. From 100 s on, the ring is held at 80, e.g. 45 s shows 45 and 130 s
                    // shows 80.
                    int progress = (int) (System.currentTimeMillis() - EncodeAVIToMP4Service.getCurrentEncodeTime()) / 1000;
                    if (progress >= 100) {
                        holder.tcProgross.startProgress(80);
                    } else {
                        holder.tcProgross.startProgress(progress);
                    }
                } else if (allDataInfoList.get(position).getTranscod() == 3) {
                    holder.ckSelect.setVisibility(View.GONE);
                    holder.tvZm.setVisibility(View.VISIBLE);
                    holder.llZm.setVisibility(View.GONE);
                    holder.tcProgross.stopProgress();
                } else {
                    // A ready row shows its checkbox only in select mode; outside it, the checkbox
                    // keeps its current visibility.
                    if (isSelect) {
                        holder.ckSelect.setVisibility(View.VISIBLE);
                    }
                    
                    holder.tvZm.setVisibility(View.GONE);
                    holder.llZm.setVisibility(View.GONE);
                    holder.tcProgross.stopProgress();
                }
            }
        }
        
        @Override
        public int getCount() {
            return allDataInfoList == null ? 0 : allDataInfoList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return allDataInfoList == null ? null : allDataInfoList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate item_video and keep their child views in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity().getApplication(), R.layout.item_video,
                        null);
                holder.tvData = (TextView) convertView.findViewById(R.id.item_video_tv_data);
                holder.tvTime = (TextView) convertView.findViewById(R.id.item_video_tv_time);
                holder.tvChang = (TextView) convertView.findViewById(R.id.item_video_tv_chang);
                holder.tvSize = (TextView) convertView.findViewById(R.id.item_video_tv_size);
                holder.imPhoto = (ImageView) convertView.findViewById(R.id.item_video_im);
                holder.ckSelect = (CheckBox) convertView.findViewById(R.id.item_video_cb);
                holder.llZm = (LinearLayout) convertView.findViewById(R.id.item_video_ll_zz);
                holder.tcProgross = (TasksCompletedView) convertView
                        .findViewById(R.id.item_video_proview);
                holder.tvZm = (TextView) convertView.findViewById(R.id.item_video_tv_zz);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A fresh listener is set on each bind so the captured position matches the row now
            // shown. It must be set before the setChecked below, which fires it on a change and so
            // keeps mSelectList and state in step with the restored check.
            holder.ckSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!mSelectList.contains(allDataInfoList.get(position).getTitle())) {
                            mSelectList.add(allDataInfoList.get(position).getTitle());
                        }
                        // state marks checked positions with true, and unchecking removes the key,
                        // so a missing key means unchecked.
                        state.put(position, isChecked);
                    } else {
                        if (mSelectList.contains(allDataInfoList.get(position).getTitle())) {
                            for (int i = 0; i < mSelectList.size(); i++) {
                                if (allDataInfoList.get(position).getTitle()
                                        .equals(mSelectList.get(i))) {
                                    mSelectList.remove(i);
                                }
                            }
                        }
                        state.remove(position);
                    }
                }
            });
            
            if (isSelect) {
                holder.ckSelect.setVisibility(View.VISIBLE);
                // A position with no entry in state is shown unchecked.
                holder.ckSelect.setChecked((state.get(position) == null ? false : true));
            } else {
                holder.ckSelect.setVisibility(View.GONE);
            }

            // The last eight characters of createDate are shown as the time.
            holder.tvTime.setText(
                    allDataInfoList.get(position).getCreateDate()
                            .substring(allDataInfoList.get(position).getCreateDate().length() - 8));
            holder.tvSize.setText(getPrintSize(allDataInfoList.get(position).getSize()));
            // The image view is tagged with the clip it now shows, so a load queued for the clip
            // a recycled row showed before is not set into it.
            holder.imPhoto.setTag(allDataInfoList.get(position).getPath());
            syncResourceLoader.loadImage(holder, allDataInfoList.get(position), position,
                    allDataInfoList);// 加载图片
            // A date header appears on the first row and wherever the first eight characters of
            // createDate differ from the row above, so consecutive clips of one day share a header
            // and the list order decides the grouping.
            if (position == 0) {
                holder.tvData.setVisibility(View.VISIBLE);
                holder.tvData.setText(changeData(allDataInfoList.get(position).getCreateDate()
                        .substring(0, 8)));
            } else if (allDataInfoList.get(position).getCreateDate().substring(0, 8).equals(
                    allDataInfoList.get(position - 1).getCreateDate().substring(0, 8))) {
                holder.tvData.setVisibility(View.GONE);
            } else {
                holder.tvData.setVisibility(View.VISIBLE);
                holder.tvData.setText(changeData(allDataInfoList.get(position).getCreateDate()
                        .substring(0, 8)));
            }
            
            // Status then overrides the checkbox: rows with status 2 or 3 hide it even in select
            // mode, and status 1 keeps the visibility set above.
            if (allDataInfoList.get(position).getTranscod() == 2) {
                holder.ckSelect.setVisibility(View.GONE);
                holder.tvZm.setVisibility(View.GONE);
                holder.llZm.setVisibility(View.VISIBLE);
                int progress = (int) (System.currentTimeMillis() - EncodeAVIToMP4Service.getCurrentEncodeTime()) / 1000;
                if (progress >= 100) {
                    holder.tcProgross.startProgress(80);
                } else {
                    holder.tcProgross.startProgress(progress);
                }
            } else if (allDataInfoList.get(position).getTranscod() == 3) {
                holder.ckSelect.setVisibility(View.GONE);
                holder.tvZm.setVisibility(View.VISIBLE);
                holder.llZm.setVisibility(View.GONE);
                holder.tcProgross.stopProgress();
            } else {
                holder.tvZm.setVisibility(View.GONE);
                holder.llZm.setVisibility(View.GONE);
                holder.tcProgross.stopProgress();
            }

            return convertView;
        }
    }
    
    /**
     * Caches one row's views so that getView and updataView skip findViewById on reuse.
     */
    private class ViewHolder {
        
        ImageView     imPhoto;
        TextView      tvData;
        TextView      tvTime;
        TextView      tvChang;
        TextView      tvSize;
        CheckBox      ckSelect;
        LinearLayout  llZm;
        TasksCompletedView tcProgross;
        TextView      tvZm;
    }
    
    /*
     * 完成时间日期转换
     */
    public static String changeData(String day) {
        // Reads characters 4 to 8 as month and day digits and returns the day, then the short
        // month name, dropping a leading zero: 20170305 gives 5 Mar. A month outside 1 to 12 gives
        // Error, and non-digits make parseInt throw.
        int data = Integer.parseInt(day.substring(4, 6));
        String mData = "Error";
        switch (data) {
            case 1:
                mData = "Jan";
                break;
            
            case 02:
                mData = "Feb";
                break;
            
            case 3:
                mData = "Mar";
                break;
            
            case 4:
                mData = "Apr";
                break;
            
            case 5:
                mData = "May";
                break;
            
            case 6:
                mData = "Jun";
                break;
            
            case 7:
                mData = "Jul";
                break;
            
            case 8:
                mData = "Aug";
                break;
            
            case 9:
                mData = "Sep";
                break;
            
            case 10:
                mData = "Oct";
                break;
            
            case 11:
                mData = "Nov";
                break;
            
            case 12:
                mData = "Dec";
                break;
        }
        String mDay = day.substring(6, 8);
        if (Integer.parseInt(mDay) < 10) {
            mDay = day.substring(7, 8);
        }
        return mDay + " " + mData;
    }
    
    private void showDele() {
        // Asks the user to confirm the number of clips to delete; OK in deleListener posts message
        // 1112, which runs the delete.
        twoDialog = new TwoDialog(getActivity(), getString(R.string.dialog_tip),
                getString(R.string.photo_sel1) + " " + mSelectList.size() + " "
                        + getString(R.string.video_sel2) + "?",
                deleListener);
        twoDialog.show();
    }
    
    private void showTwoDialog() {
        // Builds an inline two-button dialog whose OK posts the same 1112 message as deleListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_btn2, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.dialog_btn2_tv_info);
        RelativeLayout rlClose = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
        RelativeLayout rlOk = (RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
        tvInfo.setText("确认删除选中的" + mSelectList.size() + "个视频");
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        rlOk.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler1.sendEmptyMessageDelayed(1112, 10);
            }
        });
        rlClose.setOnClickListener(new OnClickListener() {
            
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
     * Runs the delete in two steps on the main thread. Message 1112 shows a progress dialog and
     * runs deleFile on a new thread, which then posts 1111 to dismiss the dialog, rescan and leave
     * select mode.
     */
    private Handler handler1 = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1111:
                    pd.dismiss();
                    // initData rescans the folder, so the list matches the files left on disk and
                    // not only the in-memory removals.
                    initData();
                    closeSelect();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1112:
                    pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_tip),
                            getString(R.string.load_wait));
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            deleFile();
                            handler1.sendEmptyMessage(1111);
                        }
                    }).start();
                    break;
                default:
                    break;
            }
        }
    };
    
    private void deleFile() {
        // Each selected title yields three paths for deleteFile: its MP4 copy, the clip itself and
        // its thumbnail, e.g. X.AVI gives mp4/X.mp4, video/X.AVI and video/X.JPG.
        for (int i = 0; i < mSelectList.size(); i++) {
            deleteFile(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/chainway/168cardev/mp4/"
                    + ((String) mSelectList.get(i)).substring(0,
                            ((String) mSelectList.get(i)).lastIndexOf("."))
                    + ".mp4");
            deleteFile(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/chainway/168cardev/video/" + mSelectList.get(i));
            deleteFile(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/chainway/168cardev/video/"
                    + ((String) mSelectList.get(i)).substring(0,
                            ((String) mSelectList.get(i)).lastIndexOf("."))
                    + ".JPG");
        }
        
        // Matching entries are then dropped from the in-memory list, and both selection structures
        // are emptied.
        for (int i = 0; i < mSelectList.size(); i++) {
            for (int j = 0; j < allDataInfoList.size(); j++) {
                if (mSelectList.get(i).equals(allDataInfoList.get(j).getTitle())) {
                    allDataInfoList.remove(j);
                }
            }
        }
        mSelectList.clear();
        state.clear();
    }
    
    /**
     * Checked rows by list position; the row and select-all listeners keep it in step with
     * mSelectList.
     */
    HashMap<Integer, Boolean> state;
    
    /**
     * Handles the TwoDialog buttons from showDele: OK starts the delete through handler1, and
     * cancel only closes the dialog.
     */
    private OnClickListener   deleListener = new OnClickListener() {
                                              
                                              @Override
                                              public void onClick(View v) {
                                                  
                                                  switch (v.getId()) {
                                                      case R.id.dialog_btn2_rl_ok:
                                                          twoDialog.dismiss();
                                                          handler1.sendEmptyMessageDelayed(1112, 10);
                                                          break;
                                                      case R.id.dialog_btn2_rl_canale:
                                                          twoDialog.dismiss();
                                                          break;
                                                  }
                                              }
                                          };
    
    /**
     * 获取文件大小的方法
     */
    public static String getPrintSize(long size) {
        // Formats a byte count using integer division at each step, so values are truncated, not
        // rounded: below 1024 as B, then KB, then MB or GB with two decimals.
        String strSize;
        if (size < 1024) {
            strSize = String.valueOf(size) + "B";
        } else {
            size = size / 1024;
            if (size < 1024) {
                strSize = String.valueOf(size) + "KB";
            } else {
                long sizeInMb = size / 1024;
                if (sizeInMb < 1024) {
                    // size is in KB here, and multiplying by 100 before dividing by 1024 keeps two
                    // decimals: 1,572,864 bytes is 1536 KB, giving 150 and 1.50MB. A remainder
                    // below 10 gets a leading zero, so 105 prints 1.05MB.
                    size = size * 100 / 1024;
                    strSize = String.valueOf(size / 100) + "."
                            + (size % 100 < 10 ? "0" : "") + String.valueOf(size % 100) + "MB";
                } else {
                    // GB is computed from whole MB, so anything finer is dropped: 2560 MB gives
                    // 250 and 2.50GB.
                    size = sizeInMb * 100 / 1024;
                    strSize = String.valueOf(size / 100) + "."
                            + (size % 100 < 10 ? "0" : "") + String.valueOf(size % 100) + "GB";
                }
            }
        }
        return strSize;
    }
    
    /**
     * Returns createBitmap over the source from (0,0) at its full width and height with no matrix,
     * so the result has the source's size.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        
        int retX = 0;
        int retY = 0;
        
        if (w > h) {
            retX = (w - h) / 2;
            retY = 0;
        }
        
        if (w <= h) {
            retY = (h - w) / 2;
            retX = 0;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, null, false);
    }
    
    /**
     * 处理图片懒加载以及缓存
     */
    public class SyncResourceLoader {
        /**
         * Monitor for the pause and resume handshake: pool tasks wait on it while mAllowLoad is
         * false, and unlock notifies all of them.
         */
        private Object                           lock             = new Object();
        private boolean                          mAllowLoad       = true;        // 设置是否允许加载图片
        private HashMap<String, SoftReference<Bitmap>> bitmapCache  = null;        // 缓存使用的map
        private boolean                          firstLoad        = true;
        private int                              mStartLoadLimit  = 0;
        private int                              mStopLoadLimit   = 0;
        /**
         * Bound to the looper of the thread that built the fragment; inner loadImage posts its
         * view updates through it.
         */
        final Handler                            handler          = new Handler();
        
        public SyncResourceLoader() {
            bitmapCache = new HashMap<>();
        }
        
        public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
            // A reversed range is ignored, while -1 to -1 is accepted.
            if (startLoadLimit > stopLoadLimit) {
                return;
            }
            mStartLoadLimit = startLoadLimit;
            mStopLoadLimit = stopLoadLimit;
        }

        /**
         * Re-enables loading without waking tasks already waiting; only unlock calls notifyAll.
         */
        public void restore() {
            mAllowLoad = true;
            firstLoad = true;
        }

        /**
         * Pauses tasks that have not yet passed their check. A task already past it still posts to
         * the handler, where the flag is checked again.
         */
        public void lock() {
            mAllowLoad = false;
            firstLoad = false;
        }

        /**
         * The flag is set before notifyAll, so woken tasks see loading allowed.
         */
        public void unlock() {
            mAllowLoad = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        /**
         * Queues one task per bind on the long-running pool. A row bound several times queues
         * several tasks, and the image view's tag decides which result is shown.
         */
        public void loadImage(final ViewHolder holder, final FileInfo fileInfo, final Integer position, final List<FileInfo> fileInfoList) {

            ThreadPoolManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The flag is read inside the lock, so an unlock between this test and wait()
                    // is not missed. A task can still check it just before lock() sets it false
                    // and then run the load anyway; the second check below only narrows that gap.
                    synchronized (lock) {
                        if (!mAllowLoad) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Checked again after waking because lock() may have run in between; an
                    // interrupted wait also reaches this point.
                    if (mAllowLoad) {
                        loadImage(holder, fileInfo, fileInfoList);
                    }
                }
            });
        }
        
        private void loadImage(final ViewHolder holder, final FileInfo fileInfo, final List<FileInfo> fileInfoList) {
            // The result of this lookup is thrown away; the bitmap that is shown is fetched again
            // by the thumbnail path on the main thread. mBitmapCache becomes null after
            // onDestroy, when there is nothing left to show.
            final BitmapCache cache = mBitmapCache;
            if (cache == null) {
                return;
            }
            cache.getBitmap(fileInfo.getPath());// 查找内存

            // Views are touched only on the handler's thread. The posted step checks that loading
            // is still allowed and that the row's tag still names this clip.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad && fileInfo.getPath().equals(holder.imPhoto.getTag())) {
                        // The thumbnail is the clip path with a .JPG extension; when that file is
                        // missing, the placeholder pic0 is shown.
                        if (isExist(cutPath(fileInfo.getPath()))) {
                            holder.imPhoto.setImageBitmap(cache.getBitmap(cutPath(fileInfo.getPath())));
                        } else {
                            holder.imPhoto.setImageResource(R.mipmap.pic0);
                        }
                    }
                }
            });
        }
    }
}
