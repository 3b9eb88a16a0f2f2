/*
 * Pops up a centered window with a progress bar, a title and OK/cancel rows. After startProgress,
 * a Handler posts a runnable that advances the bar toward 100. Callers can also set the progress
 * directly, and that value becomes the new base for the timer. dismiss, whether from cancel, a
 * toggle or a direct call, removes the pending runnable. OK goes to the caller's listener and does
 * not dismiss.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;

public class ProgressWindow extends PopupWindow {
    private View conentView;
    private ProgressBar mProgress;
    private TextView mTvOk;
    private RelativeLayout mRlOk;
    private RelativeLayout mRlCancle;
    private TextView mTvTitle;
    /**
     * Mirrors the bar value so the runnable can keep counting from it; both setProgress and
     * startProgress write it.
     */
    private int mProgessint = 0;
    /**
     * Set to true on the first startProgress and never reset, so each instance runs the timer only
     * once, even after dismiss.
     */
    private boolean mIsStart = false;
    /**
     * Created in the constructor, so posts run on the thread that built the window.
     */
    private Handler mHandler;

    /**
     * Adds 1% each second and stops rescheduling once it reaches 100 or the popup is dismissed,
     * so 0 to 100 takes about 100 s.
     */
    private Runnable ProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgessint >= 100) {
                mProgessint = 100;
                mProgress.setProgress(mProgessint);
            } else {
                mProgessint += 1;
                mProgress.setProgress(mProgessint);
                mHandler.postDelayed(ProgressRunnable, 1000);
            }
        }
    };


    public ProgressWindow(Activity context, final View.OnClickListener playListener) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.zhuanma_dialog, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(conentView);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        this.setFocusable(true);
        this.setOutsideTouchable(true);

        this.update();
        mHandler = new Handler();
        mIsStart = false;
        mRlCancle = (RelativeLayout) conentView.findViewById(R.id.zm_rl_canale);
        mRlOk = (RelativeLayout) conentView.findViewById(R.id.zm_rl_ok);
        mTvOk = conentView.findViewById(R.id.zm_tv_ok);
        mProgress = (ProgressBar) conentView.findViewById(R.id.zm_progressbar);
        mTvTitle = (TextView) conentView.findViewById(R.id.zm_tv_title);
        mTvTitle.setText(context.getString(R.string.dialog_jiemaing));
        mRlOk.setOnClickListener(playListener);
        mRlCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Truncates the float, so 99.9 becomes 99, and a running timer continues from the new value.
     */
    public void setProgress(float progress) {
        if (mProgress != null) {
            mProgessint = (int) progress;
            mProgress.setProgress((int) progress);
        }
    }

    /**
     * Reads the bar itself, not mProgessint.
     */
    public int getProgress() {
        return mProgress.getProgress();
    }


    /**
     * Example: startProgress(40) shows 40, then 41 after one second, and reaches 100 after about
     * 60 seconds.
     */
    public void startProgress(float progress) {
        if (mProgress != null && !mIsStart) {
            mIsStart = true;
            mProgress.setProgress((int) progress);
            mProgessint = (int) progress;
            mHandler.postDelayed(ProgressRunnable, 1000);
        }
    }

    @Override
    public void dismiss() {
        // Removing the callback stops the runnable from touching the bar after the window closes.
        mHandler.removeCallbacks(ProgressRunnable);
        super.dismiss();
    }

    public void setTvTitle(String str) {
        // Calls made while the window is hidden are dropped rather than stored.
        if (this.isShowing()) {
            mTvTitle.setText(str);
        }
    }

    public void setPlayColor(int c) {
        if (this.isShowing()) {
            mTvOk.setTextColor(c);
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

}
