package com.pelberix.wifi;

import com.pelberix.wifi.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.DashcamStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectShotTmpTest {
    DashcamStandIn dev;

    @After
    public void tearDown() {
        DashcamSession.close();
        dev.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void shots() throws Exception {
        dev = DashcamStandIn.start();
        MainActivity main = DashcamSession.startApp();
        DashcamSession.screenshot(main, "s0_start");
        DashcamSession.inRange(dev.getSsid());
        DashcamSession.tapConnect(main);
        DashcamSession.screenshot(main, "s1_connecting");
        DashcamSession.phoneJoins(dev);
        DashcamSession.waitForLive(main, dev);
        DashcamSession.screenshot(main, "s2_live");
        DashcamSession.idle(5000);
        DashcamSession.screenshot(main, "s3_live5s");
        main.findViewById(R.id.drag_fill).performClick();
        main.findViewById(R.id.zoomout_fill).performClick();
        main.findViewById(R.id.zoomin_fill).performClick();
        DashcamSession.idle(500);
        DashcamSession.screenshot(main, "s4_guide_done");
        main.findViewById(R.id.index_im_realcamera).performClick();
        DashcamSession.idle(3000);
        DashcamSession.screenshot(main, "s5_rear");
    }

    @Test
    @Config(qualifiers = "zh-rCN-w320dp-h470dp")
    public void shotsZh() throws Exception {
        dev = DashcamStandIn.start();
        MainActivity main = DashcamSession.connect(dev);
        DashcamSession.idle(5000);
        main.findViewById(R.id.drag_fill).performClick();
        main.findViewById(R.id.zoomout_fill).performClick();
        main.findViewById(R.id.zoomin_fill).performClick();
        DashcamSession.idle(500);
        DashcamSession.screenshot(main, "z_live");
    }
}
