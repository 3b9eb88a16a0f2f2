/*
 * Shows the JPG photos from a fixed folder on external storage as a list of groups keyed by
 * creation date, each group a grid of square thumbnails, and lets the user select photos and
 * delete them. Every onResume rescans the folder through initData, which filters the files, groups
 * them in mPhotoMap by the first eight characters of their creation date, and puts the keys,
 * parsed as integers and sorted highest first, in dataInfoList. FileAdapter shows one row per key.
 * Thumbnails load on pool threads through SyncResourceLoader, which the scroll listener pauses
 * during drags and flings and resumes when the list stops. isSelect, selectList and state make up
 * the shared selection, and deletion runs on a worker thread before cleanList rebuilds the groups
 * on the main thread.
 */
package com.pelberix.wifi.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseFragment;
import com.pelberix.wifi.base.MyGridView;
import com.pelberix.wifi.data.beans.FileInfo;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.PhotoActivity;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.util.AppUtil;
import com.pelberix.wifi.util.BitmapCache;
import com.pelberix.wifi.util.ThreadPoolManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends BaseFragment implements View.OnClickListener {
    private MainApplication mApplication;

    private View mView;
    private RelativeLayout mRlBottom;   //底部布局
    private CheckBox mCbSelectAll;      //全选按钮
    private ListView mListView;
    private FileAdapter mAdapter;
    private RelativeLayout mRlRight;
    private ImageView mImRight;
    private BitmapCache mBitmapCache;

    /**
     * Files that passed the name filter; each item's position is set to its index in this list,
     * and that index is what PhotoActivity receives.
     */
    private List<FileInfo> allDataInfoList = null;
    /**
     * Holds Integer group keys sorted descending; the row order of FileAdapter comes from this
     * list, and each row looks its photos up in mPhotoMap.
     */
    private List dataInfoList = null;
    /**
     * Maps the first eight characters of a creation date to that group's files, in scan order.
     */
    private Map<String, List<FileInfo>> mPhotoMap = null;
    private SyncResourceLoader syncResourceLoader = new SyncResourceLoader();
    /**
     * Adapters read this flag to show or hide checkboxes, and tile clicks use it to choose between
     * opening a photo and checking it.
     */
    private boolean isSelect = false;

    private int start = -1, end = -1;
    private boolean mIsTouchUpdate = false;   //标记，是否滑动，默认是不滑动的
    private TwoDialog twoDialog;
    private LinearLayout mLlNoPhoto;
    /**
     * Holds the paths that deletion acts on, while state (keyed by title) drives how the
     * checkboxes are drawn; both are filled and emptied together.
     */
    private List selectList;
    private String defaultPath;
    private MainActivity mainAct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_photo, container, false);
        init();

        return mView;
    }


    /**
     * Setting the select-all box to false fires its listener only when the box was checked, and in
     * that case the listener also empties state and selectList.
     */
    private void closeSelect() {
        mRlBottom.setVisibility(View.GONE);
        mainAct.selectAllT();
        mCbSelectAll.setChecked(false);
        isSelect = false;
    }

    /**
     * Leaves the current selection untouched; selectAll clears it when it calls this.
     */
    private void openSelect() {
        mRlBottom.setVisibility(View.VISIBLE);
        mainAct.selectAllF();
        isSelect = true;
    }

    /**
     * Toggles selection mode; entering it starts from an empty selection, and both branches notify
     * the adapter so every tile shows or hides its checkbox.
     */
    public void selectAll(){
        if (isSelect){
            closeSelect();
            mAdapter.notifyDataSetChanged();
        }else{
            openSelect();
            state.clear();
            selectList.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void initSelectAllCheckBox(){
        mCbSelectAll.setChecked(false);
    }

    public boolean getIsSelect(){
        return isSelect;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (allDataInfoList != null) {
            allDataInfoList.clear();
        }
        // initInfo must run first because initData reads defaultPath.
        initInfo();
        initData();
        mAdapter.notifyDataSetChanged();

        // The cache is fetched only while null, so it is kept across resumes.
        if (mBitmapCache == null) {
            mBitmapCache = BitmapCache.getInstance();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //记得清除缓存
        if (mBitmapCache != null) {
            mBitmapCache.clearCache();
            mBitmapCache = null;
        }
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
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * Selection mode does not survive leaving the screen, and the selected paths are dropped with
     * it; the delete bar and the select button leave it too.
     */
    @Override
    public void onStop() {
        super.onStop();
        closeSelect();
        if (selectList != null){
            selectList.clear();
        }
    }

    /*
     * 初始化相关数据
     * */
    private void initInfo() {
        // Rebuilt on each resume from the current external storage root.
        defaultPath = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo";
    }

    /*
     * 加载数据
     * */
    private void initData() {
        if (allDataInfoList != null) {
            allDataInfoList.clear();
        }
        allDataInfoList = AppUtil.getLocalFileInfo(defaultPath);
        mPhotoMap.clear();
        dataInfoList.clear();
        // Iterator.remove lets entries be dropped while walking the list.
        Iterator<FileInfo> fileIter = allDataInfoList.iterator();

        // 只保留以JPG开头且长度为22的文件
        while (fileIter.hasNext()) {
            FileInfo fileInfo = fileIter.next();
            // Example: a 22-character name starting "JPG" is kept; a shorter name is dropped.
            if (fileInfo.getTitle().startsWith("JPG") && fileInfo.getTitle().length() == 22) {

            } else {
                fileIter.remove();
            }

        }

        if (allDataInfoList != null || allDataInfoList.size() != 0) {
            // Positions are numbered after filtering, so they index the filtered list;
            // substring(0, 8) throws if a creation date is shorter than eight characters.
            for (int i = 0; i < allDataInfoList.size(); i++) {
                allDataInfoList.get(i).setPosition(i);
                if (mPhotoMap.containsKey(allDataInfoList.get(i).getCreateDate().substring(0, 8))) {
                    //有日期文件夹,加入
                    mPhotoMap.get(allDataInfoList.get(i).getCreateDate().substring(0, 8)).add(allDataInfoList.get(i));
                } else {
                    //无日期文件夹,新建
                    List<FileInfo> photoList = new ArrayList<>();
                    photoList.add(allDataInfoList.get(i));
                    mPhotoMap.put(allDataInfoList.get(i).getCreateDate().substring(0, 8), photoList);
                }
            }
        }

        // A HashMap entry's toString is "key=value", and every key is exactly eight characters, so
        // substring(0, 8) returns the key; Integer.valueOf throws if those characters are not all
        // digits.
        Iterator iterator = mPhotoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            String key = obj.toString().substring(0, 8);
            dataInfoList.add(Integer.valueOf(key));
            System.out.print(key + "==========");
        }

        // Larger numbers come first; for example 12345679 is placed before 12345678.
        Collections.sort(dataInfoList, Collections.reverseOrder());


        // The list and the empty panel follow each scan, so photos added later show up.
        if (allDataInfoList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLlNoPhoto.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLlNoPhoto.setVisibility(View.GONE);
        }

        // Replaced on each initData call; dragging and flinging pause loading through lock(), and
        // the idle state releases the waiting tasks through loadImage.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_FLING:
                        syncResourceLoader.lock();
                        break;
                    case OnScrollListener.SCROLL_STATE_IDLE: //滚动停止
                        mIsTouchUpdate = false;
                        loadImage();
                        break;
                    case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //拖动
                        mIsTouchUpdate = true;
                        syncResourceLoader.lock();
                        break;
                }

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * 加载图片，范围为start到end
     */
    protected void loadImage() {
        syncResourceLoader.setLoadLimit(start, end);
        // unlock wakes every pool task blocked in SyncResourceLoader.loadImage.
        syncResourceLoader.unlock();
        start = -1;
        end = -1;
    }

    /**
     * 初始化
     */
    private void init() {
        // Both casts assume the host is MainActivity and its application is MainApplication,
        // otherwise a ClassCastException is thrown here.
        mainAct = (MainActivity) getActivity();
        selectList = new ArrayList<String>();
        mApplication = (MainApplication) getActivity().getApplication();

        mRlBottom = (RelativeLayout) mView.findViewById(R.id.photo_rl_bottom);
        // Returning true consumes every touch on the bottom bar, so taps on it never reach the
        // list underneath.
        mRlBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mCbSelectAll = (CheckBox) mView.findViewById(R.id.photo_cb_select);
        mListView = (ListView) mView.findViewById(R.id.photo_listview);
        mRlRight = (RelativeLayout) mView.findViewById(R.id.photo_rl_right);
        mImRight = (ImageView) mView.findViewById(R.id.photo_im_right);

        mLlNoPhoto = (LinearLayout) mView.findViewById(R.id.photo_ll_no_photo);

        // These must exist before the first onResume, because initData clears them without null
        // checks.
        mPhotoMap = new HashMap<>();
        state = new HashMap<>();
        dataInfoList = new ArrayList<>();
        mAdapter = new FileAdapter();

        mRlRight.setOnClickListener(this);
        mListView.setAdapter(mAdapter);

        // Checking rebuilds both selections from every filtered file; unchecking, including the
        // call from closeSelect, empties them.
        mCbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    state.clear();
                    selectList.clear();
                    for (int i = 0; i < allDataInfoList.size(); i++) {
                        selectList.add(allDataInfoList.get(i).getPath());
                        state.put(allDataInfoList.get(i).getTitle(), true);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    state.clear();
                    selectList.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_rl_right:
                // Deletion is offered only in selection mode with at least one selected path;
                // otherwise a toast explains.
                if (isSelect && selectList.size() != 0) {
                    showDele();
                } else {
                    showToastLong(getString(R.string.photo_no_sel));
                }
                break;
        }
    }

    /* 将图片居中裁切为正方形 */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int wh = w > h ? h : w;// 裁切后所取的正方形区域边长

        // Example: a 400×300 bitmap gives wh = 300, retX = (400 - 300) / 2 = 50 and retY = 0, so
        // the middle 300×300 square is kept.
        int retX = w > h ? (w - h) / 2 : 0;//基于原图，取正方形左上角x坐标
        int retY = w > h ? 0 : (h - w) / 2;

        return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
    }

    private void showDele() {
        // The prompt puts the number of selected paths between the two strings.
        twoDialog = new TwoDialog(getActivity(), getString(R.string.dialog_tip),
                getString(R.string.photo_sel1) + " " + selectList.size() + " " + getString(R.string.photo_sel2) + "?", deleListener);
        twoDialog.show();
    }

    /**
     * Cancel only dismisses the dialog; OK dismisses it and posts code 1112 to handler1 after 10
     * ms.
     */
    private View.OnClickListener deleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_btn2_rl_canale:
                    twoDialog.dismiss();
                    break;
                case R.id.dialog_btn2_rl_ok:
                    twoDialog.dismiss();
                    handler1.sendEmptyMessageDelayed(1112, 10);
                    break;
            }
        }
    };

    /**
     * Bound to the looper of the thread that builds the fragment. Code 1112 starts a worker thread
     * that deletes the files and then posts 1111 back, so the lists and views are changed only on
     * this thread.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1111:
                    cleanList();
                    closeSelect();
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1112:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            deleFile();
                            handler1.sendEmptyMessage(1111);
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread started for code 1112 and passes each selected path to deleteFile.
     */
    private void deleFile(){
        for (int i = 0; i < selectList.size(); i++) {
            deleteFile((String) selectList.get(i));
        }
    }

    /**
     * Updates the in-memory lists without rescanning the folder: it drops entries whose path was
     * selected, then rebuilds the groups, keys and positions the way initData does. Only the empty
     * case changes visibility here; the next onResume rescans the folder.
     */
    private void cleanList(){
        for (int i = 0; i < selectList.size(); i++) {
            for (int j = 0; j < allDataInfoList.size(); j++) {
                if (allDataInfoList.get(j).getPath().equals(selectList.get(i))) {
                    allDataInfoList.remove(j);
                }
            }
        }

        mPhotoMap.clear();
        dataInfoList.clear();
        if (allDataInfoList != null || allDataInfoList.size() != 0) {
            for (int i = 0; i < allDataInfoList.size(); i++) {
                allDataInfoList.get(i).setPosition(i);
                if (mPhotoMap.containsKey(allDataInfoList.get(i).getCreateDate().substring(0, 8))) {
                    //有日期文件夹,加入
                    mPhotoMap.get(allDataInfoList.get(i).getCreateDate().substring(0, 8)).add(allDataInfoList.get(i));
                } else {
                    //无日期文件夹,新建
                    List<FileInfo> photoList = new ArrayList<FileInfo>();
                    photoList.add(allDataInfoList.get(i));
                    mPhotoMap.put(allDataInfoList.get(i).getCreateDate().substring(0, 8), photoList);
                }
            }
        }

        Iterator iter = mPhotoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            String key = obj.toString().substring(0, 8);
            dataInfoList.add(Integer.valueOf(key));
            System.out.print(key + "==========");
        }

        Collections.sort(dataInfoList, Collections.reverseOrder());
        if (allDataInfoList.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLlNoPhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One per row view; it travels with the recycled convertView through its tag.
     */
    private class ViewHolder {
        TextView tvTitle;
        MyGridView gvPhoto;

    }

    private class ImViewHolder {
        ImageView imPhoto;
        CheckBox cbPhoto;
    }

    /**
     * Maps a title to true for each checked tile; a missing title means unchecked, which lets
     * recycled tiles restore their checkbox.
     */
    HashMap<String, Boolean> state;

    /**
     * Row adapter; getCount comes from mPhotoMap while rows read dataInfoList, and both are
     * rebuilt together so their sizes match.
     */
    private class FileAdapter extends BaseAdapter {

        public FileAdapter() {
        }

        @Override
        public int getCount() {
            return mPhotoMap.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            PhotoAdapter photoAdapter;

            if (convertView == null) {
                convertView = View.inflate(getActivity().getApplication(), R.layout.item_photo, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.item_photo_tv_title);
                holder.gvPhoto = (MyGridView) convertView.findViewById(R.id.item_photo_gv_photo);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(changeData(String.valueOf(dataInfoList.get(position))));

            // The Integer key is turned back into a String to find this group's files.
            final List<FileInfo> dayPhotos = mPhotoMap.get(String.valueOf(dataInfoList.get(position)));
            // A new PhotoAdapter is made on every bind, so the grid always shows the group list as
            // currently stored in mPhotoMap.
            photoAdapter = new PhotoAdapter(dayPhotos);
            holder.gvPhoto.setAdapter(photoAdapter);

            // Outside selection mode a tap opens PhotoActivity with the file's index in
            // allDataInfoList as a string extra; in selection mode it checks the tile's box, which
            // fires that box's listener and records the path and title.
            holder.gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox cb = (CheckBox) view.findViewById(R.id.item_photo_gv_cb_photo);

                    if (!isSelect) {
                        cb.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity().getApplicationContext(), PhotoActivity.class);
                        if (dayPhotos.get(position) != null) {
                            intent.putExtra("photo_file", "" + dayPhotos.get(position).getPosition());
                            getActivity().startActivity(intent);
                        }

                    } else {
                        cb.setVisibility(View.VISIBLE);
                        cb.setChecked(true);
                    }
                }
            });

            return convertView;
        }

        /**
         * One tile per file in a group; it keeps the group's list object itself, which is why
         * FileAdapter builds a fresh one after the groups are rebuilt.
         */
        private class PhotoAdapter extends BaseAdapter {

            List<FileInfo> mFileInfoList;

            public PhotoAdapter(List<FileInfo> dayPhotos) {
                mFileInfoList = dayPhotos;
            }

            @Override
            public int getCount() {
                return mFileInfoList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ImViewHolder holder;

                if (convertView == null) {
                    convertView = View.inflate(getActivity().getApplication(), R.layout.item_photo_gv, null);
                    holder = new ImViewHolder();
                    convertView.setTag(holder);
                    holder.cbPhoto = (CheckBox) convertView.findViewById(R.id.item_photo_gv_cb_photo);
                    holder.imPhoto = (ImageView) convertView.findViewById(R.id.item_photo_gv_im_photo);
                } else {
                    holder = (ImViewHolder) convertView.getTag();
                }

                if (isSelect) {
                    holder.cbPhoto.setVisibility(View.VISIBLE);
                    // A tile counts as checked only when its title is in state.
                    holder.cbPhoto.setChecked(state.get(mFileInfoList.get(position).getTitle()) == null ? false : true);
                } else {
                    holder.cbPhoto.setVisibility(View.GONE);
                }

                // Each bind queues one pool task for this tile's thumbnail.
                syncResourceLoader.loadImage(holder, mFileInfoList.get(position), position, mFileInfoList);

                holder.cbPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking adds the path only once and marks the title; unchecking removes
                        // the matching path and the title.
                        if (isChecked) {
                            if (!selectList.contains(mFileInfoList.get(position).getPath())) {
                                selectList.add(mFileInfoList.get(position).getPath());
                            }

                            state.put(mFileInfoList.get(position).getTitle(), true);
                        } else {
                            if (selectList.contains(mFileInfoList.get(position).getPath())) {
                                for (int i = 0; i < selectList.size(); i++) {
                                    if (mFileInfoList.get(position).getPath().equals(selectList.get(i))){
                                        selectList.remove(i);
                                    }
                                }

                            }
                            state.remove(mFileInfoList.get(position).getTitle());
                        }
                    }
                });
                return convertView;
            }
        }

    }

    /*
    *  图片异步加载器，
    * */
    public class SyncResourceLoader {
        // 同步锁
        private Object lock = new Object();

        /**
         * False between lock() and unlock(); pool tasks wait while it is false, and posted results
         * are dropped while it is false.
         */
        private boolean mAllowLoad = true;

        // 是否第一次进入
        private boolean firstLoad = true;

        // 可视区域开始下载位置
        private int mStartLoadLimit = 0;

        // 可视区域结束下载位置
        private int mStopLoadLimit = 0;

        /**
         * Posts results to the thread that builds the loader, so image views are set only there.
         */
        final Handler handler = new Handler();

        // 缓存Bitmap
        private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

        /**
         * A range whose start is past its end is ignored; (-1, -1) is accepted.
         */
        public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
            if (startLoadLimit > stopLoadLimit) {
                return;
            }
            mStartLoadLimit = startLoadLimit;
            mStopLoadLimit = stopLoadLimit;
        }

        public void restore() {
            mAllowLoad = true;
            firstLoad = true;
        }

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
         * 加载图片，加载被锁定时等待解锁
         */
        public void loadImage(final ImViewHolder holder, final FileInfo fileInfo, final Integer position,
                              final List<FileInfo> allItems) {
            // Each call submits one task to ThreadPoolManager's long pool.
            ThreadPoolManager.getLongPool().execute(new Runnable() {
                public void run() {
                    // The flag is tested inside the lock, so an unlock cannot slip in between this
                    // test and wait().
                    synchronized (lock) {
                        if (!mAllowLoad) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Checked again after waking; if lock() ran again in the meantime, this image
                    // is skipped entirely.
                    if (mAllowLoad) {
                        loadImage(holder, fileInfo, allItems);
                    }
                }
            });
        }

        /**
         * @param holder     要显示图片的ViewHolder
         * @param fileInfo   当前加载的文件
         * @param fileInfoList 实际需要遍历的List数据
         */
        private void loadImage(final ImViewHolder holder, FileInfo fileInfo, List<FileInfo> fileInfoList) {
            // Runs on a pool thread; mBitmapCache is set in onResume and becomes null after
            // onDestroy, when there is nothing left to show.
            final BitmapCache cache = mBitmapCache;
            if (cache == null) {
                return;
            }
            // The bitmap is read on the pool thread, and only the view update is posted.
            final Bitmap bitmap = cache.getBitmap(fileInfo.getPath());
            handler.post(new Runnable() {
                public void run() {
                    // A result that arrives while loading is paused is dropped; a null bitmap
                    // shows the placeholder icon.
                    if (mAllowLoad) {
                        if (bitmap != null) {
                            holder.imPhoto.setImageBitmap(ImageCrop(bitmap));
                        } else {
                            holder.imPhoto.setImageResource(R.mipmap.icon_no_pic);
                        }
                    }
                }
            });
        }
    }
}
