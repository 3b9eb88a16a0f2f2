package com.pelberix.wifi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;

/**
 * One-button dialog: a message and one button. The listener is set on the button layout
 * (R.id.dialog_update_one_rl), so callers can tell it apart by view id.
 */
public class OneDialog extends Dialog {
	private TextView mTvMsg;
	private RelativeLayout mRlOk;

	/**
	 * The listener gets the button layout as its view. The dialog never dismisses itself, so the
	 * listener has to.
	 */
	public OneDialog(Context context, String msg, View.OnClickListener itemsOnClick) {
		super(context, R.style.MyDialog);
		this.setContentView(R.layout.dialog_update_one_btn);
		// Closed only by the listener, not by the back key or outside touches.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		mTvMsg = (TextView) findViewById(R.id.dialog_update_one_tv);
		mRlOk = (RelativeLayout) findViewById(R.id.dialog_update_one_rl);
		mTvMsg.setText(msg);
		mRlOk.setOnClickListener(itemsOnClick);
	}

	@Override
	public void show() {
		// A repeated show() while showing is a no-op.
		if (!isShowing())
			super.show();
	}

}
