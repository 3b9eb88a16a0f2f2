/*
 * Checks that the cloud's answer to MainActivity's start-up query sets the left drawer's red dot,
 * keyed by the device_id saved in preferences. One CloudStandIn instance serves the whole class
 * and has only DEV-20160101-0001 registered. Each test saves that id or an unregistered one,
 * starts the app through CloudJobs.startApp, and waits until the outcome can be seen.
 */
package com.pelberix.wifi;

import android.os.Looper;
import android.view.View;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** PengCi: MainActivity's start asks the cloud about the saved device_id; a registered one hides the drawer's red dot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PengciTest {

    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        // Only this id is registered, so the second test's DEV-20160101-0002 gets the unregistered
        // answer.
        cloud.registerPengci("DEV-20160101-0001");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void registeredDeviceHidesTheIndicator() throws Exception {
        // Saved before startApp because the start-up query sends the id found in preferences.
        PreferencesHelper.putStringValue(RuntimeEnvironment.getApplication(), "device_id", "DEV-20160101-0001");
        MainActivity main = CloudJobs.startApp().get();
        final View dot = main.findViewById(R.id.second_title_image_cilcle);
        CloudJobs.waitFor("the indicator hidden", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                return dot.getVisibility() == View.INVISIBLE;
            }
        });
        // Ties the hidden dot to this query by checking that the cloud received the saved id.
        assertEquals("DEV-20160101-0001", cloud.getLastParams("pengci/info").get("device_id"));
    }

    @Test
    public void unregisteredDeviceKeepsTheIndicator() throws Exception {
        PreferencesHelper.putStringValue(RuntimeEnvironment.getApplication(), "device_id", "DEV-20160101-0002");
        MainActivity main = CloudJobs.startApp().get();
        // Nothing changes on screen for an unregistered id, so the test waits for the query
        // carrying this id to reach the cloud.
        CloudJobs.waitFor("the PengCi query", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                return "DEV-20160101-0002".equals(lastDeviceAsked());
            }
        });
        // Gives the reply time to come back, then runs queued main-looper work, so a reply that
        // wrongly hid the dot would be seen by the asserts below.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.second_title_image_cilcle).getVisibility());
        assertEquals(false, ((MainApplication) main.getApplication()).getIsRegisterPengci());
    }

    private static String lastDeviceAsked() {
        // Returns null while no pengci/info query has been recorded, so the wait condition stays
        // false instead of throwing.
        return cloud.getLastParams("pengci/info") == null ? null : cloud.getLastParams("pengci/info").get("device_id");
    }
}
