/*
 * Each step depends on the one before: the server must be running and its address written to
 * DEFAULT_SERVER_ADDR before the application's onCreate runs again, and only then is
 * SplashActivity launched, its successors followed and the final screen drawn.
 */
package com.valsaro.callertunes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valsaro.callertunes.ui.intro.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import server.ServiceServer;

/**
 * The start command's launcher (README): the host's part only. It runs the stand-in server, points the app at it
 * through its own DEFAULT_SERVER_ADDR setting, starts the launcher activity, lets the main looper run, then prints
 * the activity on top (its looper clock moving as time passes) and saves its screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        ServiceServer server = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        // Written before onCreate so that start-up code reading this preference sees the local
        // server's address.
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(server.address());
        RuntimeEnvironment.getApplication().onCreate();

        Activity top = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Bounded by wall-clock time: every round advances the looper clock by 100 ms, so how many
        // rounds run depends on machine speed.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // When an activity was started, its class is built and set up with that intent, and it
            // becomes the one checked next round.
            android.content.Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null) {
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        System.out.println("Activity on top: " + top.getClass().getName());

        View root = top.getWindow().getDecorView();
        // Measured and laid out at exactly 480 by 800 so that the decor view fills the bitmap it
        // is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
