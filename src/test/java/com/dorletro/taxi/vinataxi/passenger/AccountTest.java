/*
 * Drives the account screens end to end: the splash, phone registration, code entry and profile
 * creation, all against the local server that AppHost sets up. Each test sets a session through
 * prefs or signIn, launches a screen and presses its views. It then lets AppHost run the looper
 * until the app starts the next activity, and checks which screen opened and what the app wrote to
 * prefs. The shared prefs field is the app's own preferences object, so values the app stores are
 * read directly.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.activities.CreateProfileActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.EnterActiveCodeActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.FindingTaxiActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.RegisterPhoneNumberActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SplashActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.requests.RegisterPhoneRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.UpdateProfileRequest;
import com.dorletro.taxi.vinataxi.passenger.service.BackgroundService;
import com.dorletro.taxi.vinataxi.passenger.uis.ConfirmInvitedDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.awaitDialog;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.bookNow;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.grantLocation;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.text;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, activation, profile creation and the splash's routing of a stored session (J1-J5). */
public class AccountTest extends AppTest {
    /**
     * The same object the app writes through, so asserts after a screen acts see what the app
     * saved.
     */
    private final AppPreferences prefs = TaxiApp.getInstance().getAppPreferences();

    @Test
    public void j1_storedPassengerWithoutJobLandsOnMain() {
        signIn("0931000101");
        assertTrue(openSplash() instanceof MainActivity);
        // The splash is expected to have queued a start of BackgroundService along with opening
        // MainActivity.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
    }

    /** J1 with a job still searching, then N4 type 2: the server's logout push ends the session. */
    @Test
    public void j1_storedPassengerWithSearchingJobLandsOnFindingThenPushedLogout() {
        String phone = "0931000102";
        signIn(phone);
        // bookNow sends the temp job and then resets it, so the start point must be set here
        // first.
        LocalJob trip = TaxiApp.getInstance().getTempJob();
        trip.setFromLatitude(10.7760);
        trip.setFromLongitude(106.7010);
        trip.setFromAddress("Nha hat Thanh pho");
        int jobId = bookNow();

        Activity finding = openSplash();
        assertTrue(finding instanceof FindingTaxiActivity);
        // The default is true, so this passes only if the splash explicitly sets the extra to
        // false, meaning it reopens the job without booking again.
        assertFalse(finding.getIntent().getBooleanExtra(FindingTaxiActivity.CALL_BOOK_VEHICLE, true));
        assertEquals(jobId, TaxiApp.getInstance().getCurrentJob().getId());
        // bookNow cleared the temp job, so this address must have been restored by the splash from
        // the open job.
        assertEquals("Nha hat Thanh pho", TaxiApp.getInstance().getTempJob().getFromAddress());

        // The test builds the service the splash started and waits up to 20 s for its push
        // connection before the server sends the logout.
        assertNotNull(AppHost.startService());
        waitFor(() -> server.isPushConnected(phone), 20000);
        assertEquals(1, server.dispatch(jobId, "logout"));
        assertTrue(AppHost.awaitNext(8000) instanceof SplashActivity);
        assertEquals(0, prefs.getUserId());
        assertEquals("", prefs.getRegisteredPhone());
        assertTrue(prefs.getBoolean("is_logout", false));
    }

    @Test
    public void j1_refusedLogOnClearsTheSessionAndOpensRegistration() {
        // The server refuses this stored session, and the splash must clear both values and set
        // is_logout.
        prefs.setUserId(987654);
        prefs.setRegisteredPhone("0931000103");
        assertTrue(openSplash() instanceof RegisterPhoneNumberActivity);
        assertEquals(0, prefs.getUserId());
        assertEquals("", prefs.getRegisteredPhone());
        assertTrue(prefs.getBoolean("is_logout", false));
    }

    /** J1 offline: the splash's disconnect dialog can't be dismissed by the user; network event 100 closes it and goes on. */
    @Test
    public void j1_offlineSplashWaitsForTheNetworkEvent() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real NetworkInfo is kept here so it can be put back later to simulate the network
        // returning.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, TaxiUtils.isNetworkConnected returns false and the splash shows
        // its disconnect dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        grantLocation();
        Activity splash = AppHost.launch(SplashActivity.class, null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(splash.getString(R.string.lost_connection_content), text(dialog, R.id.content_dialog));
        // With the retry link hidden and the dialog not cancelable, only the network event can
        // close it.
        assertEquals(View.GONE, dialog.findViewById(R.id.re_try_tv).getVisibility());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            // The shadow has no Network object, so callbacks get null; a loss event alone must
            // leave the dialog open.
            callback.onLost(null);
        }
        AppHost.run(2000);
        assertTrue(dialog.isShowing());
        assertNull(AppHost.nextStarted());

        // Restored before onAvailable, so any connectivity check made while handling the event
        // sees a network.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        assertTrue(AppHost.awaitNext(5000) instanceof RegisterPhoneNumberActivity);
        assertFalse(dialog.isShowing());
    }

    /** J1: the user leaves the app during the one-second timer after the permission; on return the splash goes on. */
    @Test
    public void j1_splashGoesOnAfterTheUserLeftDuringTheTimer() {
        Activity splash = AppHost.launch(SplashActivity.class, null);
        // The named waitFor fails after 10 s if the splash never asks for the location permission.
        waitFor("the location request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertTrue(AppHost.allowPermissions(splash));
        // 2000 ms is longer than the one-second timer, so the timer ends while the splash is
        // stopped.
        AppHost.leaveAndReturn(splash, 2000);
        assertTrue(AppHost.awaitNext(5000) instanceof RegisterPhoneNumberActivity);
    }

    /** J2: the phone is checked before anything is sent; Enter submits like the button. */
    @Test
    public void j2_registrationChecksThePhoneAndSubmitsOnEnter() {
        String phone = "0931000104";
        Activity register = AppHost.launch(RegisterPhoneNumberActivity.class, null);
        EditText phoneEdt = register.findViewById(R.id.phone_edt);
        View next = register.findViewById(R.id.next_btn);
        // Spaces only must count as empty, so the phone is trimmed before it is checked.
        phoneEdt.setText("   ");
        next.performClick();
        assertEquals(register.getString(R.string.required_phone_number), String.valueOf(phoneEdt.getError()));
        phoneEdt.setText("09a1000104");
        next.performClick();
        assertEquals(register.getString(R.string.invalid_phone_number), String.valueOf(phoneEdt.getError()));
        // Leaves time for any request to start; no screen may open after invalid input.
        AppHost.run(300);
        assertNull(AppHost.nextStarted());

        // Spaces around a valid number; the stored phone must equal the trimmed number.
        phoneEdt.setText(" " + phone + " ");
        phoneEdt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The button is disabled while the request is pending, so a second submit can't be sent.
        assertFalse(next.isEnabled());
        assertTrue(AppHost.awaitNext(5000) instanceof EnterActiveCodeActivity);
        assertEquals(phone, prefs.getRegisteredPhone());
        assertNotNull(server.smsCode(phone));
    }

    /** J3 checks: an empty or a wrong code is refused; back returns to the phone, refilled. */
    @Test
    public void j3_emptyOrWrongCodeIsRefused() {
        String phone = "0931000105";
        prefs.setDeviceId(DEVICE);
        prefs.setRegisteredPhone(phone);
        // Registers through the API first, so the server holds an SMS code for this phone;
        // toBlocking().first() waits for the reply.
        RetrofitAdapter.getApi().passengerRegister(new RegisterPhoneRequest(DEVICE, phone, "", "")).toBlocking().first();
        Activity code = AppHost.launch(EnterActiveCodeActivity.class, null);
        assertTrue(text(code, R.id.auth_tv).contains(phone));

        code.findViewById(R.id.next_tv).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals(code.getString(R.string.invalid_active_code), text(empty, R.id.content_tv));
        // Closing the first dialog lets awaitDialog(empty) wait for a new dialog rather than
        // return this one.
        empty.findViewById(R.id.positive_btn).performClick();

        String sms = server.smsCode(phone);
        StringBuilder wrong = new StringBuilder();
        for (char c : sms.toCharArray()) {
            // Each digit is shifted by one modulo 10, for example "4709" becomes "5810", so every
            // position differs from the real code.
            wrong.append((char) ('0' + (c - '0' + 1) % 10));
        }
        typeCode(code, wrong.toString());
        code.findViewById(R.id.next_tv).performClick();
        Dialog refused = awaitDialog(empty);
        assertEquals(code.getString(R.string.invalid_active_code), text(refused, R.id.content_tv));
        assertNull(AppHost.nextStarted());
        assertEquals(0, prefs.getUserId());

        code.findViewById(R.id.back_img).performClick();
        Activity register = AppHost.awaitNext(3000);
        assertTrue(register instanceof RegisterPhoneNumberActivity);
        // Back returns to registration with the phone field already holding the phone.
        assertEquals(phone, text(register, R.id.phone_edt));
    }

    /** J3 for a known passenger: the code is asked again (sent at 10 s left), then activation opens the main screen. */
    @Test
    public void j3_resentCodeActivatesAReturningPassenger() {
        String phone = "0931000106";
        int userId = signIn(phone);
        // Saves name and email on the server so activation can later bring them back into prefs.
        RetrofitAdapter.getApi().updateProfile(new UpdateProfileRequest(phone, "Tran Binh", "binh@mail.example"))
                .toBlocking().first();
        // Dropping only the user id keeps the phone, so the code screen treats this as a passenger
        // who must activate again; no code has been sent yet.
        prefs.setUserId(0);
        assertNull(server.smsCode(phone));
        Activity code = AppHost.launch(EnterActiveCodeActivity.class, null);
        View resend = code.findViewById(R.id.resent_active_code_tv);
        View countdown = code.findViewById(R.id.time_to_resend_tv);
        resend.performClick();
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // The code arrives during the countdown, while the link is still disabled.
        assertTrue(waitFor(() -> server.smsCode(phone) != null, 10000));
        assertFalse(resend.isEnabled());
        // The link is enabled again and the countdown hidden only once the countdown ends, within
        // 10 s.
        assertTrue(waitFor(resend::isEnabled, 10000));
        assertEquals(View.GONE, countdown.getVisibility());

        typeCode(code, server.smsCode(phone));
        code.findViewById(R.id.next_tv).performClick();
        assertTrue(AppHost.awaitNext(5000) instanceof MainActivity);
        assertEquals(userId, prefs.getUserId());
        // Activation copies the profile from the server into these two prefs keys.
        assertEquals("Tran Binh", prefs.getString("register_full_name", null));
        assertEquals("binh@mail.example", prefs.getString("register_email", null));
    }

    /** J3: a pause during the resend countdown neither loses the new code nor leaves the link disabled. */
    @Test
    public void j3_resendGoesOnAfterAPause() {
        String phone = "0931000108";
        prefs.setDeviceId(DEVICE);
        prefs.setRegisteredPhone(phone);
        Activity code = AppHost.launch(EnterActiveCodeActivity.class, null);
        View resend = code.findViewById(R.id.resent_active_code_tv);
        resend.performClick();
        // A pause and resume in the middle of the countdown; the code must still arrive.
        AppHost.resume(code);
        assertTrue(waitFor(() -> server.smsCode(phone) != null, 10000));
        // A second pause and resume after the code has arrived; the link must not stay disabled.
        AppHost.resume(code);
        assertTrue(resend.isEnabled());
    }

    /** J4 checks and the save without email, then J5: the invitation code is checked before the main screen. */
    @Test
    public void j4j5_profileIsCheckedSavedAndTheDriverCodeConfirmed() {
        signIn("0931000107");
        Activity profile = AppHost.launch(CreateProfileActivity.class, null);
        EditText name = profile.findViewById(R.id.full_name_edt);
        EditText email = profile.findViewById(R.id.email_edt);
        View update = profile.findViewById(R.id.update_btn);
        // An empty name sets a field error and shows no dialog.
        update.performClick();
        assertEquals(profile.getString(R.string.input_full_name), String.valueOf(name.getError()));
        assertNull(ShadowDialog.getLatestDialog());
        name.setText("Le Chi");
        // "chi@" has no domain, so the email is refused.
        email.setText("chi@");
        update.performClick();
        assertEquals(profile.getString(R.string.invalid_email), String.valueOf(email.getError()));

        email.setText("");
        update.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.if_not_input_email), text(confirm, R.id.content_tv));
        // Declining closes the dialog, re-enables the button and shows no new dialog, so the same
        // dialog is still the latest one.
        confirm.findViewById(R.id.negative_btn).performClick();
        AppHost.run(500);
        assertTrue(update.isEnabled());
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        update.performClick();
        // Confirming saves the profile without an email and opens the invitation dialog, with
        // update staying disabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        Dialog invited = awaitDialog(ShadowDialog.getLatestDialog());
        assertTrue(invited instanceof ConfirmInvitedDialog);
        assertFalse(update.isEnabled());
        assertEquals("Le Chi", prefs.getString("register_full_name", null));
        assertEquals("", prefs.getString("register_email", null));

        EditText driverCode = invited.findViewById(R.id.input_content_edt);
        View send = invited.findViewById(R.id.positive_btn);
        // An empty driver code sets an error on the field before anything is sent.
        send.performClick();
        assertEquals(profile.getString(R.string.driver_code_empty), String.valueOf(driverCode.getError()));
        // A code the server rejects: send is unclickable while the request is pending, then the
        // server error shows and send works again.
        driverCode.setText("TX999");
        send.performClick();
        assertFalse(send.isClickable());
        TextView error = invited.findViewById(R.id.error_server_tv);
        waitFor(() -> error.getVisibility() == View.VISIBLE, 5000);
        assertEquals(profile.getString(R.string.driver_code_error), error.getText().toString());
        assertTrue(send.isClickable());
        // An accepted code closes the dialog and opens the main screen.
        driverCode.setText("TX105");
        send.performClick();
        assertTrue(AppHost.awaitNext(5000) instanceof MainActivity);
        assertFalse(invited.isShowing());
    }

    /** J5: the answer to a driver code sent just before the user left the profile screen opens nothing. */
    @Test
    public void j5_driverCodeAnsweredAfterLeavingOpensNothing() {
        signIn("0931000109");
        Activity profile = AppHost.launch(CreateProfileActivity.class, null);
        ((EditText) profile.findViewById(R.id.full_name_edt)).setText("Pham Dung");
        ((EditText) profile.findViewById(R.id.email_edt)).setText("dung@mail.example");
        profile.findViewById(R.id.update_btn).performClick();
        // Passing null waits for any dialog to show.
        Dialog invited = awaitDialog(null);
        ((EditText) invited.findViewById(R.id.input_content_edt)).setText("TX105");
        invited.findViewById(R.id.positive_btn).performClick();
        // The test backs out of the dialog and the screen before the answer arrives; run destroys
        // the finishing activity, and the late answer must start nothing.
        invited.onBackPressed();
        profile.onBackPressed();
        AppHost.run(2000);
        assertTrue(profile.isDestroyed());
        assertNull(AppHost.nextStarted());
    }

    private Activity openSplash() {
        grantLocation();
        AppHost.launch(SplashActivity.class, null);
        // Waits up to 10 s for the screen the splash opens and builds it.
        return AppHost.awaitNext(10000);
    }

    /**
     * Types one character into each of the four boxes, so the code must have at least four
     * characters or substring throws.
     */
    private static void typeCode(Activity screen, String code) {
        int[] boxes = {R.id.code_1_edt, R.id.code_2_edt, R.id.code_3_edt, R.id.code_4_edt};
        for (int i = 0; i < 4; i++) {
            ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }
}
