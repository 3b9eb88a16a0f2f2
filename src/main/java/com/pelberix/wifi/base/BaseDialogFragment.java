/*
 * Base for dialog fragments that adds a visibility check and toast helpers; each toast is skipped
 * when the fragment has no attached activity, so calls made after detach do nothing.
 */
package com.pelberix.wifi.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.Toast;

/**
 * 对话框基类（android.app.DialogFragment，用 getActivity().getFragmentManager() 显示）。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * 对话框正在显示
     */
    public boolean isShowing() {
        // A fragment that has no dialog yet counts as not showing.
        Dialog dialog = getDialog();
        return dialog != null && dialog.isShowing();
    }

    public void showToastLong(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
        }
    }

    public void showToastShort(int resId) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastLong(String msg) {
        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
