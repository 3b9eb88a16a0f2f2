/*
 * Shows the current UTC week's statistics and a tappable list of DVR-sourced trips. The week data
 * arrives through a DVRManager callback. The trips come from HttpUtil.getStatDayList on a worker
 * thread and are filtered by source. Both results reach the views through runOnUiThread. Each trip
 * row's stroke id sits at the same index in mStrokeIds, and tapping the row opens the detail
 * screen for that stroke.
 */
package com.pelberix.cyx_drive_sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.dvr.DVRManager;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.pelberix.cyx_drive_sdk.util.TimeUtil;
import com.pelberix.wifi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 行车记录仪的行程：本周统计（DVRManager.getStatWeekInfo）和记录仪上传的行程（source == DATA_SOURCE_DVR）
 */
public class cyx_TripsCarDVRActivity extends Activity {
	private static final int DAY_COUNT = 30;

	private String uid;

	private TextView mTvWeek;
	private ArrayAdapter<String> mAdapter;
	private final ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Parallel to mItems: index i holds row i's stroke id. Placeholder rows have no entry, so this
	 * list can be shorter.
	 */
	private final ArrayList<String> mStrokeIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyx_activity_trips_car_dvr);
		cyx_MyApplication.getInstance().addActivity(this);

		uid = getIntent().getStringExtra("uid");

		mTvWeek = (TextView) findViewById(R.id.cyx_dvr_tv_week);
		ListView listView = (ListView) findViewById(R.id.cyx_dvr_lv_trips);
		mAdapter = new ArrayAdapter<String>(this, R.layout.cyx_item_text, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= mStrokeIds.size())
					return;		// "没有行程"/"加载失败"
				Intent intent = new Intent(cyx_TripsCarDVRActivity.this, cyx_TripDetailActivity_gaode.class);
				intent.putExtra("uid", uid);
				// lasttimetrip false makes the detail screen use this stroke id instead of the
				// newest trip.
				intent.putExtra("lasttimetrip", false);
				intent.putExtra("stroke", mStrokeIds.get(position));
				startActivity(intent);
			}
		});

		// 本周统计（服务器按UTC日期统计）
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Formatting in GMT sends the UTC date; just after local midnight east of Greenwich, for
		// example, it is still the previous UTC day.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The callback may run on any thread, and showWeek posts to the UI thread either way.
		DVRManager.getInstance().getStatWeekInfo(uid, formatter.format(new Date()), new DVRManager.OnStatWeekInfoListener() {
			@Override
			public void onSuccess(ReceivedData.StatWeekInfo weekInfo) {
				StringBuilder sb = new StringBuilder(getString(R.string.cyx_week_summary, weekInfo.score, weekInfo.mile,
						weekInfo.times, weekInfo.aece, weekInfo.dece, weekInfo.turn, weekInfo.brake));
				// Appends one line per day after the week totals.
				for (ReceivedData.DayStrokeInWeek day : weekInfo.day) {
					sb.append(getString(R.string.cyx_week_day, day.date, day.week, day.mile, day.time, day.score));
				}
				showWeek(sb.toString());
			}

			@Override
			public void onFailed(int errorCode) {
				showWeek(getString(R.string.cyx_load_failed));
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				loadTrips();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		cyx_MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void loadTrips() {
		// Requested with 0 and DAY_COUNT; a null reply shows only the failure row.
		ArrayList<ReceivedData.DayListInfo> days = HttpUtil.getStatDayList(uid, 0, DAY_COUNT);
		final ArrayList<String> items = new ArrayList<String>();
		// Built off the UI thread and swapped in together below, so rows and ids stay aligned.
		final ArrayList<String> ids = new ArrayList<String>();
		if (days == null) {
			items.add(getString(R.string.cyx_load_failed));
		} else {
			for (ReceivedData.DayListInfo day : days) {
				for (ReceivedData.StrokeInDayList stroke : day.strokeList) {
					// Only DVR-sourced strokes are listed; other trips on the same days are
					// skipped.
					if (stroke.source == HttpUtil.DATA_SOURCE_DVR) {
						items.add(getString(R.string.cyx_stroke_item, TimeUtil.utcToLocal(stroke.begin), TimeUtil.utcToLocal(stroke.end),
								stroke.mile, stroke.times, stroke.score));
						ids.add(stroke.stroke);
					}
				}
			}
			// A placeholder row with no id, which the click handler ignores.
			if (items.isEmpty())
				items.add(getString(R.string.cyx_no_trip));
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mItems.clear();
				mStrokeIds.clear();
				mItems.addAll(items);
				mStrokeIds.addAll(ids);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Lets the week text be set from whatever thread the callback runs on.
	 */
	private void showWeek(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvWeek.setText(text);
			}
		});
	}
}
