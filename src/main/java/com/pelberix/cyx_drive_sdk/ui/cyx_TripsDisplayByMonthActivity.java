/*
 * Shows one UTC month of statistics and per-day rows, with buttons that step the month back or
 * forward. mMonth is the shared cursor: the buttons move it, and load formats it as yyyy-MM,
 * resets the views and fetches the month on a new thread. A result is applied only if the heading
 * still shows the month it was fetched for.
 */
package com.pelberix.cyx_drive_sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.pelberix.wifi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 按月显示行程：一个月的统计和每天的数据，可切换上/下个月
 */
public class cyx_TripsDisplayByMonthActivity extends Activity {

	private String uid;

	private TextView mTvMonth;
	private TextView mTvSummary;
	private ArrayAdapter<String> mAdapter;
	private final ArrayList<String> mItems = new ArrayList<String>();
	/**
	 * Month cursor in GMT, the same zone as the formatter, so the yyyy-MM text always names the
	 * calendar's own month.
	 */
	private final Calendar mMonth = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyx_activity_trips_by_month);
		cyx_MyApplication.getInstance().addActivity(this);

		uid = getIntent().getStringExtra("uid");

		mTvMonth = (TextView) findViewById(R.id.cyx_month_tv_month);
		mTvSummary = (TextView) findViewById(R.id.cyx_month_tv_summary);
		mAdapter = new ArrayAdapter<String>(this, R.layout.cyx_item_text, mItems);
		((ListView) findViewById(R.id.cyx_month_lv_days)).setAdapter(mAdapter);
		findViewById(R.id.cyx_month_btn_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add rolls the year too, so stepping back from month 01 gives month 12
				// of the year before.
				mMonth.add(Calendar.MONTH, -1);
				load();
			}
		});
		findViewById(R.id.cyx_month_btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				load();
			}
		});

		// Pins the day to the 1st before any step, so adding months never clamps the day, for
		// example from 31 down to 30.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		load();
	}

	@Override
	protected void onDestroy() {
		cyx_MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void load() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.US);
		// With a local-zone formatter, a cursor at 02:00 GMT on the 1st would print as the
		// previous month in a zone several hours behind GMT.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		final String month = formatter.format(mMonth.getTime());
		// The heading also serves as the key checked when the result comes back.
		mTvMonth.setText(month);
		mTvSummary.setText(R.string.cyx_loading);
		// Old rows are cleared at once, so the previous month's days never appear under the new
		// heading.
		mItems.clear();
		mAdapter.notifyDataSetChanged();

		new Thread(new Runnable() {
			@Override
			public void run() {
				ReceivedData.StatMonthInfo info = HttpUtil.getStatMonth(uid, month);
				final String summary;
				final ArrayList<String> items = new ArrayList<String>();
				// A null result means the request failed; the rows stay empty and the summary
				// shows the failure text.
				if (info == null) {
					summary = getString(R.string.cyx_load_failed);
				} else {
					summary = getString(R.string.cyx_month_summary, info.score, info.mile, info.times,
							info.aece, info.dece, info.turn, info.brake);
					if (info.day != null) {
						for (ReceivedData.StatMonthInfo.DayStrokeInMonth day : info.day) {
							items.add(getString(R.string.cyx_month_day, day.getDd(), day.getMile(), day.getTime(), day.getScore()));
						}
					}
					// A month with no day entries still gets one placeholder row.
					if (items.isEmpty())
						items.add(getString(R.string.cyx_no_trip));
				}
				// The check reads the heading set on the UI thread. If a request for month A is
				// still running when a click moves to month B, the heading shows B, so A's late
				// result is dropped.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 切换过月份的旧结果不显示
						if (!month.equals(mTvMonth.getText().toString()))
							return;
						mTvSummary.setText(summary);
						mItems.clear();
						mItems.addAll(items);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
}
