/*
 * Stand-in for Bigkoo's AlertView: a small dialog (android.app.AlertDialog with a row of buttons)
 * showing a title, a message and the buttons. A click closes it and then reports the button's
 * position: cancel -1, destructive[i] i, others[j] destructive.length + j.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private final AlertDialog mDialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        LinearLayout buttons = new LinearLayout(context);
        // Alert: buttons side by side, cancel first; ActionSheet: stacked, cancel last.
        buttons.setOrientation(style == Style.Alert ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (cancel != null && style == Style.Alert) {
            addButton(context, buttons, style, cancel, -1, listener);
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(context, buttons, style, text, position++, listener);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(context, buttons, style, text, position++, listener);
            }
        }
        if (cancel != null && style != Style.Alert) {
            addButton(context, buttons, style, cancel, -1, listener);
        }
        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(buttons)
                .create();
    }

    private void addButton(Context context, LinearLayout parent, Style style, String text,
                           final int position, final OnItemClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        if (style == Style.Alert) {
            parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        } else {
            parent.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Whether back and a touch outside close it (without a click being reported). */
    public AlertView setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
