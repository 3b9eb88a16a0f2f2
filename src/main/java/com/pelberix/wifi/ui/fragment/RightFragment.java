/*
 * Shows a menu of four rows (version, storage, help and settings), each of which opens its own
 * activity. The fragment is the click listener for all four rows, and every click first asks the
 * hosting MainActivity through getIsCanGo whether navigation is allowed. When it is not, a wait
 * toast appears and no activity starts.
 */
package com.pelberix.wifi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseFragment;
import com.pelberix.wifi.ui.activity.HelpActivity;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SettingActivity;
import com.pelberix.wifi.ui.activity.StorageMgrActivity;
import com.pelberix.wifi.ui.activity.VersionActivity;

public class RightFragment extends BaseFragment implements View.OnClickListener {

    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_right, container, false);
        initView();
        return mView;
    }

    /**
     * The row views are kept only as locals, because after their listeners are set nothing else
     * reads them.
     */
    private void initView() {
        RelativeLayout mRlVersion = (RelativeLayout) mView.findViewById(R.id.rl_version);

        RelativeLayout mRlStorage = (RelativeLayout) mView.findViewById(R.id.rl_storage);

        RelativeLayout mRlHelp = (RelativeLayout) mView.findViewById(R.id.rl_help);

        RelativeLayout mRlSetting = (RelativeLayout) mView.findViewById(R.id.rl_setting);

        mRlVersion.setOnClickListener(this);
        mRlStorage.setOnClickListener(this);
        mRlHelp.setOnClickListener(this);
        mRlSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case casts the host to MainActivity, so a different host would throw a
        // ClassCastException; the row opens its activity only when getIsCanGo returns true.
        switch (v.getId()) {
            case R.id.rl_version:
                MainActivity mainAct = (MainActivity) getActivity();
                if (!mainAct.getIsCanGo()) {
                    showToast(getString(R.string.left_wait));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), VersionActivity.class));
                }
                break;
            case R.id.rl_storage:
                mainAct = (MainActivity) getActivity();
                if (!mainAct.getIsCanGo()) {
                    showToast(getString(R.string.left_wait));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), StorageMgrActivity.class));
                }
                break;
            case R.id.rl_help:
                mainAct = (MainActivity) getActivity();
                if (!mainAct.getIsCanGo()) {
                    showToast(getString(R.string.left_wait));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
                }
                break;
            case R.id.rl_setting:
                mainAct = (MainActivity) getActivity();
                if (!mainAct.getIsCanGo()) {
                    showToast(getString(R.string.left_wait));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
