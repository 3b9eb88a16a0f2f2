/*
 * Drives the storage screen against a dashcam started before each test and stopped after it. A
 * session connects MainActivity and opens the screen from the right drawer. The tests wait for the
 * SOS progress bar, confirm "unlock all" in its dialog, and then check the dashcam's clips, the
 * screen's labels and MainActivity.CLEAN_SOS. Teardown closes the screens and the session before
 * it stops the dashcam.
 */
package com.pelberix.wifi;

import android.view.View;
import android.widget.ProgressBar;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.StorageMgrActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.DashcamStandIn;

import static com.pelberix.wifi.RightDrawerSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Storage screen (right drawer): the dashcam's SOS (locked video) storage use, and unlocking all of it. */
@RunWith(RobolectricTestRunner.class)
// 所有测试同一种图形模式 = 同一个沙箱：另一个沙箱留下的直播 UDP 接收端会抢走 2224 的数据
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageScreenTest {

    /**
     * Replaced before every test; the tests read its clips and command log and push notifications
     * through it.
     */
    private DashcamStandIn dev;

    @Before
    public void setUp() throws Exception {
        dev = DashcamStandIn.start();
    }

    @After
    public void tearDown() {
        RightDrawerSupport.closeScreens();
        DashcamSession.close();
        dev.stop();
    }

    /** The screen shows how much of the SOS storage is used; "unlock all" frees it on the dashcam and shows 0 %. */
    @Test
    public void showsSosUseAndUnlocksAll() throws Exception {
        MainActivity main = DashcamSession.connect(dev);
        final StorageMgrActivity s = RightDrawerSupport.open(main, R.id.rl_storage, StorageMgrActivity.class).get();
        final ProgressBar bar = (ProgressBar) s.findViewById(R.id.sosprogressbar);
        // 3 段锁定的录像，容量 20 段
        DashcamSession.waitFor("the SOS use", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return bar.getProgress() == 15;
            }
        });
        // The label is stor_user, a space and the percentage; while use is above zero the clean
        // label reads stor_is_lock.
        assertEquals(s.getString(R.string.stor_user) + " 15%", text(s, R.id.progress_textview));
        assertEquals(s.getString(R.string.stor_is_lock), text(s, R.id.storage_tv_clean));
        DashcamSession.screenshot(s, "storage");

        // The button only opens a confirmation dialog; idle lets it show before tapInLatestDialog
        // presses its OK area, which starts the unlock.
        s.findViewById(R.id.storage_btn).performClick();
        DashcamSession.idle();
        RightDrawerSupport.tapInLatestDialog(R.id.dialog_btn2_rl_ok);
        // Success is seen only through the latest toast, whose text must equal stor_lock_sucess.
        DashcamSession.waitFor("unlocked", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return s.getString(R.string.stor_lock_sucess).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On the dashcam's side no clip of the front or rear camera may stay locked; the message
        // names any clip that is.
        for (DashcamStandIn.Clip c : dev.getFrontClips()) {
            assertFalse(c.toString(), c.isLocked());
        }
        for (DashcamStandIn.Clip c : dev.getRearClips()) {
            assertFalse(c.toString(), c.isLocked());
        }
        // 5.5 s of idle lets the screen fetch the use again and redraw it, so the bar and labels
        // show the cleaned state.
        DashcamSession.idle(5500);
        assertEquals(0, bar.getProgress());
        assertEquals(s.getString(R.string.stor_user) + " 0%", text(s, R.id.progress_textview));
        assertEquals(s.getString(R.string.stor_not_clean), text(s, R.id.storage_tv_clean));
        assertEquals(View.VISIBLE, s.findViewById(R.id.storage_tv_3).getVisibility());
        DashcamSession.screenshot(s, "storage-unlocked");

        // Leaving through the back image sets the static MainActivity.CLEAN_SOS; here it is true
        // after the use reached 0 %.
        s.findViewById(R.id.left_imageview).performClick();
        assertTrue(MainActivity.CLEAN_SOS);
    }

    /** SOS use still reported after "unlock all" (a clip locked meanwhile) is shown, not taken as cleaned. */
    @Test
    public void useLeftAfterUnlockIsNotTakenAsCleaned() throws Exception {
        MainActivity main = DashcamSession.connect(dev);
        final StorageMgrActivity s = RightDrawerSupport.open(main, R.id.rl_storage, StorageMgrActivity.class).get();
        final ProgressBar bar = (ProgressBar) s.findViewById(R.id.sosprogressbar);
        DashcamSession.waitFor("the SOS use", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return bar.getProgress() == 15;
            }
        });
        s.findViewById(R.id.storage_btn).performClick();
        DashcamSession.idle();
        RightDrawerSupport.tapInLatestDialog(R.id.dialog_btn2_rl_ok);
        // the app asks for the use again after the unlock
        DashcamSession.waitFor("the second use query", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // lastIndexOf is greater than indexOf only when the command is logged at least
                // twice: once before the unlock and once after it.
                return dev.getCommandLog().lastIndexOf("C|2|0553|0") > dev.getCommandLog().indexOf("C|2|0553|0");
            }
        });
        DashcamSession.idle(500);
        // This notification leaves the bar at 5 rather than 0, so the screen must keep showing use
        // and hide storage_tv_3.
        dev.sendNotification("0553", "1,20,5");
        DashcamSession.idle(5500);
        assertEquals(5, bar.getProgress());
        assertEquals(View.GONE, s.findViewById(R.id.storage_tv_3).getVisibility());
        s.findViewById(R.id.left_imageview).performClick();
        assertFalse(MainActivity.CLEAN_SOS);
    }
}
