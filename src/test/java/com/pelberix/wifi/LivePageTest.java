/*
 * Robolectric tests that drive MainActivity's live page against a DashcamStandIn started fresh for
 * each test, covering snapshots, timeline playback, SOS clips, clip downloads and the two timeline
 * views. Page tests connect, act through taps, drags and dialog buttons, then poll with waitFor
 * until the page's views, the files saved in the app's folders, or the dashcam's state and command
 * log show the expected result. The TLView and TimeAxisView tests build a view alone, set private
 * fields by reflection, and render it through LivePageSupport.Drawn to read its labels and
 * rectangle colours. startDownload is shared by the download tests, and lockedFrontClips orders
 * the dashcam's locked clips to match the SOS list.
 */
package com.pelberix.wifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.PhotoActivity;
import com.pelberix.wifi.ui.dialog.PhoDialog;
import com.pelberix.wifi.ui.dialog.ProgressWindow;
import com.pelberix.wifi.ui.dialog.SelectDownDialog;
import com.pelberix.wifi.ui.dialog.SelectUpdataDialog;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.ui.dialog.VideoPlayDialog;
import com.pelberix.wifi.ui.lib.MjpegView;
import com.pelberix.wifi.ui.view.TLView;
import com.pelberix.wifi.ui.view.TimeAxisView;
import com.jieli.lib.stream.beans.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import standin.DashcamStandIn;

import static com.pelberix.wifi.LivePageSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live page's jobs besides the live view itself: snapshot, timeline playback, SOS clips, clip download, the time axes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePageTest {

    /**
     * The dashcam the page talks to. Tests read its clips, command log, recording, browse mode,
     * live channel and speed state to check what the app sent.
     */
    private DashcamStandIn dev;

    @Before
    public void setUp() throws Exception {
        // A new dashcam for every test, so clips, locks and the command log start the same each
        // time.
        dev = DashcamStandIn.start();
    }

    @After
    public void tearDown() {
        // The page is closed first while the dashcam still runs. The finally block stops the
        // dashcam even when closing throws.
        try {
            LivePageSupport.close();
        } finally {
            dev.stop();
        }
    }

    /** The camera button saves the live frame as JPG_<time>.JPG, shows the banner, and "see picture" opens it. */
    @Test
    public void snapshotSavesTheFrameAndOpensIt() throws Exception {
        final MainActivity main = connect(dev);

        tap(main, R.id.index_im_photo);
        // Saving is not synchronous with the tap, so the test polls until exactly one file named
        // JPG_ plus 14 digits exists.
        waitFor("photo saved", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return files("photo", "JPG_\\d{14}\\.JPG").length == 1;
            }
        });
        File photo = files("photo", "JPG_\\d{14}\\.JPG")[0];
        // The success banner must already be visible once the file exists.
        assertTrue(main.findViewById(R.id.index_rl_pho_sucess).isShown());

        tap(main, R.id.index_btn_pho_sucess);
        // The "see picture" tap only starts an intent. The test checks its target and then builds
        // PhotoActivity from that intent itself.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        // The viewer's title must be the saved file's name, which shows the intent carries that
        // exact file.
        assertEquals(photo.getName(), ((TextView) viewer.findViewById(R.id.nd_title_text)).getText().toString());
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.photo_activity_im)).getDrawable();
        // The shown bitmap decodes 640 pixels wide, so the file holds a real frame rather than an
        // empty image.
        assertEquals(640, shown.getBitmap().getWidth());
    }

    /**
     * Dragging the timeline into a recorded minute stops the recording, enters browse mode and plays the clip from
     * that moment; the timeline follows; pause, play, speed; the live button goes back to live and records again.
     */
    @Test
    public void timelinePlaysTheClipOfThatMoment() throws Exception {
        final MainActivity main = connect(dev);
        final TLView timeline = timeline(main);
        final MjpegView video = (MjpegView) main.findViewById(R.id.container1);
        // Index 1 needs at least two front clips. The moment is 30 s into that clip, inside
        // recorded time.
        DashcamStandIn.Clip clip = dev.getFrontClips().get(1);
        final long moment = clip.getStartMs() + 30000;

        enterPlayback(main, dev, moment);
        List<String> log = dev.getCommandLog();
        // Command 0015 must appear in the log before 0031.
        assertTrue(log.indexOf("C|1|0015|1") < log.indexOf("C|1|0031|1"));
        assertFalse(dev.isRecording());

        tap(main, R.id.index_im_play_rl);
        // The playback command names the clip's path and offset 30, which is the 30000 ms added to
        // the clip start above.
        waitForSent(dev, "C|1|0043|" + clip.getPath() + "|30|0|");
        // Keep the first frame so the test can show that later frames differ from it.
        final byte[] still = video.getBitmapData();
        waitFor("timeline follows playback", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // The timeline must move at least 2 s past the chosen moment on its own, driven by
                // playback.
                return timeline.getCurrentTime() >= moment + 2000;
            }
        });
        // A different bitmap after playback moved shows the video is updating, not just the
        // timeline.
        assertFalse(Arrays.equals(still, video.getBitmapData()));

        tap(main, R.id.index_im_play_rl);
        // After the second tap the play icon shows again, which means playback is paused.
        assertTrue(main.findViewById(R.id.index_im_play).isShown());
        final long paused = timeline.getCurrentTime();
        idle(2000);
        // Two seconds of looper time while paused must leave the timeline where it was.
        assertEquals(paused, timeline.getCurrentTime());
        tap(main, R.id.index_im_play_rl);
        waitFor("playing again", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return timeline.getCurrentTime() > paused;
            }
        });

        tap(main, R.id.index_im_2x);
        waitFor("4x on the dashcam", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // The speed tap counts only once the dashcam reports level 2 for channel 1.
                return dev.getSpeedLevel(1) == 2;
            }
        });
        // Hints are dismissed so they do not cover the screenshot.
        dismissHints(main);
        DashcamSession.screenshot(main, "playback");

        tap(main, R.id.index_im_new_play);
        waitFor("live and recording again", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getLiveChannel() == 1 && dev.isRecording();
            }
        });
        log = dev.getCommandLog();
        // Requiring back > 0 excludes both a missing entry (-1) and the very first log entry. 0046
        // must come before the last 0032, which in turn comes before the last Q 0050 query.
        int back = log.indexOf("C|1|0046|1");
        assertTrue(back > 0 && back < log.lastIndexOf("C|1|0032|1"));
        assertTrue(log.lastIndexOf("C|1|0032|1") < log.lastIndexOf("Q|1|0050"));
        assertFalse(dev.isBrowseMode());
        assertFalse(main.findViewById(R.id.index_im_new_play).isShown());
    }

    /** From playback, dragging the timeline up to now goes back to live. */
    @Test
    public void draggingToNowReturnsToLive() throws Exception {
        final MainActivity main = connect(dev);
        enterPlayback(main, dev, dev.getFrontClips().get(1).getStartMs() + 30000);

        // One hour past the current time lies beyond any recording, so the drag lands on "now".
        dragTimelineTo(timeline(main), System.currentTimeMillis() + 3600000L);
        waitFor("live and recording again", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return dev.getLiveChannel() == 1 && dev.isRecording();
            }
        });
        assertFalse(dev.isBrowseMode());
        assertFalse(main.findViewById(R.id.index_im_new_play).isShown());
    }

    /**
     * While playback starts, a tap on the rear-camera button before the playback player exists, a late reply to
     * opening the rear live stream and a playback reply with fewer parameters change nothing: the still comes.
     */
    @Test
    public void playbackStartIgnoresEarlyRearTapAndStrayReplies() throws Exception {
        final MainActivity main = connect(dev);
        waitFor("rear camera button", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.index_im_realcamera).isShown();
            }
        });
        // The drag starts playback. The click below comes before the playback player exists.
        dragTimelineTo(timeline(main), dev.getFrontClips().get(1).getStartMs() + 30000);
        // the button hides on the dashcam's reply to 0031, which may already have come
        main.findViewById(R.id.index_im_realcamera).performClick();
        idle();
        // A 0061 reply arrives as if late, and a 0043 reply comes with fewer parameters than
        // usual. Neither may stop the still from arriving.
        reply("0061", "0", "1", "0", "640");
        reply("0043", "0", "30");
        waitForStill(main, dev);
    }

    /** The page's view made again (the page detached and attached) keeps one wake lock, released on leaving. */
    @Test
    public void remadePageViewLetsTheScreenOffOnLeaving() throws Exception {
        final MainActivity main = connect(dev);
        Fragment page = page(main);
        // The private wake lock is read before the view is remade, so the assertion checks this
        // same lock object.
        PowerManager.WakeLock lock = (PowerManager.WakeLock) field(page, "wake_lock");
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and then attaching the fragment recreates its view. Each transaction is
        // executed at once so the order holds.
        fm.beginTransaction().detach(page).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(page).commit();
        fm.executePendingTransactions();
        idle();
        // Leaving the page must release the lock even though its view was made twice.
        LivePageSupport.close();
        assertFalse(lock.isHeld());
    }

    /** Skipping the timeline to a later time reports that time once it rests. */
    @Test
    public void timelineSkipReportsTheTime() {
        TLView view = new TLView(DashcamSession.app());
        final long[] reported = new long[1];
        // A dynamic proxy implements the listener. Only onValueChangeEnd is recorded, and every
        // other callback returns null.
        view.setOnValueChangeListener((TLView.OnValueChangeListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{TLView.OnValueChangeListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("onValueChangeEnd")) {
                            reported[0] = ((Calendar) args[0]).getTimeInMillis();
                        }
                        return null;
                    }
                }));
        // For example, a current time of T gives a target of T + 60000, one minute later.
        long later = view.getCurrentTime() + 60000;
        view.skipTo(later);
        // 400 ms of looper time lets the skip come to rest before the reported time is read.
        idle(400);
        assertEquals(later, reported[0]);
    }

    /** At one day a tick, the tick before the 1st of January is 12/31. */
    @Test
    public void timelineDayLabelsCrossTheYear() {
        TLView view = new TLView(DashcamSession.app());
        // Grade 4 is the scale this test uses for one day per tick.
        field(view, "mCurrentGrade", 4);
        // Centred on noon of 1 January, the tick before it falls on 31 December, labelled 12/31.
        view.setTimeOffset(new GregorianCalendar(2026, Calendar.JANUARY, 1, 12, 0).getTimeInMillis());
        // Drawn renders the view at 1080 by 200 and collects every string drawn. The list also
        // serves as the failure message.
        List<String> texts = new LivePageSupport.Drawn(view, 1080, 200).texts;
        assertTrue(texts.toString(), texts.contains("12/31"));
    }

    /** At one minute a tick, the tick after 10:59 is 11:00. */
    @Test
    public void timelineMinuteLabelsCrossTheHour() {
        TLView view = new TLView(DashcamSession.app());
        // Grade 12 gives TLView one minute per tick. Starting at 10:59, the next tick must read
        // 11:00 rather than a rolled-over minute.
        field(view, "mCurrentGrade", 12);
        view.setTimeOffset(new GregorianCalendar(2026, Calendar.MARCH, 2, 10, 59).getTimeInMillis());
        List<String> texts = new LivePageSupport.Drawn(view, 1080, 200).texts;
        assertTrue(texts.toString(), texts.contains("11:00"));
    }

    /** The time axis at one minute a tick, centred on 10:25:30, shows 10:25 and 10:26. */
    @Test
    public void timeAxisMinuteLabels() {
        TimeAxisView view = new TimeAxisView(DashcamSession.app());
        // On TimeAxisView, grade 9 is the one-minute scale. The current time is set through the
        // private field instead of a setter.
        field(view, "mCurrentGrade", 9);
        field(view, "mCurrentTime", new GregorianCalendar(2026, Calendar.MARCH, 2, 10, 25, 30).getTimeInMillis());
        // At 1080 pixels wide, exactly two labels are drawn, in this order.
        assertEquals(Arrays.asList("10:25", "10:26"), new LivePageSupport.Drawn(view, 1080, 100).texts);
    }

    /** The time axis draws a locked clip green and the unlocked clip after it red. */
    @Test
    public void timeAxisColoursEachClip() {
        TimeAxisView view = new TimeAxisView(DashcamSession.app());
        long start = new GregorianCalendar(2026, Calendar.MARCH, 2, 10, 20).getTimeInMillis();
        // Clip /a is locked and starts at 10:20. Clip /b is unlocked and starts 600000 ms (10
        // minutes) earlier.
        view.setVideoFileList(Arrays.asList(new VideoInfo("/a", "a", start, 60, true), new VideoInfo("/b", "b", start - 600000, 60, false)));
        // Colours are recorded in drawing order: black first, then green for the locked clip, then
        // red for the unlocked one.
        assertEquals(Arrays.asList(Color.BLACK, Color.GREEN, Color.RED), new LivePageSupport.Drawn(view, 1080, 100).rectColours);
    }

    /** The SOS list holds the dashcam's locked clips; tapping one and then play plays it from its start. */
    @Test
    public void sosClipPlays() throws Exception {
        final MainActivity main = connect(dev);
        ListView sos = (ListView) main.findViewById(R.id.index_lv_sos);
        List<DashcamStandIn.Clip> locked = lockedFrontClips();
        // The SOS list has one row per locked front clip.
        assertEquals(locked.size(), sos.getAdapter().getCount());

        // Row 0 must be the earliest locked clip, because lockedFrontClips sorts by start and the
        // command below uses its path.
        sos.performItemClick(sos.getChildAt(0), 0, 0);
        idle();
        waitForStill(main, dev);
        tap(main, R.id.index_im_play_rl);
        // Offset 0 means SOS playback starts at the clip's beginning, unlike the timeline's 30.
        waitForSent(dev, "C|1|0043|" + locked.get(0).getPath() + "|0|0|");
        final long start = locked.get(0).getStartMs();
        waitFor("timeline follows playback", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                long t = timeline(main).getCurrentTime();
                // The window from 2 s to 60 s after the start shows playback moved forward and
                // stayed within the clip's first minute.
                return t >= start + 2000 && t < start + 60000;
            }
        });
    }

    /** Unlocking an SOS clip (confirmed) unlocks it on the dashcam and takes it off the list. */
    @Test
    public void sosClipUnlocks() throws Exception {
        final MainActivity main = connect(dev);
        final ListView sos = (ListView) main.findViewById(R.id.index_lv_sos);
        List<DashcamStandIn.Clip> locked = lockedFrontClips();

        // The delete control inside row 0 unlocks that clip; tapping the row itself would play it.
        sos.getChildAt(0).findViewById(R.id.item_sos_rl_del).performClick();
        idle();
        Dialog question = latestDialog();
        assertTrue(question instanceof TwoDialog && question.isShowing());
        question.findViewById(R.id.dialog_btn2_rl_ok).performClick();
        waitFor("row removed", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // The list must drop to one row, so the dashcam starts with two locked front
                // clips.
                return sos.getAdapter().getCount() == 1;
            }
        });
        String name = locked.get(0).getName();
        // The unlock command carries the clip's name without its extension, cut at the last dot.
        assertTrue(sent(dev, "C|2|0554|" + name.substring(0, name.lastIndexOf('.'))));
        // The dashcam's locked list now equals the old list minus its first clip, still in start
        // order.
        assertEquals(locked.subList(1, locked.size()), lockedFrontClips());
    }

    /**
     * Download: the 27 stills around the moment, a range picked, the frames recorded into REC_<time>.avi with its
     * cover, encoded to mp4/, and the finished window plays it; closing the player stops following it.
     */
    @Test
    public void clipDownloadSavesEncodesAndPlays() throws Exception {
        final MainActivity main = connect(dev);
        startDownload(main);
        waitFor("download saved and encoded", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // Done means exactly one mp4 named REC_ plus 14 digits, and the finished window at
                // 100 percent.
                return files("mp4", "REC_\\d{14}\\.mp4").length == 1 && latestPopup() instanceof ProgressWindow
                        && ((ProgressWindow) latestPopup()).getProgress() == 100;
            }
        });
        File mp4 = files("mp4", "REC_\\d{14}\\.mp4")[0];
        // "REC_" plus 14 digits is 18 characters, the base name shared by the mp4, avi and cover
        // JPG.
        String base = mp4.getName().substring(0, 18);
        final File avi = new File(folder("video"), base + ".avi");
        final File cover = new File(folder("video"), base + ".JPG");
        waitFor("cover saved", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return cover.isFile();
            }
        });
        // The mp4 must have the same byte length as the avi it came from.
        assertEquals(avi.length(), mp4.length());
        // 17 s of clip at 30 frames/s
        assertEquals(510, aviFrames(avi), 15);

        // Every data source is reported as 17000 ms long, matching the 17 s range picked.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(17000, 0);
            }
        });
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player the dialog creates, so its data source and state can
        // be checked.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer p, ShadowMediaPlayer shadow) {
                player[0] = shadow;
            }
        });
        latestPopup().getContentView().findViewById(R.id.zm_rl_ok).performClick();
        idle();
        VideoPlayDialog play = (VideoPlayDialog) main.getFragmentManager().findFragmentByTag("VideoPlayDialog");
        assertTrue(play.isShowing());
        // The video view's surface is signalled as created. The player's state is checked only
        // after this.
        DashcamSession.surfaceCreated(play.getView().findViewById(R.id.video_dialog_view));
        idle();
        // The player plays the avi in the video folder, not the mp4.
        assertEquals(DataSource.toDataSource(avi.getPath()), player[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        play.getView().findViewById(R.id.select_updata_tv_cancle).performClick();
        idle();
        // After cancel, no message 0 may remain queued on the dialog's handler.
        assertFalse(((Handler) field(play, "mHandler")).hasMessages(0));
    }

    /** Cancelling the download (and confirming) stops it: nothing is saved. */
    @Test
    public void cancelledDownloadSavesNothing() throws Exception {
        final MainActivity main = connect(dev);
        final SelectDownDialog progress = startDownload(main);
        waitFor("download running", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                // Waiting for progress above 0 ensures the cancel lands during a running download.
                return ((ProgressBar) progress.getContentView().findViewById(R.id.updata_progressbar)).getProgress() > 0;
            }
        });
        progress.getContentView().findViewById(R.id.updata_tv_cancle).performClick();
        idle();
        Dialog question = latestDialog();
        assertTrue(question instanceof PhoDialog && question.isShowing());
        question.findViewById(R.id.dialog_btn2_rl_ok).performClick();
        // Four seconds pass so that any in-flight save would have landed before the folder is
        // checked.
        idle(4000);
        assertFalse(progress.isShowing());
        // The regex ".*" matches every name, so the video folder must be empty.
        assertEquals(0, files("video", ".*").length);
        assertFalse(latestPopup() instanceof ProgressWindow);
    }

    /** A download finishing while "cancel?" is asked waits for the answer; "no" then shows the finished window. */
    @Test
    public void downloadFinishedDuringCancelQuestionShowsAfterIt() throws Exception {
        final MainActivity main = connect(dev);
        final SelectDownDialog progress = startDownload(main);
        // Cancel is tapped at once, so the confirm question is open while the download continues.
        progress.getContentView().findViewById(R.id.updata_tv_cancle).performClick();
        idle();
        Dialog question = latestDialog();
        waitFor("download saved", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return files("video", "REC_\\d{14}\\.avi").length == 1;
            }
        });
        // An extra second after the save shows the finished window is held back while the question
        // is open.
        idle(1000);
        assertFalse(latestPopup() instanceof ProgressWindow);

        // The "no" answer must bring up the finished window that was held back.
        question.findViewById(R.id.dialog_btn2_rl_canale).performClick();
        idle();
        assertTrue(latestPopup() instanceof ProgressWindow && latestPopup().isShowing());
    }

    /** A download finishing while "cancel?" is asked, then cancelled: the saved clip and cover are deleted. */
    @Test
    public void downloadCancelledAfterFinishingIsDeleted() throws Exception {
        final MainActivity main = connect(dev);
        final SelectDownDialog progress = startDownload(main);
        progress.getContentView().findViewById(R.id.updata_tv_cancle).performClick();
        idle();
        Dialog question = latestDialog();
        waitFor("download saved", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return files("video", "REC_\\d{14}\\.avi").length == 1;
            }
        });
        final File avi = files("video", "REC_\\d{14}\\.avi")[0];
        // The cover has the avi's name with .avi replaced by .JPG.
        final File cover = new File(folder("video"), avi.getName().replace(".avi", ".JPG"));
        // Waiting for the cover ensures both files exist before "yes", so the deletion check
        // covers both.
        waitFor("cover saved", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return cover.isFile();
            }
        });

        question.findViewById(R.id.dialog_btn2_rl_ok).performClick();
        waitFor("download deleted", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return !avi.exists() && !cover.exists();
            }
        });
    }

    // ---------------------------------------------------------------- shared steps

    /**
     * In playback 30 s into a front clip: the download button, the 27 stills from 13 s before, a range of 17 s
     * picked (the 1st still and the preselected 18th), save. Returns the progress window.
     */
    private SelectDownDialog startDownload(MainActivity main) {
        // Playback starts 30 s into the second front clip. The 27 stills begin 13 s earlier, at 17
        // s.
        enterPlayback(main, dev, dev.getFrontClips().get(1).getStartMs() + 30000);
        tap(main, R.id.index_im_load);
        final SelectUpdataDialog select = (SelectUpdataDialog) main.getFragmentManager().findFragmentByTag("SelectUpdataDialog");
        assertTrue(select.isShowing());
        final GridView grid = (GridView) select.getView().findViewById(R.id.select_updata_gv);
        // The grid is filled asynchronously, so the test waits until it is shown with all 27
        // stills.
        waitFor("27 stills", new DashcamSession.Condition() {
            @Override
            public boolean holds() {
                return grid.isShown() && grid.getAdapter().getCount() == 27;
            }
        });
        // A null view is enough to select position 0. With the preselected 18th still (index 17),
        // the range spans 17 s.
        grid.performItemClick(null, 0, 0);
        select.getView().findViewById(R.id.select_updata_tv_save).performClick();
        idle();
        // Save closes the selection dialog and replaces it with the SelectDownDialog progress
        // popup.
        assertFalse(select.isShowing());
        PopupWindow popup = latestPopup();
        assertTrue(popup instanceof SelectDownDialog && popup.isShowing());
        return (SelectDownDialog) popup;
    }

    /**
     * Locked front clips sorted by start, earliest first, which is the order the SOS list is
     * expected to use.
     */
    private List<DashcamStandIn.Clip> lockedFrontClips() {
        List<DashcamStandIn.Clip> locked = new ArrayList<>();
        for (DashcamStandIn.Clip c : dev.getFrontClips()) {
            if (c.isLocked()) {
                locked.add(c);
            }
        }
        Collections.sort(locked, new Comparator<DashcamStandIn.Clip>() {
            @Override
            public int compare(DashcamStandIn.Clip a, DashcamStandIn.Clip b) {
                // Long.compare avoids the overflow that subtracting two long values and casting to
                // int could cause.
                return Long.compare(a.getStartMs(), b.getStartMs());
            }
        });
        return locked;
    }

    /** The total frames of an AVI's main header (little-endian int at byte 48). */
    private static int aviFrames(File avi) throws Exception {
        // Reads the four bytes at offsets 48 to 51.
        RandomAccessFile f = new RandomAccessFile(avi, "r");
        byte[] b = new byte[4];
        f.seek(48);
        f.readFully(b);
        f.close();
        // Little-endian assembly: for example, bytes FE 01 00 00 give 0x01FE, which is 510.
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
