/*
 * Tests booking now and the trip after it: the search screen booking a job or showing its fail
 * view, rotation, the fail view's buttons, cancelling with a reason, the driver screen, the fare
 * summary, and rating from the fare screen or from history. trip signs in and fills the temp job
 * as the booking screen leaves it. acceptedJob goes further: it books through the API, has the
 * server accept, and stores the current job and driver in the TaxiApp singleton. Server progress
 * comes from server.dispatch, and the push the app would get is posted by AppHost.post with a
 * notify type, so each dispatch comes before its post. Failures are reached by registering
 * UNSENDABLE_PHONE or by clearing the active network.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.dorletro.taxi.vinataxi.passenger.activities.DriverAcceptActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.FindingTaxiActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.FinishJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.JobDetailHistoryActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.Job;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookVehicleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.HistoryDetailRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.FinishJobInfo;
import com.dorletro.taxi.vinataxi.passenger.models.responses.HistoryDetailResponse;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.post;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.shows;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.text;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Booking now and the trip that follows: searching, failing, cancelling, the driver, the fare and the rating (J13-J18). */
public class TripTest extends AppTest {
    /** OkHttp refuses this Phone header, so every request fails before it leaves, as a lost connection would. */
    private static final String UNSENDABLE_PHONE = "09\u00e9";

    /** J13: booking now gets a job id from the server; a taxi the server doesn't know gets JobId 0 and the fail view. */
    @Test
    public void bookNowGetsAJobIdOrTheFailView() {
        // The search screen books on launch from the temp job. awaitJob waits for a positive id,
        // and the server's job list must then hold that job at status 1 with the pickup address.
        trip("0908200013");
        Activity finding = AppHost.launch(FindingTaxiActivity.class, null);
        int jobId = awaitJob();
        assertEquals(1, TaxiApp.getInstance().getCurrentJob().getStatus());
        Job booked = currentJobs().get(0);
        assertEquals(jobId, booked.getId());
        assertEquals("Landmark 81", booked.getFromAddress());
        assertEquals(View.VISIBLE, finding.findViewById(R.id.cancel_job_btn).getVisibility());
        assertEquals(View.GONE, finding.findViewById(R.id.fail_find_taxi_container_ll).getVisibility());
        // Back is ignored while searching: the screen doesn't finish.
        finding.onBackPressed();
        assertFalse(finding.isFinishing());

        // The first booking is cleared before a second phone books. A taxi number and vehicle id
        // the server doesn't know make the booking come back with JobId 0.
        TaxiApp.getInstance().resetJob();
        trip("0908200113");
        TaxiApp.getInstance().getTempJob().setTaxiNo("999");
        TaxiApp.getInstance().getTempJob().setVehicleId(999);
        Activity failed = AppHost.launch(FindingTaxiActivity.class, null);
        awaitFailView(failed);
        assertEquals(html(failed.getString(R.string.order_pending)), text(failed, R.id.message_fail_tv));
        // On that failure the chosen taxi is cleared from the temp job (empty number, vehicle 0),
        // and the current job id stays 0.
        assertEquals("", TaxiApp.getInstance().getTempJob().getTaxiNo());
        assertEquals(0, TaxiApp.getInstance().getTempJob().getVehicleId());
        assertEquals(0, TaxiApp.getInstance().getCurrentJob().getId());
    }

    /** J13, J14: a rotation while searching books no second job, and one on the fail view keeps it. */
    @Test
    public void rotationKeepsTheOneJobAndTheFailView() {
        trip("0908200213");
        // A controller is kept so the same screen can be recreated through a full lifecycle with
        // its saved state.
        ActivityController<FindingTaxiActivity> finding = Robolectric.buildActivity(FindingTaxiActivity.class).setup();
        int jobId = awaitJob();
        finding.recreate();
        AppHost.run(1000);
        // A second after the rotation the server still lists one job and the cancel button shows,
        // so the rebuilt screen has not booked again.
        assertEquals(1, currentJobs().size());
        assertEquals(View.VISIBLE, finding.get().findViewById(R.id.cancel_job_btn).getVisibility());

        // No taxi on the server, followed by type 5, brings up the fail view. After a second
        // rotation the view and its message are still there, and there is still one job.
        server.dispatch(jobId, "notaxi");
        post(5, null);
        finding.recreate();
        AppHost.run(1000);
        assertEquals(1, currentJobs().size());
        assertEquals(View.VISIBLE, finding.get().findViewById(R.id.fail_find_taxi_container_ll).getVisibility());
        assertEquals(html(finding.get().getString(R.string.order_pending)), text(finding.get(), R.id.message_fail_tv));
        // A controller-built screen is closed by hand through pause, stop and destroy.
        finding.pause().stop().destroy();
    }

    /** J14: no taxi → cancel then dial; the picked taxi declined → ConfirmJob and search again; booking error → dial only. */
    @Test
    public void failViewCancelsAndDialsOrConfirmsOrDials() {
        trip("0908200014");
        Activity noTaxi = AppHost.launch(FindingTaxiActivity.class, null);
        int jobId = awaitJob();
        server.dispatch(jobId, "notaxi");
        post(5, null);
        // With no taxi found, the button reads call_operator. Clicking it cancels first and then
        // dials, so the screen finishes, a dial intent is among those started, and the job is gone
        // both in the app and on the server.
        assertEquals(html(noTaxi.getString(R.string.order_pending)), text(noTaxi, R.id.message_fail_tv));
        assertEquals(noTaxi.getString(R.string.call_operator), text(noTaxi, R.id.submit_btn));
        noTaxi.findViewById(R.id.submit_btn).performClick();
        waitFor("cancel, then dial", noTaxi::isFinishing);
        assertEquals("tel:02800000000", nextDial().getData().toString());
        assertEquals(0, TaxiApp.getInstance().getCurrentJob().getId());
        assertTrue(currentJobs().isEmpty());

        trip("0908200014");
        TaxiApp.getInstance().getTempJob().setTaxiNo("105");
        TaxiApp.getInstance().getTempJob().setVehicleId(5);
        Activity declined = AppHost.launch(FindingTaxiActivity.class, null);
        jobId = awaitJob();
        server.dispatch(jobId, "decline");
        post(5, null);
        // Taxi 105 (vehicle 5) declined: the message names the taxi number twice and the button
        // reads yes. Yes brings back the search view, with the server's job at status 1 again.
        assertEquals(html(declined.getString(R.string.order_pending_select_vehicle, "105", "105")), text(declined, R.id.message_fail_tv));
        assertEquals(declined.getString(R.string.yes), text(declined, R.id.submit_btn));
        declined.findViewById(R.id.submit_btn).performClick();
        final View failView = declined.findViewById(R.id.fail_find_taxi_container_ll);
        waitFor("searching again", () -> failView.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, declined.findViewById(R.id.cancel_job_btn).getVisibility());
        assertEquals(1, currentJobs().get(0).getStatus());

        TaxiApp.getInstance().resetJob();
        trip("0908200014");
        // With an unsendable phone the booking request fails. The fail view shows
        // can_not_find_taxi_for_you, and submit only dials, leaving the screen open.
        TaxiApp.getInstance().getAppPreferences().setRegisteredPhone(UNSENDABLE_PHONE);
        Activity error = AppHost.launch(FindingTaxiActivity.class, null);
        awaitFailView(error);
        assertEquals(error.getString(R.string.can_not_find_taxi_for_you), text(error, R.id.message_fail_tv));
        error.findViewById(R.id.submit_btn).performClick();
        assertEquals("tel:02800000000", nextDial().getData().toString());
        AppHost.run(300);
        assertFalse(error.isFinishing());
    }

    /** J15: "other" needs a text; a failed cancel keeps the screen with a snackbar; a sent one ends the job and opens booking. */
    @Test
    public void cancelWithAReason() {
        trip("0908200015");
        Activity finding = AppHost.launch(FindingTaxiActivity.class, null);
        awaitJob();
        finding.findViewById(R.id.cancel_job_btn).performClick();
        // This dialog reference is kept and clicked again after the later cancel presses, with its
        // reason group still set.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup reasons = dialog.findViewById(R.id.reason_radio_group);
        reasons.check(R.id.other_reason_rb);
        // Other with an empty text puts input_reason on the text field and keeps the dialog open.
        dialog.findViewById(R.id.positive_btn).performClick();
        assertEquals(finding.getString(R.string.input_reason), ((EditText) dialog.findViewById(R.id.input_other_reason_edt)).getError());
        assertTrue(dialog.isShowing());

        reasons.check(R.id.driver_too_far_rb);
        // driver_too_far is now checked, and the unsendable phone makes the cancel request fail:
        // the cancel_job_fail text shows and the screen stays.
        TaxiApp.getInstance().getAppPreferences().setRegisteredPhone(UNSENDABLE_PHONE);
        dialog.findViewById(R.id.positive_btn).performClick();
        final String failText = finding.getString(R.string.cancel_job_fail);
        waitFor("cancel_job_fail", () -> shows(finding, failText));
        assertFalse(finding.isFinishing());

        // With the real phone back, the same reason is sent. The main screen opens, the current id
        // goes to 0 and the server has no job left.
        TaxiApp.getInstance().getAppPreferences().setRegisteredPhone("0908200015");
        finding.findViewById(R.id.cancel_job_btn).performClick();
        dialog.findViewById(R.id.positive_btn).performClick();
        Activity main = AppHost.awaitNext(8000);
        assertTrue(main instanceof MainActivity);
        assertEquals(0, TaxiApp.getInstance().getCurrentJob().getId());
        assertTrue(currentJobs().isEmpty());
    }

    /** J16: the driver screen shows the accepting driver; 25 sets status 4 (arriving), 9 shows picked up here. */
    @Test
    public void driverScreenFollowsArrivalAndPickup() {
        int jobId = acceptedJob("0908200016");
        // The pickup holds a semicolon, and the screen must show only the part before it.
        TaxiApp.getInstance().getCurrentJob().setFromAddress("Landmark 81;208 Nguyen Huu Canh");
        DriverResponse driver = TaxiApp.getInstance().getCurrentDriver();
        Activity screen = AppHost.launch(DriverAcceptActivity.class, null);
        // The photo is fetched through the API as well. Its top-left pixel is compared because the
        // screen sets the image only after a wait.
        byte[] photo = RetrofitAdapter.getApi().getAvatarDriver(new GetDriverByIdRequest(
                TaxiApp.getInstance().getCurrentJob().getVehicleId())).toBlocking().first();
        final int photoPixel = BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0);
        final ImageView avatar = screen.findViewById(R.id.driver_avatar_img);
        waitFor("the driver's photo", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == photoPixel);
        assertEquals(driver.getName(), text(screen, R.id.driver_name_tv));
        assertEquals(TaxiApp.getInstance().getCurrentJob().getVehicleTaxiNo(), text(screen, R.id.taxi_no_tv));
        assertEquals(driver.getPlate(), text(screen, R.id.place_tv));
        assertEquals(driver.getPhone(), text(screen, R.id.driver_phone_tv));
        assertEquals("Landmark 81", text(screen, R.id.from_address_tv));
        assertEquals(screen.getString(R.string.driver_accept_coming), text(screen, R.id.status_tv));

        server.dispatch(jobId, "arrive");
        post(25, null);
        // Type 25 sets status 4 and the arriving text at once. Type 9 needs 500 ms to reach status
        // 5 and the picked-up text, and starts no new screen.
        assertEquals(4, TaxiApp.getInstance().getCurrentJob().getStatus());
        assertEquals(screen.getString(R.string.driver_accept_arriving), text(screen, R.id.status_tv));

        server.dispatch(jobId, "pickup");
        post(9, null);
        AppHost.run(500);
        assertEquals(5, TaxiApp.getInstance().getCurrentJob().getStatus());
        assertEquals(screen.getString(R.string.driver_accept_picked_up), text(screen, R.id.status_tv));
        assertNull(AppHost.nextStarted());
        assertFalse(screen.isFinishing());
        // The job is finished on the server at the end of the test.
        server.dispatch(jobId, "finish");
    }

    /** J16: an accepted job opens the driver screen; the wake lock that lights it goes with the screen that took it. */
    @Test
    public void acceptedJobOpensTheDriverScreenAndLetsTheDeviceSleep() {
        trip("0908200116");
        Activity finding = AppHost.launch(FindingTaxiActivity.class, null);
        server.dispatch(awaitJob(), "accept");
        post(6, null);
        // Type 6 after an accept starts DriverAcceptActivity. After 300 ms the search screen is
        // destroyed and the latest wake lock is no longer held.
        assertEquals(DriverAcceptActivity.class.getName(), AppHost.awaitStarted(5000).getComponent().getClassName());
        AppHost.run(300);
        assertTrue(finding.isDestroyed());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        server.dispatch(TaxiApp.getInstance().getCurrentJob().getId(), "finish");
    }

    /** J17: type 10 opens the fare summary: total, discount, amount to pay, distance; without a discount "0" and the total. */
    @Test
    public void fareSummaryAfterTheTrip() {
        int jobId = acceptedJob("0908200017");
        server.dispatch(jobId, "finish");
        DriverResponse driver = TaxiApp.getInstance().getCurrentDriver();
        AppHost.launch(DriverAcceptActivity.class, null);
        // A total of 120000 less a discount of 15000 gives 105000 to pay, and a distance of 3.2 is
        // shown as "3.2km".
        post(10, "{\"FromAddress\":\"Landmark 81\",\"ToAddress\":\"Thao Cam Vien\",\"Amount\":120000,\"Discount\":15000,\"Distance\":3.2}");
        Activity fare = AppHost.awaitNext(5000);
        assertTrue(fare instanceof FinishJobActivity);
        assertEquals(6, TaxiApp.getInstance().getCurrentJob().getStatus());
        assertEquals(driver.getName(), text(fare, R.id.driver_name_tv));
        assertEquals(driver.getPlate(), text(fare, R.id.place_tv));
        assertEquals("Thao Cam Vien", text(fare, R.id.to_address_tv));
        assertEquals(fareMoney(120000), text(fare, R.id.total_money_tv));
        assertEquals(fareMoney(15000), text(fare, R.id.promotion_amount_tv));
        assertEquals(fareMoney(105000), text(fare, R.id.real_money_tv));
        assertEquals("3.2km", text(fare, R.id.distance_tv));
        fare.findViewById(R.id.call_hotline_imgv).performClick();
        assertEquals("tel:02800000000", nextDial().getData().toString());

        // A second fare screen gets only the "data" extra. A discount of 0 shows as "0" plus the
        // currency sign, and the amount to pay equals the total of 90000.
        Intent noDiscount = new Intent(RuntimeEnvironment.getApplication(), FinishJobActivity.class).putExtra("data",
                new Gson().fromJson("{\"Amount\":90000,\"Discount\":0,\"Distance\":2.5}", FinishJobInfo.class));
        Activity plain = AppHost.launch(FinishJobActivity.class, noDiscount);
        assertEquals("0 " + plain.getString(R.string.d), text(plain, R.id.promotion_amount_tv));
        assertEquals(fareMoney(90000), text(plain, R.id.real_money_tv));
    }

    /** J18: on the fare screen a rating is sent only online, then the job ends on the booking screen. */
    @Test
    public void ratingFromTheFareScreen() {
        int jobId = acceptedJob("0908200018");
        server.dispatch(jobId, "finish");
        Activity fare = AppHost.launch(FinishJobActivity.class, null);
        ((RatingBar) fare.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) fare.findViewById(R.id.message_edt)).setText("Friendly driver");

        ConnectivityManager connectivity = (ConnectivityManager) fare.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline, the rating button only shows the lost-connection snackbar: the screen stays and
        // the server's rating stays 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        fare.findViewById(R.id.rating_btn).performClick();
        AppHost.run(300);
        assertTrue(shows(fare, fare.getString(R.string.lost_connection_content)));
        assertFalse(fare.isFinishing());
        assertEquals(0, detail(jobId).getDriverRating(), 0);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online, the rating is sent and the main screen opens. The current job id goes to 0, and
        // the server's detail holds rating 4 and the comment.
        fare.findViewById(R.id.rating_btn).performClick();
        assertTrue(AppHost.awaitNext(5000) instanceof MainActivity);
        assertEquals(0, TaxiApp.getInstance().getCurrentJob().getId());
        assertEquals(4, detail(jobId).getDriverRating(), 0);
        assertEquals("Friendly driver", detail(jobId).getComment());
    }

    /** J18: a past trip without a rating offers the dialog; a sent rating is shown and the button goes. */
    @Test
    public void ratingFromHistory() {
        int jobId = acceptedJob("0908200118");
        server.dispatch(jobId, "finish");
        TaxiApp.getInstance().resetJob();
        Activity detail = AppHost.launch(JobDetailHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JobDetailHistoryActivity.class).putExtra("jobId", jobId));
        final View button = detail.findViewById(R.id.rating_btn);
        // A click listener on the rating button is the sign that the detail has loaded.
        waitFor("detail", button::hasOnClickListeners);
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(3);
        ((EditText) dialog.findViewById(R.id.input_content_edt)).setText("On time");
        dialog.findViewById(R.id.positive_btn).performClick();
        // The button hides once the rating is sent. The screen then shows 3 stars and the comment,
        // and the server's detail holds the same rating.
        waitFor("rated", () -> button.getVisibility() == View.GONE);
        assertEquals(3, ((RatingBar) detail.findViewById(R.id.rating_bar)).getRating(), 0);
        assertEquals("On time", text(detail, R.id.content_rating_tv));
        assertEquals(3, detail(jobId).getDriverRating(), 0);
    }

    /** Signs in and fills the temp job as the booking screen leaves it: Landmark 81 to the zoo. */
    private void trip(String phone) {
        signIn(phone);
        LocalJob trip = TaxiApp.getInstance().getTempJob();
        // The same fixed pickup and destination are used for every trip in this file.
        trip.setFromLatitude(10.7950);
        trip.setFromLongitude(106.7219);
        trip.setFromAddress("Landmark 81");
        trip.setToLatitude(10.7875);
        trip.setToLongitude(106.7053);
        trip.setToAddress("Thao Cam Vien");
    }

    /** A booked job the dispatch stand-in has given a driver, held as the app holds it after GetCurrentJobs and GetDriverById. */
    private int acceptedJob(String phone) {
        trip(phone);
        // Booking goes through the API, so no search screen runs. The job list is read after the
        // accept, and its vehicle id selects the driver that is stored.
        int jobId = RetrofitAdapter.getApi().bookVehicle(new BookVehicleRequest()).toBlocking().first().getJobId();
        assertEquals(1, server.dispatch(jobId, "accept"));
        Job job = currentJobs().get(0);
        TaxiApp.getInstance().setCurrentJob(job);
        TaxiApp.getInstance().setCurrentDriver(RetrofitAdapter.getApi()
                .getDriverById(new GetDriverByIdRequest(job.getVehicleId())).toBlocking().first());
        return jobId;
    }

    private static List<Job> currentJobs() {
        // Blocks on the first emission and returns the server's current jobs for the signed-in
        // phone.
        return RetrofitAdapter.getApi().getCurrentJobs().toBlocking().first().getJobList();
    }

    private static HistoryDetailResponse detail(int jobId) {
        return RetrofitAdapter.getApi().getHistoryDetailJob(new HistoryDetailRequest(jobId)).toBlocking().first();
    }

    private static int awaitJob() {
        // The label names the wait if it times out.
        waitFor("job id", () -> TaxiApp.getInstance().getCurrentJob().getId() > 0);
        return TaxiApp.getInstance().getCurrentJob().getId();
    }

    private static void awaitFailView(Activity finding) {
        final View failView = finding.findViewById(R.id.fail_find_taxi_container_ll);
        waitFor("fail view", () -> failView.getVisibility() == View.VISIBLE);
        // In both fail cases that reach this helper, the fail view's button reads call_operator.
        assertEquals(finding.getString(R.string.call_operator), text(finding, R.id.submit_btn));
    }

    private static Intent nextDial() {
        // Consumes started intents in order, skipping any that are not dials, such as a screen
        // start, and fails the test if none is a dial.
        for (Intent intent = AppHost.nextStarted(); intent != null; intent = AppHost.nextStarted()) {
            if (Intent.ACTION_DIAL.equals(intent.getAction())) {
                return intent;
            }
        }
        fail("no dial");
        return null;
    }

    private static String html(String text) {
        // Strips the markup so that the expected text matches what the TextView shows for the same
        // HTML string.
        return Html.fromHtml(text).toString();
    }

    /** An amount as the fare screen writes it: with a space before the currency sign. */
    private static String fareMoney(int amount) {
        // For 105000 this is formatIntegerNumber's output, a space, then the string d.
        return TaxiUtils.formatIntegerNumber(amount) + " " + RuntimeEnvironment.getApplication().getString(R.string.d);
    }
}
