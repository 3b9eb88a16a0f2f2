package com.pelberix.wifi;

import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.fragment.IndexFragment;
import com.pelberix.wifi.ui.service.CommunicationService;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;
import com.pelberix.wifi.ui.view.TLView;
import com.jieli.lib.stream.beans.StateInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.DashcamStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by LivePageTest: the app connected to the dashcam stand-in (DashcamSession), the services the app starts
 * (DashcamSession runs only CommunicationService and passes over the others, so EncodeAVIToMP4Service is run here),
 * a finger on the timeline, and the files the live page writes.
 */
public class LivePageSupport {

    private static ServiceController<EncodeAVIToMP4Service> sEncoder;
    private static MainActivity sMain;

    /** DashcamSession.connect, then waits until the clip list is on the timeline (which unlocks it). */
    public static MainActivity connect(DashcamStandIn dev) {
        MainActivity main = DashcamSession.connect(dev);
        sMain = main;
        // MainActivity.onCreate started EncodeAVIToMP4Service; DashcamSession's loop passed over it
        sEncoder = Robolectric.buildService(EncodeAVIToMP4Service.class,
                new Intent(main, EncodeAVIToMP4Service.class)).create().startCommand(0, 1);
        final TLView timeline = timeline(main);
        waitFor("clip list on the timeline", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // The timeline stays locked until the clip list arrives.
                return !timeline.getLock();
            }
        });
        return main;
    }

    /**
     * Ends the session: MainActivity is paused, stopped and destroyed as when the user leaves the app, so its live
     * page lets go of its players and receivers before the next test starts its own.
     */
    public static void close() {
        if (sMain != null) {
            // Pause, stop, destroy in lifecycle order; sMain is cleared before idling, so a second
            // close skips this block.
            Instrumentation ins = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
            ins.callActivityOnPause(sMain);
            ins.callActivityOnStop(sMain);
            ins.callActivityOnDestroy(sMain);
            sMain = null;
            idle();
        }
        if (sEncoder != null) {
            // Cleared so the next connect or runServices builds a fresh encoder.
            sEncoder.destroy();
            sEncoder = null;
        }
        DashcamSession.close();
    }

    // ---------------------------------------------------------------- looper, services, waiting

    /** Like DashcamSession.idle, and Android starts every service the app asks for. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        runServices();
    }

    /** Lets ms of (fake) time pass on the main looper while the background threads run for real. */
    public static void idle(long ms) {
        // Fake time advances in 50 ms steps, the last one shorter: ms = 120 gives 50, 50 and 20
        // fake ms but 150 ms of real sleep. With ms <= 0 only the final idle runs.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - t)));
            runServices();
            sleep(50);
        }
        idle();
    }

    /** Polls (20 ms of real and fake time a round) until the condition holds; fails after 30 s. */
    public static void waitFor(String what, DashcamSession.Condition c) {
        // 1500 rounds × 20 ms = 30 s. The assert checks once more, so a condition that turns true
        // in the last round still passes.
        for (int i = 0; i < 1500 && !c.holds(); i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            runServices();
        }
        assertTrue("not in time: " + what, c.holds());
    }

    private static void runServices() {
        Intent i;
        // Drains every started-service intent. Those for other services, and
        // CommunicationService's while DashcamSession has none, are consumed without running.
        while ((i = shadowOf(DashcamSession.app()).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            if (name.equals(CommunicationService.class.getName()) && DashcamSession.service() != null) {
                DashcamSession.service().onStartCommand(i, 0, 1);
            } else if (name.equals(EncodeAVIToMP4Service.class.getName())) {
                // Built lazily when connect has not made one yet.
                if (sEncoder == null) {
                    sEncoder = Robolectric.buildService(EncodeAVIToMP4Service.class, i).create();
                }
                sEncoder.withIntent(i).startCommand(0, 1);
            }
        }
    }

    // ---------------------------------------------------------------- the live page

    public static TLView timeline(MainActivity main) {
        return (TLView) main.findViewById(R.id.huifang_play);
    }

    /** A finger drags the timeline until its middle shows the given moment, then lifts. */
    public static void dragTimelineTo(TLView timeline, long targetMs) {
        // Every event shares this down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        float x = timeline.getWidth() / 2f;
        float y = timeline.getHeight() / 2f;
        touch(timeline, down, MotionEvent.ACTION_DOWN, x, y);
        long before = timeline.getCurrentTime();
        x += 10;
        touch(timeline, down, MotionEvent.ACTION_MOVE, x, y);
        // A 10-pixel move measures the scale. Example: 100000 ms before and 95000 ms after gives
        // 500 ms per pixel, and a target of 80000 ms moves x another (95000 - 80000) / 500 = 30
        // pixels.
        double msPerPixel = (before - timeline.getCurrentTime()) / 10.0;
        x += (float) ((timeline.getCurrentTime() - targetMs) / msPerPixel);
        touch(timeline, down, MotionEvent.ACTION_MOVE, x, y);
        touch(timeline, down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(View v, long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // Dispatched synchronously, so the event can go back to the pool right after.
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Drags the timeline back to the moment and waits until the page is in playback: the dashcam in browse mode,
     * the playback connection up (the speed sent), the timeline unlocked, the still of that moment shown.
     */
    public static void enterPlayback(MainActivity main, final DashcamStandIn dev, long momentMs) {
        final TLView timeline = timeline(main);
        dragTimelineTo(timeline, momentMs);
        waitForStill(main, dev);
    }

    /** Waits until playback is connected (the speed sent), the timeline unlocked and the still has come. */
    public static void waitForStill(final MainActivity main, final DashcamStandIn dev) {
        final TLView timeline = timeline(main);
        waitFor("playback connected, still shown", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // All four must hold in the same round.
                return dev.isBrowseMode() && sent(dev, "C|1|0058|1") && !timeline.getLock() && !stillPending(main);
            }
        });
    }

    /** The live page's own flag for a still (thumbnail) asked for and not yet come. */
    private static boolean stillPending(MainActivity main) {
        // Read by reflection, so it breaks if the field is renamed or stops being a boolean.
        return (Boolean) field(page(main), "mGetThumbnail");
    }

    /** The live page itself. */
    public static IndexFragment page(MainActivity main) {
        // The tag FragmentPagerAdapter gives the page at position 0 of launch_viewpager.
        return (IndexFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.launch_viewpager + ":0");
    }

    /** Hands the live page a reply of the dashcam, as CommunicationService does. */
    public static void reply(String cmd, String... params) {
        Intent i = new Intent("com.pelberix.wificar.player_special_data");
        i.putExtra("special_state", new StateInfo(cmd, params));
        // idle lets the page's receiver run before returning.
        DashcamSession.app().sendBroadcast(i);
        idle();
    }

    /** A field of an object, read or (with a value) set. */
    public static Object field(Object o, String name, Object... value) {
        try {
            // getDeclaredField sees only fields declared on the object's own runtime class, not
            // inherited ones.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            if (value.length > 0) {
                // A single value, null included, is written. The field is then read back and
                // returned.
                f.set(o, value[0]);
            }
            return f.get(o);
        } catch (Exception e) {
            // Any reflection failure fails the test instead of being skipped.
            throw new AssertionError(e);
        }
    }

    /** What a view draws when laid out at this size: the texts inside its width and the colours of its rectangles. */
    public static class Drawn extends Canvas {
        public final List<String> texts = new ArrayList<>();
        public final List<Integer> rectColours = new ArrayList<>();
        private final int width;

        public Drawn(View v, int width, int height) {
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            this.width = width;
            // Laid out at exactly the bitmap's size before drawing.
            v.layout(0, 0, width, height);
            v.draw(this);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only texts whose start x lies within [0, width] count. Rectangles are all recorded
            // wherever they are.
            if (x >= 0 && x <= width) {
                texts.add(text);
            }
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rectColours.add(paint.getColor());
        }
    }

    /** Taps away the drag / zoom hints MainActivity lays over the page. */
    public static void dismissHints(MainActivity main) {
        for (int id : new int[]{R.id.drag_fill, R.id.zoomout_fill, R.id.zoomin_fill}) {
            // Only hints on screen are tapped.
            if (main.findViewById(id).isShown()) {
                main.findViewById(id).performClick();
            }
        }
        idle();
    }

    /** Clicks a view and runs what the click posted. */
    public static void tap(MainActivity main, int id) {
        // performClick also fires on hidden views, so the assert keeps a tap from reaching an
        // invisible control.
        assertTrue("not shown: " + main.getResources().getResourceEntryName(id), main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static PopupWindow latestPopup() {
        return shadowOf(DashcamSession.app()).getLatestPopupWindow();
    }

    /** A folder under chainway/168cardev on the phone's external storage. */
    public static File folder(String name) {
        return new File(Environment.getExternalStorageDirectory(), "chainway/168cardev/" + name);
    }

    /** The files in a folder whose names match the pattern. */
    public static File[] files(String folder, final String regex) {
        File[] found = folder(folder).listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(File f) {
                // matches needs the whole name to fit the pattern, not just a part of it.
                return f.getName().matches(regex);
            }
        });
        // listFiles gives null when the folder is missing or is not a directory.
        return found == null ? new File[0] : found;
    }

    /** Whether the command log of the stand-in holds this line (e.g. "C|1|0015|1"). */
    public static boolean sent(DashcamStandIn dev, String line) {
        // Whole-line match; waitForSent matches on a prefix instead.
        return dev.getCommandLog().contains(line);
    }

    /** Waits until the stand-in has received a line starting with this text. */
    public static void waitForSent(final DashcamStandIn dev, final String start) {
        waitFor("sent " + start, new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                for (String line : dev.getCommandLog()) {
                    if (line.startsWith(start)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared.
            Thread.currentThread().interrupt();
        }
    }
}
