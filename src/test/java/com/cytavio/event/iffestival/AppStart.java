/*
 * Boolean.getBoolean reads the JVM system property start.login, so the run logs in first only when
 * it is set to true; either way the top activity is captured after the intro screen has moved on
 * and the app has had time to settle.
 */
package com.cytavio.event.iffestival;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.cytavio.event.iffestival.Main.Activity.ActivityIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (not part of the test suite): the stand-in server, then ActivityIntro under
 * Robolectric until its first screen settles; prints that screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver();
        if (Boolean.getBoolean("start.login")) {
            driver.startLoggedIn();
        } else {
            driver.launch(ActivityIntro.class);
        }
        // Done once the intro screen is no longer on top or is finishing.
        driver.waitUntil(() -> !(driver.top() instanceof ActivityIntro) || driver.top().isFinishing());
        // waitUntil with an always-true condition runs exactly one step, so fifty rounds with a 20
        // ms sleep each give about two seconds of looper and sleep time for late server replies
        // and image loads.
        for (int i = 0; i < 50; i++) {
            driver.waitUntil(() -> true);
            Thread.sleep(20);
        }
        Activity activity = driver.top();
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        System.out.println("Texts: " + driver.texts());
        View view = activity.getWindow().getDecorView();
        // A window not yet laid out has size 0, which createBitmap rejects, so each side is at
        // least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // The target folder must already exist; FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        driver.stop();
    }
}
