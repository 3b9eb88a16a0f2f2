package com.pelberix.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelberix.cyx_drive_sdk.dvr.DVRCSVUtil;
import com.pelberix.cyx_drive_sdk.dvr.DVRManager;
import com.pelberix.cyx_drive_sdk.integrate.CYX_Drive_DNA;
import com.pelberix.cyx_drive_sdk.ui.cyx_MainActivity_gaode;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripDetailActivity_gaode;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsCarDVRActivity;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsDisplayByMonthActivity;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsHistoryListActivity;
import com.pelberix.cyx_drive_sdk.userManager.DVRUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.TripServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip SDK's public calls (CYX_Drive_DNA): each opens its screen, which shows the caller's trips
 * from the trip server; exitSDK closes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class TripSdkTest {

    private static final String UID = "driver-7";

    @Test
    public void eachCallOpensItsScreenWithTheTripsAndExitClosesThem() throws Exception {
        TripJobs.freshProcess();
        TripServerStandIn tripServer = TripServerStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            uploadTwoTrips(app);
            JsonObject last = null;
            for (JsonObject s : tripServer.getStrokes(UID)) {
                if ("S2".equals(s.get("stroke").getAsString())) {
                    last = s;
                }
            }

            CYX_Drive_DNA dna = CYX_Drive_DNA.getInstance();
            dna.Initialize(app);
            List<Activity> screens = new ArrayList<Activity>();

            dna.displayLastTimeTrip(UID);
            Activity detail = open(app, cyx_TripDetailActivity_gaode.class, screens);
            String summary = waitForText(detail, R.id.cyx_detail_tv_summary, "得分");
            assertTrue(summary, summary.contains(String.format(Locale.US, "里程 %.2f 公里", last.get("miles").getAsDouble() / 1000)));
            assertTrue(summary, summary.contains("急加速 1　急减速 0　急转弯 1") && summary.contains("急刹车 1"));
            assertTrue(summary, summary.contains("得分 " + last.get("score").getAsInt()));
            assertTrue(rows(detail, R.id.cyx_detail_lv_points).size() > 2);

            dna.displayAllTripsHistory(UID);
            Activity history = open(app, cyx_TripsHistoryListActivity.class, screens);
            waitForText(history, R.id.cyx_history_tv_summary, "行程 2 段");
            waitForStrokeRows(history, R.id.cyx_history_lv_days, 2);

            dna.displayTripsCarDVR(UID);
            Activity dvr = open(app, cyx_TripsCarDVRActivity.class, screens);
            waitForText(dvr, R.id.cyx_dvr_tv_week, "急加速 2　急减速 0　急转弯 2　急刹车 2");
            waitForStrokeRows(dvr, R.id.cyx_dvr_lv_trips, 2);

            dna.displayTripsByMonth(UID);
            Activity month = open(app, cyx_TripsDisplayByMonthActivity.class, screens);
            waitForText(month, R.id.cyx_month_tv_summary, "急加速 2　急减速 0　急转弯 2　急刹车 2");

            // 实时记录（模拟驾驶，第10秒急加速）
            dna.startToDrive(UID);
            final Activity drive = open(app, cyx_MainActivity_gaode.class, screens);
            TripJobs.waitFor("a hard acceleration while driving", 30000, new TripJobs.Condition() {
                @Override
                public boolean holds() {
                    List<String> events = rows(drive, R.id.cyx_main_lv_events);
                    return !events.isEmpty() && events.get(events.size() - 1).endsWith("急加速");
                }
            });
            String state = ((TextView) drive.findViewById(R.id.cyx_main_tv_state)).getText().toString();
            assertTrue(state, !state.contains("里程 0.00"));

            dna.exitSDK();
            for (Activity a : screens) {
                assertTrue(a.getClass().getSimpleName(), a.isFinishing());
            }
        } finally {
            tripServer.stop();
        }
    }

    /** A caller's upload through the SDK: the dashcam's CSV in the SDK's folder, then uploadHTTPFiles. */
    private static void uploadTwoTrips(Application app) throws Exception {
        DVRManager.getInstance().initRegisterInfo(UID, "chainway", app);
        File dir = new File(DVRUserInfo.getInstance().getmCSVFileDir());
        dir.mkdirs();
        // 两段行程在最近6分钟里（同一天）
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        TripServerStandIn.writeSampleCsv(new File(dir, "T0000001.csv"), local.format(new Date(now - 6 * 60000L)), 120, true, "S1");
        TripServerStandIn.writeSampleCsv(new File(dir, "T0000002.csv"), local.format(new Date(now - 3 * 60000L)), 120, true, "S2");
        final CountDownLatch done = new CountDownLatch(1);
        DVRManager.getInstance().uploadHTTPFiles(new DVRCSVUtil.OnUploadStrokeListener() {
            public void onUploadInit(int code, boolean canUpload) {
            }

            public void onUploadPrograss(String fileName, int sum, int nowCount) {
            }

            public void onUploadFailed(int code, String fileName, int sum, int nowCount) {
            }

            public void onUploadAllSuccess(int csvFileCount) {
                done.countDown();
            }

            public void onUploadFinish() {
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    private static Activity open(Application app, Class<? extends Activity> screen, List<Activity> screens) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, next).setup().get();
        screens.add(a);
        return a;
    }

    private static String waitForText(Activity a, final int id, final String part) throws Exception {
        final TextView tv = (TextView) a.findViewById(id);
        TripJobs.waitFor("\"" + part + "\" on " + a.getClass().getSimpleName(), 30000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return tv.getText().toString().contains(part);
            }
        });
        return tv.getText().toString();
    }

    private static void waitForStrokeRows(final Activity a, final int id, final int n) throws Exception {
        TripJobs.waitFor(n + " trips on " + a.getClass().getSimpleName(), 30000, new TripJobs.Condition() {
            @Override
            public boolean holds() {
                return strokeRows(rows(a, id)) == n;
            }
        });
    }

    private static List<String> rows(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            list.add(String.valueOf(lv.getAdapter().getItem(i)));
        }
        return list;
    }

    /** rows of single trips (they start with an ideographic space) */
    private static int strokeRows(List<String> rows) {
        int n = 0;
        for (String r : rows) {
            if (r.startsWith("　")) {
                n++;
            }
        }
        return n;
    }
}
