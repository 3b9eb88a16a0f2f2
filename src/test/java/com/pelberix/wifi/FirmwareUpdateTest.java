/*
 * Drives the app's firmware update under Robolectric against a CloudStandIn server that all tests
 * share, started once before the class and stopped after it, and a DashcamStandIn started and
 * stopped inside each test. Before each test the cloud is told to offer NEW, and preferences are
 * seeded as if the app had run before and the dashcam had last reported OLD. Each test starts the
 * app through CloudJobs and answers OneDialog prompts, which it finds by their text. It then polls
 * with CloudJobs.waitFor until preferences, the dashcam's firmware id, a toast or a dialog reach
 * the expected state.
 */
package com.pelberix.wifi;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.dialog.OneDialog;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.CloudStandIn;
import standin.DashcamStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Firmware update: on a later start the cloud offers newer firmware than the dashcam last reported,
 * the user downloads it (size and MD5 checked), and when the dashcam reports its old version the
 * app pushes the file over FTP and applies it with 0035.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * OLD and NEW differ only in their last segment: OLD is what the dashcam is recorded as
     * running, and NEW is what the cloud offers.
     */
    private static final String OLD = "R168-5201N84-20160101";
    private static final String NEW = "R168-5201N84-20170301";

    private static CloudStandIn cloud;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Before
    public void laterStart() {
        // Re-sets the seed-1 file before every test, undoing the seed-2 file that
        // firmwareNotMatchingItsMd5IsNotKept puts on the shared server.
        cloud.setFirmware(NEW, firmware(NEW, 1));
        // Held so the tests can read what the app stored, with "xxx" as the default meaning unset.
        prefs = PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
        // 以前启动过（手机记录已上传），也连过记录仪（它报过旧固件）
        PreferencesHelper.putBooleanValue(RuntimeEnvironment.getApplication(), "user_id_upload", true);
        PreferencesHelper.putStringValue(RuntimeEnvironment.getApplication(), "soft_id", OLD);
    }

    @Test
    public void newerFirmwareIsDownloadedAndPushedToTheDashcam() throws Exception {
        DashcamStandIn dashcam = DashcamStandIn.start();
        try {
            MainActivity main = CloudJobs.startApp().get();
            // Clicking the offer prompt's button starts the download.
            clickOneDialog(main.getString(R.string.firmware_finding));
            // The id becomes NEW only once the download has been stored, so this waits up to 20 s
            // for a completed download rather than just a started one.
            CloudJobs.waitFor("downLoad_soft_id", 20000, new CloudJobs.Condition() {
                @Override
                public boolean holds() {
                    return NEW.equals(prefs.getString("downLoad_soft_id", "xxx"));
                }
            });
            File file = new File(prefs.getString("downLoad_soft_path", "xxx"));
            // The stored file must match the served bytes exactly, not just in size.
            assertArrayEquals(cloud.getFirmware(), Files.readAllBytes(file.toPath()));
            // Looks up the token the cloud issued for the user_id the app sent, then requires that
            // both the soft/version and app/version requests carried that same token.
            String token = cloud.getTokens().get(cloud.getLastParams("soft/version").get("user_id"));
            assertEquals(token, cloud.getLastParams("soft/version").get("token"));
            assertEquals(token, cloud.getLastParams("app/version").get("token"));

            // 记录仪连上后报旧固件（0550）→ 提示升级 → FTP 上传 JL_AC51.bfu → 0035
            CloudJobs.tapConnect(main, "wifi_camera_A1B2C3", "wifi_camera_A1B2C3");
            clickOneDialog(main.getString(R.string.firmware_update));
            final DashcamStandIn d = dashcam;
            CloudJobs.waitFor("the dashcam's new firmware", 30000, new CloudJobs.Condition() {
                @Override
                public boolean holds() {
                    // Holds only after the file has reached the dashcam and been applied, when the
                    // dashcam reports NEW.
                    return NEW.equals(d.getFirmwareId());
                }
            });
        } finally {
            // Stops the dashcam even when an assertion fails, so the next test can start its own.
            dashcam.stop();
        }
    }

    /** An upload that fails (the downloaded file is gone) closes the update's progress dialog. */
    @Test
    public void failedUploadClosesItsProgress() throws Exception {
        // Records NEW as already downloaded, at a cache path where this test writes no file, so
        // the upload has nothing to send.
        PreferencesHelper.putStringValue(RuntimeEnvironment.getApplication(), "downLoad_soft_id", NEW);
        PreferencesHelper.putStringValue(RuntimeEnvironment.getApplication(), "downLoad_soft_path",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "JL_AC51.bfu").getPath());
        DashcamStandIn dashcam = DashcamStandIn.start();
        try {
            MainActivity main = CloudJobs.startApp().get();
            CloudJobs.tapConnect(main, "wifi_camera_A1B2C3", "wifi_camera_A1B2C3");
            clickOneDialog(main.getString(R.string.firmware_update));
            // Taken straight after the click, while the update's progress dialog is the latest
            // one.
            final Dialog progress = ShadowDialog.getLatestDialog();
            // Checking that it shows first means the wait below proves it closed, not that it
            // never opened.
            assertTrue(progress.isShowing());
            CloudJobs.waitFor("the progress closed", 30000, new CloudJobs.Condition() {
                @Override
                public boolean holds() {
                    return !progress.isShowing();
                }
            });
        } finally {
            dashcam.stop();
        }
    }

    @Test
    public void firmwareNotMatchingItsMd5IsNotKept() throws Exception {
        MainActivity main = CloudJobs.startApp().get();
        // Waits for the prompt without clicking it, so the file can change in between.
        Dialog dialog = waitForOneDialog(main.getString(R.string.firmware_finding));
        // 服务器上的文件在提示之后变了：大小相同，MD5 不同
        cloud.setFirmware(NEW, firmware(NEW, 2));
        // The click comes after the swap, so the bytes downloaded differ from those offered when
        // the prompt appeared.
        dialog.findViewById(R.id.dialog_update_one_rl).performClick();
        final String fail = main.getString(R.string.firmware_download_fail);
        CloudJobs.waitFor("the failure toast", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                return fail.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A rejected download leaves no id and no path behind.
        assertEquals("xxx", prefs.getString("downLoad_soft_id", "xxx"));
        assertFalse(prefs.contains("downLoad_soft_path"));
    }

    private static Dialog waitForOneDialog(final String text) throws Exception {
        // Passes only when the latest dialog is a showing OneDialog whose text view reads exactly
        // the given text, and fails after 30 s.
        CloudJobs.waitFor("dialog \"" + text + "\"", 30000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof OneDialog && d.isShowing()
                        && text.equals(((TextView) d.findViewById(R.id.dialog_update_one_tv)).getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void clickOneDialog(String text) throws Exception {
        waitForOneDialog(text).findViewById(R.id.dialog_update_one_rl).performClick();
    }

    /** 固件文件：第一行是固件 id，后面是内容 */
    private static byte[] firmware(String id, int seed) {
        // Builds a 64 KiB file whose head is the id plus a newline: for NEW that is 22 bytes,
        // followed by 65514 seeded random bytes. Equal seeds give equal bytes, so seeds 1 and 2
        // yield files of the same size but different content.
        byte[] head = (id + "\n").getBytes(StandardCharsets.ISO_8859_1);
        // Pads with zeros to 65536 bytes, keeping the head at the front; the random body then
        // overwrites the zeros.
        byte[] data = Arrays.copyOf(head, 64 * 1024);
        byte[] body = new byte[data.length - head.length];
        new Random(seed).nextBytes(body);
        System.arraycopy(body, 0, data, head.length, body.length);
        return data;
    }
}
