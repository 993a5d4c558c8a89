/*
 * Drives the trip history, book-for-later, schedule list, schedule edit and schedule cancel
 * screens end to end under Robolectric, against the test server. Each test signs in a fresh phone
 * number and seeds data in one of two ways: through the temp job held by TaxiApp (the trip
 * helper), or straight through the Retrofit API (the schedule helper). It then launches a screen
 * through AppHost, waits with waitFor for the asynchronous loads, and asserts on views and on what
 * the server reports back. The temp job is shared app state, and several tests check that it is
 * left cleared after a booking or an abandoned detail screen. The last test drives the two row
 * adapters directly, without a server, to check their day labels.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dorletro.taxi.vinataxi.passenger.activities.BookSchedulerVehicleActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.HistoryJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.JobDetailHistoryActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SchedulerJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SchedulerJobDetailActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.adapters.HistoryJobAdapter;
import com.dorletro.taxi.vinataxi.passenger.adapters.SchedulerJobAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.fragments.EditSchedulerJobFragment;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookScheduleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.CancelJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetWayPointHistoryRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.HistoryDetailRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RemoveSchedulerRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverPointHistory;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryDetailResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryJob;
import com.dorletro.taxi.vinataxi.passenger.models.responses.SchedulerResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.bookNow;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.money;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.row;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.shows;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.text;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trip history (J19), booking for later (J20), the schedule list, its edit (J21) and cancelling (J22). */
public class HistoryAndScheduleTest extends AppTest {
    /**
     * Destination address used by trip and by schedule; row and server assertions compare against
     * it.
     */
    private static final String TO = "Dinh Doc Lap, Quan 1";
    /**
     * One hour in milliseconds, so 3 * HOUR puts a pickup three hours ahead.
     */
    private static final long HOUR = 3600_000L;

    /**
     * Creates one cancelled and one finished trip and checks the list order and row styling. It
     * then checks that only the finished row opens a detail screen, and that the screen's taxi
     * number, total, promotion, markers, route and camera match the API's data.
     */
    @Test
    public void historyListsTripsAndShowsOneWithItsRoute() { // J19
        signIn("0909190101");
        Activity none = AppHost.launch(HistoryJobActivity.class, null);
        // The account has no trips yet, so the adapter stays empty and the empty panel must show.
        assertTrue(waitFor(() -> none.findViewById(R.id.history_empty_container_ll).getVisibility() == View.VISIBLE, 10000));

        // The first trip has no destination and an empty promotion code, and it is cancelled right
        // after booking.
        trip(false).setCode("");
        int cancelled = bookNow();
        // The cancel goes through the API, not the UI; toBlocking().first() waits for the server's
        // answer before the next booking starts.
        RetrofitAdapter.getApi().cancelJob(new CancelJobRequest(cancelled, 0, null)).toBlocking().first();
        // The second trip carries a destination and a promotion code, so its detail screen must
        // later show a discount.
        trip(true).setCode("GIAM15K");
        int done = bookNow();
        // dispatch returns how many jobs the server moved. Accept must come before finish, and the
        // taxi number is read between them while the job is still listed by getCurrentJobs.
        assertEquals(1, server.dispatch(done, "accept"));
        String taxiNo = RetrofitAdapter.getApi().getCurrentJobs().toBlocking().first().getJobList().get(0).getVehicleTaxiNo();
        assertEquals(1, server.dispatch(done, "finish"));

        Activity history = AppHost.launch(HistoryJobActivity.class, null);
        ListView rows = history.findViewById(R.id.history_list_view);
        // Waits for both trips to load; the asserts below expect the finished trip in row 0 and
        // the cancelled one in row 1.
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2, 10000));
        View doneRow = row(rows, 0);
        View cancelledRow = row(rows, 1);
        assertEquals(TO, text(doneRow, R.id.to_address_tv));
        // The finished row hides its status label while the cancelled row shows it. The cancelled
        // trip had no destination, so its address reads un_know.
        assertEquals(View.GONE, doneRow.findViewById(R.id.status_tv).getVisibility());
        assertEquals(history.getString(R.string.un_know), text(cancelledRow, R.id.to_address_tv));
        assertEquals(View.VISIBLE, cancelledRow.findViewById(R.id.status_tv).getVisibility());

        // A cancelled trip (status 7) opens nothing; a finished one opens its details.
        rows.performItemClick(cancelledRow, 1, 0);
        // nextStarted returning null means the click started no activity.
        assertNull(AppHost.nextStarted());
        rows.performItemClick(doneRow, 0, 0);
        Activity detail = AppHost.awaitNext(5000);
        assertTrue(detail instanceof JobDetailHistoryActivity);
        // The detail screen gets the job id through the "jobId" extra.
        assertEquals(done, detail.getIntent().getIntExtra("jobId", 0));

        // The single polyline appears only once the waypoint history has been drawn, hence the
        // wait.
        GoogleMap map = map(detail);
        assertTrue(waitFor(() -> map.getPolylines().size() == 1, 10000));
        // Fetches the same detail and waypoints the screen uses, so the asserts compare against
        // server data rather than fixed values.
        HistoryDetailResponse trip = RetrofitAdapter.getApi().getHistoryDetailJob(new HistoryDetailRequest(done)).toBlocking().first();
        List<DriverPointHistory> waypoints = RetrofitAdapter.getApi().getDriverPointHistories(new GetWayPointHistoryRequest(done))
                .toBlocking().first();
        assertEquals(taxiNo, text(detail, R.id.taxi_no_tv));
        assertTrue(trip.getPromotionAmount() > 0);
        // The total is amount minus promotion, formatted by money; for example, an amount of
        // 100000 with a promotion of 15000 must show money(85000).
        assertEquals(money(trip.getAmount() - trip.getPromotionAmount()), text(detail, R.id.total_money_tv));
        assertTrue(text(detail, R.id.promotion_info_tv).contains("GIAM15K"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rating_btn).getVisibility());
        assertEquals(2, map.getMarkers().size());
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // The route is drawn point for point from the waypoints, and the first waypoint is the
        // first vertex.
        assertEquals(waypoints.size(), points.size());
        assertEquals(waypoints.get(0).getLatLng(), points.get(0));
        LatLng centre = map.getCameraPosition().target;
        // The camera centres on the midpoint of pickup and destination, averaged per coordinate;
        // for example, latitudes 10.7765 and 10.7790 give 10.77775, within 1e-6.
        assertEquals((trip.getFromLatLng().latitude + trip.getToLatLng().latitude) / 2, centre.latitude, 1e-6);
        assertEquals((trip.getFromLatLng().longitude + trip.getToLatLng().longitude) / 2, centre.longitude, 1e-6);

        // A trip the server doesn't know answers null: the error panel shows.
        Activity unknown = AppHost.launch(JobDetailHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailHistoryActivity.class).putExtra("jobId", 999999));
        // Job 999999 was never booked, so the detail request returns no trip.
        assertTrue(waitFor(() -> unknown.findViewById(R.id.error_ll).getVisibility() == View.VISIBLE, 10000));
    }

    /**
     * Books a trip for later from the main screen. It picks a time two hours ahead in the time
     * dialog, confirms the booking, and checks the result screen, the saved schedule and the
     * return to MainActivity.
     */
    @Test
    public void bookForLaterFromTheBookingScreen() { // J20
        signIn("0909190201");
        trip(true);
        Activity main = AppHost.launch(MainActivity.class, null);
        // Lets pending work run before the resume below.
        AppHost.run(300);
        AppHost.resume(main); // back from the address screens, the markers are drawn from the temp job
        View book = main.findViewById(R.id.book_car_btn);
        assertTrue(waitFor(book::isEnabled, 10000));

        main.findViewById(R.id.scheduler_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only hour and minute are set on the picker, yet the label must show HH:mm dd/MM of the
        // full instant. For example, at 22:30 on 5 March the expected label is 00:30 06/03, so the
        // chosen time must roll over into the next day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 2);
        TimePicker time = picker.findViewById(R.id.time_picker);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        picker.findViewById(R.id.positive_btn).performClick();
        assertEquals(new SimpleDateFormat("HH:mm dd/MM").format(at.getTime()), text(main, R.id.scheduler_tv));

        // With a time chosen, book plus the confirm dialog must lead to
        // BookSchedulerVehicleActivity, not an immediate booking.
        book.performClick();
        AppHost.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Activity booking = AppHost.awaitNext(5000);
        assertTrue(booking instanceof BookSchedulerVehicleActivity);
        assertTrue(waitFor(() -> booking.findViewById(R.id.result_scheduler_container).getVisibility() == View.VISIBLE, 10000));
        assertEquals(booking.getString(R.string.book_schedule_success), text(booking, R.id.message_scheduler_tv));
        // After a success only the right button is offered.
        assertEquals(View.GONE, booking.findViewById(R.id.left_button).getVisibility());
        // The server must now hold exactly one schedule for this user, carrying the trip's
        // destination.
        List<SchedulerResponse> saved = RetrofitAdapter.getApi().getScheduleList().toBlocking().first();
        assertEquals(1, saved.size());
        assertEquals(TO, saved.get(0).getToAddress());

        // The right button returns to MainActivity and finishes the result screen.
        booking.findViewById(R.id.right_btn).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(booking.isFinishing());
    }

    /**
     * Covers two refusals. A pickup time already past gets the time error with no retry; a request
     * from an unknown user gets the generic failure, which the same button resends.
     */
    @Test
    public void bookForLaterReportsATimeErrorAndRetriesAFailure() { // J20: answers 2 and other
        int userId = signIn("0909190202");
        // A pickup one minute ago is refused and shown as time_scheduler_error.
        trip(true).setSchedulerTime(System.currentTimeMillis() - 60_000);
        Activity past = AppHost.launch(BookSchedulerVehicleActivity.class, null);
        assertTrue(waitFor(() -> past.findViewById(R.id.result_scheduler_container).getVisibility() == View.VISIBLE, 10000));
        assertEquals(past.getString(R.string.time_scheduler_error), text(past, R.id.message_scheduler_tv));
        // A time error offers no retry. The right button goes back to MainActivity, and the temp
        // job comes back cleared, so its destination is null.
        assertEquals(View.GONE, past.findViewById(R.id.left_button).getVisibility());
        past.findViewById(R.id.right_btn).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertNull(TaxiApp.getInstance().getTempJob().getToAddress());

        // The server doesn't know the caller: it answers 0, and the same button sends again.
        trip(true).setSchedulerTime(System.currentTimeMillis() + 3 * HOUR);
        // A stored user id of 0 makes the server refuse the request. The real id is restored
        // before the retry so the resend succeeds.
        TaxiApp.getInstance().getAppPreferences().setUserId(0);
        Activity failed = AppHost.launch(BookSchedulerVehicleActivity.class, null);
        TextView message = failed.findViewById(R.id.message_scheduler_tv);
        assertTrue(waitFor(() -> failed.findViewById(R.id.result_scheduler_container).getVisibility() == View.VISIBLE, 10000));
        assertEquals(failed.getString(R.string.book_scheduler_fail), message.getText().toString());
        // On this failure the left button stays visible, and the right button resends from the
        // same screen. The message view is therefore watched until its text turns to success.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.left_button).getVisibility());
        TaxiApp.getInstance().getAppPreferences().setUserId(userId);
        failed.findViewById(R.id.right_btn).performClick();
        String success = failed.getString(R.string.book_schedule_success);
        assertTrue(waitFor(() -> success.equals(message.getText().toString()), 10000));
        // Only the retried request was saved; the past-time attempt left nothing on the server.
        assertEquals(1, RetrofitAdapter.getApi().getScheduleList().toBlocking().first().size());
    }

    /**
     * The booking result must survive a recreate without a second request being sent.
     */
    @Test
    public void bookForLaterKeepsItsResultThroughARotation() { // J20
        signIn("0909190203");
        trip(true).setSchedulerTime(System.currentTimeMillis() + 3 * HOUR);
        // Built with ActivityController rather than AppHost so that recreate can mimic a
        // configuration change.
        ActivityController<BookSchedulerVehicleActivity> booking = Robolectric.buildActivity(BookSchedulerVehicleActivity.class).setup();
        assertTrue(waitFor(() -> booking.get().findViewById(R.id.result_scheduler_container).getVisibility() == View.VISIBLE, 10000));
        // recreate destroys and rebuilds the activity; get() then returns the new instance.
        booking.recreate();
        AppHost.run(1000);
        Activity rotated = booking.get();
        assertEquals(View.VISIBLE, rotated.findViewById(R.id.result_scheduler_container).getVisibility());
        assertEquals(rotated.getString(R.string.book_schedule_success), text(rotated, R.id.message_scheduler_tv));
        // Still one schedule, so the rebuilt screen showed the kept result instead of booking
        // again.
        assertEquals(1, RetrofitAdapter.getApi().getScheduleList().toBlocking().first().size());
        // Takes the controller's activity through its end of life so it does not outlive the test.
        booking.pause().stop().destroy();
    }

    /**
     * Sets up two schedules: one without a destination and vehicle type 0, one with a destination
     * and type 1. The test opens the second, switches it to seven seats and saves, checks that the
     * list refreshes, then checks that the list empties once both schedules are cancelled.
     */
    @Test
    public void scheduleListOpensOneAndSavesAnEdit() { // J21
        signIn("0909190301");
        long at = System.currentTimeMillis() + 3 * HOUR;
        // Vehicle type 0 is listed as any and type 1 as four seats; the rows follow pickup time,
        // at then at + HOUR.
        schedule(at, false, 0);
        schedule(at + HOUR, true, 1);
        Activity list = AppHost.launch(SchedulerJobActivity.class, null);
        ListView rows = list.findViewById(R.id.scheduler_list_view);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2, 10000));
        View first = row(rows, 0);
        // The schedule without a destination shows un_know_to_address.
        assertEquals(list.getString(R.string.un_know_to_address), text(first, R.id.to_address_tv));
        assertEquals(list.getString(R.string.any), text(first, R.id.vehicle_type_tv));
        assertEquals(list.getString(R.string.four_seat), text(row(rows, 1), R.id.vehicle_type_tv));

        // The click goes to the row's root_view, not to the ListView item.
        row(rows, 1).findViewById(R.id.root_view).performClick();
        Activity detail = AppHost.awaitNext(5000);
        assertTrue(detail instanceof SchedulerJobDetailActivity);
        assertTrue(waitFor(() -> ((FragmentActivity) detail).getSupportFragmentManager()
                .findFragmentById(R.id.content_frame_layout) instanceof EditSchedulerJobFragment, 10000));
        // Opening a schedule copies it into the shared temp job, which the edit fragment then
        // works on.
        LocalJob job = TaxiApp.getInstance().getTempJob();
        assertEquals(TO, job.getToAddress());
        // The time comes back in whole seconds, so the expected value drops the milliseconds; for
        // example, 1700000123456 becomes 1700000123000.
        assertEquals((at + HOUR) / 1000 * 1000, job.getSchedulerTime());
        // In edit mode the book button reads edit_scheduler_save.
        assertEquals(detail.getString(R.string.edit_scheduler_save), text(detail, R.id.book_car_btn));

        // Switch to seven seats and save.
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Saving asks for confirmation first; the screen then finishes and toasts
        // edit_scheduler_success.
        detail.findViewById(R.id.book_car_btn).performClick();
        AppHost.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(waitFor(detail::isFinishing, 10000));
        assertEquals(detail.getString(R.string.edit_scheduler_success), ShadowToast.getTextOfLatestToast());

        // Resume reloads the list. The wait checks both the count and the new label, because the
        // old rows may still be showing.
        AppHost.resume(list);
        String seven = list.getString(R.string.seven_seat);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2 && seven.equals(text(row(rows, 1), R.id.vehicle_type_tv)), 10000));

        // Both cancelled elsewhere, the next resume shows the empty panel in place of the rows.
        List<SchedulerResponse> saved = RetrofitAdapter.getApi().getScheduleList().toBlocking().first();
        // cancelSchedule takes comma-joined ids, so one call removes both schedules.
        RetrofitAdapter.getApi().cancelSchedule(new RemoveSchedulerRequest(saved.get(0).getId() + "," + saved.get(1).getId()))
                .toBlocking().first();
        AppHost.resume(list);
        assertTrue(waitFor(() -> list.findViewById(R.id.empty_container_ll).getVisibility() == View.VISIBLE, 10000));
        // The empty panel replaces the list, which goes GONE.
        assertEquals(View.GONE, rows.getVisibility());
    }

    /**
     * Destroys the detail screen right after create, before its load answers. Once the answer
     * arrives, the temp job must still hold no scheduler id and no destination.
     */
    @Test
    public void scheduleDetailLeftBeforeItsAnswerKeepsTheJobClear() { // J21
        signIn("0909190302");
        schedule(System.currentTimeMillis() + 3 * HOUR, true, 0);
        int id = RetrofitAdapter.getApi().getScheduleList().toBlocking().first().get(0).getId();
        Robolectric.buildActivity(SchedulerJobDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SchedulerJobDetailActivity.class).putExtra("id", id)).create().destroy();
        // Gives the pending request time to come back after the destroy.
        AppHost.run(1000);
        assertEquals(0, TaxiApp.getInstance().getTempJob().getSchedulerId());
        assertNull(TaxiApp.getInstance().getTempJob().getToAddress());
    }

    /**
     * Selects two of three schedules for deletion. The delete fails offline, succeeds once the
     * network is back, and finally the last schedule is removed as well.
     */
    @Test
    public void cancelSelectedSchedules() { // J22
        signIn("0909190401");
        long at = System.currentTimeMillis() + 3 * HOUR;
        // The three pickups are an hour apart, so before lists them in order and row 1 is the
        // middle one.
        for (int i = 0; i < 3; i++) {
            schedule(at + i * HOUR, true, 0);
        }
        List<SchedulerResponse> before = RetrofitAdapter.getApi().getScheduleList().toBlocking().first();
        Activity list = AppHost.launch(SchedulerJobActivity.class, null);
        ListView rows = list.findViewById(R.id.scheduler_list_view);
        View delete = list.findViewById(R.id.delete_scheduler_tv);
        assertTrue(waitFor(() -> rows.getAdapter().getCount() == 3, 10000));

        // A long press starts selecting; a tap adds a row.
        row(rows, 0).findViewById(R.id.root_view).performLongClick();
        // A long press enters selection mode and reveals the delete action.
        assertEquals(View.VISIBLE, delete.getVisibility());
        row(rows, 2).findViewById(R.id.root_view).performClick();
        // In selection mode every row shows its check box, including the untapped row 1.
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.delete_check_box).getVisibility());

        // Offline nothing is sent and the selection stays.
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the real network info so it can be restored; a null active network reads as
        // offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        delete.performClick();
        assertTrue(waitFor(() -> shows(list, list.getString(R.string.lost_connection_content)), 10000));
        // Nothing reached the server, so all three schedules remain.
        assertEquals(3, RetrofitAdapter.getApi().getScheduleList().toBlocking().first().size());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        delete.performClick();
        assertTrue(waitFor(() -> shows(list, list.getString(R.string.delete_schedule_success)), 10000));
        // Success ends selection mode. Only the unselected row 1 remains, both in the adapter and
        // on the server.
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        List<SchedulerResponse> left = RetrofitAdapter.getApi().getScheduleList().toBlocking().first();
        assertEquals(1, left.size());
        assertEquals(before.get(1).getId(), left.get(0).getId());

        // The last one gone, the empty panel shows.
        row(rows, 0).findViewById(R.id.root_view).performLongClick();
        // The long press selected only this row, so delete removes the last schedule.
        delete.performClick();
        assertTrue(waitFor(() -> list.findViewById(R.id.empty_container_ll).getVisibility() == View.VISIBLE, 10000));
        assertTrue(RetrofitAdapter.getApi().getScheduleList().toBlocking().first().isEmpty());
    }

    /**
     * Checks the time label of both adapters for now, one day back, one day ahead and three days
     * either way. It also checks which schedules are marked expired and how vehicle type 2 is
     * named.
     */
    @Test
    public void rowsNameTheDay() { // J19 and J21 time labels
        Context host = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(host);
        long now = System.currentTimeMillis();
        long[] times = {now, now - 24 * HOUR, now + 24 * HOUR, now + 72 * HOUR, now - 72 * HOUR};
        List<HistoryJob> trips = new ArrayList<>();
        List<SchedulerResponse> schedules = new ArrayList<>();
        for (long time : times) {
            // Turns milliseconds into whole seconds after a fixed base offset, the form the
            // CallTime and Time fields are parsed from, then casts to int.
            int int2010 = (int) ((time - 1262304000000L) / 1000);
            // Builds minimal rows with Gson, using the JSON field names the models read.
            trips.add(new Gson().fromJson("{\"JobId\":1,\"Status\":6,\"CallTime\":" + int2010 + "}", HistoryJob.class));
            schedules.add(new Gson().fromJson("{\"Id\":1,\"VehicleType\":2,\"Time\":" + int2010 + "}", SchedulerResponse.class));
        }
        HistoryJobAdapter history = new HistoryJobAdapter();
        history.setList(trips);
        SchedulerJobAdapter scheduler = new SchedulerJobAdapter(null);
        scheduler.setList(schedules);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
        SimpleDateFormat full = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        // Today and yesterday are written as HH:mm followed by a word.
        String today = hour.format(now) + " " + host.getString(R.string.to_day);
        String yesterday = hour.format(times[1]) + " " + host.getString(R.string.yesterday);

        // History rows name only today and yesterday; any other day, tomorrow included, gets the
        // full date.
        assertEquals(Arrays.asList(today, yesterday, full.format(times[2]), full.format(times[3]), full.format(times[4])),
                Arrays.asList(label(history.getView(0, null, parent)), label(history.getView(1, null, parent)),
                        label(history.getView(2, null, parent)), label(history.getView(3, null, parent)),
                        label(history.getView(4, null, parent))));
        // Schedule rows also name tomorrow; days further away get the full date.
        String[] expected = {today, yesterday, hour.format(times[2]) + " " + host.getString(R.string.tomorrow),
                full.format(times[3]), full.format(times[4])};
        boolean[] expired = {false, true, false, false, true}; // only a past pickup has expired
        for (int i = 0; i < times.length; i++) {
            View row = scheduler.getView(i, null, parent);
            assertEquals(expected[i], label(row));
            assertEquals(expired[i], row.findViewById(R.id.scheduler_expire_tv).getVisibility() == View.VISIBLE);
            // Vehicle type 2 is shown as seven seats.
            assertEquals(host.getString(R.string.seven_seat), text(row, R.id.vehicle_type_tv));
        }
    }

    /** Fills the temp job as the address screens leave it: a pickup, and a destination when asked. */
    private static LocalJob trip(boolean withDestination) {
        // Changes the shared temp job in place and returns it, so callers can set more fields on
        // it. Without a destination, the destination fields keep whatever they already held.
        LocalJob trip = TaxiApp.getInstance().getTempJob();
        trip.setFromLatitude(10.7765);
        trip.setFromLongitude(106.7012);
        trip.setFromAddress("Nha Tho Duc Ba, Quan 1");
        if (withDestination) {
            trip.setToLatitude(10.7790);
            trip.setToLongitude(106.6950);
            trip.setToAddress(TO);
        }
        return trip;
    }

    /**
     * Books a schedule straight through the API. Coordinates go as integer millionths of a degree,
     * the same points trip uses; without a destination, zeros and an empty address are sent. The
     * server must answer 1.
     */
    private static void schedule(long at, boolean withDestination, int vehicleType) {
        BookScheduleRequest request = new BookScheduleRequest(1, at, 106701200, 10776500, "Nha Tho Duc Ba, Quan 1",
                withDestination ? 106695000 : 0, withDestination ? 10779000 : 0, withDestination ? TO : "", vehicleType, "", "", 1, 0);
        assertEquals(1, (int) RetrofitAdapter.getApi().bookVehicleBySchedule(request).toBlocking().first());
    }

    /** The map the screen's map fragment hands out (the stand-in keeps one per fragment). */
    private static GoogleMap map(Activity activity) {
        // A one-element array lets the callback lambda hand the map out; the wait covers
        // getMapAsync answering later.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map_fragment))
                .getMapAsync(googleMap -> map[0] = googleMap);
        assertTrue(waitFor(() -> map[0] != null, 10000));
        return map[0];
    }

    /**
     * Reads the row's time label.
     */
    private static String label(View row) {
        return text(row, R.id.time_tv);
    }
}
