package com.pelberix.wifi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** App update: MainActivity's start reads cwcex_version.xml; a newer version shows its release notes and "download now" opens its URL. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private static CloudStandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.setAppVersion(2, "1.1");
        cloud.setReleaseNotes("en_US", "Faster file list");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @Test
    public void newerVersionShowsNotesAndDownloadOpensTheUrl() throws Exception {
        MainActivity main = CloudJobs.startApp().get();
        CloudJobs.waitFor("the update dialog", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_up_msg) != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster file list", ((TextView) dialog.findViewById(R.id.dialog_up_msg)).getText().toString());
        TextView ok = (TextView) dialog.findViewById(R.id.dialog_up_ok);
        assertEquals(main.getString(R.string.download_now), ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(cloud.getApkUrl(), view.getDataString());
    }
}
