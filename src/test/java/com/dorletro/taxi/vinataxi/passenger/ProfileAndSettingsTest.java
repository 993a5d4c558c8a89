/*
 * Tests the profile editing, logout, language, driver application and about screens; each test
 * launches its screen directly after AppTest's signIn has registered a phone where one is needed.
 * Results are read from three places: view texts and errors, the AppPreferences shared through the
 * TaxiApp singleton, and intents the screens start, taken one at a time from AppHost.nextStarted.
 * The `server` field shows the push state, and the shadow ConnectivityManager removes and restores
 * the active network to reach the offline branches. awaitText polls the decor view for a string,
 * which is how snackbar messages are checked.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.dorletro.taxi.vinataxi.passenger.activities.AboutAppActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.DriveWithVinaActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.LanguageActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.RegisterPhoneNumberActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SplashActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.activities.UpdateProfileActivity;
import com.dorletro.taxi.vinataxi.passenger.service.BackgroundService;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.awaitDialog;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.grantLocation;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.hasText;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.text;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile, logout, language, driver application and about screens (J25-J29). */
public class ProfileAndSettingsTest extends AppTest {
    /**
     * Taken once for each test instance. Tests write the stored name and email keys directly to
     * preset what the profile screen loads.
     */
    private final AppPreferences prefs = TaxiApp.getInstance().getAppPreferences();

    @Test
    public void j25_editedProfileIsSavedWithTheNewPhone() {
        // The profile screen fills its fields from the registered phone and the stored name and
        // email keys, so those are written before the launch.
        signIn("0932000101");
        prefs.putString("register_full_name", "Pham Dung");
        prefs.putString("register_email", "dung@mail.example");
        Activity profile = AppHost.launch(UpdateProfileActivity.class, null);
        assertEquals("0932000101", text(profile, R.id.phone_edt));
        assertEquals("Pham Dung", text(profile, R.id.full_name_edt));
        assertEquals("dung@mail.example", text(profile, R.id.email_edt));

        ((EditText) profile.findViewById(R.id.full_name_edt)).setText("Pham Van Dung");
        ((EditText) profile.findViewById(R.id.email_edt)).setText("vandung@mail.example");
        ((EditText) profile.findViewById(R.id.phone_edt)).setText("0932000102");
        profile.findViewById(R.id.update_btn).performClick();
        // Preferences are read only after the success snackbar has appeared. They must then hold
        // all three new values, and the update button must be enabled again.
        awaitText(profile, R.string.update_profile_success);
        assertEquals("Pham Van Dung", prefs.getString("register_full_name", null));
        assertEquals("vandung@mail.example", prefs.getString("register_email", null));
        assertEquals("0932000102", prefs.getRegisteredPhone());
        assertTrue(profile.findViewById(R.id.update_btn).isEnabled());
    }

    /** J25 checks in order, offline, and a refused update: yes sends again, no closes the screen. */
    @Test
    public void j25_fieldsAreCheckedAndARefusedUpdateCanBeRetriedOrLeft() {
        // Both phones are registered and the second stays signed in. The first is typed later as
        // the new phone to reach the refused branch.
        signIn("0932000103");
        signIn("0932000104");
        prefs.putString("register_full_name", "Vo Em");
        Activity profile = AppHost.launch(UpdateProfileActivity.class, null);
        EditText name = profile.findViewById(R.id.full_name_edt);
        EditText phone = profile.findViewById(R.id.phone_edt);
        EditText email = profile.findViewById(R.id.email_edt);
        View update = profile.findViewById(R.id.update_btn);
        // Blanking both fields shows the order of the checks: only the name gets an error on the
        // first press, and the phone gets none.
        name.setText("");
        phone.setText("");
        update.performClick();
        assertEquals(profile.getString(R.string.input_full_name), String.valueOf(name.getError()));
        assertNull(phone.getError());
        name.setText("Vo Thi Em");
        update.performClick();
        assertEquals(profile.getString(R.string.required_phone_number), String.valueOf(phone.getError()));
        // A letter among the digits gives the invalid-number error, not the required one.
        phone.setText("0932x00104");
        update.performClick();
        assertEquals(profile.getString(R.string.invalid_phone_number), String.valueOf(phone.getError()));
        phone.setText("0932000104");
        // An email without a dot after the at-sign is refused. None of these failed checks has
        // opened a dialog.
        email.setText("em@mail");
        update.performClick();
        assertEquals(profile.getString(R.string.invalid_email), String.valueOf(email.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("em@mail.example");
        // The active network is saved, then cleared, so the screen sees no connection. The button
        // must stay enabled, and the saved network is put back before the next step.
        ConnectivityManager connectivity = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        update.performClick();
        awaitText(profile, R.string.lost_connection_content);
        assertTrue(update.isEnabled());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        phone.setText("0932000103");
        update.performClick();
        // The first wait accepts any dialog; the second is given the first dialog, so it ends only
        // on a new one. That second dialog shows that yes sent the update again and got a second
        // refusal.
        Dialog refused = awaitDialog(null);
        assertEquals(profile.getString(R.string.update_profile_fail), text(refused, R.id.content_tv));
        refused.findViewById(R.id.positive_btn).performClick();
        Dialog again = awaitDialog(refused);
        assertEquals(profile.getString(R.string.update_profile_fail), text(again, R.id.content_tv));
        // No closes the screen and leaves the stored phone and name as they were before the edits.
        again.findViewById(R.id.negative_btn).performClick();
        assertTrue(profile.isFinishing());
        assertEquals("0932000104", prefs.getRegisteredPhone());
        assertEquals("Vo Em", prefs.getString("register_full_name", null));
    }

    /** J26: a caller the server doesn't know is refused; a known one's session and push channel end, then registration opens. */
    @Test
    public void j26_logoutEndsTheSession() {
        // Logout is tried first with an id the server doesn't know, the real id plus 1000. The
        // fail snackbar must show, the button stay enabled, and the stored id stay as set.
        int userId = signIn("0932000105");
        grantLocation();
        prefs.setUserId(userId + 1000);
        Activity profile = AppHost.launch(UpdateProfileActivity.class, null);
        View logout = profile.findViewById(R.id.logout_tv);
        logout.performClick();
        awaitText(profile, R.string.logout_fail);
        assertTrue(logout.isEnabled());
        assertEquals(userId + 1000, prefs.getUserId());

        // With the real id restored, the service is started and its push connection must be up
        // before logout, so that the check for its closing means something.
        prefs.setUserId(userId);
        profile.startService(new Intent(profile, BackgroundService.class));
        AppHost.startService();
        assertTrue(waitFor(() -> server.isPushConnected("0932000105"), 20000));
        logout.performClick();
        // The button is disabled at once on the click, before the result arrives.
        assertFalse(logout.isEnabled());
        assertTrue(AppHost.awaitNext(5000) instanceof SplashActivity);
        // After logout the splash screen starts and the push connection is gone. Preferences hold
        // user id 0, an empty phone and the logout flag. The splash then moves on to registration
        // within 10 s, and the introduction flag reads false.
        assertFalse(server.isPushConnected("0932000105"));
        assertEquals(0, prefs.getUserId());
        assertEquals("", prefs.getRegisteredPhone());
        assertTrue(prefs.getBoolean("is_logout", false));
        assertTrue(AppHost.awaitNext(10000) instanceof RegisterPhoneNumberActivity);
        assertFalse(prefs.getBoolean("show_introduction_app", false));
    }

    @Test
    public void j27_languageIsSwitchedOnlyWhenChanged() {
        // The Vietnamese mark shows by default. Picking English only moves the marks: the stored
        // language stays -1 until the change button is pressed, and then it is 1 with an English
        // locale.
        Activity language = AppHost.launch(LanguageActivity.class, null);
        View vnCheck = language.findViewById(R.id.vn_check_img);
        View enCheck = language.findViewById(R.id.en_check_img);
        assertEquals(View.VISIBLE, vnCheck.getVisibility());
        language.findViewById(R.id.en_language_container).performClick();
        assertEquals(View.GONE, vnCheck.getVisibility());
        assertEquals(View.VISIBLE, enCheck.getVisibility());
        assertEquals(-1, prefs.getDefaultLanguage());
        language.findViewById(R.id.change_language_btn).performClick();
        assertEquals(1, prefs.getDefaultLanguage());
        assertEquals("en", language.getResources().getConfiguration().locale.getLanguage());
        // A real change starts MainActivity and finishes the language screen.
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(language.isFinishing());

        // On a new screen with English already stored, change starts nothing and the screen stays
        // open.
        Activity again = AppHost.launch(LanguageActivity.class, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.en_check_img).getVisibility());
        again.findViewById(R.id.change_language_btn).performClick();
        assertNull(AppHost.nextStarted());
        assertFalse(again.isFinishing());
    }

    /** J28: name, phone and address are checked in order, then the application goes out by mail. */
    @Test
    public void j28_driverApplicationIsCheckedAndMailed() {
        // The application form prefills the name and phone from preferences.
        prefs.setRegisteredPhone("0932000106");
        prefs.putString("register_full_name", "Bui Hanh");
        Activity apply = AppHost.launch(DriveWithVinaActivity.class, null);
        EditText name = apply.findViewById(R.id.full_name_edt);
        EditText phone = apply.findViewById(R.id.phone_edt);
        EditText address = apply.findViewById(R.id.address_edt);
        assertEquals("Bui Hanh", name.getText().toString());
        assertEquals("0932000106", phone.getText().toString());
        View register = apply.findViewById(R.id.register_btn);
        // Each press fixes one field so the next check is reached: empty name, empty phone,
        // capital O letters in place of zeros, then the missing address. No intent is started
        // while any check fails.
        name.setText("");
        register.performClick();
        assertEquals(apply.getString(R.string.input_full_name), String.valueOf(name.getError()));
        name.setText("Bui Thi Hanh");
        phone.setText("");
        register.performClick();
        assertEquals(apply.getString(R.string.input_phone_number), String.valueOf(phone.getError()));
        phone.setText("09320OO106");
        register.performClick();
        assertEquals(apply.getString(R.string.invalid_phone_number), String.valueOf(phone.getError()));
        phone.setText("0932000106");
        register.performClick();
        assertEquals(apply.getString(R.string.input_address), String.valueOf(address.getError()));
        assertNull(AppHost.nextStarted());

        address.setText("12 Le Loi, Quan 1");
        register.performClick();
        // The mail is wrapped in a chooser, and the inner SENDTO intent carries the subject and a
        // body with the three entered values. The body holds no "(*)" text.
        Intent chooser = AppHost.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@mail.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals(apply.getString(R.string.apply_driver_position), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("Bui Thi Hanh") && body.contains("0932000106") && body.contains("12 Le Loi, Quan 1"));
        assertFalse(body.contains("(*)"));
        // Even a cancelled chooser result finishes the form.
        shadowOf(apply).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(apply.isFinishing());
    }

    @Test
    public void j29_aboutScreenShowsTheVersionAndReachesTheCompany() {
        Activity about = AppHost.launch(AboutAppActivity.class, null);
        // The version label is expected to be formatted with "1.0".
        assertEquals(about.getString(R.string.version_app, "1.0"), text(about, R.id.version_app_tv));
        // Each contact view starts one intent, taken in click order: a dial, a chooser whose inner
        // SENDTO is checked, and a VIEW of the site.
        about.findViewById(R.id.hotline_tv).performClick();
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456789", dial.getData().toString());
        about.findViewById(R.id.email_tv).performClick();
        Intent mail = AppHost.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@company.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        about.findViewById(R.id.link_to_dorletro_rl).performClick();
        Intent site = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.company.example/", site.getData().toString());
    }

    /** Runs the looper until the string shows in the screen's view tree (a snackbar's text). */
    private static void awaitText(Activity screen, int stringId) {
        // The string is resolved on the screen itself, so the screen's current locale applies.
        String wanted = screen.getString(stringId);
        // The wanted text doubles as the assertion message, so a timeout after 5 s names what was
        // missing.
        assertTrue(wanted, waitFor(() -> hasText(screen.getWindow().getDecorView(), wanted), 5000));
    }
}
