package com.pelberix.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.pelberix.wifi.dvr.DVRCarManager;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.DashcamStandIn;
import standin.TripServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The background data service (BackgroundGetDeviceDataService, started by MainActivity): when the phone
 * feels the car moving it fetches the trips the dashcam recorded (/SENSOR/ CSV over FTP) and uploads them
 * to the trip server (positions, and each trip with its distance and events from libDriveBh).
 */
@RunWith(RobolectricTestRunner.class)
public class DashcamTripsTest {

    private DashcamStandIn dashcam;
    private TripServerStandIn tripServer;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TripJobs.freshProcess();
        dashcam = DashcamStandIn.start();
        tripServer = TripServerStandIn.start();
        prefs = PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
        // 记录仪卡上：一个文件两段有GPS的行程（各约1.2公里，急加速、急转弯、急刹车各一次），
        // 一个文件一段不到200米的行程（不上传，但文件算处理完）
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 30 * 60000L));
        // Both files use the same start, 30 × 60000 ms = 30 minutes before now. The other
        // arguments shape the trips that the comment above lists.
        TripServerStandIn.writeSampleCsv(new File(dashcam.getSensorDir(), "T0000001.csv"), start, 120, true, "S1", "S2");
        TripServerStandIn.writeSampleCsv(new File(dashcam.getSensorDir(), "T0000002.csv"), start, 60, true, 5, "S3");
    }

    @After
    public void tearDown() {
        dashcam.stop();
        tripServer.stop();
    }

    /** The car moves while the app is in the background: the service joins the dashcam, fetches and uploads. */
    @Test
    public void inTheBackgroundMovementBringsTheDashcamTripsToTheTripServer() throws Exception {
        ActivityController<MainActivity> main = TripJobs.startApp();
        assertNotNull("MainActivity starts the data service", TripJobs.dataService());
        connectOnce(main.get());

        // 用户离开应用（断开记录仪），之后开车
        main.pause().stop();
        // This wait makes sure the move below happens with the app already offline, the state the
        // background path starts from.
        TripJobs.waitFor("the app offline", 20000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return ((MainApplication) RuntimeEnvironment.getApplication()).getIsOffLineMode();
            }
        });
        // 3f counts as driving. 1f, as the foreground test shows, starts nothing.
        TripJobs.move(3f);
        // 服务去连记录仪的WiFi，手机连上
        TripJobs.joinWifi(dashcam.getSsid());
        waitForUpload();

        List<JsonObject> strokes = tripServer.getStrokes(dashcam.getDeviceId());
        // Two strokes: T0000001.csv holds S1 and S2, and the short S3 in T0000002.csv is never
        // uploaded.
        assertEquals(2, strokes.size());
        for (JsonObject s : strokes) {
            double miles = s.get("miles").getAsDouble();
            // Each trip is about 1.2 km, so 1200 ± 100 passes.
            assertTrue("distance " + miles, miles > 1100 && miles < 1300);
            assertEquals(1, s.get("acc").getAsInt());
            assertEquals(1, s.get("turn").getAsInt());
            assertEquals(1, s.get("brake").getAsInt());
            assertEquals(2, s.get("source").getAsInt());
        }
        assertTrue(tripServer.getPositionCount(dashcam.getDeviceId()) > 4);
        // The fetch stamp is set too, so the fetch happened in this run.
        assertTrue(prefs.getLong("download_cardev_time", 0) > 0);
    }

    /**
     * In the foreground the service only fetches while the dashcam is connected and only uploads while
     * offline; a parked car's small shakes start nothing.
     */
    @Test
    public void inTheForegroundMovementFetchesOnlineAndUploadsOffline() throws Exception {
        ActivityController<MainActivity> main = TripJobs.startApp();
        connectOnce(main.get());

        // A small shake: nothing downloads.
        TripJobs.move(1f);
        assertFalse(DVRCarManager.getInstance().getIsDownloading());

        TripJobs.move(3f);
        // Fetched CSV files land under chainway/CSV/ followed by the dashcam's id.
        final File local = new File(Environment.getExternalStorageDirectory(), "chainway/CSV/" + dashcam.getDeviceId());
        TripJobs.waitFor("the CSV files on the phone", 20000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return prefs.getLong("download_cardev_time", 0) > 0;
            }
        });
        // Sorted because File.list gives no order.
        String[] names = local.list();
        Arrays.sort(names);
        assertEquals("[T0000001.csv, T0000002.csv]", Arrays.toString(names));
        // Still online, so the files are fetched but nothing is uploaded.
        assertEquals(0, tripServer.getStrokeCount());

        // 记录仪关掉WiFi，应用离线；再开车时上传
        dashcam.turnWifiOff();
        TripJobs.waitFor("the app offline", 20000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return ((MainApplication) RuntimeEnvironment.getApplication()).getIsOffLineMode();
            }
        });
        TripJobs.move(3f);
        waitForUpload();
        // Two strokes again: the short trip stays off the server.
        assertEquals(2, tripServer.getStrokeCount());
    }

    /** The user connects the dashcam once from the live page; the app learns its id. */
    private void connectOnce(MainActivity main) throws Exception {
        TripJobs.tapConnect(main, dashcam.getSsid());
        // Up to 30 s, since the connect goes through the dashcam's WiFi.
        TripJobs.waitFor("the dashcam's id", 30000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return dashcam.getDeviceId().equals(prefs.getString("device_id", null));
            }
        });
    }

    /** upload_cardev_time is written only when every CSV file is done (the short trip's file too). */
    private void waitForUpload() throws Exception {
        TripJobs.waitFor("all trips uploaded", 30000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return prefs.getLong("upload_cardev_time", 0) > 0;
            }
        });
    }

    /** After fetching in the background the service leaves the dashcam's network, also one without 168 in its name. */
    @Test
    public void inTheBackgroundTheServiceLeavesTheDashcamNetworkAfterFetching() throws Exception {
        dashcam.setSsid("wifi_camera_a1b2c3");
        ActivityController<MainActivity> main = TripJobs.startApp();
        connectOnce(main.get());
        main.pause().stop();
        // the app goes offline and leaves the dashcam's network a second after it stops
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TripJobs.move(3f);
        TripJobs.joinWifi(dashcam.getSsid());
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        // This is the network the service enabled last when it joined.
        int netId = Shadows.shadowOf(wm).getLastEnabledNetwork().first;
        Shadows.shadowOf(wm.getConnectionInfo()).setNetworkId(netId); // the network the service added
        waitForUpload();
        // The configuration is gone: the service removed the network it had added.
        assertNull(Shadows.shadowOf(wm).getWifiConfiguration(netId));
    }
}
