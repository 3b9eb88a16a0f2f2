package com.pelberix.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelberix.wifi.tool.WifiHelper;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;
import com.pelberix.wifi.ui.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the cloud job tests: the app's start, bounded waits, and the parts
 * Android plays (the phone's Wi-Fi joining a network, starting the app's CommunicationService).
 */
class CloudJobs {

    interface Condition {
        boolean holds() throws Exception;
    }

    private static ServiceController<CommunicationService> service;

    /** The user's start: SplishActivity counts down into MainActivity. */
    static ActivityController<MainActivity> startApp() throws Exception {
        // WifiHelper is a process singleton: drop the one holding an earlier test's WifiManager
        Field f = WifiHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        service = null;
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // Four seconds of fake time let the splash page's delayed start run, so next is the intent
        // it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper while background threads work, until the condition holds (at most ms). */
    static void waitFor(String what, long ms, Condition c) throws Exception {
        // The deadline is in real time, because background threads run on the wall clock and not
        // on the looper's fake one.
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            // This is checked only after a failed holds(), so a condition that is true on the
            // first call passes even with ms 0.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Services the app starts while waiting get their commands here. Without this, a
            // condition set by the service never holds.
            runStartedServices();
        }
    }

    /**
     * The user taps "connect" on the live page with one device network (deviceSsid) in range; the
     * phone's Wi-Fi then reports it is connected to joinedSsid.
     */
    static void tapConnect(MainActivity main, String deviceSsid, String joinedSsid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        ScanResult device = ShadowScanResult.newInstance(deviceSsid, "02:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -40, 2412);
        shadowOf(wm).setScanResults(Collections.singletonList(device));
        // The click comes before the connection info below, so the app sees the device in the scan
        // before any join.
        main.findViewById(R.id.index_rl_win_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Connection info is set before the broadcast, so a receiver that reads getConnectionInfo
        // sees joinedSsid and network id 1.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(joinedSsid);
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setMacAddress("02:00:00:00:00:01");
        shadowOf(wm).setConnectionInfo(info);
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(joined);
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's receiver runs during the idle above and may start CommunicationService;
        // this hands that start to the service.
        runStartedServices();
    }

    /** Android's part: runs the commands the app sent to CommunicationService (one instance, like the system). */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are taken off the queue and dropped.
            if (!CommunicationService.class.getName().equals(i.getComponent().getClassName())) {
                continue;
            }
            // Only the first start creates the instance; later commands reach the same one, as the
            // system keeps one.
            if (service == null) {
                service = Robolectric.buildService(CommunicationService.class, i).create();
            }
            service.withIntent(i).startCommand(0, 1);
        }
    }
}
