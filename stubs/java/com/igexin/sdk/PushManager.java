/*
 * Stand-in for the Getui push SDK's PushManager. There is no push service: initialize() gives this
 * install a client id (kept in the "getui_stand_in" preferences, so it stays the same) and tells
 * the app's receiver about it the way the SDK does, by a "com.igexin.sdk.action.PUSH_APPID"
 * broadcast with extras action = 10002 and clientid. Feedback for a message is accepted as sent.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static PushManager sInstance;

    private String mClientId;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public synchronized void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", id).apply();
        }
        mClientId = id;
        Intent intent = new Intent("com.igexin.sdk.action.PUSH_APPID");
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", id);
        context.sendBroadcast(intent);
    }

    /** null until initialize() ran in this process. */
    public synchronized String getClientid(Context context) {
        return mClientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionId) {
        return true;
    }
}
