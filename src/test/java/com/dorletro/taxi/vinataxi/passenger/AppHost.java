package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Server;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android does on a device: points the app at a server on this machine,
 * runs the main looper and the clock, answers permission requests as a user tapping Allow and
 * builds each activity the app starts.
 */
public final class AppHost {
    private static Server server;
    private static final List<ActivityController<? extends Activity>> built = new ArrayList<>();
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    private AppHost() {
    }

    /** The backend replacement, started once on free ports of 127.0.0.1, with the app pointed at it. */
    public static Server server() {
        if (server == null) {
            try {
                server = Server.start(0, 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            useServer(server.getHttpPort(), server.getTcpPort());
        }
        return server;
    }

    public static void useServer(int httpPort, int tcpPort) {
        System.setProperty("vinataxi.server", "127.0.0.1");
        System.setProperty("vinataxi.http.port", String.valueOf(httpPort));
        System.setProperty("vinataxi.tcp.port", String.valueOf(tcpPort));
    }

    /**
     * Runs the main looper for about this much real time, the clock advancing with it; activities
     * that finished are destroyed, as Android does.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            for (ActivityController<? extends Activity> controller : new ArrayList<>(built)) {
                if (controller.get().isFinishing()) {
                    destroy(controller);
                }
            }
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
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : new ArrayList<>(built)) {
                destroy(controller);
            }
        }
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds and shows an activity; closeAll destroys it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller.get();
    }

    /** Brings a built activity back to the front, as Android does when the screen above it closes. */
    public static void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : built) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** Creates and starts the service the app started last, as Android would; null when none. */
    public static Service startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        try {
            ServiceController<? extends Service> controller = Robolectric.buildService(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
            services.add(controller);
            return controller.create().startCommand(0, 1).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys every activity and service built here, so none stays on the event bus or the network. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(built)) {
            destroy(controller);
        }
        for (ServiceController<? extends Service> controller : services) {
            controller.destroy();
        }
        services.clear();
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

    private static void destroy(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        built.remove(controller);
    }
}
