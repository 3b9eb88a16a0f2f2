/*
 * Robolectric tests of the version screen that is opened from the right drawer. Each test starts a
 * dashcam in setUp, connects MainActivity to it through DashcamSession, opens VersionActivity and
 * waits until the screen shows the dashcam's device id and firmware id. One test checks the
 * displayed versions. One follows the app-update check: it leaves the dashcam's WiFi, joins a home
 * network, shows the update dialog and opens the APK link. One pushes downloaded firmware to the
 * dashcam and waits for the dashcam to restart and the link to drop. tearDown closes the screens,
 * then the session, then the dashcam.
 */
package com.pelberix.wifi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.os.Environment;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.VersionActivity;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import standin.CloudStandIn;
import standin.DashcamStandIn;

import static com.pelberix.wifi.RightDrawerSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version screen (right drawer): app and dashcam versions, the app-update check, the firmware push. */
@RunWith(RobolectricTestRunner.class)
// 所有测试同一种图形模式 = 同一个沙箱：另一个沙箱留下的直播 UDP 接收端会抢走 2224 的数据
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VersionScreenTest {

    /**
     * Firmware id written as the first line of the downloaded file and saved as downLoad_soft_id;
     * the push test waits until the dashcam reports exactly this id.
     */
    private static final String NEW = "R168-5201N84-20170301";

    private DashcamStandIn dev;
    /**
     * Only the update-check test starts the cloud. JUnit builds a new instance for each test, so
     * this field is null in the other tests.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        dev = DashcamStandIn.start();
    }

    @After
    public void tearDown() {
        RightDrawerSupport.closeScreens();
        DashcamSession.close();
        dev.stop();
        // The null check skips the cloud in tests that never started it.
        if (cloud != null) {
            cloud.stop();
        }
    }

    private VersionActivity open() {
        MainActivity main = DashcamSession.connect(dev);
        // Taps the drawer row rl_version and takes the VersionActivity it starts.
        final VersionActivity v = RightDrawerSupport.open(main, R.id.rl_version, VersionActivity.class).get();
        // The versions reach the screen asynchronously from the dashcam. Waiting for both fields
        // keeps later assertions from reading an empty screen.
        DashcamSession.waitFor("the dashcam's versions", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getDeviceId().equals(text(v, R.id.device_id)) && dev.getFirmwareId().equals(text(v, R.id.version_id));
            }
        });
        return v;
    }

    /** The screen shows the app's version and the dashcam's firmware version and device id. */
    @Test
    public void showsAppAndDashcamVersions() throws Exception {
        VersionActivity v = open();
        String appVersion = v.getPackageManager().getPackageInfo(v.getPackageName(), 0).versionName;
        assertEquals(appVersion, text(v, R.id.version_tv_banben));
        // Besides showing the firmware id, the screen stores it under the "soft_id" preference.
        assertEquals(dev.getFirmwareId(), PreferencesHelper.getSharedPreferences(v).getString("soft_id", null));
        DashcamSession.screenshot(v, "version");
    }

    /** Checking for an app update leaves the dashcam's WiFi; on the home network a newer version is offered. */
    @Test
    public void appUpdateCheckOffersTheNewerVersion() throws Exception {
        cloud = CloudStandIn.start();
        cloud.setAppVersion(2, "1.1");
        cloud.setReleaseNotes("en_US", "Faster file list");
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeWiFi\"";
        // Registers a home network with the WiFi manager so the update check has a network to
        // switch to. Its id is compared with the last enabled network after the click.
        int homeId = DashcamSession.wifi().addNetwork(home);
        VersionActivity v = open();

        // The check first drops the dashcam link, which puts the app into offline mode, and then
        // enables the home network.
        v.findViewById(R.id.version_tv_check_sf).performClick();
        DashcamSession.idle(1500);
        assertTrue(((MainApplication) v.getApplication()).getIsOffLineMode());
        assertEquals(homeId, (int) shadowOf(DashcamSession.wifi()).getLastEnabledNetwork().first);
        // 手机回到家里的网络
        DashcamSession.joined("HomeWiFi", homeId);
        // After the phone joins the network, this broadcast is what tells the app that
        // connectivity changed, so it can query the cloud.
        v.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        DashcamSession.waitFor("the update dialog", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Requiring dialog_up_msg tells the update dialog apart from any other alert
                // dialog that may be the latest.
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_up_msg) != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message comes from the release notes set for en_US.
        assertEquals("Faster file list", ((TextView) dialog.findViewById(R.id.dialog_up_msg)).getText().toString());
        AppStart.save(dialog.getWindow().getDecorView(), new File("target/screens/version-update.png"));
        // Confirming the update opens the cloud's APK URL through an ACTION_VIEW intent.
        dialog.findViewById(R.id.dialog_up_ok).performClick();
        DashcamSession.idle();
        Intent view = shadowOf(v).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(cloud.getApkUrl(), view.getDataString());
    }

    /** Without downloaded firmware the dashcam is up to date; with newer firmware downloaded it is pushed by FTP and applied. */
    @Test
    public void downloadedFirmwareIsPushedToTheDashcam() throws Exception {
        VersionActivity v = open();
        // With no firmware downloaded, the check shows the version_zxgj toast.
        v.findViewById(R.id.version_im_check_hw).performClick();
        DashcamSession.idle();
        assertEquals(v.getString(R.string.version_zxgj), ShadowToast.getTextOfLatestToast());

        // 首页已经下载好较新的固件
        File file = new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/VersionFiles/JL_AC51.bfu");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // The file starts with the firmware id on its own line, followed by the body. ISO_8859_1
        // writes one byte per character.
        out.write((NEW + "\nfirmware body\n").getBytes(StandardCharsets.ISO_8859_1));
        out.close();
        // The screen is given the downloaded firmware's id and the file's path through these two
        // preferences.
        PreferencesHelper.putStringValue(v, "downLoad_soft_id", NEW);
        PreferencesHelper.putStringValue(v, "downLoad_soft_path", file.getPath());
        v.findViewById(R.id.version_im_check_hw).performClick();
        DashcamSession.idle();
        // This dialog row starts the FTP push of the file.
        RightDrawerSupport.tapInLatestDialog(R.id.dialog_update_one_rl);
        DashcamSession.waitFor("the new firmware on the dashcam", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return NEW.equals(dev.getFirmwareId());
            }
        });
        // Applying the firmware restarts the dashcam exactly once.
        assertEquals(1, dev.getRestartCount());
        final MainApplication app = (MainApplication) v.getApplication();
        // The restart breaks the connection, so the app is expected to end up in offline mode.
        DashcamSession.waitFor("the dashcam link dropped", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return app.getIsOffLineMode();
            }
        });
    }
}
