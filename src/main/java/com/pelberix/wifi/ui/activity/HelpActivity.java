/*
 * Shows a fixed help page under a title bar whose left control closes the screen.
 */
package com.pelberix.wifi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;

/**
 * 帮助：固定的使用说明。
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The back control is a RelativeLayout in the shared title bar; clicks on it finish this
        // activity.
        mBack = (RelativeLayout) findViewById(R.id.left_imageview);
        ((TextView) findViewById(R.id.nd_title_text)).setText(R.string.nd_help_title);
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back control is registered, so any other id is ignored.
        switch (v.getId()) {
            case R.id.left_imageview:
                finish();
                break;
            default:
                break;
        }
    }
}
