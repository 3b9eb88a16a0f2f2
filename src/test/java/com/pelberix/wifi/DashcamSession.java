package com.pelberix.wifi;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.lib.stream.tools.CommandHub;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;
import com.pelberix.wifi.ui.lib.MjpegView;
import com.pelberix.wifi.ui.service.CommunicationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helper: takes the app from its launcher to "connected to the dashcam stand-in, live frames showing",
 * doing what the phone and Android would do on the way (the WiFi scan, joining the network the app asks for,
 * starting the service the app asks for, putting the live view's surface on screen).
 * <pre>
 *   DashcamStandIn dev = DashcamStandIn.start();
 *   MainActivity main = DashcamSession.connect(dev);
 *   ...
 *   DashcamSession.close(); dev.stop();   // in @After
 * </pre>
 */
public class DashcamSession {

    /**
     * Every network inRange adds gets these capabilities.
     */
    public static final String WPA = "[WPA2-PSK-CCMP][ESS]";

    /**
     * This is the one CommunicationService of the session. It is null until the app first starts
     * it, and again after close() or a requested stop.
     */
    private static ServiceController<CommunicationService> sService;
    private static final List<ScanResult> sScan = new ArrayList<>();
    /**
     * The network id of the last successful join; it is -1 before phoneJoins joins and after
     * close().
     */
    private static int sJoinedNetId = -1;

    // ---------------------------------------------------------------- looper and waiting

    public interface Condition {
        boolean holds();
    }

    /** Runs what is due on the main looper (and starts any CommunicationService the app asked for). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runRequestedServices();
    }

    /** Lets ms of (fake) time pass on the main looper while background threads run for real. */
    public static void idle(long ms) {
        // Time passes in 50 ms slices of fake time, each with 50 ms of real sleep. For example, ms
        // 120 runs 50, 50 and 20 ms fake and sleeps 150 ms real.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            runRequestedServices();
            sleep(50);
        }
        idle();
    }

    /** Polls (20 ms of real and fake time a round) until the condition holds; fails after 30 s. */
    public static void waitFor(String what, Condition c) {
        // 1500 rounds of 20 ms give the 30 s. The condition is tried once more after the loop, so
        // the last round counts.
        for (int i = 0; i < 1500 && !c.holds(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runRequestedServices();
        }
        assertTrue("not in time: " + what, c.holds());
    }

    // ---------------------------------------------------------------- the app

    /** SplishActivity → MainActivity, as the launcher starts the app; the live page shows its connect button. */
    public static MainActivity startApp() {
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // Four seconds of fake time let the splash page's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // This allows a second of startup work, with background threads running, before the
        // surface is handed over.
        idle(1000);
        // the window system puts the live view's surface on screen
        surfaceCreated(main.findViewById(R.id.container1));
        // location on (the connect button asks for it from Android 7)
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return main;
    }

    /** The whole way: app start, the dashcam in range, tap connect, the phone joins, live frames on screen. */
    public static MainActivity connect(DashcamStandIn dev) {
        MainActivity main = startApp();
        inRange(dev.getSsid());
        tapConnect(main);
        phoneJoins(dev);
        waitForLive(main, dev);
        return main;
    }

    /** Taps the live page's connect button. */
    public static void tapConnect(MainActivity main) {
        main.findViewById(R.id.index_rl_win_btn).performClick();
        idle();
    }

    /** Waits until the stand-in streams and the live view has drawn its frames. */
    public static void waitForLive(final MainActivity main, final DashcamStandIn dev) {
        final MjpegView view = (MjpegView) main.findViewById(R.id.container1);
        try {
            waitFor("live frames shown", new Condition() {
                @Override
                public boolean holds() {
                    return dev.getLiveChannel() != 0 && view.getBitmapData() != null && view.isShown();
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("live frames not shown: channel " + dev.getLiveChannel() + ", frames sent "
                    + dev.getLiveFramesSent() + ", frame " + (view.getBitmapData() != null) + ", view shown "
                    + view.isShown() + "; the dashcam got " + dev.getCommandLog());
        }
    }

    // ---------------------------------------------------------------- the phone's WiFi

    public static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    /** Networks in the phone's scan (WPA2, as the dashcams send them), replacing the last scan. */
    public static void inRange(String... ssids) {
        sScan.clear();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            // The index is appended as is, so ten SSIDs end :00 to :09. An eleventh would end
            // :010, which is not a MAC form.
            r.BSSID = "02:00:00:00:00:0" + sScan.size();
            r.capabilities = WPA;
            r.level = -50;
            r.frequency = 2437;
            sScan.add(r);
        }
        // A fresh list means clearing sScan later cannot change the list handed over.
        shadowOf(wifi()).setScanResults(new ArrayList<>(sScan));
    }

    /**
     * The phone acts on the network the app last enabled, as the dashcam's access point would answer: the stand-in's
     * password (or an open network) → connected (connection info, connectivity and the NETWORK_STATE_CHANGED
     * broadcast); another password → the supplicant's authentication failure.
     */
    public static void phoneJoins(DashcamStandIn dev) {
        Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
        assertTrue("the app enabled no network", last != null);
        WifiConfiguration config = shadowOf(wifi()).getWifiConfiguration(last.first);
        String ssid = config.SSID.replace("\"", "");
        assertEquals(dev.getSsid(), ssid);
        // A null key is taken as an open network, which always joins.
        boolean open = config.preSharedKey == null;
        if (!open && !config.preSharedKey.equals("\"" + dev.getPassword() + "\"")) {
            Intent i = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            // The cast picks the Parcelable overload of putExtra for the supplicant state.
            i.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED);
            i.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
            app().sendBroadcast(i);
            idle();
            // There is no join here, so the connection info and sJoinedNetId stay as they were.
            return;
        }
        joined(ssid, last.first);
    }

    /** The phone is on this network (id netId) and says so. */
    public static void joined(String ssid, int netId) {
        // The id is kept so phoneLeaves can check that the app removed this network.
        sJoinedNetId = netId;
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo s = shadowOf(info);
        s.setSSID(ssid);
        s.setNetworkId(netId);
        s.setMacAddress("02:00:00:00:00:10");
        s.setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
        // This is set as both the Wi-Fi and the active network before the broadcast, so a receiver
        // reads a consistent state.
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        shadowOf(cm).setActiveNetworkInfo(ni);
        Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
        app().sendBroadcast(i);
        idle();
    }

    /**
     * The phone drops the network it had joined once the app removed it (disconnect, quit): no connection,
     * NETWORK_STATE_CHANGED and CONNECTIVITY_ACTION broadcasts. Fails if the app did not remove it.
     */
    public static void phoneLeaves() {
        // This is checked first, because the phone leaves only a network the app has removed.
        assertFalse("the dashcam's network is still saved", joinedNetworkSaved());
        shadowOf(wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network while disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
        app().sendBroadcast(i);
        // Both broadcasts are sent, since the app's receivers may listen for either.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Whether the network the phone joined last is still among the saved ones. */
    public static boolean joinedNetworkSaved() {
        List<WifiConfiguration> configs = wifi().getConfiguredNetworks();
        for (WifiConfiguration c : configs) {
            if (c.networkId == sJoinedNetId) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- services

    /**
     * Android starts the services the app asked for: each CommunicationService start goes to the one service
     * instance (created on the first), as onStartCommand; other services are left alone.
     */
    public static void runRequestedServices() {
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (!CommunicationService.class.getName().equals(i.getComponent().getClassName())) {
                continue;
            }
            if (sService == null) {
                sService = Robolectric.buildService(CommunicationService.class, i).create();
            }
            // Every command uses flags 0 and start id 1.
            sService.withIntent(i).startCommand(0, 1);
        }
    }

    public static CommunicationService service() {
        return sService == null ? null : sService.get();
    }

    /** Android stops the service when the app asked it to: true when a CommunicationService stop was asked for. */
    public static boolean serviceStopRequested() {
        Intent i;
        boolean stopped = false;
        // This drains the whole stop queue, so a second call returns false unless a new stop was
        // asked for.
        while ((i = shadowOf(app()).getNextStoppedService()) != null) {
            if (CommunicationService.class.getName().equals(i.getComponent().getClassName())) {
                stopped = true;
            }
        }
        // The service is destroyed and cleared, so a later start creates a new instance.
        if (stopped && sService != null) {
            sService.destroy();
            sService = null;
        }
        return stopped;
    }

    // ---------------------------------------------------------------- screen

    /** What the window system does once a SurfaceView is on screen. */
    public static void surfaceCreated(View surfaceView) {
        // Robolectric does not create the surface itself, so the holder's callbacks are called
        // here.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    /**
     * Screenshot of the activity to target/screens/NAME.png, with the live view's last frame composed into its place
     * (a surface is not drawn by View.draw). Needs @GraphicsMode(NATIVE).
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        MjpegView live = (MjpegView) activity.findViewById(R.id.container1);
        boolean frame = live != null && live.isShown() && live.getBitmapData() != null;
        if (frame) {
            // the surface's content, drawn where the compositor would show it
            byte[] jpeg = live.getBitmapData();
            // The frame is the view's background only for this draw; it is set to null right
            // after.
            live.setBackground(new BitmapDrawable(activity.getResources(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
        }
        root.draw(new Canvas(bitmap));
        if (frame) {
            live.setBackground(null);
        }
        File dir = new File("target/screens");
        // The path is relative to the test's working directory.
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** Clicks the first view under root showing this text (a dialog's button, a list row). */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        assertTrue("no view with text " + text, v != null);
        v.performClick();
        idle();
    }

    public static View findText(View root, String text) {
        // contentEquals matches text held as a span as well as a plain String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The window of the dialog shown last (AlertView, Dialog), or null. */
    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the dialog shown last shows this text, and returns it. */
    public static Dialog waitForDialog(final String text) {
        waitFor("a dialog saying " + text, new Condition() {
            @Override
            public boolean holds() {
                Dialog d = latestDialog();
                return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
            }
        });
        return latestDialog();
    }

    /** The activity a dialog was built on (a phone refuses a dialog window built on the application context). */
    public static Activity ownerOf(Dialog dialog) {
        Context c = dialog.getContext();
        // This unwraps context wrappers until it reaches an Activity or a context that wraps
        // nothing more.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** A DialogFragment the activity shows under this tag, if it is showing. */
    public static DialogFragment shownDialog(Activity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is still attached but whose dialog is gone or hidden counts as not
        // shown.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    // ---------------------------------------------------------------- teardown

    /** Ends the session: the service and the control link are closed so the next test starts clean. */
    public static void close() {
        if (sService != null) {
            sService.destroy();
            sService = null;
        }
        // The service is destroyed before the control link and the command client are closed.
        ControlManager.getInstance().release();
        CommandHub.getInstance().closeClient();
        sScan.clear();
        // These resets make the next test start with no scan and no joined network.
        sJoinedNetId = -1;
        // This runs whatever the teardown posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The sleep ends early, and the interrupt flag is set again for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
