/*
 * Drives one passenger through the real screens in the Robolectric host: splash permissions, phone
 * registration, the SMS code, the profile, booking, the driver and fare screens, and history. Each
 * step clicks a view, and AppHost.awaitNext waits for the activity the app starts next before the
 * test asserts its class, so the steps must run in this order. The `server` field from AppTest
 * supplies the SMS code and the push connection state. It also dispatches the accept and finish
 * events for the booked job id. The TaxiApp singleton carries the state in between: the temp job
 * is filled before booking and the current job is read after it.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dorletro.taxi.vinataxi.passenger.activities.CreateProfileActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.DriverAcceptActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.EnterActiveCodeActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.FindingTaxiActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.FinishJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.HistoryJobActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.RegisterPhoneNumberActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SplashActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.text;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new passenger (a phone written with dashes) registers, books, is driven to the destination and finds the trip in history. */
public class PassengerJourneyTest extends AppTest {
    private static final String PHONE = "0913-314-464";

    @Test
    public void registersBooksRidesAndSeesTheTripInHistory() {
        Activity splash = AppHost.launch(SplashActivity.class, null);
        // Permissions can be answered only after the splash screen has asked for them, so the test
        // polls for up to 5 s for a request before calling allowPermissions.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null, 5000);
        assertTrue(AppHost.allowPermissions(splash));
        Activity register = AppHost.awaitNext(5000);
        assertTrue(register instanceof RegisterPhoneNumberActivity);

        ((EditText) register.findViewById(R.id.phone_edt)).setText(PHONE);
        register.findViewById(R.id.next_btn).performClick();
        Activity code = AppHost.awaitNext(5000);
        assertTrue(code instanceof EnterActiveCodeActivity);

        // The code is looked up for the phone exactly as typed, with its dashes. Its first four
        // characters go one per box, so a code shorter than four characters makes substring throw.
        String sms = server.smsCode(PHONE);
        int[] boxes = {R.id.code_1_edt, R.id.code_2_edt, R.id.code_3_edt, R.id.code_4_edt};
        for (int i = 0; i < 4; i++) {
            ((EditText) code.findViewById(boxes[i])).setText(sms.substring(i, i + 1));
        }
        code.findViewById(R.id.next_tv).performClick();
        Activity profile = AppHost.awaitNext(5000);
        assertTrue(profile instanceof CreateProfileActivity);

        ((EditText) profile.findViewById(R.id.full_name_edt)).setText("Nguyen An");
        ((EditText) profile.findViewById(R.id.email_edt)).setText("an@mail.example");
        profile.findViewById(R.id.update_btn).performClick();
        // The update is answered asynchronously, so a second of looper time lets the dialog appear
        // before getLatestDialog reads it. In this flow its negative button is the one that leads
        // on to the main screen.
        AppHost.run(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.negative_btn).performClick();
        Activity main = AppHost.awaitNext(5000);
        assertTrue(main instanceof MainActivity);
        // A BackgroundService instance must exist so that its push channel can connect before any
        // dispatch.
        assertNotNull(AppHost.startService());

        // The addresses as the address screens leave them (J9).
        LocalJob trip = TaxiApp.getInstance().getTempJob();
        trip.setFromLatitude(10.7725);
        trip.setFromLongitude(106.6980);
        trip.setFromAddress("Ben Thanh Market");
        trip.setToLatitude(10.7950);
        trip.setToLongitude(106.7218);
        trip.setToAddress("Landmark 81");
        // The main screen is resumed only after the temp job holds both ends. The booking click
        // comes after 1.5 s of looper time, and the confirm dialog's positive button then opens
        // the search screen.
        AppHost.resume(main);
        AppHost.run(1500);
        main.findViewById(R.id.book_car_btn).performClick();
        AppHost.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Activity finding = AppHost.awaitNext(5000);
        assertTrue(finding instanceof FindingTaxiActivity);
        AppHost.run(1000);
        // After a second on the search screen, the current job must carry a server-given id above
        // zero. Every later dispatch addresses the job by that id.
        int jobId = TaxiApp.getInstance().getCurrentJob().getId();
        assertTrue(jobId > 0);

        // The dispatch is sent only after the push connection for this phone is up, which can take
        // up to 20 s. dispatch must report a count of 1.
        waitFor(() -> server.isPushConnected(PHONE), 20000);
        assertEquals(1, server.dispatch(jobId, "accept"));
        Activity driver = AppHost.awaitNext(8000);
        assertTrue(driver instanceof DriverAcceptActivity);

        assertEquals(1, server.dispatch(jobId, "finish"));
        Activity fare = AppHost.awaitNext(8000);
        assertTrue(fare instanceof FinishJobActivity);
        // The fare screen shows the pickup address that was set on the temp job before booking.
        assertEquals("Ben Thanh Market", text(fare, R.id.from_address_tv));

        // History is launched directly. After 1.5 s its list must hold exactly one row, because
        // this phone has booked only this one trip.
        Activity history = AppHost.launch(HistoryJobActivity.class, null);
        AppHost.run(1500);
        ListView rows = history.findViewById(R.id.history_list_view);
        assertEquals(1, rows.getAdapter().getCount());
    }
}
