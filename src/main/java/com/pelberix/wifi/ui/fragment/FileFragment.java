package com.pelberix.wifi.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.ui.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件fragment，包含视频和照片两个页面
 */
public class FileFragment extends Fragment implements View.OnClickListener
{
	protected boolean isVisible;
	/**
	 * view 页面
	 */
	private View mView;
	private RelativeLayout mRlPhoto;
	private RelativeLayout mRlVideo;
	private TextView mTvPhoto;
	private TextView mTvVideo;
	private CustomViewPager mViewPager;
	/**
	 * 适配器
	 */
	private FragmentPagerAdapter mAdapter;
	/**
	 * 存放tab下面的Fragment
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private View mLinePhotoc;
	private View mLinePhotox;
	private View mLineVideoc;
	private View mLineVideox;

	/**
	 * Visibility is decided from getUserVisibleHint() after the super call, so isVisible and the
	 * onVisible/onInvisible callbacks always match the hint the framework has just stored.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint())
		{
			isVisible = true;
			onVisible();
		} else
		{
			isVisible = false;
			onInvisible();
		}
	}

	public void onWiFiState(boolean isAutoDisabled, int WiFi_state)
	{
		switch (WiFi_state)
		{
		default:
			break;
		}
	}

	/**
	 * Each time the fragment becomes visible, initData() builds a new adapter over the same two
	 * fragments in mTabs. The pager then resets to page 0, and the tab bar is redrawn to show
	 * the video tab as selected.
	 */
	protected void onVisible()
	{
		initData();
		mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mViewPager.setAdapter(mAdapter);// 设置适配器
		// 设置 打开程序默认显示的页面
		mViewPager.setNoScroll(true);// 禁止滑动
		// Page 0 holds the VideoFragment, because initData() adds the video tab first, so the
		// video tab is highlighted.
		mViewPager.setCurrentItem(0, false);
		mTvPhoto.setTextColor(getResources().getColor(R.color.default_title_color));
		mLinePhotox.setVisibility(View.VISIBLE);
		mLinePhotoc.setVisibility(View.GONE);
		mTvVideo.setTextColor(getResources().getColor(R.color.index_text_select));
		mLineVideoc.setVisibility(View.VISIBLE);
		mLineVideox.setVisibility(View.GONE);
	}

	protected void onInvisible()
	{
	}

	/**
	 * 全选
	 */
	public void selectAll()
	{// 得到当前页
		// The page index maps to mTabs by position: 0 is VideoFragment and 1 is PhotoFragment. The
		// instanceof checks skip the call if that order ever changes.
		switch (mViewPager.getCurrentItem())
		{
		case 0:
			if (mTabs.get(0) instanceof VideoFragment)
			{
				((VideoFragment) mTabs.get(0)).selectAll();
			}
			break;
		case 1:
			if (mTabs.get(1) instanceof PhotoFragment)
			{
				((PhotoFragment) mTabs.get(1)).selectAll();
			}
			break;
		}
	}

	/**
	 * 初始化全选按钮
	 */
	public void initSelectAllCheckBox()
	{
		((VideoFragment) mTabs.get(0)).initSelectAllCheckBox();
		((PhotoFragment) mTabs.get(1)).initSelectAllCheckBox();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_file, container, false);
		init();
		return mView;
	}

	/**
	 * 初始化页面控件
	 */
	private void init()
	{
		mRlPhoto = (RelativeLayout) mView.findViewById(R.id.file_rl_photo);
		mRlVideo = (RelativeLayout) mView.findViewById(R.id.file_rl_video);
		mViewPager = (CustomViewPager) mView.findViewById(R.id.file_viewpager);
		mTvPhoto = (TextView) mView.findViewById(R.id.file_tv_photo);
		mTvVideo = (TextView) mView.findViewById(R.id.file_tv_video);
		mLinePhotoc = mView.findViewById(R.id.file_view_photoc);
		mLinePhotox = mView.findViewById(R.id.file_view_photox);
		mLineVideoc = mView.findViewById(R.id.file_view_videoc);
		mLineVideox = mView.findViewById(R.id.file_view_videox);

	}

	/**
	 * 初始化所有的数据
	 */
	private void initData()
	{
		PhotoFragment photoFragment = new PhotoFragment();
		Bundle photoArgs = new Bundle();
		photoArgs.putString("title", "First Fragment!");
		photoFragment.setArguments(photoArgs);

		VideoFragment videoFragment = new VideoFragment();
		Bundle videoArgs = new Bundle();
		videoArgs.putString("title", "First2 Fragment!");
		videoFragment.setArguments(videoArgs);

		// The insertion order sets the pager positions: video becomes page 0 and photo becomes
		// page 1. selectAll() and onClick() both depend on this order. They are added only once,
		// since the pager goes on showing the two fragments it was first given.
		if (mTabs.isEmpty())
		{
			mTabs.add(videoFragment);
			mTabs.add(photoFragment);
		}

		mAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager())
		{

			@Override
			public int getCount()
			{
				return mTabs.size();
			}

			// This only returns the fragment the superclass supplies. FragmentPagerAdapter may
			// hand back an existing fragment from the manager instead of calling getItem().
			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				return super.instantiateItem(container, position);
			}

			@Override
			public Fragment getItem(int position)
			{
				return mTabs.get(position);
			}
		};
		// 控件点击事件
		mRlPhoto.setOnClickListener(this);
		mRlVideo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.file_rl_photo:
			// Before leaving page 0, an active select-all on the video page is toggled off by
			// calling selectAll() again. No selection carries over to the other tab.
			if (mViewPager.getCurrentItem() != 1)
			{
				if (mTabs.get(0) instanceof VideoFragment)
				{
					if (((VideoFragment) mTabs.get(0)).getIsSelect())
					{
						((VideoFragment) mTabs.get(0)).selectAll();
					}
				}
				// Page 1 is PhotoFragment.
				mViewPager.setCurrentItem(1, false);
				mTvPhoto.setTextColor(getResources().getColor(R.color.index_text_select));
				mLinePhotox.setVisibility(View.GONE);
				mLinePhotoc.setVisibility(View.VISIBLE);
				mTvVideo.setTextColor(getResources().getColor(R.color.default_title_color));
				mLineVideoc.setVisibility(View.GONE);
				mLineVideox.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.file_rl_video:
			// Before leaving page 1, an active select-all on the photo page is cleared the same
			// way.
			if (mViewPager.getCurrentItem() != 0)
			{
				if (mTabs.get(1) instanceof PhotoFragment)
				{
					if (((PhotoFragment) mTabs.get(1)).getIsSelect())
					{
						((PhotoFragment) mTabs.get(1)).selectAll();
					}
				}

				mViewPager.setCurrentItem(0, false);
				mTvPhoto.setTextColor(getResources().getColor(R.color.default_title_color));
				mLinePhotox.setVisibility(View.VISIBLE);
				mLinePhotoc.setVisibility(View.GONE);
				mTvVideo.setTextColor(getResources().getColor(R.color.index_text_select));
				mLineVideoc.setVisibility(View.VISIBLE);
				mLineVideox.setVisibility(View.GONE);
			}

			break;
		}
	}
}
