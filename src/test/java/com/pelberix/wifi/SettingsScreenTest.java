/*
 * Drives SettingActivity, opened from MainActivity's right drawer, against a DashcamStandIn device
 * started fresh for each test. Each test connects through DashcamSession, opens the screen with
 * RightDrawerSupport.open, and then reads or changes settings. It checks both what the device
 * holds and what the screen shows. The rename, password and defaults tests also make the phone
 * lose and rejoin the device's network through RightDrawerSupport.reconnectAfterRestart.
 */
package com.pelberix.wifi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SettingActivity;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamStandIn;

import static com.pelberix.wifi.RightDrawerSupport.background;
import static com.pelberix.wifi.RightDrawerSupport.image;
import static com.pelberix.wifi.RightDrawerSupport.pickOption;
import static com.pelberix.wifi.RightDrawerSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (right drawer): the dashcam's 13 settings read and changed, WiFi name/password, defaults, SD format. */
@RunWith(RobolectricTestRunner.class)
// 所有测试同一种图形模式 = 同一个沙箱：另一个沙箱留下的直播 UDP 接收端会抢走 2224 的数据
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    /**
     * A new device per test, so settings changed by one test never reach the next.
     */
    private DashcamStandIn dev;
    /**
     * Assigned by open(); closeScreens destroys MainActivity through the reference
     * RightDrawerSupport kept when opening.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Started before the test body so a test can preset settings with setSetting before open()
        // connects and the screen reads them.
        dev = DashcamStandIn.start();
    }

    @After
    public void tearDown() {
        // Order matters: the screens are destroyed first so the app releases its live player and
        // UDP port, then the session closes, and only then the device stops.
        RightDrawerSupport.closeScreens();
        DashcamSession.close();
        dev.stop();
    }

    /**
     * Any setSetting presets must come before this call, because the screen reads all settings
     * while it opens.
     */
    private SettingActivity open() {
        main = DashcamSession.connect(dev);
        final SettingActivity s = RightDrawerSupport.open(main, R.id.rl_setting, SettingActivity.class).get();
        // 13 个设置都回来后加载框 4 秒后关
        DashcamSession.idle(4500);
        return s;
    }

    /** On open the screen shows what the dashcam holds, each of the 13 settings. */
    @Test
    public void opensWithTheDashcamsSettings() throws Exception {
        // Code and value pairs preset on the device; the asserts below check that the screen shows
        // each one.
        String[][] values = {{"2000", "1"}, {"3101", "0"}, {"2008", "0"}, {"2002", "2"}, {"2009", "3"}, {"3010", "1"},
                {"3100", "0"}, {"3001", "2"}, {"3002", "3"}, {"3008", "1"}, {"3000", "5"}, {"3006", "3"}, {"1003", "4"}};
        for (String[] v : values) {
            dev.setSetting(v[0], v[1]);
        }
        SettingActivity s = open();

        // Selection state is read as the resource a background or image was created from, as
        // RightDrawerSupport.background and image report.
        assertEquals(R.mipmap.btn_select_sense, background(s, R.id.setting_ll_vga));
        assertEquals(R.mipmap.btn_no_select_sense, background(s, R.id.setting_ll_720));
        assertEquals(R.mipmap.switch_off, image(s, R.id.setting_im_sound));
        assertEquals(R.mipmap.switch_off, image(s, R.id.setting_im_shock));
        assertEquals(R.mipmap.switch_on, image(s, R.id.setting_im_play_detect));
        assertEquals(R.mipmap.switch_off, image(s, R.id.setting_im_beep));
        assertEquals(s.getString(R.string.min_2), text(s, R.id.setting_tv_loop_recording_time));
        assertEquals(s.getString(R.string.normall_3), text(s, R.id.setting_tv_normall));
        assertEquals(s.getString(R.string.setting_s2), text(s, R.id.setting_tv_close));
        assertEquals(s.getString(R.string.min_2), text(s, R.id.setting_tv_screensave));
        // Hz and exposure are shown as plain text, not resource strings, so they are compared as
        // literals.
        assertEquals("60Hz", text(s, R.id.setting_tv_hz));
        assertEquals("2", text(s, R.id.setting_tv_exposure));
        assertEquals(s.getString(R.string.language_deu), text(s, R.id.setting_tv_language));
        assertEquals(s.getString(R.string.white_5), text(s, R.id.setting_tv_white));
        // Name and password are not among the presets; they come from the device's own
        // access-point data.
        assertEquals(dev.getSsid(), text(s, R.id.setting_tv_name));
        assertEquals(dev.getPassword(), text(s, R.id.setting_tv_pwd));
        // Proves the screen sent this exact command, not only that the values appear.
        assertTrue(dev.getCommandLog().contains("Q|1|0050"));
        // Saves a picture of the filled screen through DashcamSession.
        DashcamSession.screenshot(s, "settings");
    }

    /** Each switch, resolution button and option row sets its value on the dashcam and shows it. */
    @Test
    public void eachChangeReachesTheDashcam() throws Exception {
        SettingActivity s = open();
        // Each option row opens a popup and pickOption taps a row in the latest popup, so every
        // pick must directly follow the tap that opened it.
        s.findViewById(R.id.setting_ll_vga).performClick();
        s.findViewById(R.id.setting_im_sound).performClick();
        s.findViewById(R.id.setting_im_shock).performClick();
        s.findViewById(R.id.setting_im_beep).performClick();
        s.findViewById(R.id.setting_im_play_detect).performClick();
        s.findViewById(R.id.setting_rl_loop_time).performClick();
        pickOption(R.id.dialog_expouse_0);
        s.findViewById(R.id.setting_rl_close).performClick();
        pickOption(R.id.dialog_expouse__1);
        s.findViewById(R.id.setting_rl_screensave).performClick();
        pickOption(R.id.dialog_expouse__2);
        s.findViewById(R.id.setting_rl_white).performClick();
        pickOption(R.id.dialog_expouse_1);
        s.findViewById(R.id.setting_rl_normall).performClick();
        pickOption(R.id.dialog_expouse__3);
        s.findViewById(R.id.setting_rl_hz).performClick();
        pickOption(R.id.dialog_expouse__2);
        s.findViewById(R.id.setting_rl_exposure).performClick();
        // Saved while the exposure popup is still the latest one, before its row is picked.
        RightDrawerSupport.saveWindow(shadowOf(DashcamSession.app()).getLatestPopupWindow().getContentView(), "settings-exposure");
        pickOption(R.id.dialog_expouse__3);
        s.findViewById(R.id.setting_rl_language).performClick();
        pickOption(R.id.dialog_expouse_1);
        // The last pick should set 3006 to "4"; the test waits for that value before checking all
        // thirteen, then idles 500 more so the screen can update.
        DashcamSession.waitFor("the last change on the dashcam", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return "4".equals(dev.getSetting("3006"));
            }
        });
        DashcamSession.idle(500);

        // The order differs from the tap order; each pair is checked by code, and the failure
        // message names the code.
        String[][] expected = {{"2000", "1"}, {"3101", "0"}, {"2008", "0"}, {"3100", "0"}, {"3010", "1"}, {"2002", "3"},
                {"3001", "2"}, {"3002", "1"}, {"1003", "4"}, {"2009", "0"}, {"3008", "1"}, {"3000", "0"}, {"3006", "4"}};
        for (String[] e : expected) {
            assertEquals("setting " + e[0], e[1], dev.getSetting(e[0]));
        }
        assertEquals(R.mipmap.btn_select_sense, background(s, R.id.setting_ll_vga));
        assertEquals(R.mipmap.switch_off, image(s, R.id.setting_im_sound));
        assertEquals(R.mipmap.switch_off, image(s, R.id.setting_im_shock));
        assertEquals(R.mipmap.switch_off, image(s, R.id.setting_im_beep));
        assertEquals(R.mipmap.switch_on, image(s, R.id.setting_im_play_detect));
        assertEquals(s.getString(R.string.min_3), text(s, R.id.setting_tv_loop_recording_time));
        assertEquals(s.getString(R.string.setting_s2), text(s, R.id.setting_tv_close));
        assertEquals(s.getString(R.string.setting_s3), text(s, R.id.setting_tv_screensave));
        assertEquals(s.getString(R.string.white_5), text(s, R.id.setting_tv_white));
        assertEquals(s.getString(R.string.setting_s0), text(s, R.id.setting_tv_normall));
        assertEquals("60Hz", text(s, R.id.setting_tv_hz));
        // The picked exposure row makes the screen show "-3".
        assertEquals("-3", text(s, R.id.setting_tv_exposure));
        assertEquals(s.getString(R.string.language_jap), text(s, R.id.setting_tv_language));
    }

    /** Renaming the WiFi: the dashcam takes the new name, the app reconnects to it and shows it. */
    @Test
    public void renameWifiThenReconnect() throws Exception {
        SettingActivity s = open();
        s.findViewById(R.id.setting_btn_name).performClick();
        DashcamSession.idle();
        // dialog() waits until the fragment under this tag is showing before returning its view.
        View d = RightDrawerSupport.dialog(s, "ModifyDeviceNameDialog");
        // The field starts with the current name; after "MyCar" is typed, the device's SSID
        // becomes wifi_camera_MyCar rather than the bare text.
        assertEquals("168CarDVR-01", text(d, R.id.et_content));
        RightDrawerSupport.saveWindow(d.getRootView(), "settings-rename");
        RightDrawerSupport.type(d, R.id.et_content, "MyCar");
        d.findViewById(R.id.tv_confirm).performClick();
        DashcamSession.waitFor("the new name on the dashcam", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return "wifi_camera_MyCar".equals(dev.getSsid());
            }
        });

        // The password is unchanged here, so the reconnect answers the password prompt with
        // "12345678".
        RightDrawerSupport.reconnectAfterRestart(s, dev, "12345678");
        assertEquals("wifi_camera_MyCar", text(s, R.id.setting_tv_name));
        // The app must also store the new SSID under cur_dev_ssid, not only display it.
        assertEquals("wifi_camera_MyCar", PreferencesHelper.getSharedPreferences(s).getString("cur_dev_ssid", null));
    }

    /** Changing the password: the dashcam takes it, the app reconnects with it and shows it. */
    @Test
    public void changePasswordThenReconnect() throws Exception {
        SettingActivity s = open();
        s.findViewById(R.id.setting_btn_pwd).performClick();
        DashcamSession.idle();
        View d = RightDrawerSupport.dialog(s, "ModifyDevicePasswordDialog");
        RightDrawerSupport.type(d, R.id.modify_pwd_et, "road2017x");
        d.findViewById(R.id.modify_pwd_confirm).performClick();
        DashcamSession.waitFor("the new password on the dashcam", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return "road2017x".equals(dev.getPassword());
            }
        });

        // The reconnect must succeed with the new password, which proves the device took it.
        RightDrawerSupport.reconnectAfterRestart(s, dev, "road2017x");
        assertEquals("road2017x", text(s, R.id.setting_tv_pwd));
    }

    /** Name and password at once: both reach the dashcam, it restarts (0035), the app reconnects. */
    @Test
    public void changeNameAndPasswordThenReconnect() throws Exception {
        SettingActivity s = open();
        // One dialog for both values: et_content takes the name and et_first_input the password.
        s.findViewById(R.id.setting_tv_change).performClick();
        DashcamSession.idle();
        View d = RightDrawerSupport.dialog(s, "ModifyDeviceDialog");
        RightDrawerSupport.type(d, R.id.et_content, "Road7");
        RightDrawerSupport.type(d, R.id.et_first_input, "drive2017");
        d.findViewById(R.id.tv_confirm).performClick();
        // Waits on the restart count, since the name and password alone do not show that the
        // device restarted.
        DashcamSession.waitFor("the dashcam restarted", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getRestartCount() > 0;
            }
        });
        assertEquals("wifi_camera_Road7", dev.getSsid());
        assertEquals("drive2017", dev.getPassword());

        RightDrawerSupport.reconnectAfterRestart(s, dev, "drive2017");
        // After the reconnect the screen reloads its settings; 4500 of idle lets that loading box
        // close, and the loop then checks that no ProgressDialog is still showing.
        DashcamSession.idle(4500);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("still waiting: " + shown, shown instanceof ProgressDialog && shown.isShowing());
        }
        // Exactly one restart, so reconnecting must not trigger another.
        assertEquals(1, dev.getRestartCount());
        assertEquals("wifi_camera_Road7", text(s, R.id.setting_tv_name));
        assertEquals("drive2017", text(s, R.id.setting_tv_pwd));
    }

    /** Restore defaults: the dashcam resets and restarts; after the reconnect the screen reads the defaults again. */
    @Test
    public void restoreDefaultsThenReconnect() throws Exception {
        // Presets that differ from the defaults, so the reset can be seen: the screen first shows
        // language_deu and later language_cha.
        dev.setSetting("2002", "3");
        dev.setSetting("3006", "3");
        SettingActivity s = open();
        assertEquals(s.getString(R.string.language_deu), text(s, R.id.setting_tv_language));
        s.findViewById(R.id.setting_rl_default).performClick();
        DashcamSession.idle();
        RightDrawerSupport.tapInLatestDialog(R.id.dialog_btn2_rl_ok);
        DashcamSession.waitFor("the dashcam restarted", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getRestartCount() > 0;
            }
        });
        // The device already holds the default before the reconnect, and the success toast has
        // been shown.
        assertEquals("1", dev.getSetting("2002"));
        assertEquals(s.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());

        RightDrawerSupport.reconnectAfterRestart(s, dev, "12345678");
        DashcamSession.idle(4500);
        // These checks come after the reconnect and the 4500 reload wait, so they show the values
        // read again from the device.
        assertEquals(s.getString(R.string.min_1), text(s, R.id.setting_tv_loop_recording_time));
        assertEquals(s.getString(R.string.language_cha), text(s, R.id.setting_tv_language));
    }

    /** Formatting the SD card empties the dashcam's card and says so. */
    @Test
    public void formatSdCard() throws Exception {
        SettingActivity s = open();
        // The format row asks for confirmation in a two-button dialog; dialog_btn2_rl_ok is its
        // confirm button.
        s.findViewById(R.id.setting_rl_format).performClick();
        DashcamSession.idle();
        RightDrawerSupport.tapInLatestDialog(R.id.dialog_btn2_rl_ok);
        final String done = s.getString(R.string.format_success);
        // Waits on the success toast, then checks that the device's front and rear clip lists are
        // both empty.
        DashcamSession.waitFor("format done", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(dev.getFrontClips().isEmpty());
        assertTrue(dev.getRearClips().isEmpty());
        // The format also sets MainActivity's static CLEAN_ALL flag.
        assertTrue(MainActivity.CLEAN_ALL);
    }
}
