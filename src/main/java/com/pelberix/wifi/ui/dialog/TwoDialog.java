/*
 * Centered two-button confirmation dialog whose constructor fills the title and message and sends
 * clicks on both buttons to one caller-supplied listener. That listener must tell the buttons
 * apart by view id and must call dismiss itself, since nothing here closes the dialog on a click.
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

public class TwoDialog extends Dialog {
	private TextView mTvTitle, mTvType;
	private RelativeLayout mRlCancle, mRlOk;

	public TwoDialog(Context context, String title, String type,
			View.OnClickListener itemsOnClick) {
		super(context, R.style.MyDialog);
		this.setContentView(R.layout.dialog_btn2);
		// Together with setCancelable(false), neither the back key nor an outside tap can close
		// it, so the button listener is the only exit.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		mTvTitle = (TextView) findViewById(R.id.editText1);
		mTvType = (TextView) findViewById(R.id.dialog_btn2_tv_info);
		mRlCancle = (RelativeLayout) findViewById(R.id.dialog_btn2_rl_canale);
		mRlOk = (RelativeLayout) findViewById(R.id.dialog_btn2_rl_ok);
		mTvTitle.setText(title);
		mTvType.setText(type);
		mRlOk.setOnClickListener(itemsOnClick);
		mRlCancle.setOnClickListener(itemsOnClick);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void show() {
		// Makes repeated show calls harmless while the dialog is already on screen.
		if (!isShowing())
			super.show();
	}

}
