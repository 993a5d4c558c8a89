package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android does on a device: points the app at a server on this machine,
 * runs the main looper and the clock, answers permission requests as a user tapping Allow and
 * builds each activity the app starts.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void useServer(int httpPort, int tcpPort) {
        System.setProperty("vinataxi.server", "127.0.0.1");
        System.setProperty("vinataxi.http.port", String.valueOf(httpPort));
        System.setProperty("vinataxi.tcp.port", String.valueOf(tcpPort));
    }

    /** Runs the main looper for about this much real time, the clock advancing with it. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Answers the activity's last permission request with Allow; false when it asked for none. */
    public static boolean allowPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return false;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** The next intent the app started for an activity, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds and shows the activity an explicit intent names, as Android would. */
    public static Activity build(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the looper until the app starts an activity (within the time given), then builds it.
     * Returns null when none was started.
     */
    public static Activity awaitNext(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(50);
            Intent intent = nextStarted();
            if (intent != null && intent.getComponent() != null) {
                return build(intent);
            }
        }
        return null;
    }
}
