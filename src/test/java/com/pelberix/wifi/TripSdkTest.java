/*
 * Exercises the trip SDK against local HTTP servers and a dashcam. Each test first resets the
 * process-wide singletons with TripJobs.freshProcess and registers a user through DVRManager. It
 * then writes GBK CSV trips into that user's folder and uploads them, with callbacks fed into
 * latches. The first test calls each CYX_Drive_DNA display method and builds the activity from the
 * intent it started. It polls that screen's views until the trip data appears, then checks that
 * exitSDK finishes every screen. Other tests cover null replies, a compression round trip, user
 * switches, bad rows, foreign locales, failed servers and downloads into a named folder.
 */
package com.pelberix.wifi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelberix.cyx_drive_sdk.bean.GpsInfo;
import com.pelberix.cyx_drive_sdk.dvr.DVRCSVUtil;
import com.pelberix.cyx_drive_sdk.dvr.DVRManager;
import com.pelberix.cyx_drive_sdk.dvr.OnDownloadFTPFileListener;
import com.pelberix.cyx_drive_sdk.integrate.CYX_Drive_DNA;
import com.pelberix.cyx_drive_sdk.ui.cyx_MainActivity_gaode;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripDetailActivity_gaode;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsCarDVRActivity;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsDisplayByMonthActivity;
import com.pelberix.cyx_drive_sdk.ui.cyx_TripsHistoryListActivity;
import com.pelberix.cyx_drive_sdk.userManager.DVRUserInfo;
import com.pelberix.cyx_drive_sdk.util.CEXCompress;
import com.pelberix.wifi.util.HostSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.DashcamStandIn;
import standin.TripServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip SDK's public calls (CYX_Drive_DNA): each opens its screen, which shows the caller's trips
 * from the trip server; exitSDK closes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class TripSdkTest {

    /**
     * The single user id used both for the upload and for every display call.
     */
    private static final String UID = "driver-7";

    @Test
    public void eachCallOpensItsScreenWithTheTripsAndExitClosesThem() throws Exception {
        // Drops the SDK singletons left by earlier tests, so no previous registration or database
        // carries over.
        TripJobs.freshProcess();
        TripServerStandIn tripServer = TripServerStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Must finish before the display calls, since the screens show what the server holds
            // for UID.
            uploadTwoTrips(app);
            JsonObject last = null;
            // Finds the server's record of trip S2, the later of the two trips (three minutes ago
            // against six), whose figures the last-trip screen must show.
            for (JsonObject s : tripServer.getStrokes(UID)) {
                if ("S2".equals(s.get("stroke").getAsString())) {
                    last = s;
                }
            }

            CYX_Drive_DNA dna = CYX_Drive_DNA.getInstance();
            // Initialize is called once, before the first display call.
            dna.Initialize(app);
            // Collects every screen opened, so the exitSDK check can cover them all.
            List<Activity> screens = new ArrayList<Activity>();

            dna.displayLastTimeTrip(UID);
            // The display call only starts an intent; open builds the activity from it and asserts
            // it is the expected screen.
            Activity detail = open(app, cyx_TripDetailActivity_gaode.class, screens);
            String summary = waitForText(detail, R.id.cyx_detail_tv_summary, "得分");
            // The server's miles value is divided by 1000 and printed with two decimals in
            // Locale.US; for example, 2345 would appear as "里程 2.35 公里".
            assertTrue(summary, summary.contains(String.format(Locale.US, "里程 %.2f 公里", last.get("miles").getAsDouble() / 1000)));
            // Counts that a single sample trip yields, separated by ideographic spaces.
            assertTrue(summary, summary.contains("急加速 1　急减速 0　急转弯 1") && summary.contains("急刹车 1"));
            assertTrue(summary, summary.contains("得分 " + last.get("score").getAsInt()));
            // More than two point rows shows the trip's track was loaded, not only its header.
            assertTrue(rows(detail, R.id.cyx_detail_lv_points).size() > 2);

            dna.displayAllTripsHistory(UID);
            Activity history = open(app, cyx_TripsHistoryListActivity.class, screens);
            waitForText(history, R.id.cyx_history_tv_summary, "行程 2 段");
            // Only rows starting with an ideographic space count as trips, so any other rows in
            // the list do not affect the count of 2.
            waitForStrokeRows(history, R.id.cyx_history_lv_days, 2);

            dna.displayTripsCarDVR(UID);
            Activity dvr = open(app, cyx_TripsCarDVRActivity.class, screens);
            // The week totals are twice one trip's counts, because both trips fall on the same
            // day.
            waitForText(dvr, R.id.cyx_dvr_tv_week, "急加速 2　急减速 0　急转弯 2　急刹车 2");
            waitForStrokeRows(dvr, R.id.cyx_dvr_lv_trips, 2);

            dna.displayTripsByMonth(UID);
            Activity month = open(app, cyx_TripsDisplayByMonthActivity.class, screens);
            waitForText(month, R.id.cyx_month_tv_summary, "急加速 2　急减速 0　急转弯 2　急刹车 2");

            // 实时记录（模拟驾驶，第10秒急加速）
            dna.startToDrive(UID);
            final Activity drive = open(app, cyx_MainActivity_gaode.class, screens);
            // Polls for up to 30 s until the newest event row ends with 急加速.
            TripJobs.waitFor("a hard acceleration while driving", 30000, new TripJobs.Condition() {
                @Override
                public boolean holds() {
                    List<String> events = rows(drive, R.id.cyx_main_lv_events);
                    return !events.isEmpty() && events.get(events.size() - 1).endsWith("急加速");
                }
            });
            String state = ((TextView) drive.findViewById(R.id.cyx_main_tv_state)).getText().toString();
            // The distance shown must have moved off 0.00 while driving.
            assertTrue(state, !state.contains("里程 0.00"));

            dna.exitSDK();
            // exitSDK alone must have finished every screen opened above.
            for (Activity a : screens) {
                assertTrue(a.getClass().getSimpleName(), a.isFinishing());
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound for the next
            // test.
            tripServer.stop();
        }
    }

    /** The old trip list call answers null when the server's reply has no trip list. */
    @Test
    public void historyTripInfoWithoutATripListIsNull() throws Exception {
        TripJobs.freshProcess();
        // The reply has a code and a message but no trip list.
        HttpServer server = tripServerAnswering("{\"code\":1,\"msg\":\"no trips\"}");
        try {
            // Both overloads, with and without a date, must answer null rather than throw.
            assertNull(CYX_Drive_DNA.getInstance().HistoryTripInfo(UID, 0, 1));
            assertNull(CYX_Drive_DNA.getInstance().HistoryTripInfo(UID, "2024-05-01", 0, 1));
        } finally {
            server.stop(0);
        }
    }

    /** A block of 127 points (the count byte reads 128) decompresses to the points it was made of. */
    @Test
    public void aCompressedBlockOf127PointsReadsBack() {
        List<GpsInfo> points = new ArrayList<GpsInfo>();
        // Points one second apart, with minutes from i / 60 and seconds from i % 60, so i = 126
        // gives 10:02:06. Longitude steps by 0.0001, so i = 5 gives 121.4705.
        for (int i = 0; i < 127; i++) {
            GpsInfo g = new GpsInfo();
            g.setTime(String.format(Locale.US, "2024-05-01 10:%02d:%02d", i / 60, i % 60));
            g.setLongitude(121.47 + i * 0.0001);
            g.setLatitude(31.23);
            g.setSpeed((short) 50);
            points.add(g);
        }
        // A round trip: the compressed bytes are parsed back with a second, independent
        // CEXCompress.
        List<GpsInfo> read = new CEXCompress().parse(new CEXCompress().zip(points, 1));
        assertEquals(127, read.size());
        assertEquals(121.4705, read.get(5).getLongitude(), 0.0001);
        assertEquals(50, read.get(5).getSpeed());
        assertEquals("2024-05-01 10:02:06", read.get(126).getTime());
    }

    /** After a user switch, the new user's trips are uploaded from that user's folder. */
    @Test
    public void afterAUserSwitchTheUsersOwnTripsAreUploaded() throws Exception {
        TripJobs.freshProcess();
        TripServerStandIn tripServer = TripServerStandIn.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            DVRManager.getInstance().initRegisterInfo("dashcam-1", "chainway", app);
            // The second registration switches the current user to driver-8.
            DVRManager.getInstance().initRegisterInfo("driver-8", "chainway", app);
            // The file goes straight into chainway/CSV/driver-8 on external storage, so the upload
            // only finds it if the switch moved the SDK to that folder.
            writeTrip(new File(Environment.getExternalStorageDirectory(), "chainway/CSV/driver-8"), "T0000001.csv",
                    TripServerStandIn.sampleCsv(recently(), 120, true, "S1"));
            assertTrue(upload().allSuccess);
            assertEquals(1, tripServer.getStrokes("driver-8").size());
        } finally {
            tripServer.stop();
        }
    }

    /** A row with an empty field is skipped, the file's trip still goes up; so does one read in a comma-decimal locale. */
    @Test
    public void aBadRowOrACommaLocaleStillUploadsTheTrip() throws Exception {
        TripJobs.freshProcess();
        TripServerStandIn tripServer = TripServerStandIn.start();
        Locale locale = Locale.getDefault();
        try {
            DVRManager.getInstance().initRegisterInfo("driver-9", "chainway", RuntimeEnvironment.getApplication());
            File dir = new File(DVRUserInfo.getInstance().getmCSVFileDir());
            // Rows are split on CRLF; the first ",50," in row 50 becomes ",,", leaving that row
            // with one empty field.
            String[] rows = TripServerStandIn.sampleCsv(recently(), 120, true, "S1").split("\r\n");
            rows[50] = rows[50].replaceFirst(",50,", ",,");
            writeTrip(dir, "T0000001.csv", String.join("\r\n", rows));
            assertTrue(upload().allSuccess);
            assertEquals(1, tripServer.getStrokes("driver-9").size());

            // German formatting uses a comma as the decimal separator. The default locale is
            // restored in finally so it does not reach later tests.
            Locale.setDefault(Locale.GERMANY);
            writeTrip(dir, "T0000002.csv", TripServerStandIn.sampleCsv(recently(), 120, true, "S2"));
            assertTrue(upload().allSuccess);
            // The count of 2 covers the first trip and this second one, written and read under the
            // German locale.
            assertEquals(2, tripServer.getStrokes("driver-9").size());
        } finally {
            Locale.setDefault(locale);
            tripServer.stop();
        }
    }

    /** With no trip server, or one that gives an empty answer for the trip, the file is reported failed and the upload ends. */
    @Test
    public void aFailedTripServerIsReportedAndTheUploadEnds() throws Exception {
        TripJobs.freshProcess();
        DVRManager.getInstance().initRegisterInfo("driver-10", "chainway", RuntimeEnvironment.getApplication());
        writeTrip(new File(DVRUserInfo.getInstance().getmCSVFileDir()), "T0000001.csv",
                TripServerStandIn.sampleCsv(recently(), 120, true, "S1"));
        // With nothing listening on the server's port, exactly one failure is reported, with code
        // 9.
        assertEquals("[9]", upload().failed.toString());
        // An empty body is sent with no content length, so this upload reaches the server but gets
        // nothing back; it must fail with code 11.
        HttpServer server = tripServerAnswering("");
        try {
            assertEquals("[11]", upload().failed.toString());
        } finally {
            server.stop(0);
        }
    }

    /** A caller that names the folder for the dashcam's files finds them there. */
    @Test
    public void aDownloadIntoANamedFolderPutsTheFilesThere() throws Exception {
        TripJobs.freshProcess();
        DashcamStandIn dashcam = DashcamStandIn.start();
        try {
            // The trip is put in the dashcam's sensor folder, where the FTP download reads it.
            writeTrip(dashcam.getSensorDir(), "T0000001.csv", TripServerStandIn.sampleCsv(recently(), 120, true, "S1"));
            DVRManager.getInstance().initRegisterInfo("driver-11", "chainway", RuntimeEnvironment.getApplication());
            final CountDownLatch done = new CountDownLatch(1);
            // The folder argument "dvrtrips" replaces the chainway folder that the other tests
            // use. Only onDownloadFinish releases the latch, so a hang fails the await.
            DVRManager.getInstance().downloadFTPFiles(HostSettings.DEVICE_IP, DashcamStandIn.FTP_PORT, HostSettings.DEVICE_FTP_USER,
                    HostSettings.DEVICE_FTP_PASSWORD, "driver-11", "dvrtrips", new OnDownloadFTPFileListener() {
                        public void onDownloadInit(int errorCode, boolean isOk) {
                        }

                        public void onDownloadPrograss(String filename, int totalfilecounts, int nowfileIndex) {
                        }

                        public void onDownloadFailed(int errorCode, int totalfilecounts, int nowfileIndex) {
                        }

                        public void onDownloadAllSuccess(int totalfilecounts) {
                        }

                        public void onDownloadFinish() {
                            done.countDown();
                        }
                    });
            assertTrue(done.await(30, TimeUnit.SECONDS));
            // The file must land under dvrtrips/CSV/<user> on external storage.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "dvrtrips/CSV/driver-11/T0000001.csv").isFile());
        } finally {
            dashcam.stop();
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
        // Both start times fall within the last six minutes, so both trips count on today.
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

            // Only full success releases the latch, so a failed upload makes the await time out
            // and the assertion fail.
            public void onUploadAllSuccess(int csvFileCount) {
                done.countDown();
            }

            public void onUploadFinish() {
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
    }

    /** The upload of a caller: the codes of the files that failed, whether all went up; it must end. */
    private static class Upload implements DVRCSVUtil.OnUploadStrokeListener {
        final List<Integer> failed = new ArrayList<Integer>();
        boolean allSuccess;
        final CountDownLatch finished = new CountDownLatch(1);

        public void onUploadInit(int code, boolean canUpload) {
        }

        public void onUploadPrograss(String fileName, int sum, int nowCount) {
        }

        /**
         * Collects every failure code in order, so a test can compare the whole list.
         */
        public void onUploadFailed(int code, String fileName, int sum, int nowCount) {
            failed.add(code);
        }

        public void onUploadAllSuccess(int csvFileCount) {
            allSuccess = true;
        }

        public void onUploadFinish() {
            finished.countDown();
        }
    }

    private static Upload upload() throws Exception {
        Upload u = new Upload();
        DVRManager.getInstance().uploadHTTPFiles(u);
        // Waits for onUploadFinish rather than success, so failed uploads can be inspected too.
        assertTrue("the upload ends", u.finished.await(30, TimeUnit.SECONDS));
        return u;
    }

    private static String recently() {
        // Ten minutes before now, in the default time zone, with Locale.US digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 10 * 60000L));
    }

    /** A dashcam CSV file (GBK) in dir. */
    private static void writeTrip(File dir, String name, String csv) throws IOException {
        dir.mkdirs();
        FileOutputStream os = new FileOutputStream(new File(dir, name));
        try {
            // The CSV is written as GBK bytes, the encoding the dashcam's files use.
            os.write(csv.getBytes("GBK"));
        } finally {
            os.close();
        }
    }

    /** A trip server on the stand-in's address that takes positions and answers every other request with body. */
    private static HttpServer tripServerAnswering(final String body) throws IOException {
        // Binds the same host and port as TripServerStandIn, so the SDK reaches this server
        // without any change.
        HttpServer server = HttpServer.create(new InetSocketAddress(TripServerStandIn.HOST, TripServerStandIn.PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // Reads the whole request body before the reply is sent.
                while (ex.getRequestBody().read(new byte[8192]) > 0) {
                }
                // /sdk/position/batch always gets a success reply; every other path gets the given
                // body.
                byte[] b = (ex.getRequestURI().getPath().equals("/sdk/position/batch") ? "{\"code\":0,\"msg\":\"ok\"}" : body).getBytes("UTF-8");
                // A length of -1 sends no body at all, which is how an empty body is answered.
                ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static Activity open(Application app, Class<? extends Activity> screen, List<Activity> screens) {
        // Takes the next intent the application started, so screens must be opened in the same
        // order as the SDK calls.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, next).setup().get();
        screens.add(a);
        return a;
    }

    private static String waitForText(Activity a, final int id, final String part) throws Exception {
        final TextView tv = (TextView) a.findViewById(id);
        // Polls for up to 30 s with TripJobs.waitFor, which also idles the looper and runs started
        // services; it returns the full text.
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
                // Requires exactly n trip rows; more rows fail just as fewer do.
                return strokeRows(rows(a, id)) == n;
            }
        });
    }

    private static List<String> rows(Activity a, int id) {
        ListView lv = (ListView) a.findViewById(id);
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each adapter item is turned into text with String.valueOf, so the checks match
            // whatever its toString produces.
            list.add(String.valueOf(lv.getAdapter().getItem(i)));
        }
        return list;
    }

    /** rows of single trips (they start with an ideographic space) */
    private static int strokeRows(List<String> rows) {
        int n = 0;
        for (String r : rows) {
            // The full-width space U+3000 marks a trip row; all other rows are skipped.
            if (r.startsWith("　")) {
                n++;
            }
        }
        return n;
    }
}
