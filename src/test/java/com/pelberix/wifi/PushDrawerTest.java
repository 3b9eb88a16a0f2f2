package com.pelberix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.MyInfoActivity;
import com.pelberix.wifi.ui.activity.PengCiActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Push messages (Getui receiver), the badge in the left drawer, and the drawer's two screens. */
@RunWith(RobolectricTestRunner.class)
public class PushDrawerTest {

    /**
     * Only the PengCi test starts a cloud. In the others this stays null, hence the check in
     * stopCloud.
     */
    private CloudStandIn cloud;

    @After
    public void stopCloud() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    /** A push message with a payload shows in the drawer's badge and makes the next launch open MyInfoActivity. */
    @Test
    public void pushMessageShowsBadgeAndNextLaunchOpensMyInfo() {
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // The first launch starts MainActivity only after time passes on the main looper, so the
        // clock is moved 4 s before reading the started intent. The launch after a push (below) is
        // read at once.
        idle(Duration.ofSeconds(4));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle(Duration.ZERO);
        TextView badge = (TextView) main.get().findViewById(R.id.fistr_title_leftview);
        // Before any push there is no count, so the badge is hidden.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        sendPush("你有一条新消息".getBytes());
        sendPush("第二条".getBytes());
        // Two pushes with a payload count as two. The badge shows the count as text.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        // next launch from the icon: straight to MyInfoActivity, the flag is used up
        Activity splash2 = Robolectric.buildActivity(SplishActivity.class).setup().get();
        Intent toInfo = shadowOf(splash2).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), toInfo.getComponent().getClassName());
        assertTrue((toInfo.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(splash2.isFinishing());
        // Default true: this passes only if the launch wrote the flag false, not if the key is
        // merely absent.
        assertFalse(prefs().getBoolean("is_getui", true));

        Activity info = Robolectric.buildActivity(MyInfoActivity.class, toInfo).setup().get();
        assertEquals(info.getString(R.string.nd_my_info_unread, 2),
                ((TextView) info.findViewById(R.id.my_info_tv_unread)).getText().toString());
        // read: back in MainActivity the badge is gone
        main.pause().resume();
        idle(Duration.ZERO);
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    /** A message without payload is only acknowledged: no count, no badge, the next launch shows the splash. */
    @Test
    public void pushWithoutPayloadLeavesCountAndLaunch() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle(Duration.ZERO);
        sendPush(null);
        // Without a payload the count is never written, so the default 0 comes back.
        assertEquals(0, prefs().getInt("PushMSMCount", 0));
        // Default false: any value other than a written true passes.
        assertFalse(prefs().getBoolean("is_getui", false));
        assertEquals(View.INVISIBLE, main.get().findViewById(R.id.fistr_title_leftview).getVisibility());
    }

    /** First drawer entry opens MyInfoActivity, which shows "no new messages" when none came; PengCi entry is zh-only. */
    @Test
    public void firstEntryOpensMyInfo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(Duration.ZERO);
        // This test runs in the default locale, so the PengCi entry is GONE. The zh test below
        // sees it VISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.second_left_rl).getVisibility());

        main.findViewById(R.id.first_left_rl).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MyInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(MyInfoActivity.class, next).setup().get();
        assertEquals(info.getString(R.string.nd_my_info_none),
                ((TextView) info.findViewById(R.id.my_info_tv_unread)).getText().toString());
    }

    /**
     * zh: the second entry shows; a dashcam met after the start (device_id saved, not yet checked) makes
     * PengCiActivity ask the cloud itself, and a registered one reads "registered".
     */
    @Test
    @Config(qualifiers = "zh")
    public void secondEntryOpensPengCiWhichAsksTheCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.registerPengci("DEV-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Saved after MainActivity's setup, so MainActivity's start never checked this id and
        // PengCiActivity has to ask the cloud itself.
        PreferencesHelper.putStringValue(main, "device_id", "DEV-1");

        View entry = main.findViewById(R.id.second_left_rl);
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PengCiActivity.class.getName(), next.getComponent().getClassName());
        final Activity pengci = Robolectric.buildActivity(PengCiActivity.class, next).setup().get();
        assertEquals(pengci.getString(R.string.nd_pengci_device, "DEV-1"), text(pengci, R.id.pengci_tv_device));
        // The cloud answers on another thread, so the state text is polled rather than read once.
        waitUntil(new Check() {
            public boolean ok() {
                return text(pengci, R.id.pengci_tv_state).equals(pengci.getString(R.string.nd_pengci_registered));
            }
        });
        assertTrue(((MainApplication) pengci.getApplication()).getIsRegisterPengci());
    }

    /** As the push service delivers a message: the manifest action, to this app, with the SDK's extras. */
    private static void sendPush(byte[] payload) {
        // The action must match the one the receiver declares in the manifest. setPackage limits
        // delivery to this app.
        Intent push = new Intent("com.igexin.sdk.action.PUSH_APPID");
        push.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        push.putExtra("action", 10001);
        if (payload != null) {
            push.putExtra("payload", payload);
        }
        push.putExtra("taskid", "task-1");
        push.putExtra("messageid", "msg-1");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Runs the receiver and whatever it posts before the caller reads the badge or the
        // preferences.
        idle(Duration.ZERO);
    }

    private static android.content.SharedPreferences prefs() {
        return PreferencesHelper.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    interface Check {
        boolean ok();
    }

    private static void waitUntil(Check check) throws InterruptedException {
        // 100 rounds, each moving the looper 50 ms and sleeping 50 ms: 5 s of looper time and at
        // least 5 s of wall time, as the failure message says.
        for (int i = 0; i < 100; i++) {
            idle(Duration.ofMillis(50));
            if (check.ok()) {
                return;
            }
            // The sleep lets the real background thread (the cloud reply) run. idle() only moves
            // the looper's clock.
            Thread.sleep(50);
        }
        fail("condition not reached in 5 s");
    }
}
