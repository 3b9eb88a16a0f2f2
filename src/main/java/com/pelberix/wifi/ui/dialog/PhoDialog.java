/*
 * Shows a non-cancelable two-button result dialog whose icon and texts are chosen by a boolean at
 * construction. The OK and cancel rows both go to the caller's listener, which decides what
 * happens next.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;

public class PhoDialog extends Dialog {
    private RelativeLayout mRlOk;
    private RelativeLayout mRlCancle;
    private ImageView mIm;
    private TextView mTvType;
    private TextView mTvOk;


    /**
     * type true selects R.mipmap.icon_load_success with R.string.dialog_xzwc and
     * R.string.dialog_ljck; false selects R.mipmap.icon_load_unfinished with R.string.dialog_xzww
     * and R.string.confirm. The choice is fixed for the life of the dialog.
     */
    public PhoDialog(Context context,
                     boolean type,
                     View.OnClickListener itemsOnClick) {
        super(context, R.style.MyDialog);

        setContentView(R.layout.dialog_error_btn2);
        setCanceledOnTouchOutside(false);
        // Back and outside touches do nothing, so only the caller's listener can close the dialog.
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        window.setAttributes(params);

        mIm = (ImageView) findViewById(R.id.dialog_btn2_im);
        mTvType = (TextView) findViewById(R.id.dialog_btn2_tv_info);
        mRlOk = (RelativeLayout) findViewById(R.id.dialog_btn2_rl_ok);
        mRlCancle = (RelativeLayout) findViewById(R.id.dialog_btn2_rl_canale);
        mTvOk = findViewById(R.id.dialog_btn2_tv_ok);

        if (type) {
            mIm.setImageResource(R.mipmap.icon_load_success);
            mTvType.setText(context.getString(R.string.dialog_xzwc));
            mTvOk.setText(context.getString(R.string.dialog_ljck));
        } else {
            mIm.setImageResource(R.mipmap.icon_load_unfinished);
            mTvType.setText(context.getString(R.string.dialog_xzww));
            mTvOk.setText(context.getString(R.string.confirm));
        }

        // Neither click dismisses the dialog here, so the listener must call dismiss and can check
        // the view id to tell OK from cancel.
        mRlOk.setOnClickListener(itemsOnClick);
        mRlCancle.setOnClickListener(itemsOnClick);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // Skips a second show() while the dialog is already visible.
        if (!isShowing()) {
            super.show();
        }
    }

}
