/*
 * Shows the user's recent driving history. A background thread fetches the recent days from
 * HttpUtil, then fetches the full statistics of the newest day for the summary line. It flattens
 * every day and its trips into one list of strings. show hands the results to the UI thread, which
 * swaps them into mItems and mStrokeIds so both lists stay index-aligned with the ListView rows.
 * Tapping a trip row opens cyx_TripDetailActivity_gaode with that trip's id; tapping a day header
 * does nothing.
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
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.pelberix.cyx_drive_sdk.util.TimeUtil;
import com.pelberix.wifi.R;

import java.util.ArrayList;

/**
 * 历史行程：最近有行程的日子（每天的汇总和各段行程），上方是最近一天的统计；点一段行程看详情
 */
public class cyx_TripsHistoryListActivity extends Activity {
	private static final int DAY_COUNT = 30;

	/**
	 * User id from the launching intent's "uid" extra; it is passed to every HttpUtil call and
	 * forwarded to the detail screen.
	 */
	private String uid;

	private TextView mTvSummary;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Backing list of the adapter; it is only changed on the UI thread, through show.
	 */
	private final ArrayList<String> mItems = new ArrayList<String>();
	private final ArrayList<String> mStrokeIds = new ArrayList<String>();	// 每行对应的行程id，日期行为null

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyx_activity_trips_history);
		cyx_MyApplication.getInstance().addActivity(this);

		uid = getIntent().getStringExtra("uid");

		mTvSummary = (TextView) findViewById(R.id.cyx_history_tv_summary);
		ListView listView = (ListView) findViewById(R.id.cyx_history_lv_days);
		mAdapter = new ArrayAdapter<String>(this, R.layout.cyx_item_text, mItems);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into mStrokeIds because show fills that list in the
				// same order as mItems.
				String stroke = mStrokeIds.get(position);
				// Day header rows carry null, so clicks on them are ignored.
				if (stroke != null) {
					Intent intent = new Intent(cyx_TripsHistoryListActivity.this, cyx_TripDetailActivity_gaode.class);
					intent.putExtra("uid", uid);
					intent.putExtra("lasttimetrip", false);
					intent.putExtra("stroke", stroke);
					startActivity(intent);
				}
			}
		});

		// Network calls run off the main thread; load posts its result back through show.
		new Thread(new Runnable() {
			@Override
			public void run() {
				load();
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		cyx_MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void load() {
		ArrayList<ReceivedData.DayListInfo> days = HttpUtil.getStatDayList(uid, 0, DAY_COUNT);
		// A null from HttpUtil is treated as a failed request and an empty list as no trips; both
		// clear the list and show only a message.
		if (days == null) {
			show(getString(R.string.cyx_load_failed), null, null);
			return;
		}
		if (days.isEmpty()) {
			show(getString(R.string.cyx_no_trip), null, null);
			return;
		}

		// 最近一天的统计
		String summary;
		// Index 0 is taken as the newest day, and its detail needs a second request.
		ReceivedData.StatDayInfo dayInfo = HttpUtil.getStatDay(uid, days.get(0).date);
		if (dayInfo == null) {
			summary = getString(R.string.cyx_load_failed);
		} else {
			// The trip count falls back to 0 when the day detail has no stroke list.
			summary = getString(R.string.cyx_day_summary, days.get(0).date, dayInfo.hint,
					dayInfo.score, dayInfo.mile, dayInfo.times, dayInfo.ntimes,
					dayInfo.aece, dayInfo.dece, dayInfo.turn, dayInfo.brake,
					dayInfo.stroke == null ? 0 : dayInfo.stroke.size());
		}

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		for (ReceivedData.DayListInfo day : days) {
			// A header row gets a null id, and each trip row after it stores its stroke id at the
			// same index; e.g. two days with 3 and 1 trips give 6 rows, with nulls at 0 and 4.
			items.add(getString(R.string.cyx_day_header, day.date, day.week, day.score, day.mile, day.times));
			ids.add(null);
			for (ReceivedData.StrokeInDayList stroke : day.strokeList) {
				// Begin and end arrive as UTC strings and are shown in local time; strings that
				// cannot be parsed pass through unchanged.
				items.add(getString(R.string.cyx_stroke_item, TimeUtil.utcToLocal(stroke.begin), TimeUtil.utcToLocal(stroke.end),
						stroke.mile, stroke.times, stroke.score));
				ids.add(stroke.stroke);
			}
		}
		show(summary, items, ids);
	}

	private void show(final String summary, final ArrayList<String> items, final ArrayList<String> ids) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvSummary.setText(summary);
				// Clearing both lists before refilling keeps their sizes equal; items and ids are
				// null together on the message-only paths.
				mItems.clear();
				mStrokeIds.clear();
				if (items != null) {
					mItems.addAll(items);
					mStrokeIds.addAll(ids);
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
