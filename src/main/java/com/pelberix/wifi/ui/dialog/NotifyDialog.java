package com.pelberix.wifi.ui.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelberix.wifi.R;

/**
 * One-button notice (tip, "connecting" spinner, USB mode, connection error). Not cancelable: only
 * its button or the owner closes it. The owner keeps one instance and shows/dismisses it again and
 * again, also from receivers while the activity is stopped, so show() and dismiss() allow state
 * loss and do nothing when there is nothing to do.
 */
public class NotifyDialog extends DialogFragment {
    private static final String ARG_PROGRESS = "progress";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONFIRM = "confirm";

    private OnConfirmClickListener mOnConfirmClickListener;
    private TextView mContent;
    /**
     * True from show() to dismiss(): the add transaction may still be pending, so isAdded() and
     * getDialog() are not enough to tell.
     */
    private boolean mShowing = false;

    public interface OnConfirmClickListener {
        void onClick();
    }

    /**
     * Every constructor starts with a bundle, so setContent() can write to it at any time. After
     * the system re-creates the dialog through this constructor, the arguments come back but the
     * listener does not.
     */
    public NotifyDialog() {
        setArguments(new Bundle());
    }

    /**
     * Spinner beside the content, no title.
     */
    public NotifyDialog(boolean showProgressBar, int contentRes, int confirmTextRes, OnConfirmClickListener listener) {
        this();
        getArguments().putBoolean(ARG_PROGRESS, showProgressBar);
        getArguments().putInt(ARG_CONTENT, contentRes);
        getArguments().putInt(ARG_CONFIRM, confirmTextRes);
        mOnConfirmClickListener = listener;
    }

    public NotifyDialog(int titleRes, int contentRes, int confirmTextRes, OnConfirmClickListener listener) {
        this();
        getArguments().putInt(ARG_TITLE, titleRes);
        getArguments().putInt(ARG_CONTENT, contentRes);
        getArguments().putInt(ARG_CONFIRM, confirmTextRes);
        mOnConfirmClickListener = listener;
    }

    public void setContent(int contentRes) {
        // Kept in the arguments too, so a view created later shows the latest content.
        getArguments().putInt(ARG_CONTENT, contentRes);
        if (mContent != null) {
            mContent.setText(contentRes);
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_notify, container, false);
        Bundle args = getArguments();
        TextView title = (TextView) v.findViewById(R.id.notify_dialog_title);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.notify_dialog_progress);
        mContent = (TextView) v.findViewById(R.id.notify_dialog_content);
        TextView confirm = (TextView) v.findViewById(R.id.notify_dialog_confirm);

        // 0 means "not set", which is also getInt()'s default for a missing key.
        if (args.getInt(ARG_TITLE) != 0) {
            title.setText(args.getInt(ARG_TITLE));
            title.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(args.getBoolean(ARG_PROGRESS) ? View.VISIBLE : View.GONE);
        if (args.getInt(ARG_CONTENT) != 0) {
            mContent.setText(args.getInt(ARG_CONTENT));
        }
        if (args.getInt(ARG_CONFIRM) != 0) {
            confirm.setText(args.getInt(ARG_CONFIRM));
        } else {
            confirm.setText(R.string.confirm);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnConfirmClickListener != null) {
                    mOnConfirmClickListener.onClick();
                } else {
                    // Restored by the system after a restart of the activity: nobody listens.
                    dismiss();
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, setContent() only updates the arguments.
        mContent = null;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // A repeated show() is a no-op. Adding the same fragment twice would throw.
        if (mShowing) {
            return;
        }
        mShowing = true;
        if (manager.isStateSaved()) {
            // Shown from a receiver while the activity is stopped.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss() {
        // Cleared first, so the next show() works even when there is nothing to dismiss.
        mShowing = false;
        // null when the fragment is not attached. Then only the flag is reset.
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
