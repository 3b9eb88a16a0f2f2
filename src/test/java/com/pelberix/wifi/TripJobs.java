package com.pelberix.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.pelberix.cyx_drive_sdk.database.DVRDatabase;
import com.pelberix.cyx_drive_sdk.integrate.CYX_Drive_DNA;
import com.pelberix.cyx_drive_sdk.userManager.DVRUserInfo;
import com.pelberix.wifi.dvr.DVRCarManager;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;
import com.pelberix.wifi.ui.service.BackgroundGetDeviceDataService;
import com.pelberix.wifi.ui.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the trip tests: a fresh app process, the app's start with the services it
 * starts, and the parts Android plays (the phone's Wi-Fi, the motion sensor, running started services).
 */
class TripJobs {

    /**
     * A check for waitFor; if it throws, the wait ends and the test fails.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * One controller per service, as the system keeps one running instance; freshProcess drops
     * them so the next start builds new ones.
     */
    private static ServiceController<CommunicationService> communication;
    private static ServiceController<BackgroundGetDeviceDataService> background;

    /**
     * A new process: the app's singletons outlive a Robolectric test in one JVM (a phone has one
     * process per run), so drop them; the card is mounted and the phone has a linear-acceleration sensor.
     */
    static void freshProcess() throws Exception {
        set(DVRCarManager.class, "mIsRegister", false);
        set(DVRUserInfo.class, "mInstance", null);
        set(DVRDatabase.class, "mInstance", null);
        set(CYX_Drive_DNA.class, "instance", null);
        communication = null;
        background = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Added before the app starts; move() finds it through getDefaultSensor, which would give
        // null without it.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        // The fields are private; null as the target works only because they are static.
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The user's start: SplishActivity counts down into MainActivity, which starts its services. */
    static ActivityController<MainActivity> startApp() {
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only queues the services MainActivity starts; they run here.
        runStartedServices();
        return main;
    }

    /** The data service as the app started it (null if the app did not start it). */
    static BackgroundGetDeviceDataService dataService() {
        return background == null ? null : background.get();
    }

    /** Runs the main looper while background threads work, until the condition holds (at most ms). */
    static void waitFor(String what, long ms, Condition c) throws Exception {
        // Wall-clock deadline: the background threads work in real time, which looper time alone
        // would not advance.
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            // Checked only after the condition failed, so one that holds at the deadline still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Looper time moves by the same 20 ms as the sleep, so posted delays keep pace with
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Services started while waiting get their commands too.
            runStartedServices();
        }
    }

    /** The user taps "connect" with the dashcam's network in range; the phone then joins it. */
    static void tapConnect(MainActivity main, String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        // Location, Wi-Fi and the scan result are in place before the tap, for the button's
        // handler to find.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        // Strong signal (-40 dBm) on 2412 MHz, Wi-Fi channel 1.
        ScanResult device = ShadowScanResult.newInstance(ssid, "02:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
        shadowOf(wm).setScanResults(Collections.singletonList(device));
        main.findViewById(R.id.index_rl_win_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        joinWifi(ssid);
    }

    /** Android's part: the phone's Wi-Fi reports it is connected to ssid. */
    static void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Any id but -1, which WifiInfo uses for no network.
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Setting the connection info alone notifies no one; this broadcast tells the app's
        // receivers of the join.
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(joined);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Android's part: eleven readings of the linear-acceleration sensor of the given strength (m/s²). */
    static void move(float strength) {
        // dataService() stays null until the app has started the data service; before that this
        // line throws.
        SensorManager sm = (SensorManager) dataService().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        for (int i = 0; i < 11; i++) {
            // 0.8 and 0.6 give a vector of length strength: 10 makes (8, 6, 0), length 10.
            // Readings are 60 ms apart, from 0 to 600 ms.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{strength * 0.8f, strength * 0.6f, 0f}).setTimestamp(i * 60000000L).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android's part: runs the commands the app sent to its services (one instance each, like the system). */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            if (CommunicationService.class.getName().equals(name)) {
                if (communication == null) {
                    communication = Robolectric.buildService(CommunicationService.class, i).create();
                }
                // Every command goes to the same instance, created once; the start id is always 1.
                communication.withIntent(i).startCommand(0, 1);
            } else if (BackgroundGetDeviceDataService.class.getName().equals(name)) {
                if (background == null) {
                    background = Robolectric.buildService(BackgroundGetDeviceDataService.class, i).create();
                }
                background.withIntent(i).startCommand(0, 1);
            }
        }
    }
}
