/*
 * Lets the user rename the device's Wi-Fi SSID by editing only the part after its prefix.
 * onCreateView reads the current SSID from shared preferences under "cur_dev_ssid". It splits that
 * SSID into a fixed prefix, shown in a label, and an editable suffix, and it limits typing to
 * ASCII. afterTextChanged keeps a running length that the confirm handler checks before
 * commitModifyName dismisses, clears the stored SSID and password, and sends the prefix plus the
 * new suffix through ControlManager. The OnEndListener receives false on cancel and true once a
 * changed name is submitted.
 */
package com.pelberix.wifi.ui.dialog;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.pelberix.wifi.util.IConstant;
import com.pelberix.wifi.util.PreferencesHelper;
import com.jieli.lib.stream.util.ICommon;

public class ModifyDeviceNameDialog extends BaseDialogFragment implements IConstant, TextWatcher, ICommon {

    private final String tag = getClass().getSimpleName();

    private final int MAX_WIFI_NAME_LENGTH = 24;
    /**
     * The limit applies to the editable suffix only: 24 minus the 12 characters of "wifi_camera_".
     */
    private final int MAX_INPUT_NAME_LENGTH = MAX_WIFI_NAME_LENGTH - "wifi_camera_".length();
    /**
     * Matches only when the whole string, from \A to \z, is ASCII, so a single non-ASCII character
     * fails the match.
     */
    private final String FILTER_ASCII = "\\A\\p{ASCII}*\\z";

    private OnEndListener mOnEndListener;

    private TextView mConfirm;
    private TextView mInputTips;
    private EditText mContent;
    private TextView mCancel;
    private TextView mError;
    /**
     * The full SSID as read from preferences; commitModifyName also uses it as a preference key to
     * remove.
     */
    private String mOldName;
    /**
     * The suffix the field starts with; commitModifyName compares the typed text against it to
     * detect "no change".
     */
    private String mVariable;

    /**
     * Byte count of the trimmed input, refreshed by afterTextChanged; the confirm handler reads
     * this value instead of measuring the text again.
     */
    private int mInputLength;
    private NotifyDialog mNotifyDialog;

    public static ModifyDeviceNameDialog newInstance() {
        return new ModifyDeviceNameDialog();
    }

    public void setOnEndListener(OnEndListener listener) {
        this.mOnEndListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives a full-screen translucent window with no title; onActivityCreated then resizes it.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.modify_device_name_dialog, container, false);
        mContent = v.findViewById(R.id.et_content);
        mConfirm = v.findViewById(R.id.tv_confirm);
        mError = v.findViewById(R.id.et_input_error);
        mCancel = v.findViewById(R.id.tv_cancel);
        TextView prefixName = v.findViewById(R.id.prefix_name);
        mInputTips = v.findViewById(R.id.et_input_count);
        mCancel.setOnClickListener(mOnClickListener);
        mContent.addTextChangedListener(this);
        mConfirm.setOnClickListener(mOnClickListener);
        mOldName = PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
                .getString("cur_dev_ssid", null);
        // Returning null keeps the inserted text and returning "" drops it, so a paste with any
        // non-ASCII character is rejected whole rather than stripped.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return (source + "").matches(FILTER_ASCII) ? null : "";
            }
        };
        mContent.setFilters(new InputFilter[]{filter});

        // Known prefixes come first; otherwise the prefix runs up to and including the earlier of
        // the first "_" or "-". Example: "cam-01_x" gives "cam-" and "01_x". With neither
        // separator both indexes are -1, so the prefix is "" and the whole name is editable.
        String prename;
        if (mOldName.startsWith("wifi_camera_")) {
            prename = "wifi_camera_";
            prefixName.setText(prename);
            mVariable = mOldName.substring(prename.length());
        } else if (mOldName.startsWith("chainway_")) {
            prename = "chainway_";
            prefixName.setText(prename);
            mVariable = mOldName.substring(prename.length());
        } else {
            int id_index1 = mOldName.indexOf("_");
            int id_index2 = mOldName.indexOf("-");
            if (id_index1 < 0) {
                prename = mOldName.substring(0, id_index2 + 1);
                mVariable = mOldName.substring(id_index2 + 1, mOldName.length());
            } else if (id_index2 < 0) {
                prename = mOldName.substring(0, id_index1 + 1);
                mVariable = mOldName.substring(id_index1 + 1, mOldName.length());
            } else if (id_index1 > id_index2) {
                prename = mOldName.substring(0, id_index2 + 1);
                mVariable = mOldName.substring(id_index2 + 1, mOldName.length());
            } else {
                prename = mOldName.substring(0, id_index1 + 1);
                mVariable = mOldName.substring(id_index1 + 1, mOldName.length());
            }
            prefixName.setText(prename);
        }
        // Setting the text triggers afterTextChanged, so the counter is filled before any typing;
        // selecting all lets the first keystroke replace the suffix.
        mContent.setText(mVariable);
        mContent.setSelection(0, mContent.getText().length());
        mContent.requestFocus();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The 100x50 size is kept only when the orientation is neither landscape nor portrait.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = 100;
        params.height = 50;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Both branches size from the shorter screen side. Example: 1920x1080 landscape gives a
        // width of 1080-20=1060 and a height of 1080*3/5=648.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = displayMetrics.heightPixels - 20;
            params.height = displayMetrics.heightPixels * 3 / 5;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = displayMetrics.widthPixels - 20;
            params.height = displayMetrics.widthPixels * 3 / 5;
        }
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views are told apart by identity, because one listener serves both buttons.
            if (mConfirm == v) {
                String changedName = mContent.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(changedName) || changedName.length() == 0) {
                    showToastLong(R.string.name_empty_error);
                    mError.setVisibility(View.VISIBLE);

                    return;
                } else if (mInputLength > MAX_INPUT_NAME_LENGTH) {
                    showToastLong(R.string.limited_input);
                    mError.setVisibility(View.VISIBLE);
                    return;
                }
                commitModifyName(changedName);
            } else if (mCancel == v) {
                if (mOnEndListener != null) {
                    mOnEndListener.OnEnd(false);
                }
                dismiss();
            }
        }
    };


    /**
     * The dialog is dismissed before the unchanged-name check, so an unchanged name closes
     * silently with no callback at all.
     */
    private void commitModifyName(String changedName) {
        //1、关闭dialog
        dismiss();
        //2、如果输入的名称和原名称相同则不请求修改
        if (mVariable.equals(changedName)) {
            Dbug.w(tag, "No change!");
            return;
        }
        //3、回调通知已提交修改
        if (null != mOnEndListener) {
            mOnEndListener.OnEnd(true);
        }
        //4、清除保存的wifi密码和名称
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("cur_dev_pwd");
        editor.remove("cur_dev_ssid");
        // Also removes any entry keyed by the old SSID, so no stored data for the old name stays
        // behind.
        editor.remove(mOldName);
        editor.apply();
        //5、标记SSID已修改
        MainApplication.getApplication().setModifySSID(true);
        //6、判断录像状态，如果正在录像则先发送0015命令
        String recordState = CommunicationService.getInstance().getDeviceStatus("0027");//录像状态
        Dbug.d(tag, "recordState:" + recordState);
        // Only the exact string "1" triggers the extra command; null or any other status skips it.
        if ("1".equals(recordState)) {
            ControlManager.getInstance().sendCommand("1", "0015", "1");
        }
        // Repeats the split from onCreateView so the sent name uses the same prefix the user saw;
        // both copies must change together.
        String temp_prefix;
        if (mOldName.startsWith("wifi_camera_")) {
            temp_prefix = "wifi_camera_";
        } else if (mOldName.startsWith("chainway_")) {
            temp_prefix = "chainway_";
        } else {
            int id_index1 = mOldName.indexOf("_");
            int id_index2 = mOldName.indexOf("-");
            if (id_index1 < 0) {
                temp_prefix = mOldName.substring(0, id_index2 + 1);
            } else if (id_index2 < 0) {
                temp_prefix = mOldName.substring(0, id_index1 + 1);
            } else if (id_index1 > id_index2) {
                temp_prefix = mOldName.substring(0, id_index2 + 1);
            } else {
                temp_prefix = mOldName.substring(0, id_index1 + 1);
            }
        }
        //7、发送修改名称命令
        ControlManager.getInstance().sendCommand("1", "0005", temp_prefix + changedName);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The trimmed text is counted; since the filter admits only ASCII, each character is one
        // byte. Example: "abc" shows "3/12".
        String edit = mContent.getText().toString().trim();
        mInputLength = edit.getBytes().length;
        mInputTips.setText(mInputLength + "/" + MAX_INPUT_NAME_LENGTH);
        if (mInputLength > MAX_INPUT_NAME_LENGTH) {
            showToastShort(R.string.limited_input);
        }
    }

    /**
     * Called at most once per dialog: false from cancel, true from a submitted change, and never
     * for an unchanged name.
     */
    public interface OnEndListener {
        void OnEnd(boolean modifyOK);
    }
}
