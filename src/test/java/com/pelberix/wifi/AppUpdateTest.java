/*
 * Runs MainActivity against one cloud server started for the whole class, given app version 2,
 * "1.1" and English notes, and waits for the update dialog by polling the latest AlertDialog.
 * Tests share that server, so a test that changes it undoes the change in a finally block.
 */
package com.pelberix.wifi;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.update.UpdateChecker;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // null excludes no dialog, so any update dialog counts.
        AlertDialog dialog = waitForUpdateDialog(null);
        assertEquals("Faster file list", ((TextView) dialog.findViewById(R.id.dialog_up_msg)).getText().toString());
        TextView ok = (TextView) dialog.findViewById(R.id.dialog_up_ok);
        assertEquals(main.getString(R.string.download_now), ok.getText().toString());
        ok.performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(cloud.getApkUrl(), view.getDataString());
    }

    /** The version code may come with white space around it, as in a laid-out version file. */
    @Test
    public void versionCodeWithWhiteSpaceIsRead() throws Exception {
        // Only the text of the version code changes; the notes stay as set in startCloud.
        cloud.setVersionCodeText("\n  2\n");
        try {
            CloudJobs.startApp();
            AlertDialog dialog = waitForUpdateDialog(null);
            assertEquals("Faster file list", ((TextView) dialog.findViewById(R.id.dialog_up_msg)).getText().toString());
        } finally {
            // Restored in finally, even when an assertion fails, so later tests see the server
            // unchanged.
            cloud.setVersionCodeText(null);
        }
    }

    /** Release notes whose download broke off are fetched again by the next check. */
    @Test
    public void notesCutOffAreFetchedAgainByTheNextCheck() throws Exception {
        // Only the next notes download is cut, so the first dialog's text is left unchecked.
        cloud.cutNextReleaseNotes();
        CloudJobs.startApp();
        AlertDialog first = waitForUpdateDialog(null);
        first.findViewById(R.id.dialog_up_canale).performClick();
        // The stored day key is reset to 0 before the second start, and the test expects that
        // start to check again and fetch the notes in full.
        PreferencesHelper.putLongValue(RuntimeEnvironment.getApplication(), UpdateChecker.UPDATE_CHECKED_DAY_KEY, 0);
        CloudJobs.startApp();
        // Excluding first matters because getLatestAlertDialog can still return it until the new
        // dialog appears.
        AlertDialog second = waitForUpdateDialog(first);
        assertEquals("Faster file list", ((TextView) second.findViewById(R.id.dialog_up_msg)).getText().toString());
    }

    /** Waits for an update dialog other than the one given. */
    private static AlertDialog waitForUpdateDialog(final AlertDialog not) throws Exception {
        CloudJobs.waitFor("the update dialog", 20000, new CloudJobs.Condition() {
            @Override
            public boolean holds() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // Requiring dialog_up_msg keeps other alert dialogs from matching.
                return d != null && d != not && d.isShowing() && d.findViewById(R.id.dialog_up_msg) != null;
            }
        });
        // The dialog is read again after the wait rather than kept from inside the condition.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
