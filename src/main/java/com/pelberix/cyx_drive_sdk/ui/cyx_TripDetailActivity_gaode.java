/*
 * Loads one trip on a worker thread and shows its summary and track points as text. It first
 * settles which trip to use: the given stroke id, or the newest entry from the stroke list with
 * the old history interface as a fallback. It then fetches the trip record, pages through its
 * detail points and passes everything to show, which updates the views on the UI thread.
 */
package com.pelberix.cyx_drive_sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.cyx_drive_sdk.bean.ReceivedData;
import com.pelberix.cyx_drive_sdk.bean.StrokeResult;
import com.pelberix.cyx_drive_sdk.bean.StrokeResultOld;
import com.pelberix.cyx_drive_sdk.integrate.CYX_Drive_DNA;
import com.pelberix.cyx_drive_sdk.util.HttpUtil;
import com.pelberix.cyx_drive_sdk.util.TimeUtil;
import com.pelberix.wifi.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 一段行程的详情：汇总数据和轨迹点（无地图，列表显示）。
 * lasttimetrip=true（默认）显示最新一段行程，否则显示 extra "stroke" 指定的行程。
 */
public class cyx_TripDetailActivity_gaode extends Activity {
	private static final String TAG = "cyx_TripDetailActivity_gaode";
	private static final int PAGE_SIZE = 50;

	private int simulate = 1;
	private String uid;
	private boolean lasttimetrip = true;

	private TextView mTvSummary;
	private ArrayAdapter<String> mAdapter;
	private final ArrayList<String> mPoints = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyx_activity_trip_detail);
		cyx_MyApplication.getInstance().addActivity(this);

		simulate = getIntent().getIntExtra("simulate", 1);
		uid = getIntent().getStringExtra("uid");
		lasttimetrip = getIntent().getBooleanExtra("lasttimetrip", true);
		final String strokeId = getIntent().getStringExtra("stroke");
		Log.i(TAG, "uid=" + uid + ", simulate=" + simulate + ", lasttimetrip=" + lasttimetrip + ", stroke=" + strokeId);

		mTvSummary = (TextView) findViewById(R.id.cyx_detail_tv_summary);
		mAdapter = new ArrayAdapter<String>(this, R.layout.cyx_item_text, mPoints);
		((ListView) findViewById(R.id.cyx_detail_lv_points)).setAdapter(mAdapter);

		// HttpUtil 的请求是阻塞的，放到工作线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				load(strokeId);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		cyx_MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void load(String strokeId) {
		// A missing stroke extra also falls back to the newest trip, even when lasttimetrip is
		// false.
		if (lasttimetrip || strokeId == null) {
			strokeId = null;
			// Requests a single entry with the arguments 0 and 1, and treats the first entry as
			// the newest trip.
			ArrayList<StrokeResult> list = HttpUtil.getStrokeList(uid, 0, 1);
			if (list != null && !list.isEmpty()) {
				strokeId = list.get(0).stroke;
			} else {
				// 再按旧接口取当天的行程
				ArrayList<StrokeResultOld> oldList = CYX_Drive_DNA.getInstance().HistoryTripInfo(uid, 0, 1);
				if (oldList != null && !oldList.isEmpty())
					strokeId = oldList.get(0).stroke;
			}
			if (strokeId == null) {
				// A null list means the request failed and shows the load-failed text. An empty
				// list with no old-interface result shows the no-trip text.
				show(getString(list == null ? R.string.cyx_load_failed : R.string.cyx_no_trip), null);
				return;
			}
		}

		// Both the summary and the begin/end range of the detail query come from this record.
		StrokeResult stroke = HttpUtil.getStroke(uid, strokeId);
		if (stroke == null) {
			show(getString(R.string.cyx_load_failed), null);
			return;
		}

		String[] types = getResources().getStringArray(R.array.cyx_point_types);
		ArrayList<String> points = new ArrayList<String>();
		// Pages are numbered from 1 with PAGE_SIZE points each. The loop stops at a page with
		// end_flag 1, or at a null reply, keeping the points read so far.
		int page = 1;
		ReceivedData.StrokeDetailInfo detail;
		do {
			detail = HttpUtil.getStrokeDetail(uid, stroke.stroke, stroke.begin, stroke.end, page, PAGE_SIZE);
			if (detail == null)
				break;
			if (detail.hises != null) {
				for (ReceivedData.StrokeDetailInfo.TrackPosition pos : detail.hises) {
					// A code inside the label array shows its label, and any other code shows its
					// number; with 10 labels, for example, type 29 shows as "29".
					String type = pos.getType() >= 0 && pos.getType() < types.length ? types[pos.getType()] : String.valueOf(pos.getType());
					points.add(getString(R.string.cyx_point_item, TimeUtil.utcToLocal(pos.getTimes()), pos.getLon(), pos.getLat(), type));
				}
			}
			page++;
		} while (detail.end_flag != 1);

		// miles is in metres and is shown divided by 1000. times is in seconds and is shown as
		// m:ss, so 125 becomes 2:05.
		String summary = getString(R.string.cyx_trip_summary,
				TimeUtil.utcToLocal(stroke.begin), TimeUtil.utcToLocal(stroke.end),
				stroke.miles / 1000, String.format(Locale.US, "%d:%02d", stroke.times / 60, stroke.times % 60), stroke.max,
				stroke.acc, stroke.dec, stroke.turn, stroke.brake, stroke.tired, stroke.overspeed,
				stroke.score, points.size());
		show(summary, points);
	}

	/**
	 * Posts to the UI thread because load runs on the worker. A null points list empties the list
	 * view.
	 */
	private void show(final String summary, final ArrayList<String> points) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTvSummary.setText(summary);
				mPoints.clear();
				if (points != null)
					mPoints.addAll(points);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
