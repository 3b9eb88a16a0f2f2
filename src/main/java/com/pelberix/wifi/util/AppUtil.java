/*
 * Tracks which activities are between onStart and onStop through lifecycle callbacks registered on
 * the Application, so callers can ask whether anything is visible. It also offers two file
 * helpers: recursive deletion and a newest-first listing of a folder's files as FileInfo rows.
 */
package com.pelberix.wifi.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pelberix.wifi.data.beans.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUtil {

    // 已 onStart 且未 onStop 的界面
    private static final Set<Activity> sStartedActivities = new HashSet<>();
    /**
     * The Application whose callbacks are registered; it is compared by identity, so a repeat call
     * for the same object registers nothing new.
     */
    private static Application sWatching = null;

    /**
     * 开始统计界面的 onStart/onStop（ActivityStack.pushActivity 调用，每个应用对象只注册一次）
     */
    public static synchronized void watchActivities(Application application) {
        if (sWatching == application) {
            return;
        }
        // A different Application object gets a fresh callback and an emptied set.
        sWatching = application;
        synchronized (sStartedActivities) {
            sStartedActivities.clear();
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (sStartedActivities) {
                    sStartedActivities.add(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (sStartedActivities) {
                    sStartedActivities.remove(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (sStartedActivities) {
                    sStartedActivities.remove(activity);
                }
            }
        });
    }

    /**
     * 应用没有任何已启动（可见）的界面时为 true
     */
    public static boolean isAppInBackground(Context context) {
        // The context is not used. Before watchActivities has run the set is empty, so this
        // reports background.
        synchronized (sStartedActivities) {
            return sStartedActivities.isEmpty();
        }
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete does not remove a non-empty directory;
        // each delete's result is ignored, so a failure silently leaves that entry in place.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null on an I/O error, and then only the directory's own delete is
            // tried.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 列出文件夹下的文件，最新的在前（同一时间按文件名倒序）；文件夹不存在时返回空列表
     */
    public static List<FileInfo> getLocalFileInfo(String dir) {
        List<FileInfo> list = new ArrayList<>();
        // A null dir, a missing folder or a plain file all make listFiles null, which gives an
        // empty list.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return list;
        }
        final Map<File, Long> times = new HashMap<>();
        List<File> sorted = new ArrayList<>();
        for (File f : files) {
            // Subfolders are skipped; only plain files are listed.
            if (f.isFile()) {
                times.put(f, f.lastModified()); // 先取时间，排序中文件变化也不影响
                sorted.add(f);
            }
        }
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Every sorted file has an entry in times, so the unboxing here cannot meet null.
                long ta = times.get(a);
                long tb = times.get(b);
                if (ta != tb) {
                    // Larger time comes first, so files stamped 2000 and 1000 ms sort as 2000,
                    // 1000; equal times fall back to reverse name order, so b.txt precedes a.txt.
                    return ta < tb ? 1 : -1;
                }
                return b.getName().compareTo(a.getName());
            }
        });
        for (File f : sorted) {
            list.add(new FileInfo(f.getName(), f.getAbsolutePath(),
                    TimeFormater.dateLongFormatString(times.get(f), "yyyyMMdd HH:mm:ss"), f.length()));
        }
        return list;
    }
}
