/*
 * A process-wide singleton that maps a file path to a soft-referenced decoded bitmap, so memory
 * pressure can reclaim entries. On a miss it decodes the file in two passes: first the bounds
 * only, then the pixels at a power-of-two sample size.
 */
package com.pelberix.wifi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 缩略图缓存：内存里有就直接用，没有就按比例缩小解码本地图片。
 */
public class BitmapCache {

    private static final int MAX_SIDE = 400; // 解码后的最长边（像素）左右

    private static BitmapCache instance;

    private final Map<String, SoftReference<Bitmap>> mCache = new HashMap<>();

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * 文件不存在或不是图片时返回 null
     */
    public Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        // The lock covers only map access and decoding runs unlocked, so two callers may decode
        // one path and the later put replaces the earlier entry.
        synchronized (mCache) {
            SoftReference<Bitmap> ref = mCache.get(path);
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
        }
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while half the long side is still at least 400: 3000×2000 gives
        // sample 4 and about 750×500. The result's long side stays below 800, and at least 400
        // when the source was that large.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        // A fresh Options clears inJustDecodeBounds; reusing the first one would return no pixels.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap != null) {
            synchronized (mCache) {
                mCache.put(path, new SoftReference<>(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * 只丢掉引用，不 recycle（界面上可能还在显示）
     */
    public void clearCache() {
        synchronized (mCache) {
            mCache.clear();
        }
    }
}
