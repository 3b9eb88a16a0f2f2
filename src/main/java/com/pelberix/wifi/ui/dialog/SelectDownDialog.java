/*
 * Pops up a centered window with a progress bar and a cancel text. Callers push progress values in
 * with setProgress and open or close the window with showPopupWindow. A cancel tap is passed to
 * the listener registered through setCancelListener, and the window does not dismiss itself.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelberix.wifi.R;

public class SelectDownDialog extends PopupWindow {
    private View conentView;

    private ProgressBar mProgress;
    private OnCancelBtnClickListener mClickListener;
    private long tTime = 0;

    /**
     * Time is stored in tTime; the size and focus setup match ProgressWindow.
     */
    public SelectDownDialog(Activity context, long Time) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.video_undata_dialog, null);
        tTime = Time;
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(conentView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setOutsideTouchable(true);

        this.update();
        TextView button = (TextView) conentView.findViewById(R.id.updata_tv_cancle);
        mProgress = (ProgressBar) conentView.findViewById(R.id.updata_progressbar);
        // mClickListener is read when the tap happens, so setCancelListener must be called before
        // the window is shown.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onCancleClick();
            }
        });


    }

    public void setCancelListener(OnCancelBtnClickListener listener) {
        mClickListener = listener;
    }

    /**
     * The float is truncated, so 49.7 shows as 49.
     */
    public void setProgress(float progress) {
        if (mProgress != null) {
            mProgress.setProgress((int) progress);
        }
    }

    /**
     * Toggles the window: shows it centered over parent's window, or dismisses it if it is already
     * showing.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }


    /**
     * The only callback is the cancel tap, and closing the window is left to the implementation.
     */
    public interface OnCancelBtnClickListener {
        abstract void onCancleClick();
    }

}
