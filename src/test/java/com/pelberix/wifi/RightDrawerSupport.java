package com.pelberix.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.DashcamStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Test helper for the right drawer's screens: opens them as the user does and reads what they show. */
public class RightDrawerSupport {

    /**
     * Taps the title bar's right button (the drawer opens), then the drawer's entry; Android pauses MainActivity,
     * creates the screen the entry started and stops MainActivity behind it.
     */
    public static <T extends Activity> ActivityController<T> open(MainActivity main, int entryId, Class<T> screen) {
        main.findViewById(R.id.right_imageview).performClick();
        // The drawer gets 500 ms of looper time to open before its entry is looked up and tapped.
        DashcamSession.idle(500);
        main.findViewById(entryId).performClick();
        DashcamSession.idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull("the entry started nothing", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The Instrumentation is read from the activity's private field. Because main was not
        // built here, its pause and stop are driven through it rather than through a controller.
        Instrumentation ins = ReflectionHelpers.getField(main, "mInstrumentation");
        // This follows Android's order when one activity starts another: pause the old one, create
        // and show the new one, then stop the old one.
        ins.callActivityOnPause(main);
        ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
        ins.callActivityOnStop(main);
        DashcamSession.idle();
        // Only one pair is held. Call closeScreens before opening another screen, or the earlier
        // pair is left alive.
        sMain = main;
        sScreen = c;
        return c;
    }

    /**
     * Static, set by open and cleared by closeScreens. Each is null when no screen is open.
     */
    private static MainActivity sMain;
    private static ActivityController<? extends Activity> sScreen;

    /**
     * End of a test: the screen and MainActivity are destroyed, so the app releases its live player and the UDP port
     * it listens on (a port left bound in one Robolectric sandbox takes the frames of tests in another).
     */
    public static void closeScreens() {
        // The screen goes first, then MainActivity. Both are null-checked, so this also works when
        // open never ran.
        if (sScreen != null) {
            sScreen.pause().stop().destroy();
            sScreen = null;
        }
        if (sMain != null) {
            Instrumentation ins = ReflectionHelpers.getField(sMain, "mInstrumentation");
            // MainActivity was already paused and stopped in open, so only the destroy is left.
            ins.callActivityOnDestroy(sMain);
            sMain = null;
        }
        // Lets what the destroys posted (releasing the player and the port) run before the next
        // test.
        DashcamSession.idle();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The resource an ImageView's picture was last set from. */
    public static int image(Activity a, int id) {
        Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
        // Compares resource ids, not pixels: the result is the id Robolectric recorded when the
        // drawable was created.
        return shadowOf(d).getCreatedFromResId();
    }

    public static int background(Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Picks a row in the option popup (ExpouseDialog) the last tap opened. */
    public static void pickOption(int rowId) {
        // Taken from the application's shadow, so it is the latest popup shown by any window, not
        // only this screen's.
        PopupWindow popup = shadowOf(DashcamSession.app()).getLatestPopupWindow();
        assertNotNull("no option popup", popup);
        popup.getContentView().findViewById(rowId).performClick();
        DashcamSession.idle();
    }

    /** The view of a dialog fragment the screen shows under this tag. */
    public static View dialog(Activity a, final String tag) {
        final Activity act = a;
        DashcamSession.waitFor("dialog " + tag, new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                DialogFragment f = (DialogFragment) act.getFragmentManager().findFragmentByTag(tag);
                return f != null && f.getDialog() != null && f.getDialog().isShowing();
            }
        });
        // After the wait the fragment exists and its dialog is showing. getView is the fragment's
        // content, where the fields are looked up.
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getView();
    }

    public static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Taps a button of the last plain dialog shown (TwoDialog, OneDialog). */
    public static void tapInLatestDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        d.findViewById(id).performClick();
        DashcamSession.idle();
    }

    /** Picture of a view in a window of its own (popup, dialog) to target/screens/NAME.png (needs @GraphicsMode(NATIVE)). */
    public static void saveWindow(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            // 没有排过版的弹出窗口：按屏幕宽度排一次
            int w = v.getResources().getDisplayMetrics().widthPixels;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        // Relative path: it resolves against the directory the tests run in. mkdirs does nothing
        // if the directory already exists.
        File dir = new File("target/screens");
        dir.mkdirs();
        AppStart.save(v, new File(dir, name + ".png"));
    }

    /** The dashcam's access point went down: the phone is on no network and says so. */
    public static void phoneDropped() {
        // An empty WifiInfo carries no SSID, so the app no longer sees the dashcam's network.
        shadowOf(DashcamSession.wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) DashcamSession.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to none and WiFi to DISCONNECTED, and the broadcast carries
        // the same NetworkInfo. A receiver reading the extra and one querying the
        // ConnectivityManager then agree.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ni);
        DashcamSession.app().sendBroadcast(i);
        DashcamSession.idle();
    }

    /**
     * The dashcam restarted its access point under its (new) name and password: after the 15 s the screen waits
     * it searches, asks for the password of the network it finds and the phone joins it.
     */
    public static void reconnectAfterRestart(Activity screen, DashcamStandIn dev, String password) {
        phoneDropped();
        // The access point is put in range before time passes, so the search after the wait finds
        // it.
        DashcamSession.inRange(dev.getSsid());
        // 16 s of looper time covers the screen's 15 s wait plus its search.
        DashcamSession.idle(16000);
        View ask = dialog(screen, "inputPasswordDialog");
        type(ask, R.id.input_password_et, password);
        ask.findViewById(R.id.input_password_confirm).performClick();
        DashcamSession.idle();
        // The phone joins only after the password is confirmed, in the order the app asks for it.
        DashcamSession.phoneJoins(dev);
        final MainApplication app = (MainApplication) screen.getApplication();
        DashcamSession.waitFor("connected again", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // Offline mode cleared means the app reached the dashcam again.
                return !app.getIsOffLineMode();
            }
        });
    }
}
