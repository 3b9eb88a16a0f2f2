package com.pelberix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.MyInfoActivity;
import com.pelberix.wifi.ui.activity.PengCiActivity;
import com.pelberix.wifi.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushShotTmpTest {
    @Test
    @Config(qualifiers = "zh")
    public void shots() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent push = new Intent("com.igexin.sdk.action.PUSH_APPID");
        push.setPackage(main.getPackageName());
        push.putExtra("action", 10001);
        push.putExtra("payload", "hi".getBytes());
        main.sendBroadcast(push);
        main.sendBroadcast(push);
        main.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout dl = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        dl.openDrawer(Gravity.LEFT);
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
        AppStart.save(main.getWindow().getDecorView(), new File("/tmp/pushshots/drawer_zh.png"));
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.save(info.getWindow().getDecorView(), new File("/tmp/pushshots/myinfo_zh.png"));
        PreferencesHelper.putStringValue(RuntimeEnvironment.getApplication(), "device_id", "DEV-1");
        Activity pc = Robolectric.buildActivity(PengCiActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.save(pc.getWindow().getDecorView(), new File("/tmp/pushshots/pengci_zh.png"));
    }

    @Test
    public void shotsEn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DrawerLayout dl = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        dl.openDrawer(Gravity.LEFT);
        for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); }
        AppStart.save(main.getWindow().getDecorView(), new File("/tmp/pushshots/drawer_en.png"));
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.save(info.getWindow().getDecorView(), new File("/tmp/pushshots/myinfo_en.png"));
    }
}
