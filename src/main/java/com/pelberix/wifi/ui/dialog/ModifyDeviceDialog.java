/*
 * Shows a dialog fragment for changing the connected device's Wi-Fi name and password. When its
 * view is built, it reads the stored current name and password from shared preferences and splits
 * the name into a fixed prefix, shown as a label, and an editable remainder; both fields are
 * pre-filled. Text watchers keep the name's byte length current and warn when either field runs
 * long. The confirm handler checks both lengths, then commits the password and then the name. Each
 * commit that finds a change clears the stored credentials, notifies the optional listener, sets a
 * flag on the application and sends the new value to the device through the control manager.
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

public class ModifyDeviceDialog extends BaseDialogFragment implements IConstant,TextWatcher, ICommon {
    private final String tag = getClass().getSimpleName();
    private TextView mCancel;
    private TextView mConfirm;
    private EditText mContent;
    private EditText mFirstContent;
    private TextView mInputTips;
    private TextView mError;
    private TextView mPwdError;
    /**
     * Password bounds checked on confirm are inclusive, so 8 to 15 characters are accepted.
     */
    private final int MAX_WIFI_PWD_LENGTH = 15;//MAX LENGTH OF PASSWORD
    private final int MIN_WIFI_PWD_LENGTH = 8;//MIN LENGTH OF PASSWORD
    private final int MAX_WIFI_NAME_LENGTH = 24;
    private int mInputLength;
    /**
     * Room left for the editable part after a prefix as long as "wifi_camera_" is 24 - 12 = 12
     * bytes; the same limit applies whatever prefix the current name actually has.
     */
    private final int MAX_INPUT_NAME_LENGTH = MAX_WIFI_NAME_LENGTH - "wifi_camera_".length();


    /**
     * Editable part of the current name after its prefix; it is compared with the confirmed text
     * to decide whether a rename is sent.
     */
    private String mVariable;
    private String mOldName;
    private String mOldPassword;
    private OnChangeListener mOnEndListener;
    /**
     * Matches a whole string made only of ASCII characters, including the empty string.
     */
    private final String FILTER_ASCII = "\\A\\p{ASCII}*\\z";
    private NotifyDialog mNotifyDialog;


    public static ModifyDeviceDialog newInstance(){
        return new ModifyDeviceDialog();
    }

    /**
     * Optional; its callbacks fire only when a value actually changed, and before the matching
     * command is sent.
     */
    public void setOnEndListener(OnChangeListener ls) {
        mOnEndListener = ls;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.modify_device_dialog, container, false);
        mContent = (EditText) v.findViewById(R.id.et_content);
        mFirstContent = (EditText) v.findViewById(R.id.et_first_input);
        mConfirm = (TextView) v.findViewById(R.id.tv_confirm);
        mError =  (TextView) v.findViewById(R.id.et_input_error);
        mPwdError =  (TextView) v.findViewById(R.id.et_pw_input_error);
        mCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView prefixName = (TextView) v.findViewById(R.id.prefix_name);
        mInputTips = (TextView) v.findViewById(R.id.et_input_count);

        mCancel.setOnClickListener(mOnClickListener);
        // The watcher is added before the field is filled below, so the setText of the current
        // name already runs afterTextChanged and gives mInputLength its starting value.
        mContent.addTextChangedListener(this);
        mConfirm.setOnClickListener(mOnClickListener);
        SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
        mOldName = sharedPreferences.getString("cur_dev_ssid", null);

        // Only ASCII characters are accepted in the name field
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null keeps the typed or pasted text, while an empty string drops the
                // whole chunk; so pasting "abé" inserts nothing, not "ab".
                return ("" + source).matches(FILTER_ASCII) ? null : "";
            }
        };
        // Only the name field is filtered; the password field accepts any characters.
        mContent.setFilters(new InputFilter[]{filter});
        mFirstContent.addTextChangedListener(mFirstInputTextWatcher);

        // The two known prefixes are kept whole; for example "wifi_camera_1234" shows
        // "wifi_camera_" as the label and "1234" as the editable text.
        if(mOldName.startsWith("wifi_camera_")){
            prefixName.setText("wifi_camera_");
            mVariable = mOldName.substring("wifi_camera_".length());
        } else if(mOldName.startsWith("chainway_")){
            prefixName.setText("chainway_");
            mVariable = mOldName.substring("chainway_".length());
        } else {
            // Otherwise the prefix runs up to and including the earlier of the first '_' and the
            // first '-'. For "cam-01_x" the '-' at 3 comes before the '_' at 6, giving prefix
            // "cam-" and editable "01_x". With neither character present both indexes are -1, so
            // the prefix is empty and the whole name is editable.
            int id_index1 = mOldName.indexOf("_");
            int id_index2 = mOldName.indexOf("-");
            String prename = null;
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
        mContent.setText(mVariable);
        // Selects all the editable text so that typing replaces it.
        mContent.setSelection(0,mContent.getText().length());
        mContent.requestFocus();
        mOldPassword = sharedPreferences.getString("cur_dev_pwd",null);

        // When a stored password exists, it is filled in and takes focus from the name field;
        // otherwise the name keeps focus.
        if(!TextUtils.isEmpty(mOldPassword)){
            mFirstContent.setText(mOldPassword);
            mFirstContent.setSelection(0,mFirstContent.getText().length());
            mFirstContent.requestFocus();
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Fallback size, kept only if the orientation is neither landscape nor portrait.
        params.width = 100;
        params.height = 50;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Sized from the shorter screen side: with heightPixels 1080 in landscape, the window
            // is 1060 wide and 648 high.
            params.width = dm.heightPixels - 20;
            params.height = dm.heightPixels * 3 / 5;
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            params.width = dm.widthPixels - 20;
            params.height = dm.widthPixels * 3 / 5;
        }
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mConfirm == v){//modify
                String ssid = mContent.getText().toString().trim();
                String pwd = mFirstContent.getText().toString().trim();
                // The name is trimmed first, so a name of only spaces counts as empty.
                if(TextUtils.isEmpty(ssid) || ssid.length() == 0){
                    showToastLong(R.string.name_empty_error);
                    mError.setVisibility(View.VISIBLE);
                } else if( mInputLength > MAX_INPUT_NAME_LENGTH) {
                    showToastLong(R.string.limited_input);
                    mError.setVisibility(View.VISIBLE);
                } else {
                    mError.setVisibility(View.GONE);
                    // The bounds apply to the trimmed password, so an empty password is rejected
                    // as well.
                    if (pwd.length() < MIN_WIFI_PWD_LENGTH || pwd.length() > MAX_WIFI_PWD_LENGTH) {
                        showToastLong(R.string.input_pwd_error);
                        mPwdError.setVisibility(View.VISIBLE);
                        mPwdError.setText(getText(R.string.input_pwd_error));
                    } else {

                        mPwdError.setVisibility(View.GONE);
                        // Password goes first. Its commit removes "cur_dev_ssid" with apply(),
                        // which updates the in-memory preferences at once, so when the password
                        // changed the name commit then reads that key as null.
                        commitPassword(pwd);
                        commitModifyName(ssid + "");
                        dismiss();
                    }
                }
            } else if(mCancel == v){//cancel
                dismiss();
            }
        }
    };

    private void commitModifyName(String changedName) {
        // Compares only against the pre-filled suffix, so leaving it unchanged sends nothing and
        // keeps the stored name.
        if(mVariable.equals(changedName)){
            Dbug.w(tag,"No change!");
        } else {
            if(mOnEndListener != null){
                mOnEndListener.ChangeSsid(true);
            }
            SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
            SharedPreferences.Editor editor = sp.edit();
            String currentSSID = sp.getString("cur_dev_ssid",null);
            // Drops the stored password and name, plus the entries keyed by the old name and the
            // current name, before the device is told of the change.
            editor.remove("cur_dev_pwd");
            editor.remove("cur_dev_ssid");
            editor.remove(mOldName);
            editor.remove(currentSSID);
            if(currentSSID != null)
                editor.putString(currentSSID, null);
            editor.apply();
            MainApplication.getApplication().setModifySSID(true);

            // When the device status read under "0027" is "1", a further command is sent before
            // the new name.
            String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
            Dbug.d(tag, "recordState:" + recordState);
            if ("1".equals(recordState)) {
                ControlManager.getInstance().sendCommand("1", "0015", "1");
            }

            // Rebuilds the same prefix that onCreateView showed as the label, so the device
            // receives that prefix followed by the confirmed suffix.
            String pre_name;
            if(mOldName.startsWith("wifi_camera_")){
                pre_name = "wifi_camera_";
            } else if(mOldName.startsWith("chainway_")){
                pre_name = "chainway_";
            } else {
                int id_index1 = mOldName.indexOf("_");
                int id_index2 = mOldName.indexOf("-");
                if (id_index1 < 0) {
                    pre_name = mOldName.substring(0, id_index2 + 1);
                } else if (id_index2 < 0) {
                    pre_name = mOldName.substring(0, id_index1 + 1);
                } else if (id_index1 > id_index2) {
                    pre_name = mOldName.substring(0, id_index2 + 1);
                } else {
                    pre_name = mOldName.substring(0, id_index1 + 1);
                }
            }
            ControlManager.getInstance().sendCommand("1", "0005", pre_name + changedName);
        }

    }

    private void commitPassword(String password) {
        Dbug.d(tag,"commitModifyPassword");
        // A null stored password never equals the text, so in that case the commit always
        // proceeds.
        if(password.equals(mOldPassword)){
            Dbug.w(tag, "Password No Change!");
        } else {
            if(mOnEndListener != null){
                mOnEndListener.ChangePwd(true);
            }
            SharedPreferences sp = PreferencesHelper.getSharedPreferences(MainApplication.getApplication());
            SharedPreferences.Editor editor = sp.edit();
            String currentSSID = sp.getString("cur_dev_ssid",null);
            editor.remove("cur_dev_pwd");
            editor.remove("cur_dev_ssid");
            editor.remove(currentSSID);
            if (currentSSID != null)
                editor.putString(currentSSID, null);
            editor.apply();
            MainApplication.getApplication().setModifyPWD(true);

            String recordState = CommunicationService.getInstance().getDeviceStatus("0027");
            Dbug.d(tag, "recordState:" + recordState);
            if ("1".equals(recordState)) {
                ControlManager.getInstance().sendCommand("1", "0015", "1");
            }

            if (password.isEmpty()) {
                Dbug.i(tag, "ARGS_AP_PWD_NONE.:");
                ControlManager.getInstance().sendCommand("1", "0006", "0");
            } else {
                Dbug.i(tag, "not ARGS_AP_PWD_NONE:");
                ControlManager.getInstance().sendCommand("1", "0006", password);
            }
        }
    }

    private final TextWatcher mFirstInputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Byte length of the trimmed password, used only for a short warning; typing past 15
            // is not blocked here but is rejected on confirm.
            int mInputPwdLenth = mFirstContent.getText().toString().trim().getBytes().length;
            if(mInputPwdLenth > MAX_WIFI_PWD_LENGTH){
                showToastShort(R.string.limited_input);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        // Kept in a field because the confirm handler reads it as well as this warning.
        mInputLength = mContent.getText().toString().trim().getBytes().length;
        if(mInputLength > MAX_INPUT_NAME_LENGTH){
            showToastShort(R.string.limited_input);
        }
    }

    /**
     * In this class the callbacks only ever receive true, and they tell the host which of the two
     * values was sent.
     */
    public interface OnChangeListener {
        public void ChangeSsid(boolean isOk);
        public void ChangePwd(boolean isOk);
    }
}
