/*
 * Runs the live recording screen. It starts the behaviour library and feeds it motion and GPS
 * samples, either from a background thread that generates them or from the device's sensors and
 * GPS provider. It shows elapsed seconds, the library's distance, speed and an event list. Because
 * the activity registers with DriveBhHandler, events arrive in onDriveBhHappened on whichever
 * thread fed the library, and they are posted to the main thread. onDestroy stops the feeding
 * before it uninitialises the library.
 */
package com.pelberix.cyx_drive_sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.cyx_drive_sdk.data.DriveBhHandler;
import com.pelberix.cyx_drive_sdk.data.INotifyDriveBhListener;
import com.pelberix.cyx_drive_sdk.libDriveBh.DriveBh;
import com.pelberix.cyx_drive_sdk.libDriveBh.DriveBhlibParameter;
import com.pelberix.cyx_drive_sdk.libDriveBh.GPSData;
import com.pelberix.cyx_drive_sdk.libDriveBh.MotionData;
import com.pelberix.cyx_drive_sdk.libDriveBh.SensorData;
import com.pelberix.wifi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 实时记录行程：传感器和GPS数据交给驾驶行为算法库，显示时长、里程、速度和检测到的事件。
 * simulate=1 时用生成的数据模拟一段驾驶（每秒一个点，周期60秒：起步、急加速、急转弯、急刹车、停车）。
 */
public class cyx_MainActivity_gaode extends Activity implements INotifyDriveBhListener {
	private static final String TAG = "cyx_MainActivity_gaode";

	/**
	 * Replaced in onCreate by the intent extra, which also defaults to 1; any other value uses the
	 * real sensors.
	 */
	private int simulate = 1;
	private String uid;

	private TextView mTvState;
	private ArrayAdapter<String> mEventAdapter;
	private final ArrayList<String> mEvents = new ArrayList<String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Milliseconds between simulated samples, also used as the minimum GPS update time. Simulated
	 * time still advances one second per sample, so an interval of 500 would replay the drive at
	 * twice real speed.
	 */
	private int mInterval = 1000;
	/**
	 * Volatile because the simulation thread polls it while the main thread clears it in
	 * onDestroy.
	 */
	private volatile boolean mRunning = false;
	private Thread mSimulateThread;
	private long mStartTime;		// 秒
	/**
	 * Written by the simulation thread or the location callback and read by showState on the main
	 * thread, hence volatile.
	 */
	private volatile long mSeconds = 0;
	private volatile float mSpeed = 0;

	private SensorManager mSensorManager;
	private LocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyx_activity_main_gaode);
		// Registering lets finishActivityStack close this screen; onDestroy removes it again.
		cyx_MyApplication.getInstance().addActivity(this);

		simulate = getIntent().getIntExtra("simulate", 1);
		uid = getIntent().getStringExtra("uid");
		Log.i(TAG, "uid=" + uid + ", simulate=" + simulate);

		mTvState = (TextView) findViewById(R.id.cyx_main_tv_state);
		mEventAdapter = new ArrayAdapter<String>(this, R.layout.cyx_item_text, mEvents);
		((ListView) findViewById(R.id.cyx_main_lv_events)).setAdapter(mEventAdapter);
		findViewById(R.id.cyx_main_btn_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化算法库：加速度、陀螺仪、重力、方向
		DriveBh.initDriveBhLib(new byte[]{DriveBh.SENSOR_OPEN, DriveBh.SENSOR_OPEN, DriveBh.SENSOR_OPEN, DriveBh.SENSOR_OPEN});
		DriveBhlibParameter parameter = new DriveBhlibParameter();
		// Keeps the 1000 ms default when the parameter call fails or reports zero or a negative
		// interval.
		if (DriveBh.getDriveBhParameter(parameter) == DriveBh.RESULT_SUCCEED && parameter.intervalForHandler > 0) {
			mInterval = parameter.intervalForHandler;
		}
		// Registered before any sample is fed, so the first event the library reports already
		// reaches this screen.
		DriveBhHandler.addNotifyDriveBhListener(this);

		mStartTime = System.currentTimeMillis() / 1000;
		// Must be true before the thread starts, otherwise its loop exits at once.
		mRunning = true;
		if (simulate == 1) {
			mSimulateThread = new Thread(simulateRunnable);
			mSimulateThread.start();
		} else {
			startSensors();
		}
		showState();
	}

	@Override
	protected void onDestroy() {
		// Order matters. The feeder is stopped and joined before uninitDriveBhLib, so no sample
		// reaches a torn-down library. The listener is also removed before teardown.
		mRunning = false;
		if (mSimulateThread != null) {
			// The interrupt wakes the thread from Thread.sleep and the loop breaks. join then
			// blocks the main thread until the last library call has returned.
			mSimulateThread.interrupt();
			try {
				mSimulateThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		stopSensors();
		DriveBhHandler.removeNotifyDriveBhListener(this);
		DriveBh.uninitDriveBhLib();
		// Drops any showState or event runnables still queued, so none of them touches the views
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		cyx_MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private void showState() {
		// Fills the state string from elapsed seconds, the library's running distance, the last
		// speed and the number of events in the list.
		mTvState.setText(getString(R.string.cyx_drive_state, mSeconds, DriveBh.getDistance(), mSpeed, mEvents.size()));
	}

	private final Runnable showStateRunnable = new Runnable() {
		@Override
		public void run() {
			showState();
		}
	};

	@Override
	public void onDriveBhHappened(int bh, GPSData gps, SensorData sensorData) {
		// Runs on the feeding thread, so only the text is built here. gps.time is in seconds and
		// is multiplied by 1000 for Date, then shown as local HH:mm:ss.
		final String item = getString(R.string.cyx_event_item,
				new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(gps.time * 1000)), eventName(bh));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Inserting at index 0 keeps the newest event on top. The list, the adapter and
				// the event count read by showState are only changed on the main thread.
				mEvents.add(0, item);
				mEventAdapter.notifyDataSetChanged();
				showState();
			}
		});
	}

	/**
	 * Maps a behaviour code to a label. Any unlisted code, such as 9, goes into the generic label
	 * as a number.
	 */
	private String eventName(int bh) {
		switch (bh) {
		case 4:
			return getString(R.string.cyx_event_hard_decel);
		case 5:
			return getString(R.string.cyx_event_hard_accel);
		case 6:
			return getString(R.string.cyx_event_hard_turn);
		case 7:
			return getString(R.string.cyx_event_overspeed);
		case 8:
			return getString(R.string.cyx_event_fatigue);
		case 29:
			return getString(R.string.cyx_event_hard_brake);
		default:
			return getString(R.string.cyx_event_other, bh);
		}
	}

	/**
	 * 模拟驾驶：每个间隔送一秒的数据
	 */
	private final Runnable simulateRunnable = new Runnable() {
		@Override
		public void run() {
			// Start coordinates. Each loop moves them by one second of travel at the current speed
			// and heading.
			double lat = 31.2304, lon = 121.4737;
			float speed = 0, dir = 0;
			long t = 0;
			while (mRunning) {
				// Position inside the 60-second cycle; for example, t = 70 gives s = 10.
				int s = (int) (t % 60);
				float newSpeed;
				float newDir = dir;
				// Speed in km/h by phase: s 0 to 9 ramps 0, 4 … 36; s 10 jumps to 49, a rise of 13
				// km/h in one second; s 11 to 44 holds 50; s 45 drops to 30; after that it falls 3
				// per second (s 50 gives 15) and stays 0 from s 55 to 59.
				if (s < 10)
					newSpeed = 4 * s;				// 起步
				else if (s == 10)
					newSpeed = 49;					// 急加速
				else if (s < 45)
					newSpeed = 50;
				else if (s == 45)
					newSpeed = 30;					// 急刹车
				else
					newSpeed = Math.max(0, 30 - 3 * (s - 45));
				// The heading changes only at s == 30, by 45 degrees, wrapping at 360.
				if (s == 30)
					newDir = (dir + 45) % 360;		// 急转弯
				// The speed change over one one-second step, converted from km/h to m/s, so the
				// result reads as m/s². For example, s 10 gives (49 - 36) / 3.6 ≈ 3.61 and s 45
				// gives (30 - 50) / 3.6 ≈ -5.56.
				float acc = (newSpeed - speed) / 3.6f;	// m/s²
				// The heading change in radians over one second, so it reads as rad/s. The
				// 45-degree turn at s 30 gives about 0.785; every other step gives 0.
				float turnRate = (float) Math.toRadians(newDir - dir);
				speed = newSpeed;
				dir = newDir;
				// Metres travelled in this one-second step.
				double m = speed / 3.6;
				// About 111195 m make one degree of latitude on a 6371 km sphere. For example, 50
				// km/h due north adds 13.89 / 111195 ≈ 0.000125 degrees.
				lat += m * Math.cos(Math.toRadians(dir)) / 111195.0;
				// East-west degrees shrink with cos(latitude), so the step is divided by it, using
				// the latitude already updated above.
				lon += m * Math.sin(Math.toRadians(dir)) / (111195.0 * Math.cos(Math.toRadians(lat)));

				// Simulated timestamp in seconds: one per step from the start time, whatever
				// mInterval is.
				int time = (int) (mStartTime + t);
				// Accelerometer sample: x carries the forward acceleration, y is 4 at the turn
				// step and 0.2 otherwise, and z is standard gravity.
				DriveBh.accDataHandler(new MotionData[]{motion(time, acc, s == 30 ? 4f : 0.2f, SensorManager.GRAVITY_EARTH)});
				// The gyroscope z value carries the turn rate, and the orientation x value below
				// carries the heading.
				DriveBh.gyroDataHandler(new MotionData[]{motion(time, 0, 0, turnRate)});
				DriveBh.gravityDataHandler(new MotionData[]{motion(time, 0, 0, SensorManager.GRAVITY_EARTH)});
				DriveBh.orientationDataHandler(new MotionData[]{motion(time, dir, 0, 0)});
				GPSData gps = new GPSData();
				gps.time = mStartTime + t;
				gps.latitude = lat;
				gps.longitude = lon;
				gps.altitude = 12;
				gps.speed = speed;
				gps.direction = dir;
				DriveBh.gpsDataHandler(new GPSData[]{gps});

				// Published for showState, which runs on the main thread from the posted runnable.
				mSeconds = t;
				mSpeed = speed;
				mHandler.post(showStateRunnable);
				t++;
				try {
					// An interrupt during sleep ends the loop at once; mRunning ends it at the
					// next check.
					Thread.sleep(mInterval);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	};

	private static MotionData motion(int time, float x, float y, float z) {
		MotionData data = new MotionData();
		data.time = time;
		data.mx = x;
		data.my = y;
		data.mz = z;
		return data;
	}

	// ---------- 真实传感器和GPS ----------

	private final SensorEventListener mSensorListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Each event becomes a one-element array stamped with wall-clock seconds, not the
			// event's own timestamp, with values 0 to 2 as x, y and z.
			MotionData[] datas = new MotionData[]{motion((int) (System.currentTimeMillis() / 1000),
					event.values[0], event.values[1], event.values[2])};
			// Only the four types registered in startSensors are forwarded; any other type is
			// dropped.
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				DriveBh.accDataHandler(datas);
				break;
			case Sensor.TYPE_GYROSCOPE:
				DriveBh.gyroDataHandler(datas);
				break;
			case Sensor.TYPE_GRAVITY:
				DriveBh.gravityDataHandler(datas);
				break;
			case Sensor.TYPE_ORIENTATION:
				DriveBh.orientationDataHandler(datas);
				break;
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			GPSData gps = new GPSData();
			// Location time is in milliseconds, and the library gets seconds.
			gps.time = location.getTime() / 1000;
			gps.latitude = location.getLatitude();
			gps.longitude = location.getLongitude();
			gps.altitude = location.getAltitude();
			// getSpeed is in m/s; for example, 10 m/s is sent as 36 km/h, the same unit the
			// simulation feeds.
			gps.speed = location.getSpeed() * 3.6f;		// km/h
			gps.direction = location.getBearing();
			gps.radius = location.getAccuracy();
			DriveBh.gpsDataHandler(new GPSData[]{gps});
			// Elapsed time follows the fix time, not the wall clock.
			mSeconds = gps.time - mStartTime;
			mSpeed = gps.speed;
			// Called directly because the updates were requested from onCreate on the main thread,
			// so they arrive on its looper.
			showState();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@SuppressWarnings("deprecation")
	private void startSensors() {
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		int[] types = new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY, Sensor.TYPE_ORIENTATION};
		// Each of the four types the device has is registered. A missing sensor is skipped, so the
		// library may get fewer streams.
		for (int type : types) {
			Sensor sensor = mSensorManager.getDefaultSensor(type);
			if (sensor != null)
				mSensorManager.registerListener(mSensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// A minimum of mInterval ms and 0 m between fixes.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mInterval, 0, mLocationListener);
		} catch (RuntimeException e) {
			// 没有GPS或没有定位权限
			Log.e(TAG, "requestLocationUpdates: " + e);
		}
	}

	private void stopSensors() {
		// The null checks cover simulation mode, where startSensors never ran.
		if (mSensorManager != null)
			mSensorManager.unregisterListener(mSensorListener);
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
	}
}
