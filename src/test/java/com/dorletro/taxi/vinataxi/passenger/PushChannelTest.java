/*
 * Tests the push channel that BackgroundService keeps to the server. It checks the connection and
 * keep-alive, the framing of raw socket reads into NotifyMessage events on the EventBus, the
 * report of a reset socket, the heartbeat that reports the current job's status, and a screen's
 * reaction to a posted event. Events records every NotifyMessage on the default bus, and
 * stopListening unregisters it after each test so that no test's collector survives into the next.
 * The framing test points the app at a local ServerSocket through the "vinataxi.tcp.port" system
 * property. The property is put back right after the accept, so later connections go to the server
 * again.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dorletro.taxi.vinataxi.passenger.activities.AboutAppActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.models.Job;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.service.BackgroundService;
import com.dorletro.taxi.vinataxi.passenger.tcp.MyTcpClient;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.awaitStarted;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.bookNow;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.post;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push channel: connecting (N1), the job heartbeat (N2), bytes to events (N3) and the screens' reaction (N4). */
public class PushChannelTest extends AppTest {
    /**
     * One collector per test instance, registered only by the tests that read events.
     */
    private final Events events = new Events();

    @After
    public void stopListening() {
        // Guarded because only some tests register the collector.
        if (EventBus.getDefault().isRegistered(events)) {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void serviceOpensThePushChannelAndTurnsPushesIntoEvents() { // N1, N3
        String phone = "0909310101";
        signIn(phone);
        // The keep-alive time must be at least this start time, so a value left over from an
        // earlier test can't pass.
        long start = System.currentTimeMillis();
        startService();
        assertTrue(waitFor(() -> server.isPushConnected(phone), 20000));
        assertTrue(waitFor(() -> BackgroundService.tcpKeepAliveDate >= start, 5000));

        EventBus.getDefault().register(events);
        // A reset dispatched for a fresh booking must reach the bus as type 18 within 5 s.
        assertEquals(1, server.dispatch(book(), "reset"));
        assertTrue(waitFor(() -> events.types().contains(18), 5000));
    }

    @Test
    public void pushReadsAreFramedIntoMessages() throws Exception { // N3
        signIn("0909320101");
        EventBus.getDefault().register(events);
        // The backend writes whole lines only: a peer of the test's own, on 127.0.0.1, writes the pieces.
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(10000);
            // Set before startService so that the app connects to the peer. The finally block
            // restores the server's port even when accept times out.
            System.setProperty("vinataxi.tcp.port", String.valueOf(peer.getLocalPort()));
            Socket accepted;
            try {
                startService();
                accepted = peer.accept();
            } finally {
                System.setProperty("vinataxi.tcp.port", String.valueOf(server.getTcpPort()));
            }
            try (Socket app = accepted) {
                app.setTcpNoDelay(true);
                OutputStream out = app.getOutputStream();
                long beforeKeepAlive = System.currentTimeMillis();
                String split = push(42, "split");
                write(out, push(41, "cut short").substring(0, 12)); // a keep-alive reply drops what came before it
                write(out, "$\r\n");
                write(out, split.substring(0, 12));                  // one message over two reads
                write(out, split.substring(12));
                write(out, push(44, "PassgerHello"));                // dropped: no event
                write(out, push(43, "last"));
                // Type 43 is the last line written, so once it arrives every earlier write has
                // been read. The list is then compared whole: 41 and 44 are absent, and 42 comes
                // first with its message intact.
                assertTrue(waitFor(() -> events.types().contains(43), 5000));
                assertEquals(Arrays.asList(42, 43), events.types());
                assertEquals("split", events.received.get(0).getMessage());
                // The "$" line also refreshes the keep-alive time.
                assertTrue(BackgroundService.tcpKeepAliveDate >= beforeKeepAlive);
            }
        }
    }

    @Test
    public void aResetConnectionIsReportedAsLost() throws Exception { // N1
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(10000);
            CountDownLatch lost = new CountDownLatch(1);
            // The client is used directly, without the service, and its disconnect listener
            // releases the latch.
            MyTcpClient client = new MyTcpClient("127.0.0.1", peer.getLocalPort());
            client.setDisconnectedListener(lost::countDown);
            client.connect();
            Socket accepted = peer.accept();
            accepted.setSoLinger(true, 0); // closing now resets the connection
            accepted.close();
            // The disconnect must be reported within 5 s of the reset.
            assertTrue(lost.await(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void heartbeatReportsTheActiveJobToTheServer() { // N2
        signIn("0909330101");
        int jobId = book();
        // The job is fetched through the app's own API and made current before the service starts,
        // so the service has a job to report.
        Job job = RetrofitAdapter.getApi().getCurrentJobs().toBlocking().first().getJobList().get(0);
        TaxiApp.getInstance().setCurrentJob(job);
        BackgroundService service = startService();
        // One status record with the value 1 must arrive within 5 s of the start, and the service
        // must run in the foreground with notification id 157.
        assertTrue(waitFor(() -> server.clientStatuses(jobId).size() == 1, 5000));
        assertEquals(Integer.valueOf(1), server.clientStatuses(jobId).get(0));
        assertEquals(157, shadowOf(service).getLastForegroundNotificationId());

        // Ten seconds of main-looper time bring exactly one more record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(waitFor(() -> server.clientStatuses(jobId).size() == 2, 5000));

        // A finished job is no longer reported and the foreground notification goes.
        job.setStatus(6);
        // After status 6, another ten seconds add no record: the count stays at 2 and the
        // foreground is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppHost.run(500);
        assertEquals(2, server.clientStatuses(jobId).size());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void resetPushSendsTheScreenWhereTheJobStands() { // N4: 18 (10 is in TripTest.fareSummaryAfterTheTrip)
        signIn("0909340101");
        // Type 18 posted while the About screen is open starts MainActivity and finishes the open
        // screen.
        Activity screen = AppHost.launch(AboutAppActivity.class, null);
        post(18, null);
        Intent next = awaitStarted(5000);
        assertNotNull("no screen was started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Collects what reaches the event bus. */
    public static class Events {
        /**
         * A copy-on-write list, because events are added from the posting thread while the test
         * thread iterates in types().
         */
        final List<NotifyMessage> received = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(NotifyMessage message) {
            received.add(message);
        }

        /**
         * Returns the notify types in arrival order from a snapshot, so adds made meanwhile don't
         * disturb the loop.
         */
        List<Integer> types() {
            List<Integer> types = new ArrayList<>();
            for (NotifyMessage message : received) {
                types.add(message.getNotifyType());
            }
            return types;
        }
    }

    /** Starts BackgroundService as the app's screens do and lets the host create it. */
    private static BackgroundService startService() {
        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, BackgroundService.class));
        return (BackgroundService) AppHost.startService();
    }

    /** Books a trip now from Nha Tho Duc Ba through the app's API; returns its job id. */
    private static int book() {
        // Only the pickup end of the temp job is set here; bookNow sends whatever the temp job
        // holds.
        LocalJob trip = TaxiApp.getInstance().getTempJob();
        trip.setFromLatitude(10.7765);
        trip.setFromLongitude(106.7012);
        trip.setFromAddress("Nha Tho Duc Ba, Quan 1");
        return bookNow();
    }

    /** A push line as the server writes it: Base64 of the JSON, then CR LF. */
    private static String push(int type, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("NotifyType", type);
        json.addProperty("Message", message);
        // For type 42 and "split" this returns the Base64 of {"NotifyType":42,"Message":"split"}
        // followed by CR LF. The first 12 characters taken in the framing test are therefore
        // Base64 only, with no line end.
        return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8)) + "\r\n";
    }

    /** One write, then a pause, so that the app reads it on its own. */
    private static void write(OutputStream out, String text) throws Exception {
        out.write(text.getBytes(StandardCharsets.US_ASCII));
        out.flush();
        // The 300 ms pause after each flush gives the app time to read each piece before the next
        // arrives.
        Thread.sleep(300);
    }
}
