/*
 * Shows a full-screen grid of up to 27 thumbnails with their times, lets the user mark two
 * endpoints, and reports the times of the range they enclose to a listener. The caller supplies
 * the list with setBitmapList and then calls updateBitmap, which preselects a range and swaps the
 * loading panel for the grid. Taps on the grid move firstEnd and secondEnd, and getView redraws
 * the marks from those two fields after each notifyDataSetChanged. Save checks that both endpoints
 * are set and fewer than 25 positions apart, then passes the earlier and later positions' times to
 * OnSel.
 */
package com.pelberix.wifi.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseDialogFragment;
import com.pelberix.wifi.data.beans.BitmapInfo;
import com.pelberix.wifi.util.Dbug;
import com.pelberix.wifi.util.TimeFormater;

import java.util.List;

public class SelectUpdataDialog extends BaseDialogFragment implements
		View.OnClickListener {
	private List<BitmapInfo> bitmapInfoList;
	private mOnSelVdeListener mOnSelectListener;
	/**
	 * Set only by setBitmapList; while false, Save does nothing, even if a list is present.
	 */
	private boolean isUpdate = false;
	private TextView mTvCancle, mTvSave;
	private VideoAdapter adapter;
	private GridView mGvVideo;
	private LinearLayout mLlLoad;
	// Grid positions of the two selected endpoints, -1 when not set
	public int firstEnd = -1, secondEnd = -1;

	/**
	 * OnSel receives the getTime values of the lower and higher grid positions, in that order; in
	 * this class onCancle is called only from the Cancel button, not when Save dismisses.
	 */
	public interface mOnSelVdeListener {
		public void OnSel(long start, long stop);

		public void onCancle();
	}

	public void setOnEndListener(mOnSelVdeListener ls) {
		mOnSelectListener = ls;
	}

	public static SelectUpdataDialog newInstance() {
		return new SelectUpdataDialog();
	}

	public void setBitmapList(List<BitmapInfo> list) {
		isUpdate = true;
		this.bitmapInfoList = list;

	}

	/**
	 * Must run after onCreateView and after setBitmapList, because it uses the adapter, both views
	 * and the list without null checks.
	 */
	public void updateBitmap() {
		// Preselects a span of nine items. With 20 items: firstEnd=9, secondEnd=17. With 12 items: secondEnd=11, firstEnd=3.
		// With 5 items: firstEnd=0, secondEnd=4. An empty list gives secondEnd=-1, firstEnd=0, so Save asks for a selection.
		if (bitmapInfoList.size() >= 18) {
			firstEnd = 9;
			secondEnd = 17;
		} else if (bitmapInfoList.size() >= 10) {
			secondEnd = bitmapInfoList.size() - 1;
			firstEnd = secondEnd - 8;
		} else if (bitmapInfoList.size() < 10) {
			secondEnd = bitmapInfoList.size() - 1;
			firstEnd = 0;
		}
		adapter.notifyDataSetChanged();
		mLlLoad.setVisibility(View.GONE);
		mGvVideo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);// 去掉标题栏

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.select_undata_dialog, container,
				false);
		mTvCancle = (TextView) v.findViewById(R.id.select_updata_tv_cancle);
		mTvSave = (TextView) v.findViewById(R.id.select_updata_tv_save);
		mLlLoad = (LinearLayout) v.findViewById(R.id.select_ll_load_sos);
		mTvSave.setOnClickListener(this);
		mTvCancle.setOnClickListener(this);

		mGvVideo = (GridView) v.findViewById(R.id.select_updata_gv);
		// The adapter is created only here, so updateBitmap and tap handling depend on the view
		// existing.
		adapter = new VideoAdapter();
		mGvVideo.setAdapter(adapter);
		mGvVideo.setSelection(10);

		mGvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tap handling: tapping a set endpoint clears it, tapping a new item fills the
				// free endpoint, and with both set the older secondEnd moves to firstEnd and the tap becomes secondEnd,
				// so the last two taps are kept.
				if (firstEnd == -1) {
					if (secondEnd != position) {
						firstEnd = position;
					} else {
						secondEnd = -1;
					}
				} else if (firstEnd != -1 && secondEnd == -1) {
					if (firstEnd != position) {
						secondEnd = position;
					} else {
						firstEnd = -1;
					}
				} else if (firstEnd != -1 && secondEnd != -1) {
					if (firstEnd == position) {
						firstEnd = -1;
					} else if (secondEnd == position) {
						secondEnd = -1;
					} else {
						// Example: with endpoints 3 and 8, tapping 12 gives firstEnd=8 and
						// secondEnd=12, dropping 3.
						firstEnd = secondEnd;
						secondEnd = position;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		return v;
	}

	private class VideoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Caps the grid at 27 cells: 40 items show 27, 12 items show 12, and a null list shows
			// none. Positions beyond 26 can never be tapped.
			int i = 27;
			if (bitmapInfoList == null) {
				i = 0;
			} else {
				if (bitmapInfoList.size() <= 27) {
					i = bitmapInfoList.size();
				}
			}
			return i;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup vg) {
			viewHolder viewHolder = null;
			if (view == null) {
				// The tag holds the holder so a recycled view skips inflation and the findViewById
				// calls.
				view = View.inflate(getActivity().getApplication(),
						R.layout.item_select, null);
				viewHolder = new viewHolder();
				view.setTag(viewHolder);
				viewHolder.imPhoto = (ImageView) view
						.findViewById(R.id.item_select_iv);
				viewHolder.tvSelect = (TextView) view
						.findViewById(R.id.item_select_iv_select);
				viewHolder.imCut = (ImageView) view
						.findViewById(R.id.item_select_iv_cut);
				viewHolder.tvTime = (TextView) view
						.findViewById(R.id.item_select_tv_time);
			} else {
				viewHolder = (viewHolder) view.getTag();
			}
			if (bitmapInfoList != null) {
				viewHolder.imPhoto.setImageBitmap(bitmapInfoList.get(i)
						.getmBitmap());
				viewHolder.tvTime.setText(TimeFormater.dateLongFormatString(
						bitmapInfoList.get(i).getTime(),
						TimeFormater.format2));
			}
			// Mark the endpoints, and highlight a single endpoint or the range between both
			viewHolder.imCut.setVisibility(View.GONE);
			viewHolder.tvSelect.setVisibility(View.GONE);
			if (firstEnd == i || secondEnd == i) {
				viewHolder.imCut.setVisibility(View.VISIBLE);
			}
			if (firstEnd != -1 || secondEnd != -1) {
				if (firstEnd == -1 && secondEnd != -1) {
					if (secondEnd == i) {
						viewHolder.tvSelect.setVisibility(View.VISIBLE);
					}
				} else if (firstEnd != -1 && secondEnd == -1) {
					if (firstEnd == i) {
						viewHolder.tvSelect.setVisibility(View.VISIBLE);
					}
				} else if (firstEnd > secondEnd) {
					if (firstEnd >= i && secondEnd <= i) {
						viewHolder.tvSelect.setVisibility(View.VISIBLE);
					}
				} else if (firstEnd < secondEnd) {
					if (secondEnd >= i && firstEnd <= i) {
						viewHolder.tvSelect.setVisibility(View.VISIBLE);
					}
				}
			}
			return view;
		}
	}

	private class viewHolder {
		ImageView imPhoto, imCut;
		TextView tvSelect, tvTime;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel notifies the listener before dismissing; with no listener it just dismisses.
		case R.id.select_updata_tv_cancle:
			if (mOnSelectListener != null) {
				mOnSelectListener.onCancle();
			}
			this.dismiss();
			break;
		case R.id.select_updata_tv_save:
			// With no list, or before setBitmapList, Save is silently ignored and the dialog stays
			// open.
			if (bitmapInfoList != null && isUpdate) {
				// A span of 24 is accepted (3 and 27 is impossible, but 2 and 26 passes); a span
				// of 25 or more shows the too-long message instead.
				if (firstEnd != -1 && secondEnd != -1
						&& Math.abs(firstEnd - secondEnd) < 25) {
					if (mOnSelectListener != null) {
						// The smaller position always supplies the start time, so the result does
						// not depend on which endpoint was tapped first.
						if (firstEnd > secondEnd) {
							long start_time = bitmapInfoList.get(secondEnd)
									.getTime();
							long stop_time = bitmapInfoList.get(firstEnd)
									.getTime();
							Dbug.i("SelectUpdataDialog", "start_time:"
									+ TimeFormater.formatYMDHMS(start_time)
									+ "----stop_time:"
									+ TimeFormater.formatYMDHMS(stop_time));
							mOnSelectListener.OnSel(start_time, stop_time);
						} else {
							long start_time = bitmapInfoList.get(firstEnd)
									.getTime();
							long stop_time = bitmapInfoList.get(secondEnd)
									.getTime();
							mOnSelectListener.OnSel(start_time, stop_time);
							Dbug.i("SelectUpdataDialog", "start_time:"
									+ TimeFormater.formatYMDHMS(start_time)
									+ "----stop_time:"
									+ TimeFormater.formatYMDHMS(stop_time));
						}
					}

					// Dismisses after a valid selection even when no listener is set.
					this.dismiss();
				} else if (firstEnd != -1 && secondEnd != -1
						&& Math.abs(firstEnd - secondEnd) >= 25) {
					this.showToastLong(getString(R.string.dialog_sel_video_toolong));
				} else {
					// Reached when either endpoint is -1, including an empty list after
					// updateBitmap.
					this.showToastLong(getString(R.string.dialog_sel_video));
				}
			}
			break;
		default:
			break;
		}
	}
}
