/*
 * Runs the app's launch path under Robolectric: the splash activity is created and the main looper
 * is advanced four seconds. The activity it then started must be MainActivity, and the splash must
 * be finishing. MainActivity is built from that same intent and must show its connect button while
 * the application reports offline mode.
 */
package com.pelberix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher counts down into MainActivity, which shows the live page offline with its connect button. */
    @Test
    public void splashLeadsToLivePageWithConnectButton() {
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // Four seconds of main-looper time lets the countdown run out; without it no activity has
        // been started, so next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View connect = main.findViewById(R.id.index_rl_win_btn);
        assertTrue(connect.isShown());
        assertTrue(((MainApplication) main.getApplication()).getIsOffLineMode());
    }
}
