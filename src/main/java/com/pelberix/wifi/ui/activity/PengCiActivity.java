/*
 * Shows the recorder's device id from the device_id preference and its registration state from the
 * application object. When there is a device id and no registration is known yet, it sends one
 * getPengciInfo request. refresh updates the state when the reply arrives. A positive reply is
 * stored in the application, so later visits skip the request.
 */
package com.pelberix.wifi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.prapi.ProjectAPI;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.PreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 碰瓷ID：显示记录仪的设备 ID（pref device_id）和是否已登记；
 * 还没登记时向服务器查询一次（与 MainActivity 同一接口，type 2）。
 */
public class PengCiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String tag = getClass().getSimpleName();

    /**
     * Request code sent with the query; refresh ignores replies carrying any other code.
     */
    private static final int CODE_PENGCIINFO = 5;

    private RelativeLayout mBack;
    private TextView mTvDevice;
    private TextView mTvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peng_ci);
        mBack = (RelativeLayout) findViewById(R.id.left_imageview);
        mTvDevice = (TextView) findViewById(R.id.pengci_tv_device);
        mTvState = (TextView) findViewById(R.id.pengci_tv_state);
        ((TextView) findViewById(R.id.nd_title_text)).setText(R.string.nd_pengci_title);
        mBack.setOnClickListener(this);

        String deviceId = PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("device_id", "");
        // Without a device id no query is possible, so the stored state is shown as it is.
        if (TextUtils.isEmpty(deviceId)) {
            mTvDevice.setText(R.string.nd_pengci_no_device);
            showState();
        } else {
            mTvDevice.setText(getString(R.string.nd_pengci_device, deviceId));
            if (mApplication.getIsRegisterPengci()) {
                showState();
            } else {
                // Placeholder text until refresh replaces it.
                mTvState.setText(R.string.nd_pengci_checking);
                new ProjectAPI().getPengciInfo(this, 2, deviceId, CODE_PENGCIINFO);
            }
        }
    }

    private void showState() {
        mTvState.setText(mApplication.getIsRegisterPengci() ? R.string.nd_pengci_registered
                : R.string.nd_pengci_not_registered);
    }

    @Override
    public void refresh(Object... param) {
        // param[0] is the request code given to getPengciInfo.
        int flag = (Integer) param[0];
        if (flag != CODE_PENGCIINFO) {
            return;
        }
        // 失败时第二个参数是错误码，当作未登记
        if (param.length > 1 && param[1] instanceof String) {
            try {
                JSONObject json = new JSONObject((String) param[1]);
                // getBoolean throws JSONException when Successed is missing or not boolean-like,
                // and that is logged below. A false reply leaves the stored state as it is, since
                // the flag is only ever set to true here.
                if (json.getBoolean("Successed")) {
                    mApplication.setIsRegisterPengci(true);
                }
            } catch (JSONException e) {
                Dbug.e(tag, "bad reply:" + param[1]);
            }
        }
        // Runs in every outcome, so the checking text never stays on screen.
        showState();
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
