/*
 * Shows one photo from the local photo folder, chosen by its position in a list rebuilt on each
 * launch. onCreate binds the title bar and passes the "photo_file" extra to findPhoto, which
 * filters the folder listing and picks the entry. decode then loads that file scaled down to about
 * the screen size. If any step yields nothing, the image stays empty and the missing-photo text is
 * shown; the back button only finishes the activity.
 */
package com.pelberix.wifi.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.data.beans.FileInfo;
import com.pelberix.wifi.util.AppUtil;
import com.pelberix.wifi.util.Dbug;

import java.util.Iterator;
import java.util.List;

/**
 * 照片查看：extra "photo_file" 是照片在列表中的序号（字符串，"0" 为最新的一张），
 * 列表与 PhotoFragment 的相同（photo 文件夹中以 JPG 开头、长 22 的文件，最新的在前）。
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    private final String tag = getClass().getSimpleName();

    private RelativeLayout mBack;
    private TextView mTitle;
    private ImageView mImPhoto;
    private TextView mTvMissing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        mBack = (RelativeLayout) findViewById(R.id.left_imageview);
        mTitle = (TextView) findViewById(R.id.nd_title_text);
        mImPhoto = (ImageView) findViewById(R.id.photo_activity_im);
        mTvMissing = (TextView) findViewById(R.id.photo_activity_tv_missing);
        mBack.setOnClickListener(this);
        mTitle.setText(R.string.nd_photo_title);

        // A null result from findPhoto skips decoding. A non-null photo can still give a null
        // bitmap when its file cannot be decoded, and both cases end in the missing-photo text.
        FileInfo photo = findPhoto(getIntent().getStringExtra("photo_file"));
        Bitmap bitmap = photo == null ? null : decode(photo.getPath());
        if (bitmap != null) {
            // The generic title is replaced by the file name only once the bitmap exists.
            mTitle.setText(photo.getTitle());
            mImPhoto.setImageBitmap(bitmap);
        } else {
            mTvMissing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 按 PhotoFragment 的方式重建照片列表，取第 index 张
     */
    private FileInfo findPhoto(String index) {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev/photo";
        List<FileInfo> list = AppUtil.getLocalFileInfo(dir);
        // Removing through the iterator lets the list be pruned while it is walked, without a
        // ConcurrentModificationException.
        Iterator<FileInfo> it = list.iterator();
        while (it.hasNext()) {
            String title = it.next().getTitle();
            if (!(title.startsWith("JPG") && title.length() == 22)) {
                it.remove();
            }
        }
        int position;
        try {
            // A missing extra arrives as null, which parseInt also rejects with
            // NumberFormatException, so it is logged and returns null like any non-number.
            position = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            Dbug.e(tag, "bad photo_file:" + index);
            return null;
        }
        if (position < 0 || position >= list.size()) {
            Dbug.e(tag, "no photo at " + position + ", " + list.size() + " photos");
            return null;
        }
        return list.get(position);
    }

    /**
     * 按屏幕大小缩小解码
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        // sample stays a power of two and doubles while one more halving still leaves the longer
        // image side at least the screen's longer side. For example, a 4000x3000 photo on a
        // 1080x1920 screen: 4000/2 = 2000 >= 1920 gives 2, then 4000/4 = 1000 stops, so the photo
        // decodes at 2000x1500.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_imageview:
                finish();
                break;
            default:
                break;
        }
    }
}
