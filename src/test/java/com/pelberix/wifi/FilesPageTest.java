package com.pelberix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.PhotoActivity;
import com.pelberix.wifi.ui.activity.VideoPlayerActivity;
import com.pelberix.wifi.ui.service.EncodeAVIToMP4Service;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.pelberix.wifi.FilesPage.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesPageTest {

    @Before
    public void files() throws Exception {
        storeFiles();
        clipsLast(8000);
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void screens() throws Exception {
        MainActivity main = openFilesTab();
        settle();
        save(main.getWindow().getDecorView(), "video_list");
        final ListView lv = (ListView) main.findViewById(R.id.video_listview);
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("service " + svc);
        Robolectric.buildService(EncodeAVIToMP4Service.class, svc).create().startCommand(0, 1);
        final File mp4 = new File(base() + "/mp4/" + CLIP_WAIT + ".mp4");
        for (int i = 0; i < 100 && (EncodeAVIToMP4Service.getIsEncoding() || !mp4.exists()); i++) Thread.sleep(50);
        for (int i = 0; i < 50; i++) {
            View zz = lv.getChildAt(1).findViewById(R.id.item_video_ll_zz);
            if (zz.getVisibility() == View.VISIBLE) break;
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        save(main.getWindow().getDecorView(), "video_list_encoding");
        idle();
        save(main.getWindow().getDecorView(), "video_list_encoded");

        main.findViewById(R.id.file_rl_photo).performClick();
        settle();
        save(main.getWindow().getDecorView(), "photo_list");
        ListView pl = (ListView) main.findViewById(R.id.photo_listview);
        GridView gv = (GridView) pl.getChildAt(0).findViewById(R.id.item_photo_gv_photo);
        gv.performItemClick(gv.getChildAt(1), 1, 0);
        Intent ph = shadowOf(main).getNextStartedActivity();
        System.out.println("photo " + ph + " " + ph.getExtras());
        Activity pa = Robolectric.buildActivity(PhotoActivity.class, ph).setup().get();
        idle();
        save(pa.getWindow().getDecorView(), "photo_viewer");

        main.findViewById(R.id.file_rl_video).performClick();
        idle();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        System.out.println("started " + play);
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        surfaceCreated(p.findViewById(R.id.video_view));
        idleFor(2000);
        save(p.getWindow().getDecorView(), "player");
        p.findViewById(R.id.video_activity_rl_share).performClick();
        idle();
        save(p.getWindow().getDecorView(), "player_share");
    }

    @Test
    @Config(qualifiers = "land")
    public void landScreen() throws Exception {
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("video_file", "0");
        VideoPlayerActivity p = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        surfaceCreated(p.findViewById(R.id.video_view));
        idleFor(1000);
        save(p.getWindow().getDecorView(), "player_land");
    }
}
