package com.pelberix.wifi;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.pelberix.wifi.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamStandIn;

import static com.pelberix.wifi.DashcamSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The dashcam's state on the live page: rear camera, reverse gear, USB mode, SD card, its WiFi going off. */
@RunWith(RobolectricTestRunner.class)
public class LiveStateTest {

    private DashcamStandIn dev;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        dev = DashcamStandIn.start();
    }

    @After
    public void tearDown() {
        DashcamSession.close();
        dev.stop();
    }

    /** With a rear camera (0063) the switch button shows; it goes to the rear view and its SOS list, and back. */
    @Test
    public void rearCameraButtonSwitchesFrontAndRear() {
        connectWithRearCamera();
        main.findViewById(R.id.index_im_realcamera).performClick();
        // Rear live runs on channel 2, front live on channel 1.
        liveOn(2);
        sosCount(1);
        // Switching to the rear camera sends 0051. Switching back sends 0062.
        assertTrue(dev.getCommandLog().contains("C|1|0051|1"));

        main.findViewById(R.id.index_im_realcamera).performClick();
        liveOn(1);
        sosCount(2);
        assertTrue(dev.getCommandLog().contains("C|1|0062|1"));
    }

    /** Unplugging the rear camera while it shows closes the rear stream (0062) and returns to the front view. */
    @Test
    public void rearCameraUnpluggedReturnsToFront() {
        connectWithRearCamera();
        main.findViewById(R.id.index_im_realcamera).performClick();
        liveOn(2);
        sosCount(1);

        dev.plugRearCamera(false);
        liveOn(1);
        // The switch button must hide once the rear camera is gone.
        assertFalse(main.findViewById(R.id.index_im_realcamera).isShown());
        assertTrue(dev.getCommandLog().contains("C|1|0062|1"));
    }

    /** Reverse gear (0074 "1") shows the rear camera; leaving it ("0") the front one again. */
    @Test
    public void reversingShowsTheRearCamera() {
        connectWithRearCamera();
        dev.setReversing(true);
        liveOn(2);
        sosCount(1);
        dev.setReversing(false);
        liveOn(1);
    }

    /** USB mode (0001 "10") shows its dialog, leaving it closes the dialog; the dialog's button quits the app. */
    @Test
    public void usbModeDialog() {
        main = DashcamSession.connect(dev);
        dev.setUsbMode(true);
        // This waits for the dialog, since the USB state reaches the page asynchronously.
        DialogFragment usb = usbDialog(true);
        assertNotNull(DashcamSession.findText(usb.getView(), main.getString(R.string.device_in_usb_mode)));
        dev.setUsbMode(false);
        // Leaving USB mode must take the same dialog down, not only stop showing it.
        usbDialog(false);

        dev.setUsbMode(true);
        usbDialog(true).getView().findViewById(R.id.notify_dialog_confirm).performClick();
        DashcamSession.idle();
        // Confirming stops the service and finishes the activity.
        assertTrue(DashcamSession.serviceStopRequested());
        assertTrue(main.isFinishing());
    }

    /** No SD card (0011 "0"): the app says so and shows the retry view instead of the SOS list; retry says it again. */
    @Test
    public void noSdCard() {
        // This is set before connecting, so the first SD report the app gets already says there is
        // no card.
        dev.setSdPresent(false);
        main = DashcamSession.connect(dev);
        final View error = main.findViewById(R.id.index_ll_error_video);
        waitFor("no SD card shown", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return error.isShown();
            }
        });
        // Besides the retry view, a toast announces the missing card.
        assertEquals(main.getString(R.string.index_no_sd), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.index_lv_sos).isShown());

        main.findViewById(R.id.index_tv_error_video).performClick();
        DashcamSession.idle();
        // The retry must produce the follow-up message, not just repeat the first toast.
        assertEquals(main.getString(R.string.index_no_sdvideo), ShadowToast.getTextOfLatestToast());
    }

    /** The dashcam turns its WiFi off (0030): an alert says so; its button closes the app. */
    @Test
    public void deviceWifiOffAlertQuits() {
        main = DashcamSession.connect(dev);
        dev.turnWifiOff();
        Dialog dialog = DashcamSession.waitForDialog(main.getString(R.string.device_is_disabled_wifi));
        // The alert must belong to the main activity and not to another context.
        assertEquals(main, DashcamSession.ownerOf(dialog));
        View alert = dialog.getWindow().getDecorView();
        assertTrue(main.findViewById(R.id.index_rl_win_btn).isShown());

        DashcamSession.clickText(alert, main.getString(R.string.confirm));
        // 1200 ms lets the delayed quit run.
        DashcamSession.idle(1200);
        assertTrue(DashcamSession.serviceStopRequested());
        assertTrue(main.isFinishing());
    }

    private void connectWithRearCamera() {
        main = DashcamSession.connect(dev);
        final View button = main.findViewById(R.id.index_im_realcamera);
        waitFor("rear camera button", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return button.isShown();
            }
        });
    }

    private void liveOn(final int channel) {
        waitFor("live channel " + channel, new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getLiveChannel() == channel;
            }
        });
    }

    private void sosCount(final int n) {
        final ListView sos = (ListView) main.findViewById(R.id.index_lv_sos);
        waitFor(n + " SOS clips", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return sos.isShown() && sos.getAdapter().getCount() == n;
            }
        });
    }

    private DialogFragment usbDialog(final boolean shown) {
        waitFor("USB dialog " + (shown ? "shown" : "gone"), new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // The dialog is looked up by this field name on the activity.
                return (DashcamSession.shownDialog(main, "mUsbModeDialog") != null) == shown;
            }
        });
        return DashcamSession.shownDialog(main, "mUsbModeDialog");
    }
}
