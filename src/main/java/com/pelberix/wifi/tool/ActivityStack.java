/*
 * Process-wide registry of activities. pushActivity records each one and starts foreground
 * tracking through AppUtil. clearAllActivity empties the list and finishes every recorded activity
 * that is not already finishing. Entries stay until that clear.
 */
package com.pelberix.wifi.tool;

import android.app.Activity;

import com.pelberix.wifi.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的界面，退出应用时一起关闭。
 */
public class ActivityStack {

    private static ActivityStack instance;

    private final List<Activity> mActivities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        // 从这里开始统计前后台（AppUtil.isAppInBackground）
        AppUtil.watchActivities(activity.getApplication());
        mActivities.add(activity);
    }

    public void clearAllActivity() {
        List<Activity> activities;
        synchronized (this) {
            // The list is copied and cleared under the lock, then the activities are finished
            // outside it, so finishing never runs while the lock is held and the list is not
            // iterated while it changes.
            activities = new ArrayList<>(mActivities);
            mActivities.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
