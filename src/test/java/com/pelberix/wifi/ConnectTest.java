package com.pelberix.wifi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.manager.MConstant;
import com.pelberix.wifi.manager.SocketConnectListener;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.lib.MjpegView;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.DashcamStandIn;

import static com.pelberix.wifi.DashcamSession.idle;
import static com.pelberix.wifi.DashcamSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connect: the live page's connect button finds the dashcam's WiFi, joins it, opens the control link and shows the
 * live view; the choice between two dashcams, the password prompt, disconnect and quit.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private DashcamStandIn dev;

    @Before
    public void setUp() throws Exception {
        dev = DashcamStandIn.start();
    }

    @After
    public void tearDown() {
        DashcamSession.close();
        dev.stop();
    }

    /**
     * A new user taps connect: "connecting" shows, the phone joins the dashcam with the default password, the
     * handshake runs and the live page shows the stand-in's frames with the clock, the recording dot and the SOS list.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapConnectShowsLiveFrames() throws Exception {
        // NATIVE graphics is needed by screenshot(), and it gives the decoded frame its real
        // width.
        final MainActivity main = DashcamSession.startApp();
        DashcamSession.inRange(dev.getSsid());
        DashcamSession.tapConnect(main);
        // This is checked right after the tap, while the app still waits for the phone to join.
        assertNotNull("connecting dialog", DashcamSession.shownDialog(main, "NotifyDialog"));
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);

        assertNull(DashcamSession.shownDialog(main, "NotifyDialog"));
        assertFalse(main.findViewById(R.id.index_rl_win_btn).isShown());
        assertFalse(((MainApplication) main.getApplication()).getIsOffLineMode());
        assertEquals(dev.getSsid(), PreferencesHelper.getSharedPreferences(main).getString("cur_dev_ssid", null));
        List<String> log = dev.getCommandLog();
        // Both the auth command and the 0037 query must be logged. On failure the message shows
        // the whole log.
        assertTrue(log.toString(), log.contains("C|0002|0599|0008|AUTH_KEY") && log.contains("Q|1|0037"));
        // the front camera's frames, as the stand-in sends them
        byte[] jpeg = ((MjpegView) main.findViewById(R.id.container1)).getBitmapData();
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(640, frame.getWidth());

        final TextView clock = (TextView) main.findViewById(R.id.index_tv_time);
        final View dot = main.findViewById(R.id.index_redpoint);
        final ListView sos = (ListView) main.findViewById(R.id.index_lv_sos);
        // These show after the first frames, so they are polled rather than asserted right after
        // waitForLive.
        waitFor("clock, recording dot and SOS list", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return clock.isShown() && dot.isShown() && sos.isShown() && sos.getAdapter().getCount() == 2;
            }
        });
        assertTrue(clock.getText().toString().startsWith(main.getString(R.string.index_zb)));
        assertTrue(main.findViewById(R.id.index_im_disable_wifi).isShown());
        DashcamSession.screenshot(main, "live");
    }

    /** Two dashcams in range: the app lists them; the one picked is joined and shown. */
    @Test
    public void twoDashcamsInRangeAskWhichOne() {
        MainActivity main = DashcamSession.startApp();
        DashcamSession.inRange("168CarDVR-02", dev.getSsid());
        DashcamSession.tapConnect(main);
        DialogFragment list = DashcamSession.shownDialog(main, "DeviceListDialog");
        assertNotNull("device list", list);
        ListView rows = (ListView) list.getView().findViewById(R.id.device_list_lv);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(dev.getSsid(), rows.getAdapter().getItem(1));
        // The row's view comes from the adapter as the list would lay it out; position and id are
        // both 1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        idle();

        assertNull(DashcamSession.shownDialog(main, "DeviceListDialog"));
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);
    }

    /** A network saved with no password (it was open before): the app asks for the password and joins with it. */
    @Test
    public void networkWithoutStoredPasswordPromptsForIt() {
        MainActivity main = DashcamSession.startApp();
        // The SSID is saved with an empty password, as after joining it as an open network.
        PreferencesHelper.putStringValue(main, dev.getSsid(), "");
        DashcamSession.inRange(dev.getSsid());
        DashcamSession.tapConnect(main);

        enterPassword(main, dev.getPassword());
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);
    }

    /**
     * A wrong saved password: the phone's authentication fails, the app says so, forgets it and asks again.
     * The dashcam then reports its SSID and password, so the next connect joins without a prompt.
     */
    @Test
    public void wrongPasswordToastsAndPromptsAgain() {
        dev.setPassword("carpass99");
        final MainActivity main = DashcamSession.startApp();
        PreferencesHelper.putStringValue(main, dev.getSsid(), "oldpass99");
        DashcamSession.inRange(dev.getSsid());
        DashcamSession.tapConnect(main);
        DashcamSession.phoneJoins(dev);

        assertEquals(main.getString(R.string.wifi_password_error), ShadowToast.getTextOfLatestToast());
        // The wrong password is removed under the SSID, not just cleared.
        assertNull(PreferencesHelper.getSharedPreferences(main).getString(dev.getSsid(), null));
        DashcamSession.idle(2000); // the user reads the toast and types
        enterPassword(main, dev.getPassword());
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);
        // This is polled, since the SSID and password come from the dashcam after the live view is
        // up.
        waitFor("password kept under the SSID", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return "carpass99".equals(PreferencesHelper.getSharedPreferences(main).getString(dev.getSsid(), null));
            }
        });

        main.findViewById(R.id.index_im_disable_wifi).performClick();
        // phoneLeaves needs the app to have finished disconnecting, so the closed link is awaited
        // first.
        waitFor("link closed", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getClientCount() == 0;
            }
        });
        DashcamSession.phoneLeaves();
        DashcamSession.tapConnect(main);
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);
        // The password saved from the dashcam was used, so no prompt showed.
        assertNull(DashcamSession.shownDialog(main, "inputPasswordDialog"));
    }

    /** Nothing to connect to: WiFi off asks to turn it on; no dashcam in the scan says so. */
    @Test
    public void wifiOffOrNoDashcamSaysSo() {
        MainActivity main = DashcamSession.startApp();
        // WiFi is turned off before the tap, so the app asks to turn it on instead of scanning.
        DashcamSession.wifi().setWifiEnabled(false);
        DashcamSession.tapConnect(main);
        DialogFragment off = DashcamSession.shownDialog(main, "WiFiDisable");
        assertNotNull("WiFi off dialog", off);
        assertNotNull(DashcamSession.findText(off.getView(), main.getString(R.string.wifi_is_disable)));
        off.getView().findViewById(R.id.notify_dialog_confirm).performClick();
        idle();

        DashcamSession.wifi().setWifiEnabled(true);
        // Only a network that is not a dashcam is in range, so the app toasts and keeps the
        // connect button.
        DashcamSession.inRange("HomeNet");
        DashcamSession.tapConnect(main);
        assertEquals(main.getString(R.string.connect_no_have), ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.index_rl_win_btn).isShown());
    }

    /** The dashcam refuses the phone (0029 "-1"): the app says so and leaves its network. */
    @Test
    public void rejectedConnectionAlertsAndLeaves() {
        dev.setHandshakeReply("-1");
        MainActivity main = DashcamSession.startApp();
        DashcamSession.inRange(dev.getSsid());
        DashcamSession.tapConnect(main);
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForDialog(main.getString(R.string.reject_connection));
        assertNull(DashcamSession.shownDialog(main, "NotifyDialog"));
        // 1200 ms lets the app remove the network before phoneLeaves checks that it did.
        DashcamSession.idle(1200);
        DashcamSession.phoneLeaves();
        assertTrue(main.findViewById(R.id.index_rl_win_btn).isShown());
        // Channel 0 means streaming never started.
        assertEquals(0, dev.getLiveChannel());
    }

    /** The disconnect button closes the link (0034), removes the dashcam's network and shows the connect button. */
    @Test
    public void disconnectButtonLeavesTheDashcam() {
        dev.setSsid("wifi_camera_a1b2c3");
        final MainActivity main = DashcamSession.connect(dev);
        main.findViewById(R.id.index_im_disable_wifi).performClick();
        DashcamSession.idle(200);
        waitFor("link closed", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getClientCount() == 0;
            }
        });
        assertTrue(dev.getCommandLog().contains("C|1|0034|1"));
        DashcamSession.phoneLeaves();

        assertTrue(main.findViewById(R.id.index_rl_win_btn).isShown());
        assertFalse(main.findViewById(R.id.container1).isShown());
        assertTrue(((MainApplication) main.getApplication()).getIsOffLineMode());
        assertEquals(0, dev.getLiveChannel());
    }

    /** The phone joins the dashcam's network but its control link does not answer: the app says the connection failed. */
    @Test
    public void controlLinkDownSaysConnectFailed() {
        final MainActivity main = DashcamSession.startApp();
        DashcamSession.inRange(dev.getSsid());
        DashcamSession.tapConnect(main);
        dev.stop();
        DashcamSession.phoneJoins(dev);
        waitFor("connection error dialog", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return DashcamSession.shownDialog(main, "ConnectionErrorNotify") != null;
            }
        });
        DialogFragment error = DashcamSession.shownDialog(main, "ConnectionErrorNotify");
        assertNotNull(DashcamSession.findText(error.getView(), main.getString(R.string.connect_failed)));
    }

    /** After a disconnect, an address where no dashcam answers is reported as no dashcam (0x05). */
    @Test
    public void reconnectAfterDisconnectFindsNoDashcam() {
        final List<Integer> states = new ArrayList<>();
        // This drives ControlManager directly, without the UI; close() releases it after the test.
        ControlManager cm = ControlManager.getInstance();
        cm.registerSocketConnectListener(new SocketConnectListener() {
            @Override
            public void onSocketStatusChanged(Integer status) {
                states.add(status);
            }
        });
        cm.connectSocket("127.0.0.1");
        waitFor("linked", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return states.contains(MConstant.SOCKET_STATUS_CONNECTED);
            }
        });
        cm.disconnectSocket();
        dev.stop();
        // Clearing here means only the second attempt's states count.
        states.clear();
        cm.connectSocket("127.0.0.1");
        waitFor("no dashcam", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return states.contains(MConstant.SOCKET_STATUS_NO_168DVRCAR);
            }
        });
        assertFalse(states.toString(), states.contains(MConstant.SOCKET_STATUS_CONNECTION_TIMEOUT));
    }

    /** Reconnecting with the saved SSID and password (connectDevice()) joins the WPA network with that password. */
    @Test
    public void reconnectWithSavedPasswordJoins() {
        final MainActivity main = DashcamSession.connect(dev);
        main.findViewById(R.id.index_im_disable_wifi).performClick();
        waitFor("link closed", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getClientCount() == 0;
            }
        });
        DashcamSession.phoneLeaves();
        // connectDevice() uses the SSID and password saved by the first connect instead of the
        // button.
        main.connectDevice();
        DashcamSession.idle();
        int id = shadowOf(DashcamSession.wifi()).getLastEnabledNetwork().first;
        WifiConfiguration config = shadowOf(DashcamSession.wifi()).getWifiConfiguration(id);
        // WifiConfiguration keeps a WPA passphrase in double quotes.
        assertEquals("\"" + dev.getPassword() + "\"", config.preSharedKey);
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);
    }

    /**
     * A phone set to Arabic still sets the dashcam's clock in the digits it reads (0040). Its name sorts it first
     * (JUnit's order), as the service's date format is made when its class loads.
     */
    @Test
    public void clockSetInWesternDigitsOnArabicPhone() {
        // The locale is set before connect, so the date format is built under it when the
        // service's class loads.
        Locale.setDefault(new Locale("ar", "EG"));
        DashcamSession.connect(dev);
        boolean sent = false;
        for (String c : dev.getCommandLog()) {
            // The pattern is four ASCII digits then five space-separated pairs of them;
            // Arabic-Indic digits do not match [0-9].
            sent |= c.matches("C\\|1\\|0040\\|[0-9]{4}( [0-9]{2}){5}");
        }
        assertTrue(dev.getCommandLog().toString(), sent);
    }

    /** Back on the live page asks whether to quit; confirm tells the dashcam (0034), stops the service and closes the app. */
    @Test
    public void backKeyQuits() {
        MainActivity main = DashcamSession.connect(dev);
        main.onBackPressed();
        idle();
        Dialog exit = DashcamSession.latestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(DashcamSession.findText(exit.getWindow().getDecorView(), main.getString(R.string.whether_exit_app)));
        DashcamSession.clickText(exit.getWindow().getDecorView(), main.getString(R.string.confirm));
        // 1200 ms lets the app send 0034 and ask for the service to stop.
        DashcamSession.idle(1200);

        assertTrue(dev.getCommandLog().contains("C|1|0034|1"));
        // This also destroys and clears the service, so close() has none left to destroy.
        assertTrue(DashcamSession.serviceStopRequested());
        assertTrue(main.isFinishing());
        // phoneLeaves asserts that the app removed the dashcam's network on quit.
        DashcamSession.phoneLeaves();
    }

    /**
     * This types the password into the prompt and confirms. It fails unless the prompt was showing
     * before and closed after.
     */
    private static void enterPassword(MainActivity main, String password) {
        DialogFragment prompt = DashcamSession.shownDialog(main, "inputPasswordDialog");
        assertNotNull("password prompt", prompt);
        ((EditText) prompt.getView().findViewById(R.id.input_password_et)).setText(password);
        prompt.getView().findViewById(R.id.input_password_confirm).performClick();
        idle();
        assertNull(DashcamSession.shownDialog(main, "inputPasswordDialog"));
    }
}
