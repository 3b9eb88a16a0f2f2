/*
 * Shows how many push messages are unread, read from the PushMSMCount preference, and resets that
 * count to 0 as soon as the screen is created.
 */
package com.pelberix.wifi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.util.PreferencesHelper;

/**
 * 我的：显示收到的未读推送消息数（PushMSMCount），看过后清零，
 * 回到 MainActivity 时 onResume 据此去掉左上角的数字。消息内容不保存。
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mBack;
    private TextView mTvUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        mBack = (RelativeLayout) findViewById(R.id.left_imageview);
        mTvUnread = (TextView) findViewById(R.id.my_info_tv_unread);
        ((TextView) findViewById(R.id.nd_title_text)).setText(R.string.nd_my_info_title);
        mBack.setOnClickListener(this);

        // The count is read before the reset below, so this screen still shows the number it is
        // clearing.
        int count = PreferencesHelper.getSharedPreferences(getApplicationContext()).getInt("PushMSMCount", 0);
        // Zero or a missing value shows the no-messages text; a positive count is formatted into
        // the unread string.
        if (count > 0) {
            mTvUnread.setText(getString(R.string.nd_my_info_unread, count));
        } else {
            mTvUnread.setText(R.string.nd_my_info_none);
        }
        // 已读
        PreferencesHelper.putIntValue(getApplicationContext(), "PushMSMCount", 0);
    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered; it closes the screen.
        switch (v.getId()) {
            case R.id.left_imageview:
                finish();
                break;
            default:
                break;
        }
    }
}
