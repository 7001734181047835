package com.galnelio.primary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galnelio.primary.activity.LunchActivity;
import com.galnelio.primary.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Runs the app for a person to look at (not a test: surefire runs it only when asked,
 * {@code mvn test -Dtest=RunApp}). The server stand-in on loopback, then the application and its
 * launcher activity on a 1920x1080 TV screen as Android starts them; the splash hands over to the
 * main screen after its 6 s. Writes target/splash.png and target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Remote.TV_SCREEN)
public class RunApp {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void run() throws Exception {
        // The launcher's intent, resolved from the manifest; Robolectric has already created App.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails if the manifest's launcher stops being LunchActivity.
        assertEquals(LunchActivity.class.getName(), launch.getComponent().getClassName());
        final LunchActivity splash = Remote.startScreen(LunchActivity.class, launch).get();
        // settle rather than idle, so server answers and image loads made in real time have landed
        // before the capture.
        settle(2000);
        save(splash, "splash.png");

        Backend.waitFor(() -> splash.isFinishing());
        MainActivity main = Remote.openNextScreen(splash, MainActivity.class).get();
        settle(3000);
        save(main, "main.png");
    }

    // Lets the background work (server answers, image loads, the clock) reach the main looper,
    // with Robolectric's clock (the splash countdown) kept in step with the real one.
    private static void settle(long millis) throws InterruptedException {
        // For 2000 ms that is 40 steps. Each advances the looper clock by 50 ms and sleeps 50 ms
        // of real time, keeping the two clocks together.
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The laid-out window size: 1920x1080 under TV_SCREEN.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only with GraphicsMode NATIVE, which is set on the class.
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory; under mvn that is the module, so the file lands in
        // its target/.
        File file = new File("target", name);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("RunApp: " + activity.getClass().getSimpleName() + " (" + bitmap.getWidth()
                + "x" + bitmap.getHeight() + ") -> " + file.getAbsolutePath());
    }
}
