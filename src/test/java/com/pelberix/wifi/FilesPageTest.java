/*
 * Drives the files tab end to end under Robolectric with native graphics. Every test starts from
 * the files FilesPage.storeFiles writes (three clips over two days, one of them without an mp4,
 * and three photos) and from clips that report 8 s. It then runs the app from its launcher, taps
 * real views and checks what lists, dialogs, toasts, started intents and storage show afterwards.
 * Time passes only when the main looper is idled, so each step that posts work is followed by
 * idle, idleFor or a polling waitFor. The small helpers read row texts, build clip paths, compare
 * decoded pixels and confirm the newest two-button dialog.
 */
package com.pelberix.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.PhotoActivity;
import com.pelberix.wifi.ui.activity.VideoPlayerActivity;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.ui.view.CustomViewPager;
import com.pelberix.wifi.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.vov.vitamio.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static com.pelberix.wifi.FilesPage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The files tab over clips and photos on storage: the video and photo lists, select mode with delete, the photo
 * viewer and the video player (play, pause, seek, next/previous, full screen, delete, snapshot, share).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesPageTest {

    /**
     * Runs before every test, so each test starts with the same files on storage and the same
     * reported clip length.
     */
    @Before
    public void files() throws Exception {
        // Each file's modified time is taken from the time stamp in its name, so the lists sort
        // and group by those dates.
        storeFiles();
        // Every clip reports 8000 ms. This is why the player shows 00:00:08 as its total time and
        // why the seek to 6000 later stays inside the clip.
        clipsLast(8000);
    }

    /**
     * Looks the id up under the given root rather than the activity, so it also reads list rows. A
     * missing id fails with NullPointerException, and a view that is not a TextView fails with
     * ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Only ".mp4" maps to the mp4 folder; any other extension goes to the video folder, as
     * FilesPage.clip lays them out. For example, video(CLIP_NEW, ".JPG") gives
     * base()/video/REC_20240305101500.JPG, which is that clip's cover.
     */
    private static File video(String name, String ext) {
        return new File(base() + (ext.equals(".mp4") ? "/mp4/" : "/video/") + name + ext);
    }

    /** Whether the image shows the colour (JPEG is lossy) right of the white block the test pictures have. */
    private static boolean shows(ImageView image, int color) {
        // An image that is not yet loaded, or that holds a non-bitmap drawable, counts as not
        // showing the colour, so waitFor keeps polling instead of throwing.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples three quarters across and half way down. On a 160x90 test picture that is
        // (120,45), right of the white block drawn from x 20 to 60, so it reads the background
        // colour. A scaled copy keeps the same proportions.
        return near(b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2), color);
    }

    /**
     * Each of red, green and blue must differ by less than 12 to absorb JPEG quality-90 loss, and
     * alpha is ignored. A red channel of 246 against 255 passes; 240 fails.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
                && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }

    /**
     * Takes whichever dialog was shown last, so call it right after the action that opens the
     * confirmation; any later dialog would be clicked instead.
     */
    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_btn2_rl_ok).performClick();
        // Lets the work posted by the OK click start on the main looper.
        idleFor(100);
    }

    /** Rows by day with time, size and cover; the waiting clip goes to encoding, then ready, as the encoder reports. */
    @Test
    public void videoListShowsClipsAndFollowsTheEncoder() throws Exception {
        MainActivity main = openFilesTab();
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        // Rows run newest first: CLIP_NEW, then CLIP_WAIT, then CLIP_OLD.
        assertEquals(3, list.getCount());
        final View newest = list.getChildAt(0);
        View waiting = list.getChildAt(1);
        View older = list.getChildAt(2);
        assertEquals("5 Mar", text(newest, R.id.item_video_tv_data));
        assertEquals("10:15:00", text(newest, R.id.item_video_tv_time));
        // 40KB comes from the 40*1024 bytes written for each avi.
        assertEquals("40KB", text(newest, R.id.item_video_tv_size));
        // The waiting clip falls on the same day as the newest one, so its row shows no day
        // heading.
        assertEquals(View.GONE, waiting.findViewById(R.id.item_video_tv_data).getVisibility());
        assertEquals("4 Mar", text(older, R.id.item_video_tv_data));
        // Covers load asynchronously, so this polls until CLIP_NEW's red cover has been decoded
        // into its row.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return shows((ImageView) newest.findViewById(R.id.item_video_im), Color.RED);
            }
        });
        // Only the clip without an mp4 shows the waiting mark. The encoding indicator is hidden on
        // finished rows.
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.item_video_tv_zz).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.item_video_tv_zz).getVisibility());
        assertEquals(View.GONE, newest.findViewById(R.id.item_video_ll_zz).getVisibility());

        // the encoder MainActivity started
        runEncoder(video(CLIP_WAIT, ".mp4"));
        // its broadcasts one at a time: started, then finished (the row as the list binds it after each)
        View row = list.getAdapter().getView(1, null, list);
        // Each pass runs one main-looper task, which delivers at most one queued encoder
        // broadcast. The row is then rebound through the adapter with no convert view, so it
        // reflects the adapter's current state. The loop stops after 200 tasks or once the
        // encoding indicator shows.
        for (int i = 0; i < 200 && row.findViewById(R.id.item_video_ll_zz).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            row = list.getAdapter().getView(1, null, list);
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_video_ll_zz).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_video_tv_zz).getVisibility());
        // Running the rest of the queue delivers the finished broadcast. After that the row shows
        // neither mark, because the clip now has its mp4.
        idle();
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.item_video_ll_zz).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.item_video_tv_zz).getVisibility());
    }

    /** The tabs show their own pages; photos by day in grids; a tap opens that photo. */
    @Test
    public void photoTabGroupsByDayAndOpensThePhoto() throws Exception {
        MainActivity main = openFilesTab();
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.file_viewpager);
        assertEquals(0, pager.getCurrentItem());
        // The video page is the first page when the files tab opens.
        assertTrue(main.findViewById(R.id.video_listview).isShown());
        // select mode on the video page ends when the page is left
        main.findViewById(R.id.launch_tv_select).performClick();
        idle();
        assertTrue(main.findViewById(R.id.video_rl_bottom).isShown());

        // Switching to the photo page leaves select mode: the bottom bar hides and the button
        // returns to the operation_choice text.
        main.findViewById(R.id.file_rl_photo).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.video_rl_bottom).getVisibility());
        assertEquals(main.getString(R.string.operation_choice), text(main.getWindow().getDecorView(), R.id.launch_tv_select));
        ListView days = (ListView) main.findViewById(R.id.photo_listview);
        assertTrue(days.isShown());
        // The photos' stamps fall on two days, 5 Mar (two photos) and 4 Mar (one), and the newest
        // day comes first.
        assertEquals(2, days.getCount());
        assertEquals("2024-03-05", text(days.getChildAt(0), R.id.item_photo_tv_title));
        assertEquals("2024-03-04", text(days.getChildAt(1), R.id.item_photo_tv_title));
        GridView firstDay = (GridView) days.getChildAt(0).findViewById(R.id.item_photo_gv_photo);
        assertEquals(2, firstDay.getCount());
        assertEquals(1, ((GridView) days.getChildAt(1).findViewById(R.id.item_photo_gv_photo)).getCount());

        // Position 1 in the first day is PHOTOS[1], the 09:30:10 photo whose background is cyan.
        firstDay.performItemClick(firstDay.getChildAt(1), 1, 0);
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), show.getComponent().getClassName());
        // The started intent is only recorded, so the test builds the viewer from it by hand.
        Activity viewer = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
        assertEquals(PHOTOS[1] + ".JPG", text(viewer.getWindow().getDecorView(), R.id.nd_title_text));
        assertTrue(shows((ImageView) viewer.findViewById(R.id.photo_activity_im), Color.CYAN));

        main.findViewById(R.id.file_rl_video).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.video_listview).isShown());

        // the tab left and taken again keeps its two pages; a file with a short name is no photo
        main.findViewById(R.id.launch_rl_index).performClick();
        main.findViewById(R.id.launch_rl_file).performClick();
        idle();
        // Leaving the tab and taking it again must not add pages to the pager.
        assertEquals(2, pager.getAdapter().getCount());
        // A file named "ab" lands in the photo folder. The day count below stays at two, so a name
        // this short is not listed as a photo.
        assertTrue(new File(base() + "/photo/ab").createNewFile());
        main.findViewById(R.id.launch_rl_index).performClick();
        main.findViewById(R.id.launch_rl_file).performClick();
        idle();
        assertEquals(2, ((ListView) main.findViewById(R.id.photo_listview)).getCount());
    }

    /** Folders empty at first, files come while the app is away: on return both lists show them. */
    @Test
    public void listsShowFilesThatCameWhileAway() throws Exception {
        // Empties the folders storeFiles just filled, so the app opens with nothing to show. The
        // assertTrue on delete stops the test if a file stays behind.
        for (String dir : new String[] {"/video", "/mp4", "/photo"}) {
            for (File f : new File(base() + dir).listFiles()) {
                assertTrue(f.delete());
            }
        }
        MainActivity main = openFilesTab();
        assertTrue(main.findViewById(R.id.video_ll_no_video).isShown());
        // The files arrive while MainActivity is resumed. leaveAndReturn then pauses, stops,
        // restarts and resumes it, and both lists must pick the files up on that return.
        storeFiles();
        leaveAndReturn();
        assertTrue(main.findViewById(R.id.video_listview).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.video_ll_no_video).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.photo_listview).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.photo_ll_no_photo).getVisibility());
    }

    /** Leaving the app ends select mode, with its bar and button. */
    @Test
    public void leavingEndsSelectMode() throws Exception {
        MainActivity main = openFilesTab();
        TextView select = (TextView) main.findViewById(R.id.launch_tv_select);
        // Tapping select enters select mode, which shows the video page's bottom bar.
        select.performClick();
        idle();
        assertTrue(main.findViewById(R.id.video_rl_bottom).isShown());
        leaveAndReturn();
        assertEquals(View.GONE, main.findViewById(R.id.video_rl_bottom).getVisibility());
        // Compares against the resource text because the button's label shows which mode is
        // active.
        assertEquals(main.getString(R.string.operation_choice), select.getText().toString());
    }

    /** Select, select all, delete: every clip goes with its cover and mp4, and select mode ends. */
    @Test
    public void selectAllDeletesEveryClip() throws Exception {
        MainActivity main = openFilesTab();
        final TextView select = (TextView) main.findViewById(R.id.launch_tv_select);
        select.performClick();
        idle();
        assertEquals(main.getString(R.string.operation_cancel), select.getText().toString());
        // The select-all box ticks every row, and the right-hand bottom button asks for
        // confirmation before deleting.
        main.findViewById(R.id.video_cb_select).performClick();
        main.findViewById(R.id.video_rl_right).performClick();
        idle();
        confirmLatestDialog();
        final File videoDir = new File(base() + "/video");
        final File mp4Dir = new File(base() + "/mp4");
        final ListView list = (ListView) main.findViewById(R.id.video_listview);
        // Deletion can finish after the click returns, so this waits until both the folder and the
        // list are empty.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return videoDir.list().length == 0 && list.getCount() == 0;
            }
        });
        // The mp4 files go together with their clips.
        assertEquals(0, mp4Dir.list().length);
        assertEquals(main.getString(R.string.operation_choice), select.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.video_rl_bottom).getVisibility());
        assertTrue(main.findViewById(R.id.video_ll_no_video).isShown());
    }

    /** Select all photos, untick one, delete: only the unticked one stays. */
    @Test
    public void photoSelectAllThenUntickDeletesTheRest() throws Exception {
        MainActivity main = openFilesTab();
        main.findViewById(R.id.file_rl_photo).performClick();
        idle();
        main.findViewById(R.id.launch_tv_select).performClick();
        idle();
        // Selecting all on the photo page also ticks the checkbox of every photo in every day
        // grid.
        main.findViewById(R.id.photo_cb_select).performClick();
        idle();
        final ListView days = (ListView) main.findViewById(R.id.photo_listview);
        GridView firstDay = (GridView) days.getChildAt(0).findViewById(R.id.item_photo_gv_photo);
        CheckBox newest = (CheckBox) firstDay.getChildAt(0).findViewById(R.id.item_photo_gv_cb_photo);
        assertTrue(newest.isShown());
        assertTrue(newest.isChecked());
        // Unticks only the newest photo, so it alone must survive the delete.
        newest.performClick();
        main.findViewById(R.id.photo_rl_right).performClick();
        idle();
        confirmLatestDialog();
        final File photoDir = new File(base() + "/photo");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // One file and one day row remain: the 5 Mar day keeps only PHOTOS[0], and the 4
                // Mar day, left empty, disappears.
                return photoDir.list().length == 1 && days.getCount() == 1;
            }
        });
        assertEquals(PHOTOS[0] + ".JPG", photoDir.list()[0]);
        assertEquals(View.GONE, main.findViewById(R.id.photo_rl_bottom).getVisibility());
    }

    /** A tap on a waiting clip only says so; the player plays, pauses, seeks and steps through the clips. */
    @Test
    public void playerPlaysPausesSeeksAndSteps() throws Exception {
        MainActivity main = openFilesTab();
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        // Row 1 is CLIP_WAIT, which has no mp4. Tapping it starts no activity and only shows the
        // video_ddzm toast.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.video_ddzm), ShadowToast.getTextOfLatestToast());

        // Opens a fresh app and taps row 2, CLIP_OLD, which plays from its mp4.
        VideoPlayerActivity player = openPlayer(2).get();
        assertEquals(DataSource.toDataSource(video(CLIP_OLD, ".mp4").getPath()), lastPlayer().getDataSource());
        View root = player.getWindow().getDecorView();
        VideoView view = (VideoView) player.findViewById(R.id.video_view);
        SeekBar bar = (SeekBar) player.findViewById(R.id.video_activity_seekbar);
        // The total comes from the 8000 ms set in files().
        assertEquals("00:00:08", text(root, R.id.video_activity_tv_time2));
        idleFor(2200);
        assertEquals("00:00:02", text(root, R.id.video_activity_tv_time1));
        // Progress is checked within 2000 to 2200 because the bar updates at its own period, not
        // exactly every 2200 ms.
        assertTrue(bar.getProgress() >= 2000 && bar.getProgress() <= 2200);

        // The play button toggles between play and pause; the position must then stay fixed while
        // the looper runs.
        player.findViewById(R.id.video_activity_im_play).performClick();
        long pausedAt = view.getCurrentPosition();
        idleFor(2000);
        assertEquals(pausedAt, view.getCurrentPosition());
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer().getState());
        // Calls the listener as a user drag (fromUser true) to 6000 ms while paused.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6000, true);
        idle();
        assertEquals(6000, view.getCurrentPosition());
        player.findViewById(R.id.video_activity_im_play).performClick();
        idleFor(1200);
        // Playback resumes at 6000 ms; after 1200 ms it is at 7200 ms, which the label shows as
        // 00:00:07.
        assertEquals("00:00:07", text(root, R.id.video_activity_tv_time1));

        // CLIP_OLD is the last row, so next only shows the video_last_one toast.
        player.findViewById(R.id.video_activity_im_next).performClick();
        idle();
        assertEquals(player.getString(R.string.video_last_one), ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.video_activity_im_prev).performClick();
        idle();
        // the clip before has no mp4 yet: its avi plays
        assertEquals(DataSource.toDataSource(video(CLIP_WAIT, ".avi").getPath()), lastPlayer().getDataSource());
        // From CLIP_WAIT, previous reaches CLIP_NEW, which plays from its mp4.
        player.findViewById(R.id.video_activity_im_prev).performClick();
        idle();
        assertEquals(DataSource.toDataSource(video(CLIP_NEW, ".mp4").getPath()), lastPlayer().getDataSource());
        player.findViewById(R.id.video_activity_im_prev).performClick();
        // CLIP_NEW is the first row, so a further previous only shows the video_first_one toast.
        assertEquals(player.getString(R.string.video_first_one), ShadowToast.getTextOfLatestToast());
    }

    /** Full screen turns the player sideways: the landscape layout, at the same place; back turns it upright. */
    @Test
    public void fullScreenTurnsSidewaysAtTheSamePlace() throws Exception {
        ActivityController<VideoPlayerActivity> controller = openPlayer(0);
        VideoPlayerActivity upright = controller.get();
        // Plays three seconds so the position checked after turning is not zero.
        idleFor(3000);
        long at = ((VideoView) upright.findViewById(R.id.video_view)).getCurrentPosition();
        upright.findViewById(R.id.video_display_fullscreen).performClick();
        // The click only requests landscape. The test then applies the land qualifier and the
        // configuration change, which recreate the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, upright.getRequestedOrientation());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        VideoPlayerActivity sideways = controller.get();
        assertNotSame(upright, sideways);
        // The landscape layout has no share row, so null here shows the landscape layout is in
        // use.
        assertNull(sideways.findViewById(R.id.video_activity_rl_share));
        // The recreated VideoView needs its surface created again before playback resumes.
        surfaceCreated(sideways.findViewById(R.id.video_view));
        idle();
        assertEquals(at, ((VideoView) sideways.findViewById(R.id.video_view)).getCurrentPosition());
        assertEquals(DataSource.toDataSource(video(CLIP_NEW, ".mp4").getPath()), lastPlayer().getDataSource());

        // In full screen, back turns the player upright instead of finishing it.
        sideways.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sideways.getRequestedOrientation());
        assertFalse(sideways.isFinishing());
    }

    /** Delete in the player removes the clip, its cover and its mp4, and closes the player. */
    @Test
    public void playerDeleteRemovesTheClip() throws Exception {
        VideoPlayerActivity player = openPlayer(0).get();
        player.findViewById(R.id.video_activity_rl_del).performClick();
        confirmLatestDialog();
        // The player closes at once, but the files may go later, so the check below polls.
        assertTrue(player.isFinishing());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !video(CLIP_NEW, ".avi").exists() && !video(CLIP_NEW, ".JPG").exists()
                        && !video(CLIP_NEW, ".mp4").exists();
            }
        });
        // The other clips' avi and mp4 stay.
        assertTrue(video(CLIP_OLD, ".avi").exists());
        assertTrue(video(CLIP_OLD, ".mp4").exists());
    }

    /** Snapshot keeps the frame shown as a JPG_ photo, which the next start moves into the photo list. */
    @Test
    public void snapshotSavesTheFrameAsAPhoto() throws Exception {
        VideoPlayerActivity player = openPlayer(0).get();
        idleFor(2000);
        player.findViewById(R.id.video_activity_im_play).performClick();
        // Pauses after two seconds and reads the position in milliseconds.
        long at = ((VideoView) player.findViewById(R.id.video_view)).getCurrentPosition();
        Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The frame lookup is keyed in microseconds, hence at * 1000, so the paused position finds
        // this red frame.
        ShadowMediaMetadataRetriever.addFrame(video(CLIP_NEW, ".mp4").getPath(), at * 1000, frame);
        player.findViewById(R.id.video_activity_rl_pho).performClick();

        // The snapshot is written to its own folder under external storage, not under base().
        File[] shots = new File(android.os.Environment.getExternalStorageDirectory(), "168行车记录仪/photo").listFiles();
        assertEquals(1, shots.length);
        final String name = shots[0].getName();
        assertTrue(name, name.matches("JPG_\\d{14}\\.JPG"));
        // (32,18) is the centre of the 64x36 frame.
        assertTrue(near(Color.RED, android.graphics.BitmapFactory.decodeFile(shots[0].getPath()).getPixel(32, 18)));

        // A new start of the app moves the snapshot into base()/photo, which the condition below
        // waits for.
        startApp();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return new File(base() + "/photo/" + name).exists();
            }
        });
    }

    /** Share: a transcoded clip goes to WeChat as its mp4 (WeChat's answer comes back to WXEntryActivity) or to
     * another app with ACTION_SEND. */
    @Test
    public void shareSendsTheMp4() throws Exception {
        VideoPlayerActivity player = openPlayer(0).get();
        String mp4 = video(CLIP_NEW, ".mp4").getPath();
        // The share button opens the panel holding the WeChat and other-app choices.
        player.findViewById(R.id.video_activity_rl_share).performClick();
        assertTrue(player.findViewById(R.id.video_activity_ll_share).isShown());

        player.findViewById(R.id.video_activity_ll_share_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(mp4, ((WXFileObject) req.message.mediaObject).filePath);
        // Scene 0 is the value this request is expected to carry.
        assertEquals(0, req.scene);
        Intent wxEntry = new Intent().setClassName(player, WXEntryActivity.class.getName());
        // WXEntryActivity must be declared in the manifest, or no answer could reach it.
        assertNotNull(player.getPackageManager().resolveActivity(wxEntry, 0));
        // Simulates WeChat answering with ERR_OK: the app shows errcode_success and finishes the
        // answering activity.
        Activity answer = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(wxEntry).putExtra(WXAPIFactory.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK)).setup().get();
        assertEquals(player.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        // A cancelled answer shows errcode_cancel instead.
        Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(wxEntry).putExtra(WXAPIFactory.EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL)).setup();
        assertEquals(player.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.video_activity_ll_share_other).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(mp4)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Sharing a clip not yet transcoded to WeChat encodes it first, then it can go; to another app it goes as it is. */
    @Test
    public void shareOfAClipNotYetTranscodedEncodesItFirst() throws Exception {
        VideoPlayerActivity player = openPlayer(0).get();
        // Steps from CLIP_NEW to CLIP_WAIT, which has only its avi.
        player.findViewById(R.id.video_activity_im_next).performClick();
        idle();
        player.findViewById(R.id.video_activity_rl_share).performClick();
        player.findViewById(R.id.video_activity_ll_share_other).performClick();
        Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing to another app needs no mp4: the avi itself goes as the stream.
        assertEquals(Uri.fromFile(video(CLIP_WAIT, ".avi")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Object sentBefore = WXAPIFactory.getLastReq();
        player.findViewById(R.id.video_activity_ll_share_wx).performClick();
        // Records the last WeChat request first; the same request afterwards proves the tap sent
        // nothing and asked to encode instead.
        assertSame(sentBefore, WXAPIFactory.getLastReq());
        confirmLatestDialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Confirming the encode shows a progress dialog, which stays up until the encoder reports
        // back.
        assertTrue(progress.isShowing());

        File mp4 = video(CLIP_WAIT, ".mp4");
        // Starts the EncodeAVIToMP4Service the app asked for and waits for its mp4. Idling then
        // delivers its broadcasts, which close the progress dialog and show the video_bmwc toast.
        runEncoder(mp4);
        idle();
        assertFalse(progress.isShowing());
        assertEquals(player.getString(R.string.video_bmwc), ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.video_activity_ll_share_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        // With the mp4 present, WeChat now receives the mp4 path rather than the avi.
        assertEquals(mp4.getPath(), ((WXFileObject) req.message.mediaObject).filePath);
    }
}
