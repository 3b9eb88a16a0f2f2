package com.pelberix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;
import com.pelberix.wifi.ui.activity.VideoPlayerActivity;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.util.TimeFormater;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared setup of the files-page tests: clips and photos on external storage as the app stores them, the app run
 * from its launcher to the files tab, and a few steps the window system or a decoder would take.
 */
public class FilesPage {

    /** Clips written by {@link #storeFiles()}, newest first (the lists' order). */
    public static final String CLIP_NEW = "REC_20240305101500";   // transcoded
    /**
     * In list order the rows are 0 CLIP_NEW, 1 CLIP_WAIT, 2 CLIP_OLD. Tests open rows by these
     * indexes.
     */
    public static final String CLIP_WAIT = "REC_20240305093000";  // waiting to be encoded
    public static final String CLIP_OLD = "REC_20240304180000";   // transcoded, a day earlier
    /**
     * The photos fall on the same days and in the same order as the clips. Each name is JPG_ plus
     * a 14-digit stamp.
     */
    public static final String[] PHOTOS = {"JPG_20240305101510", "JPG_20240305093010", "JPG_20240304180010"};

    public static String base() {
        // Tests read and write the video, mp4 and photo folders under this path.
        return Environment.getExternalStorageDirectory().getPath() + "/chainway/168cardev";
    }

    /** Three clips (two transcoded, one waiting) over two days and three photos over the same days. */
    public static void storeFiles() throws Exception {
        clip(CLIP_OLD, true, Color.BLUE);
        clip(CLIP_WAIT, false, Color.GREEN);
        clip(CLIP_NEW, true, Color.RED);
        int[] colors = {Color.MAGENTA, Color.CYAN, Color.YELLOW};
        for (int i = 0; i < PHOTOS.length; i++) {
            // substring(4) drops JPG_. PHOTOS[1] gets CYAN, which the photo viewer test looks for.
            jpeg(new File(base() + "/photo/" + PHOTOS[i] + ".JPG"), colors[i], PHOTOS[i].substring(4));
        }
    }

    /** video/NAME.avi with its NAME.JPG cover, and mp4/NAME.mp4 when transcoded; dated by the name. */
    public static void clip(String name, boolean transcoded, int color) throws Exception {
        // Drops the four-character REC_ prefix, leaving the 14-digit stamp the files are dated by.
        String stamp = name.substring(4);
        jpeg(new File(base() + "/video/" + name + ".JPG"), color, stamp);
        // 40 × 1024 = 40960 bytes. The list shows this avi size as 40KB, not the mp4's 20KB.
        bytes(new File(base() + "/video/" + name + ".avi"), 40 * 1024, stamp);
        if (transcoded) {
            bytes(new File(base() + "/mp4/" + name + ".mp4"), 20 * 1024, stamp);
        }
    }

    /** A real small JPEG made with Bitmap.compress. */
    public static void jpeg(File f, int color, String stamp) throws Exception {
        f.getParentFile().mkdirs();
        // 160×90 with a white block over x 20–60, y 20–70. shows() samples (120, 45), right of the
        // block, where the background colour is.
        Bitmap b = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(color);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawRect(20, 20, 60, 70, p);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The stamp must parse with format1. The file's modification time is set from it.
        f.setLastModified(TimeFormater.stringTolong(stamp, TimeFormater.format1));
    }

    private static void bytes(File f, int size, String stamp) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[size]);
        out.close();
        f.setLastModified(TimeFormater.stringTolong(stamp, TimeFormater.format1));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ActivityController<MainActivity> sMain;

    /** SplishActivity → MainActivity, as the launcher starts the app. */
    public static MainActivity startApp() {
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // The splash starts MainActivity after a delay. Four seconds lets that start happen so it
        // can be read below.
        idleFor(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's intent, as the launcher path gives it. The
        // controller is kept for leaveAndReturn.
        sMain = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = sMain.get();
        idleFor(1000);
        return main;
    }

    /** The user leaves the MainActivity startApp ran (home key) and comes back to it. */
    public static void leaveAndReturn() {
        // Needs startApp first, since sMain is null until then.
        sMain.pause().stop().restart().resume();
        idle();
    }

    /** Runs the app and taps the files tab. */
    public static MainActivity openFilesTab() {
        MainActivity main = startApp();
        main.findViewById(R.id.launch_rl_file).performClick();
        idleFor(500);
        return main;
    }

    /** Every decoded clip plays for the given time (there is no decoder here). */
    public static void clipsLast(final int durationMs) {
        // Applies to every data source, so avi and mp4 report the same duration. With 8000 the
        // player shows 00:00:08.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(durationMs, 0);
            }
        });
    }

    private static ShadowMediaPlayer sLastPlayer;

    /** The player the VideoView made last (its data source is the file it plays). */
    public static ShadowMediaPlayer lastPlayer() {
        return sLastPlayer;
    }

    /** Runs the app, opens the files tab and taps the video row; then the player's surface comes up. */
    public static ActivityController<VideoPlayerActivity> openPlayer(int row) {
        MainActivity main = openFilesTab();
        ListView list = (ListView) main.findViewById(R.id.video_listview);
        list.performItemClick(list.getChildAt(row), row, row);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Set before the player activity is built, so the player the VideoView makes is caught
        // when it is created.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                sLastPlayer = shadow;
            }
        });
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
        // Robolectric calls no surface callbacks on its own. This call does, as a window on screen
        // would.
        surfaceCreated(player.get().findViewById(R.id.video_view));
        idle();
        return player;
    }

    /**
     * Runs EncodeAVIToMP4Service as the system would for the last start the app asked for, and waits until its
     * thread has encoded what it queued (its broadcasts then wait on the main looper).
     */
    public static void runEncoder(File expectedMp4) throws Exception {
        Intent service = null;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains every started service. Only the last encoder start is kept, and the queue is left
        // empty.
        for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
            if (i.getComponent().getClassName().equals(EncodeAVIToMP4Service.class.getName())) {
                service = i;
            }
        }
        assertNotNull(service);
        // Flags 0, start id 1.
        Robolectric.buildService(EncodeAVIToMP4Service.class, service).create().startCommand(0, 1);
        // Up to 100 × 50 ms = 5 s. The loop ends once the encoder is idle and the mp4 is on disk.
        for (int i = 0; i < 100 && (EncodeAVIToMP4Service.getIsEncoding() || !expectedMp4.exists()); i++) {
            Thread.sleep(50);
        }
        assertTrue(expectedMp4.exists());
    }

    /** What the window system does once a SurfaceView is on screen. */
    public static void surfaceCreated(View surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow
                .extract(surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
    }

    /** Polls (idling the main looper) until the condition holds, at most 20 s. */
    public static void waitFor(Condition c) throws Exception {
        // 400 × 50 ms = 20 s. Idling each round runs what worker threads posted to the main
        // looper, which the condition may depend on.
        for (int i = 0; i < 400 && !c.holds(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more, so a pass on the last round still counts and a miss fails here.
        assertTrue("condition not met in time", c.holds());
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Writes a PNG of the view under target/screens.
     */
    public static void save(View v, String name) throws Exception {
        new File("target/screens").mkdirs();
        // lay out what changed since the last frame
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        AppStart.save(v, new File("target/screens/" + name + ".png"));
    }
}
