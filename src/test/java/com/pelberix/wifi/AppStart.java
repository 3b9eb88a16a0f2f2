package com.pelberix.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pelberix.wifi.ui.activity.MainActivity;
import com.pelberix.wifi.ui.activity.SplishActivity;

import org.junit.Test;

import standin.CloudStandIn;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README: mvn -Pstart test): runs the app from its launcher, SplishActivity, through its countdown into
 * MainActivity, with the cloud stand-in it talks to running, and saves a screenshot of what MainActivity shows to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start();
        Activity splash = Robolectric.buildActivity(SplishActivity.class).setup().get();
        // Advances the main looper 4 simulated seconds so the splash countdown ends and starts the
        // next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the intent the splash started, as launching would do.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // One more simulated second lets posted work finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(main.getWindow().getDecorView(), new File("target/start.png"));
        System.out.println("screenshot: " + new File("target/start.png").getAbsolutePath());
        cloud.stop();
    }

    /** Draws a view into a bitmap and writes it as PNG. */
    public static void save(View view, File file) throws Exception {
        // Uses the laid-out size. A view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates target/ if it is missing.
        file.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
