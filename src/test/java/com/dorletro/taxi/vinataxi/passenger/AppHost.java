package com.dorletro.taxi.vinataxi.passenger;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookVehicleRequest;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Android does on a device: points the app at a server on this machine,
 * runs the main looper and the clock, answers permission requests as a user tapping Allow and
 * builds each activity the app starts; and holds the small helpers the tests share.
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

    /** Runs the looper until the condition holds or the time is up; whether it holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** Runs the looper until the condition holds; fails, naming what it waited for, after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        if (!waitFor(condition, 10000)) {
            fail("timed out waiting for " + what);
        }
    }

    /** Grants the location permissions beforehand, as a user who allowed them earlier. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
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

    /** Sends a built activity to the background for about this long and back, as a user who leaves the app and returns. */
    public static void leaveAndReturn(Activity activity, long millis) {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(built)) {
            if (controller.get() == activity) {
                controller.pause().stop();
                run(millis);
                controller.restart().resume();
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
        Intent intent = awaitStarted(millis);
        return intent == null ? null : build(intent);
    }

    /** Runs the looper until the app starts an activity (within the time given); its intent, or null. */
    public static Intent awaitStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(50);
            Intent intent = nextStarted();
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    /** Runs the looper until a dialog other than the given one is shown (within 5 s); that dialog. */
    public static Dialog awaitDialog(Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != previous, 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != previous && dialog.isShowing());
        return dialog;
    }

    /** The text a TextView shows. */
    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The text of the TextView with this id inside a view (a list row). */
    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    /** The text of the dialog's TextView with this id. */
    public static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    /** Whether a TextView in this view tree shows exactly this text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(text(view))) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the screen's content (a snackbar included) shows this text. */
    public static boolean shows(Activity screen, String text) {
        return hasText(screen.findViewById(android.R.id.content), text);
    }

    /** The view the list's adapter makes for this row. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * An amount as the booking screen's tabs, its confirm dialog and a past trip's details write it:
     * grouped digits, then the currency sign with no space (the fare screen puts a space between).
     */
    public static String money(int amount) {
        return TaxiUtils.formatIntegerNumber(amount) + RuntimeEnvironment.getApplication().getString(R.string.d);
    }

    /** Books the temp job now through the app's API, as FindingTaxiActivity does, then clears it; the job id (above 0). */
    public static int bookNow() {
        int jobId = RetrofitAdapter.getApi().bookVehicle(new BookVehicleRequest()).toBlocking().first().getJobId();
        TaxiApp.getInstance().resetJob();
        assertTrue(jobId > 0);
        return jobId;
    }

    /** Posts the event the push channel posts for a message of this type (message null: none). */
    public static void post(int type, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("NotifyType", type);
        json.addProperty("Message", message);
        EventBus.getDefault().post(new Gson().fromJson(json, NotifyMessage.class));
    }

    private static void destroy(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        built.remove(controller);
    }
}
