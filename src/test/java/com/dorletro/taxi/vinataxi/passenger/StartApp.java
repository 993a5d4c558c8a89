/*
 * Runs the app outside a test suite. main points AppHost at fixed local ports, runs Host through
 * JUnitCore, prints each failure's trace and exits with 0 on success, otherwise 1. Host.start
 * launches the splash screen and then pumps the looper in 100 ms steps. On each screen it answers
 * permission requests and builds every started activity from its intent. The loop stops after a
 * quiet spell of 8 s at first, reset to 5 s after each new screen, and the last screen's decor
 * view is then drawn into a PNG.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorletro.taxi.vinataxi.passenger.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, against the backend replacement on 127.0.0.1
 * (HTTP 8080, TCP 10006): launches the splash screen, follows the screens the app starts and
 * writes a screenshot of the last one to target/screen.png.
 */
public final class StartApp {
    public static void main(String[] args) {
        AppHost.useServer(8080, 10006);
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            boolean answered = false;
            long quietUntil = System.currentTimeMillis() + 8000;
            while (System.currentTimeMillis() < quietUntil) {
                AppHost.run(100);
                // allowPermissions returns true once it has answered a request. The flag stops
                // repeated answers on one screen and is cleared for each new screen.
                if (!answered) {
                    answered = AppHost.allowPermissions(screen);
                }
                Intent next = AppHost.nextStarted();
                // Intents without a component, such as implicit dial or view intents, are skipped
                // rather than built.
                if (next != null && next.getComponent() != null) {
                    screen = AppHost.build(next);
                    System.out.println("screen: " + screen.getClass().getSimpleName());
                    answered = false;
                    quietUntil = System.currentTimeMillis() + 5000;
                }
            }
            View root = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a width or height of zero makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and the write fails if the target
            // folder doesn't exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        }
    }
}
