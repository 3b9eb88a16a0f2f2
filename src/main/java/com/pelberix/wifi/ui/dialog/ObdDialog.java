/*
 * Builds a fixed, non-cancelable dialog offering two choices. Both choice rows report to the
 * listener passed to the constructor, and the close text only dismisses.
 */
package com.pelberix.wifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;

public class ObdDialog extends Dialog {

    private TextView mTvClose;
    private RelativeLayout mRlObd;
    private RelativeLayout mRl168;

    public ObdDialog(Context context,
                     View.OnClickListener itemsOnClick) {
        // Layout, listeners and gravity are set in the constructor, so everything is ready before
        // the first show().
        super(context, R.style.MyDialog);

        setContentView(R.layout.dialog_obd);
        setCanceledOnTouchOutside(false);
        // Back and outside touches are ignored, so the close text or the caller's listener must
        // dismiss the dialog.
        setCancelable(false);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        window.setAttributes(params);

        mTvClose = findViewById(R.id.dialog_obd_tv_close);
        mRlObd = findViewById(R.id.dialog_obd_rl_obd);
        mRl168 = findViewById(R.id.dialog_obd_rl_168);


        mTvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both rows share one listener, so the caller must tell them apart by view id; neither row
        // dismisses the dialog here.
        mRlObd.setOnClickListener(itemsOnClick);
        mRl168.setOnClickListener(itemsOnClick);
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
