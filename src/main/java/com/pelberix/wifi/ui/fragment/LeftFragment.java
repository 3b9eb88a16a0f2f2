package com.pelberix.wifi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseFragment;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.MyInfoActivity;
import com.pelberix.wifi.ui.activity.PengCiActivity;

import java.util.Locale;

/**
 * 左边菜单的fragment
 */
public class LeftFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * view 页面
	 */
	private View mView;
	private RelativeLayout mFirst_Rl;
	private RelativeLayout mSecond_Rl;
	private ImageView second_title_image_cilcle;
	private TextView mFirstTitleLeftView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_left, container, false);
        initView();
		return mView;
	}
	
    private void initView() {
		mFirst_Rl=(RelativeLayout) mView.findViewById(R.id.first_left_rl);
		mSecond_Rl = (RelativeLayout) mView.findViewById(R.id.second_left_rl);
		second_title_image_cilcle=(ImageView)mView.findViewById(R.id.second_title_image_cilcle);
		// The indicator is hidden once the PengCi registration is recorded. Otherwise it keeps the
		// visibility the layout gives it.
		if (mApplication.getIsRegisterPengci()) {
			second_title_image_cilcle.setVisibility(View.INVISIBLE);
		}
		//未读信息气泡
	    mFirstTitleLeftView = (TextView) mFirst_Rl.findViewById(R.id.fistr_title_leftview);
	    mFirstTitleLeftView.setVisibility(View.INVISIBLE);
	    
		mFirst_Rl.setOnClickListener(this);
		mSecond_Rl.setOnClickListener(this);
		//区分语言环境
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
		// The PengCi entry is shown only when the language code ends with "zh". For any other
		// language it is GONE, so it takes no space.
		if(language.endsWith("zh")){
			//中文
			mSecond_Rl.setVisibility(View.VISIBLE);
		}else{
			//其他语言
			mSecond_Rl.setVisibility(View.GONE);
		}
		
	}
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_left_rl://我的
			MainActivity lma = (MainActivity) getActivity();
		  	// Both menu entries are blocked with a toast while MainActivity reports that
		  	// navigation is not allowed yet. getActivity() is assumed to be a MainActivity,
		  	// otherwise the cast throws.
		  	if (!lma.getIsCanGo()) {
		  		showToast(getString(R.string.left_wait));
			}else {
				getActivity().startActivity(new Intent(getActivity(),MyInfoActivity.class));
			}
			break;
		case R.id.second_left_rl://碰次id
			MainActivity lms = (MainActivity) getActivity();
		  	if (!lms.getIsCanGo()) {
		  		showToast(getString(R.string.left_wait));
			}else {
				getActivity().startActivity(new Intent(getActivity(),PengCiActivity.class));
			}
			
			break;

		default:
			break;
		}
	}
    /**
     * The badge is shown only for a count other than 0 (initView hides it); any other value,
     * including a negative one, gets the red background.
     */
    public  void setFirstTitleLeftView(int msmCount) {
		mFirstTitleLeftView.setText(String.valueOf(msmCount));
		mFirstTitleLeftView.setVisibility(msmCount == 0 ? View.INVISIBLE : View.VISIBLE);
		if (msmCount==0) 
		{
			mFirstTitleLeftView.setBackgroundResource(R.drawable.transparent_circle_bg_15dp);
		} 
		else {
			mFirstTitleLeftView.setBackgroundResource(R.drawable.red_circle_bg_15dp);
	    }
	}
    /**
     * This only ever hides the indicator and never makes it visible again. It must run after
     * onCreateView(), or second_title_image_cilcle is still null.
     */
    public void displayNoPengciCilcle(){
    	if (mApplication.getIsRegisterPengci()) {
			second_title_image_cilcle.setVisibility(View.INVISIBLE);
		}
    }
}
