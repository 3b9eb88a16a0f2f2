/*
 * The SSID travels in the fragment arguments set by newInstance, while the listener lives only in
 * a field. After the system recreates the dialog, the title still shows the SSID, but confirm
 * reaches no listener until setOnInputCompletionListener is called again. Confirm trims the typed
 * text, closes the dialog, and passes ssid and text on; the text may be empty.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelberix.wifi.R;

/**
 * Asks the Wi-Fi password of one dashcam network. Confirm hands (ssid, password) to the listener
 * and closes the dialog; cancel only closes it.
 */
public class InputPasswordDialog extends DialogFragment {
    private static final String ARG_SSID = "ssid";

    private OnInputCompletionListener mOnInputCompletionListener;
    private EditText mPassword;

    public interface OnInputCompletionListener {
        void onCompletion(String ssid, String password);
    }

    public static InputPasswordDialog newInstance(String ssid) {
        InputPasswordDialog dialog = new InputPasswordDialog();
        Bundle args = new Bundle();
        // Arguments survive recreation of the fragment, unlike fields, so onCreateView can always
        // read the SSID back.
        args.putString(ARG_SSID, ssid);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnInputCompletionListener(OnInputCompletionListener listener) {
        mOnInputCompletionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_input_password, container, false);
        final String ssid = getArguments().getString(ARG_SSID);
        TextView title = (TextView) v.findViewById(R.id.input_password_title);
        title.setText(getString(R.string.nd_input_password_title, ssid));
        mPassword = (EditText) v.findViewById(R.id.input_password_et);
        v.findViewById(R.id.input_password_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read and trimmed before dismiss(), so leading or trailing spaces
                // never reach the listener; an empty field gives "".
                String password = mPassword.getText().toString().trim();
                dismiss();
                if (mOnInputCompletionListener != null) {
                    mOnInputCompletionListener.onCompletion(ssid, password);
                }
            }
        });
        v.findViewById(R.id.input_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Focus goes to the password field so typing can start at once.
        mPassword.requestFocus();
        return v;
    }
}
