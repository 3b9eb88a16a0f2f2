/*
 * Pre-fills the field with the password saved under "cur_dev_pwd", lets only ASCII in through an
 * InputFilter, and sizes its window from the screen in onActivityCreated. Confirm checks the
 * trimmed length, then either shows the error and stays open, or calls commitPassword and closes;
 * cancel reports OnEnd(false) and closes. commitPassword does nothing for an unchanged password.
 * Otherwise it reports OnEnd(true), clears the saved credentials, sets the application's modify
 * flag, sends 0015 when status 0027 reads "1", and sends 0006 with the new password last.
 */
package com.pelberix.wifi.ui.dialog;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelberix.wifi.MainApplication;
import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseDialogFragment;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.PreferencesHelper;

/**
 * Dialog that changes the Wi-Fi password of the device. The new password (ASCII, 8 to 15
 * characters after trimming) is sent with command 0006; the saved SSID and password are dropped,
 * since the device restarts its access point with it.
 */
public class ModifyDevicePasswordDialog extends BaseDialogFragment {
    private final String tag = getClass().getSimpleName();

    private final int MAX_WIFI_PWD_LENGTH = 15;
    private final int MIN_WIFI_PWD_LENGTH = 8;
    /**
     * Anchored at both ends with \A and \z, so the whole inserted text must be ASCII, not just
     * part of it.
     */
    private final String FILTER_ASCII = "\\A\\p{ASCII}*\\z";

    private mOnEndPwdListener mOnEndListener;

    private EditText mContent;
    private TextView mError;
    private TextView mConfirm;
    private TextView mCancel;
    private String mOldPassword;

    public static ModifyDevicePasswordDialog newInstance() {
        return new ModifyDevicePasswordDialog();
    }

    public void setOnEndListener(mOnEndPwdListener listener) {
        this.mOnEndListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_modify_device_password, container, false);
        mContent = (EditText) v.findViewById(R.id.modify_pwd_et);
        mError = (TextView) v.findViewById(R.id.modify_pwd_error);
        mConfirm = (TextView) v.findViewById(R.id.modify_pwd_confirm);
        mCancel = (TextView) v.findViewById(R.id.modify_pwd_cancel);
        mConfirm.setOnClickListener(mOnClickListener);
        mCancel.setOnClickListener(mOnClickListener);

        // Only ASCII is accepted: an insertion with any other character is dropped whole.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the insertion as typed, and returning "" replaces it with
                // nothing. Deletions pass an empty source, which matches, so they are never
                // blocked.
                return ("" + source).matches(FILTER_ASCII) ? null : "";
            }
        };
        mContent.setFilters(new InputFilter[]{filter});

        mOldPassword = PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
                .getString("cur_dev_pwd", null);
        if (!TextUtils.isEmpty(mOldPassword)) {
            mContent.setText(mOldPassword);
            // The whole old text is selected so that typing replaces it instead of appending to
            // it.
            mContent.setSelection(0, mContent.getText().length());
        }
        mContent.requestFocus();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // 100 by 50 pixels is only a fallback, kept when the orientation is neither landscape nor
        // portrait.
        params.width = 100;
        params.height = 50;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sized from the shorter screen side, as the other device dialogs.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The shorter screen side is used in both orientations, heightPixels in landscape and
            // widthPixels in portrait, so a 1080 by 1920 screen gives a window of 1060 by 648
            // either way.
            params.width = dm.heightPixels - 20;
            params.height = dm.heightPixels * 3 / 5;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = dm.widthPixels - 20;
            params.height = dm.widthPixels * 3 / 5;
        }
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mConfirm == v) {
                String pwd = mContent.getText().toString().trim();
                // Both bounds are inclusive: 8 and 15 characters pass, while 7 or 16 fail.
                // Trimming happens first, so "  abcdefg  " counts as 7 and fails.
                if (pwd.length() < MIN_WIFI_PWD_LENGTH || pwd.length() > MAX_WIFI_PWD_LENGTH) {
                    showToastLong(R.string.input_pwd_error);
                    mError.setVisibility(View.VISIBLE);
                    // On error the dialog stays open and no listener is called, so the entry can
                    // be corrected.
                    return;
                }
                mError.setVisibility(View.GONE);
                commitPassword(pwd);
                // The dialog is dismissed even when commitPassword returned early for an unchanged
                // password; the listener then gets no OnEnd call at all.
                dismiss();
            } else if (mCancel == v) {
                if (mOnEndListener != null) {
                    mOnEndListener.OnEnd(false);
                }
                dismiss();
            }
        }
    };

    private void commitPassword(String password) {
        // 1、密码没有变化则不发送
        if (password.equals(mOldPassword)) {
            Dbug.w(tag, "Password No Change!");
            return;
        }
        // 2、回调通知已提交修改
        if (mOnEndListener != null) {
            mOnEndListener.OnEnd(true);
        }
        // 3、清除保存的wifi密码和名称（当前SSID也是保存密码的键）
        SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        // Read before the removals, since after the commit below that value would no longer be
        // there to find the last key.
        String currentSSID = sp.getString("cur_dev_ssid", null);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("cur_dev_pwd");
        editor.remove("cur_dev_ssid");
        if (currentSSID != null) {
            editor.remove(currentSSID);
        }
        // commit() writes synchronously, so the credentials are already gone before the commands
        // below are sent.
        editor.commit();
        // 4、标记密码已修改
        MainApplication.getApplication().setModifyPWD(true);
        // 5、正在录像则先停止录像
        String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
        Dbug.d(tag, "recordState:" + recordState);
        if ("1".equals(recordState)) {
            ControlManager.getInstance().sendCommand("1", "0015", "1");
        }
        // 6、发送修改密码命令
        ControlManager.getInstance().sendCommand("1", "0006", password);
    }

    public interface mOnEndPwdListener {
        /**
         * is_reset is true when a new password was sent, false on cancel.
         */
        void OnEnd(boolean is_reset);
    }
}
