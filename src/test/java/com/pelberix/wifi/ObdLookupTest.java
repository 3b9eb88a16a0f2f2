/*
 * Robolectric tests for the OBD lookup against a CloudStandIn started once for the whole class,
 * with device entries under PN and one under another PN. Each test starts the app through
 * CloudJobs, taps connect on the same pair of SSIDs, and feeds a QR frame to CaptureActivity's
 * camera, whose result is returned to MainActivity. The first test checks the listed devices and
 * that picking one connects to it. The second checks that a code that is not a PN is refused
 * without a cloud device query. CommunicationService's static address and mode are reset
 * afterwards so later tests are unaffected.
 */
package com.pelberix.wifi;

import android.app.DialogFragment;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.util.HostSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.CloudStandIn;
import standin.DashcamStandIn;
import zxing.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OBD lookup: on a chainway_ network the app scans the OBD box's QR code (its PN), asks the cloud
 * for the devices behind that PN, lists them, and connects to the address picked.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdLookupTest {

    private static final String PN = "860195030161795";

    /**
     * Shared across both tests. The second test only looks at calls made after its own scan.
     */
    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addObdDevice(PN, "127.0.0.3", "02:aa:bb:cc:dd:01", "0x2", 1);
        cloud.addObdDevice(PN, "127.0.0.4", "02:aa:bb:cc:dd:04", "0x2", 0);
        cloud.addObdDevice(PN, "127.0.0.5", "02:aa:bb:cc:dd:02", "0x1", 1);   // 不是后拉设备
        cloud.addObdDevice(PN, "127.0.0.6", "02:00:00:00:00:01", "0x2", 1);   // 手机自己
        // An entry under a different PN, which must not appear in the list for PN.
        cloud.addObdDevice("860195030161796", "127.0.0.7", "02:aa:bb:cc:dd:03", "0x2", 1);
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void scannedPnListsItsDevicesAndConnectsToThePick() throws Exception {
        // 记录仪在另一个地址上（不是默认的 HostSettings.DEVICE_IP），只有按选中的地址才连得上
        String defaultIp = HostSettings.DEVICE_IP;
        // The property is read when DashcamStandIn.start runs. It is restored in finally so later
        // dashcams use the default address.
        System.setProperty("pelberix.device.ip", "127.0.0.3");
        final DashcamStandIn dashcam;
        try {
            dashcam = DashcamStandIn.start();
        } finally {
            System.setProperty("pelberix.device.ip", defaultIp);
        }
        try {
            final MainActivity main = CloudJobs.startApp().get();
            CloudJobs.tapConnect(main, "wifi_camera_A1B2C3", "chainway_OBD0001");

            scanQr(main, PN);

            CloudJobs.waitFor("the device list", 20000, new CloudJobs.Condition() {
                @Override
                public boolean holds() {
                    // Each poll runs 100 ms of main-looper time so the dialog work posted by the
                    // cloud reply can happen.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    DialogFragment d = (DialogFragment) main.getFragmentManager().findFragmentByTag("deviceipListDialog");
                    return d != null && d.getDialog() != null && d.getDialog().isShowing();
                }
            });
            DialogFragment list = (DialogFragment) main.getFragmentManager().findFragmentByTag("deviceipListDialog");
            ListView rows = (ListView) list.getDialog().findViewById(R.id.device_ip_lv);
            assertEquals(2, rows.getAdapter().getCount());
            TextView ip = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_device_ip_ip);
            assertTrue(ip.getText().toString().contains("127.0.0.3"));

            // The row view is built straight from the adapter and passed to the click, with no
            // layout needed.
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("127.0.0.3", main.device_ip);
            CloudJobs.waitFor("the dashcam's control link", 20000, new CloudJobs.Condition() {
                @Override
                public boolean holds() {
                    return dashcam.getClientCount() > 0;
                }
            });
        } finally {
            dashcam.stop();
            // 进程里的静态状态：别让后面的测试连到这个地址
            CommunicationService.setDeviceIP(null);
            CommunicationService.setModeState(50001);
        }
    }

    @Test
    public void nonPnCodeIsRefused() throws Exception {
        MainActivity main = CloudJobs.startApp().get();
        CloudJobs.tapConnect(main, "wifi_camera_A1B2C3", "chainway_OBD0001");
        // The call count before the scan marks where this test's cloud calls begin.
        int calls = cloud.getCalls().size();
        scanQr(main, "http://example.com/obd");
        // Looper time, then real sleep for background work, then a final idle to flush anything it
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast must start with the scan-failure prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("扫描失败"));
        assertFalse(cloud.getCalls().subList(calls, cloud.getCalls().size()).contains("obd/devices"));
    }

    /** The camera sees a QR code of text; CaptureActivity's result goes back to MainActivity as Android does. */
    private static void scanQr(MainActivity main, String text) throws Exception {
        // Tapping connect launched CaptureActivity for a result with request code 9000.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(9000, scan.requestCode);
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The private camera is read by reflection to get its preview size and to deliver a frame.
        Field f = CaptureActivity.class.getDeclaredField("mCamera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is built at the camera's own preview size, so the decoder reads it at the
        // expected dimensions.
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
        CloudJobs.waitFor("the scan result", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                return capture.isFinishing();
            }
        });
        // Hands the scanner's result code and intent back to MainActivity the way the platform
        // would.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** An NV21 preview frame of the camera looking at a QR code of text (luminance plane, then neutral chroma). */
    static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The QR square takes three quarters of the shorter side. For example, 640 by 480 gives a
        // 360-pixel square.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by interleaved chroma at half that size.
        // For example, 640 by 480 needs 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma. The loop below overwrites only the luminance plane.
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
                // 16 and 235 are the black and white levels of video-range luminance.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }
}
