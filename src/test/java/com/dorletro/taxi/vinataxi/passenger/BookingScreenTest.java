/*
 * Tests the passenger booking flow under Robolectric against the local backend that AppTest starts
 * for each test. Most tests sign in, write a fixed pickup and destination into the app-wide temp
 * job held by TaxiApp, launch a screen, then assert on its views, the map's markers, the latest
 * dialog and the temp job. Two clocks are in play: waitFor, AppHost.run and AppHost.resume drive
 * the app through its looper, while pause and pauseTyping sleep on the wall clock for work the
 * looper's clock doesn't time. The field helper reads private map fields by reflection, and
 * StreetGeocoder replaces the platform geocoder in the two tests that need failed and successful
 * address lookups.
 */
package com.dorletro.taxi.vinataxi.passenger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorletro.taxi.vinataxi.passenger.activities.FindingTaxiActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.MainActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.PromotionListActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SelectAddressActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SelectAddressOnMapActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.adapters.PlaceAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.fragments.BookVehicleFragment;
import com.dorletro.taxi.vinataxi.passenger.materialintro.view.MaterialIntroView;
import com.dorletro.taxi.vinataxi.passenger.models.LocalJob;
import com.dorletro.taxi.vinataxi.passenger.models.Vehicle;
import com.dorletro.taxi.vinataxi.passenger.models.map.Feature;
import com.dorletro.taxi.vinataxi.passenger.models.requests.AmountAllVehicleTypesRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.BookVehicleRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.CancelJobRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AmountAllVehicleTypesResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.ConfirmBookingDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.SlidingImageDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.plugins.RxJavaHooks;

import static com.dorletro.taxi.vinataxi.passenger.AppHost.grantLocation;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.money;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.row;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.shows;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.text;
import static com.dorletro.taxi.vinataxi.passenger.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking screen and the screens it opens: tour, slides, cars, addresses, prices, promotions (J6-J12). */
public class BookingScreenTest extends AppTest {
    /**
     * Pickup (FROM) and destination (TO) in degrees; the price test turns them into whole
     * microdegrees by multiplying by 1E6 and truncating with an int cast, e.g. FROM_LAT becomes
     * about 10776600.
     */
    private static final double FROM_LAT = 10.7766, FROM_LNG = 106.7032, TO_LAT = 10.7950, TO_LNG = 106.7218;

    /**
     * Read when JUnit builds the instance for each test; the first-run flags below are written
     * here before the booking screen is launched so that the screen finds them on its first start.
     */
    private final AppPreferences prefs = TaxiApp.getInstance().getAppPreferences();

    /** J6: the tour's six steps come in order, the slides (J7) wait for its end, then the pin goes. */
    @Test
    public void firstRunTourStepsToItsEndThenShowsTheSlides() {
        // Both flags are set so the test can check that the slides hold back until the tour is
        // over, even though they are due too.
        prefs.putBoolean("show_introduction_app", true);
        prefs.putBoolean("load_photo_notification", true);
        final Activity main = bookingScreen("0908100006", false);
        // The expected tour titles, in the order the steps must appear; each one must show before
        // the next click.
        int[] titles = {R.string.intro_center_pin, R.string.intro_to_address, R.string.intro_tab_vehicle,
                R.string.intro_driver, R.string.intro_book_vehicle, R.string.intro_menu};
        for (int title : titles) {
            waitFor("tour step " + main.getString(title), () -> introStep(main) != null);
            // The tour flag is already cleared while the tour runs, so a later launch won't start
            // it again.
            assertFalse(prefs.getBoolean("show_introduction_app", true));
            assertFalse(ShadowDialog.getLatestDialog() instanceof SlidingImageDialog);
            MaterialIntroView step = introStep(main);
            assertEquals(main.getString(title), text(step, R.id.intro_title_tv));
            // Clicking the step dismisses it, which brings the next title or, after the sixth,
            // ends the tour.
            step.performClick();
        }
        waitFor("slides after the tour", () -> ShadowDialog.getLatestDialog() instanceof SlidingImageDialog);
        assertNull(introStep(main));
        // Once the tour ends the centre pin and the car marker container are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.center_pin).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.marker_vehicle_container).getVisibility());
    }

    /** J7: with load_photo_notification the slides open with the booking screen, one page per ad, once. */
    @Test
    public void announcementSlidesOpenOnceWithTheBookingScreen() {
        prefs.putBoolean("load_photo_notification", true);
        bookingScreen("0908100007", false);
        waitFor("slides", () -> ShadowDialog.getLatestDialog() instanceof SlidingImageDialog);
        Dialog slides = ShadowDialog.getLatestDialog();
        // The ads come back as JSON and are parsed with a TypeToken so the test knows how many
        // pages the pager must hold.
        List<AdsInfoResponse> ads = new Gson().fromJson(RetrofitAdapter.getApi().getAdsInformation().toBlocking().first(),
                new TypeToken<List<AdsInfoResponse>>() {
                }.getType());
        assertEquals(ads.size(), ((ViewPager) slides.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The flag is cleared on showing, which is what keeps the slides to once.
        assertFalse(prefs.getBoolean("load_photo_notification", true));
        slides.findViewById(R.id.skip_tv).performClick();
        assertFalse(slides.isShowing());
    }

    /** J8: nearby free cars become car squares on the map; a click on one picks that car, its window drops it. */
    @Test
    public void nearbyTaxisShowAsCarsAndOneCanBePickedAndDropped() {
        Activity main = bookingScreen("0908100008", false);
        // The map and the view that draws it are private to the fragment, so they are reached by
        // reflection and through the child fragment manager.
        final GoogleMap map = (GoogleMap) field(fragment(main), "mGoogleMap");
        final ViewGroup mapView = (ViewGroup) fragment(main).getChildFragmentManager().findFragmentById(R.id.map_fragment).getView();
        // Car markers appear as child views of the map's view tagged with their Marker, so a car
        // counts as shown once such a view exists.
        waitFor("car squares", () -> shownCar(map, mapView) != null);
        for (Marker car : cars(map)) {
            Vehicle vehicle = (Vehicle) car.getTag();
            assertEquals(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()), car.getPosition());
        }
        final Vehicle vehicle = (Vehicle) shownCar(map, mapView).getTag();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Tab 1 is the any-seat tab, selected when the screen opens without a destination.
        assertEquals(1, tabs.getSelectedTabPosition());

        // On the any-seat tab a car's click moves to its seat type's tab, whose search shows only that type;
        // the picked car's window opens again on the reloaded map.
        mapView.findViewWithTag(shownCar(map, mapView)).performClick();
        // A type-1 car moves the selection to tab 2 and any other type to tab 0.
        assertEquals(vehicle.getVehicleType() == 1 ? 2 : 0, tabs.getSelectedTabPosition());
        waitFor("cars of the picked type only, the picked one's window open", () -> {
            for (Marker car : cars(map)) {
                if (((Vehicle) car.getTag()).getVehicleType() != vehicle.getVehicleType()) {
                    return false;
                }
            }
            // The info window is told apart by its driver_name_tv, which must show the picked
            // car's taxi number.
            return infoWindow(mapView) != null && vehicle.getTaxiNo().equals(text(infoWindow(mapView), R.id.driver_name_tv));
        });

        // A click on the window drops the pick: a reload around the same centre no longer opens it.
        infoWindow(mapView).performClick();
        assertNull(infoWindow(mapView));
        final List<Marker> before = cars(map);
        // Moving the camera to its own target and zoom still triggers a reload of the nearby cars.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom));
        // The reload builds new Marker objects, so the list stops being contained in the old one
        // once it has run.
        waitFor("reloaded cars", () -> !cars(map).isEmpty() && !cars(map).containsAll(before));
        assertNull(infoWindow(mapView));

        // The same vehicle is found again by id, because its old Marker is gone after the reload.
        Marker again = null;
        for (Marker car : cars(map)) {
            if (((Vehicle) car.getTag()).getId() == vehicle.getId()) {
                again = car;
            }
        }
        mapView.findViewWithTag(again).performClick();
        main.findViewById(R.id.book_car_btn).performClick();
        // Lets the book button's work run before the confirm dialog's positive button is pressed.
        AppHost.run(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        LocalJob job = TaxiApp.getInstance().getTempJob();
        assertEquals(vehicle.getTaxiNo(), job.getTaxiNo());
        assertEquals(vehicle.getId(), job.getVehicleId());
        assertEquals(vehicle.getVehicleType(), job.getVehicleType());
        // Confirming starts the finding screen with the picked car's number, id and type copied
        // into the temp job.
        assertEquals(FindingTaxiActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    /** J8: a car's window shows its own driver's photo, even when the previous car's photo comes late. */
    @Test
    public void carWindowShowsItsOwnDriversPhoto() {
        Activity main = bookingScreen("0908100081", false);
        final GoogleMap map = (GoogleMap) field(fragment(main), "mGoogleMap");
        waitFor("two cars", () -> cars(map).size() > 1);
        Marker first = cars(map).get(0), second = cars(map).get(1);
        first.showInfoWindow();
        // The avatar view lives in the map's private info window field; both cars share this one
        // window.
        final ImageView avatar = ((View) field(map, "infoWindow")).findViewById(R.id.avatar_driver_img);
        // Sleeps on the wall clock so the first photo's response is already queued for the main
        // looper without being delivered.
        pause(1000); // the first photo arrives and waits for the main looper
        // Every action scheduled from here on first sleeps for a second, so the second car's photo
        // request finishes after the first one's.
        RxJavaHooks.setOnScheduleAction(request -> () -> {
            pause(1000); // the second photo comes later still
            request.call();
        });
        try {
            second.showInfoWindow();
        } finally {
            // The hook is cleared in finally so the delay can't leak into later scheduling or
            // other tests.
            RxJavaHooks.setOnScheduleAction(null);
        }
        // Delivers the first car's late photo; the window must not take it, because it now belongs
        // to the second car.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo(first).sameAs(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
        final Bitmap own = photo(second);
        // photo fetches the same bytes the server gives the app, and sameAs compares pixels rather
        // than objects.
        waitFor("the second driver's photo", () -> own.sameAs(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
    }

    /** J9: a history row sets the destination; a suggestion for the typed text sets the pickup. */
    @Test
    public void addressFromHistoryRowAndFromSuggestion() {
        signIn("0908100009");
        fillTrip();
        // Booking and cancelling a job puts the trip into the server's history, which the address
        // screen lists.
        int jobId = RetrofitAdapter.getApi().bookVehicle(new BookVehicleRequest()).toBlocking().first().getJobId();
        RetrofitAdapter.getApi().cancelJob(new CancelJobRequest(jobId, 0, null)).toBlocking().first();
        // Clears the temp job, so the address screens start without the trip's points.
        TaxiApp.getInstance().resetJob();

        // addressIntent(false) opens the destination picker.
        Activity to = AppHost.launch(SelectAddressActivity.class, addressIntent(false));
        final ListView history = to.findViewById(R.id.history_address_list_view);
        // The two rows come from the cancelled trip; row 1 must carry its destination and
        // coordinates.
        waitFor("history rows", () -> history.getAdapter().getCount() == 2);
        history.performItemClick(null, 1, 0);
        LocalJob job = TaxiApp.getInstance().getTempJob();
        assertEquals("Landmark 81", job.getToAddress());
        assertEquals(TO_LAT, job.getToLatitude(), 1e-5);
        assertEquals(TO_LNG, job.getToLongitude(), 1e-5);
        assertTrue(to.isFinishing());

        Activity from = AppHost.launch(SelectAddressActivity.class, addressIntent(true));
        ((EditText) from.findViewById(R.id.input_address_autocomplete)).setText("landmark");
        pauseTyping();
        final ListView suggestions = from.findViewById(R.id.address_list_view);
        waitFor("suggestions", () -> suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter().getCount() > 0);
        suggestions.performItemClick(null, 0, 0);
        assertEquals("Landmark 81", job.getFromAddress());
        assertEquals(10.7950, job.getFromLatitude(), 1e-5);
        // The suggestion's longitude, 106.7219, differs from TO_LNG, 106.7218, by more than the
        // tolerance of 1e-5, so the assert shows the suggestion's own point was written, not the
        // history's.
        assertEquals(106.7219, job.getFromLongitude(), 1e-5);
        assertTrue(from.isFinishing());

        // A suggestion row reused for a place without a name shows what a new row for it shows.
        PlaceAdapter places = new PlaceAdapter();
        // Gson reads the single-quoted JSON; coordinates are longitude first, latitude second, and
        // the second place has no name, only locality, county and region.
        places.setmResultList(new Gson().<ArrayList<Feature>>fromJson("[{'geometry':{'coordinates':[106.7,10.77]},'properties':"
                + "{'name':'Ben Thanh','label':'Ben Thanh, Quan 1'}},{'geometry':{'coordinates':[106.7,10.78]},'properties':"
                + "{'locality':'Ben Nghe','county':'Quan 1','region':'HCM'}}]", new TypeToken<ArrayList<Feature>>() {
        }.getType()));
        // Row 1 is drawn into the view row 0 filled with a name, so any text left over from the
        // named row would show in the assertions.
        View reused = places.getView(1, places.getView(0, null, suggestions), suggestions);
        View fresh = places.getView(1, null, suggestions);
        assertEquals(text(fresh, R.id.name_tv), text(reused, R.id.name_tv));
        assertEquals(text(fresh, R.id.address_tv), text(reused, R.id.address_tv));
    }

    /** J9: a newer pickup's lookup stops the retries of an older pickup's failed lookup. */
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void newerPickupLookupStopsTheOlderRetries() {
        Activity main = bookingScreen("0908100091", false);
        LocalJob job = TaxiApp.getInstance().getTempJob();
        // North of 11°N StreetGeocoder returns no address, so this pickup's lookup fails and is
        // retried.
        job.setFromLatitude(11.5);
        job.setFromAddress("");
        // The counter is static and outlives each test, so it is reset before counting this test's
        // lookups.
        StreetGeocoder.calls = 0;
        AppHost.resume(main);
        long end = System.currentTimeMillis() + 10000;
        // Spins the main looper until the failed lookup has run once and retried once, or ten
        // wall-clock seconds pass.
        while (StreetGeocoder.calls < 2 && System.currentTimeMillis() < end) { // until the failed lookup's first retry
            shadowOf(Looper.getMainLooper()).idle();
        }
        job.setFromLatitude(FROM_LAT);
        job.setFromAddress("");
        // The second resume starts a lookup for the good pickup while the older one still has
        // retries pending.
        AppHost.resume(main);
        AppHost.run(1000);
        // The street line StreetGeocoder builds for the pickup, "Street 10.7766 106.7032" with
        // four decimals each.
        String street = String.format(Locale.US, "Street %.4f %.4f", FROM_LAT, FROM_LNG);
        // Both the temp job and the screen must hold the newer point's street once the older
        // retries have stopped.
        assertEquals(street, job.getFromAddress());
        assertEquals(street, text(main, R.id.from_address_tv));
    }

    /** J10: the pin's select button stays off after a failed lookup and writes the looked-up point once one succeeds. */
    @Test
    @Config(shadows = StreetGeocoder.class)
    public void mapPinSelectWritesTheLookedUpDestination() {
        signIn("0908100010");
        fillTrip();
        // A zero destination counts as none stored, so the pin screen starts from the pickup.
        TaxiApp.getInstance().getTempJob().setToLatitude(0);
        TaxiApp.getInstance().getTempJob().setToLongitude(0);
        // Type 2 in the extras selects the destination pin.
        Activity pin = AppHost.launch(SelectAddressOnMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectAddressOnMapActivity.class).putExtra("Type", 2));
        final TextView address = pin.findViewById(R.id.address_tv);
        final View select = pin.findViewById(R.id.select_btn);
        waitFor("lookup at the pickup", () -> address.getText().toString().startsWith("Street") && select.isEnabled());

        final GoogleMap map = (GoogleMap) field(pin, "googleMap");
        // 11.5 is north of 11°N, so this lookup fails and the select button must stay disabled.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(11.5, 106.7), 16));
        AppHost.run(500);
        assertFalse(select.isEnabled());

        // This centre formats to "Street 10.7801 106.7031" with %.4f.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(10.7801, 106.7031), 16));
        waitFor("lookup at the new centre", () -> select.isEnabled());
        assertEquals("Street 10.7801 106.7031", address.getText().toString());
        select.performClick();
        LocalJob job = TaxiApp.getInstance().getTempJob();
        // A tolerance of 1e-9 means the exact camera target is stored, not a value read back from
        // the address text.
        assertEquals(10.7801, job.getToLatitude(), 1e-9);
        assertEquals(106.7031, job.getToLongitude(), 1e-9);
        assertEquals("Street 10.7801 106.7031", job.getToAddress());
        assertTrue(pin.isFinishing());
    }

    /** J10: with no point stored the pin asks for the location; a denial isn't asked again on resume, only from the button. */
    @Test
    public void mapPinAsksForTheLocationOnceEachTime() {
        // Launched without extras while the temp job holds no point, which makes the pin screen
        // ask for the location.
        final Activity pin = AppHost.launch(SelectAddressOnMapActivity.class, null);
        waitFor("the location request", () -> shadowOf(pin).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(pin).getLastRequestedPermission();
        // Reports a denial straight to the activity as the permission result.
        pin.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.resume(pin);
        AppHost.run(300);
        // assertSame shows the resume after the denial made no new request.
        assertSame(asked, shadowOf(pin).getLastRequestedPermission());
        pin.findViewById(R.id.current_location_btn).performClick();
        // The current-location button asks again, giving a new request object.
        assertNotSame(asked, shadowOf(pin).getLastRequestedPermission());
    }

    /** J11: a destination brings the five tabs with the quoted prices and the route; clearing it takes the tabs away, keeping the seat type. */
    @Test
    public void destinationBringsFixedPriceTabs() {
        Activity main = bookingScreen("0908100011", true);
        final TabLayout tabs = main.findViewById(R.id.tab_layout);
        waitFor("fixed tabs", () -> tabs.getTabCount() == 5);
        // The same quote the screen fetched, requested with the pickup and destination in
        // microdegrees.
        List<AmountAllVehicleTypesResponse> quote = RetrofitAdapter.getApi().getAmountByVehicleTypes(new AmountAllVehicleTypesRequest(
                (int) (FROM_LAT * 1E6), (int) (FROM_LNG * 1E6), (int) (TO_LAT * 1E6), (int) (TO_LNG * 1E6))).toBlocking().first();
        // The quote is read as two entries, type 1 and type 2, whichever order the server lists
        // them in.
        AmountAllVehicleTypesResponse four = quote.get(0).getType() == 1 ? quote.get(0) : quote.get(1);
        AmountAllVehicleTypesResponse seven = quote.get(0).getType() == 2 ? quote.get(0) : quote.get(1);
        // With a destination the type-2 price shows on tab 1 and the type-1 price on tab 3.
        assertEquals(money(seven.getAmount()), tabMoney(tabs, 1));
        assertEquals(money(four.getAmount()), tabMoney(tabs, 3));
        final GoogleMap map = (GoogleMap) field(fragment(main), "mGoogleMap");
        // The route is drawn as a polyline once the directions arrive.
        waitFor("route", () -> !map.getPolylines().isEmpty());

        tabs.getTabAt(3).select();
        AppHost.run(200);
        main.findViewById(R.id.book_car_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(money(four.getAmount()), text(confirm, R.id.total_money_tv));
        // The distance text is the quote's distance with "km" appended, taken from the first
        // entry.
        assertEquals(quote.get(0).getDistance() + "km", text(confirm, R.id.distance_tv));
        confirm.findViewById(R.id.negative_btn).performClick();

        // Clearing the destination brings back the three tabs; tab 2 is the type-1 tab there, so
        // the type picked on tab 3 stays selected.
        main.findViewById(R.id.clear_to_address_ll).performClick();
        AppHost.run(200);
        assertEquals(3, tabs.getTabCount());
        assertEquals(2, tabs.getSelectedTabPosition());
        // A later refresh of the pickup frames the pickup alone.
        AppHost.resume(main);
        AppHost.run(500);
        assertEquals(FROM_LAT, map.getCameraPosition().target.latitude, 1e-5);
        assertEquals(FROM_LNG, map.getCameraPosition().target.longitude, 1e-5);
    }

    /** ConfirmBookingDialog: a percent off capped at Amount, a flat Amount (at most the price), and only the terms on a metered fare. */
    @Test
    public void confirmDialogPromotionMaths() {
        Context context = RuntimeEnvironment.getApplication();
        // 10% of 150000 is 15000, under the 20000 cap, leaving 135000 to pay.
        Dialog underCap = new ConfirmBookingDialog(context, 150000, 4.2, 0, promotion(10, 20000), null);
        assertEquals(money(15000), text(underCap, R.id.promotion_amount_tv));
        assertEquals(money(135000), text(underCap, R.id.real_money_tv));
        // 10% of 300000 is 30000, cut to the 20000 cap, leaving 280000.
        Dialog capped = new ConfirmBookingDialog(context, 300000, 9.0, 0, promotion(10, 20000), null);
        assertEquals(money(20000), text(capped, R.id.promotion_amount_tv));
        assertEquals(money(280000), text(capped, R.id.real_money_tv));
        // A zero percent makes Amount a flat 15000 off 100000, leaving 85000.
        Dialog flat = new ConfirmBookingDialog(context, 100000, 3.0, 0, promotion(0, 15000), null);
        assertEquals(money(85000), text(flat, R.id.real_money_tv));
        // The flat 15000 is more than the 12000 price, so the discount is cut to 12000 and 0 is
        // left.
        Dialog cheaper = new ConfirmBookingDialog(context, 12000, 0.4, 0, promotion(0, 15000), null);
        assertEquals(money(12000), text(cheaper, R.id.promotion_amount_tv));
        assertEquals(money(0), text(cheaper, R.id.real_money_tv));
        // A zero price is a metered fare: the discount shows as its terms and the total as the
        // taximeter label.
        Dialog metered = new ConfirmBookingDialog(context, 0, 0, 0, promotion(10, 20000), null);
        assertEquals("10% - " + context.getString(R.string.max) + " " + money(20000), text(metered, R.id.promotion_amount_tv));
        assertEquals(context.getString(R.string.taximeter), text(metered, R.id.real_money_tv));
    }

    /** J12: the promotion dialog sets, preselects and clears the code; a promotion row sets it only online. */
    @Test
    public void promotionCodeFromDialogAndFromList() {
        Activity main = bookingScreen("0908100012", false);
        TextView code = main.findViewById(R.id.promotion_tv);
        code.performClick();
        Spinner spinner = promotionSpinner();
        int giam = -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if ("GIAM15K".equals(((PromotionResponse) spinner.getAdapter().getItem(i)).getCode())) {
                giam = i;
            }
        }
        // Position 0 is taken by the entry that clears the code, so a real code sits at 1 or
        // later.
        assertTrue(giam > 0);
        spinner.setSelection(giam);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("GIAM15K", text(code));

        code.performClick();
        spinner = promotionSpinner();
        // Reopening the dialog preselects the code already set on the screen.
        assertEquals(giam, spinner.getSelectedItemPosition());
        // Choosing position 0 empties the code on the screen.
        spinner.setSelection(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertEquals("", text(code));

        Activity list = AppHost.launch(PromotionListActivity.class, null);
        final ListView rows = list.findViewById(R.id.promotion_list_view);
        waitFor("promotion rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        View row = row(rows, 0);
        String first = text(row, R.id.promotion_code_tv);
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network is kept so it can be restored after the offline click.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row.findViewById(R.id.book_vehicle_tv).performClick();
        AppHost.run(200);
        assertFalse(list.isFinishing());
        // Offline, the row sets no code, leaves the list open and shows the lost-connection
        // message.
        assertNull(TaxiApp.getInstance().getTempJob().getCode());
        assertTrue(shows(list, list.getString(R.string.lost_connection_content)));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        row.findViewById(R.id.book_vehicle_tv).performClick();
        assertEquals(first, TaxiApp.getInstance().getTempJob().getCode());
        assertTrue(list.isFinishing());
    }

    /** A stand-in for the device's geocoder, which Robolectric leaves empty: a street line for points south of 11°N; it counts its calls. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static because Robolectric creates the shadow itself; volatile so the test thread sees
         * counts written while the looper runs.
         */
        static volatile int calls;

        /**
         * Replaces Geocoder.getFromLocation; maxResults is ignored and at most one address is
         * returned.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            calls++;
            // Only latitudes above 11 fail, so exactly 11 still gives a street; the tests use 11.5
            // to force a failure.
            if (latitude > 11) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            // Four decimals per coordinate, in Locale.US so the decimal mark is a dot on any
            // machine.
            address.setAddressLine(0, String.format(Locale.US, "Street %.4f %.4f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    /** Signs in, sets the pickup (and the destination) as the address screens leave them, opens the booking screen. */
    private Activity bookingScreen(String phone, boolean withDestination) {
        signIn(phone);
        fillTrip();
        // Zero coordinates and an empty address leave the trip without a destination, which gives
        // the three-tab layout.
        if (!withDestination) {
            TaxiApp.getInstance().getTempJob().setToLatitude(0);
            TaxiApp.getInstance().getTempJob().setToLongitude(0);
            TaxiApp.getInstance().getTempJob().setToAddress("");
        }
        // Location is granted before launch so the screen doesn't stop at a permission request.
        grantLocation();
        final Activity main = AppHost.launch(MainActivity.class, null);
        // The map is set up later, so the test waits until the fragment's private map field is
        // filled.
        waitFor("map", () -> field(fragment(main), "mGoogleMap") != null);
        AppHost.resume(main);
        // Lets the resume's first loads run before the test starts asserting.
        AppHost.run(300);
        return main;
    }

    /**
     * Writes into the app-wide temp job, the same object the screens read, so it must run after
     * resetJob and before a screen is launched.
     */
    private static void fillTrip() {
        LocalJob trip = TaxiApp.getInstance().getTempJob();
        trip.setFromLatitude(FROM_LAT);
        trip.setFromLongitude(FROM_LNG);
        trip.setFromAddress("Nha hat Thanh pho");
        trip.setToLatitude(TO_LAT);
        trip.setToLongitude(TO_LNG);
        trip.setToAddress("Landmark 81");
    }

    private static Intent addressIntent(boolean pickup) {
        // true opens the picker for the pickup, false for the destination.
        return new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("request_from_place", pickup);
    }

    private static BookVehicleFragment fragment(Activity main) {
        return (BookVehicleFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.book_vehicle_fragment);
    }

    /**
     * Only markers tagged with a Vehicle are cars, so other markers on the map are left out.
     */
    private static List<Marker> cars(GoogleMap map) {
        List<Marker> cars = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.getTag() instanceof Vehicle) {
                cars.add(marker);
            }
        }
        return cars;
    }

    /** A car whose square the map's view shows, or null. */
    private static Marker shownCar(GoogleMap map, ViewGroup mapView) {
        for (Marker car : cars(map)) {
            if (mapView.findViewWithTag(car) != null) {
                return car;
            }
        }
        return null;
    }

    /** The info window the map's view shows, or null. */
    private static View infoWindow(ViewGroup mapView) {
        // Returns the first child whose tag isn't a Marker, relying on car squares being the only
        // Marker-tagged children.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (!(mapView.getChildAt(i).getTag() instanceof Marker)) {
                return mapView.getChildAt(i);
            }
        }
        return null;
    }

    private static MaterialIntroView introStep(Activity activity) {
        // Tour steps are added straight to the window's decor view, so only its direct children
        // are searched.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialIntroView) {
                return (MaterialIntroView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static Spinner promotionSpinner() {
        final Spinner spinner = ShadowDialog.getLatestDialog().findViewById(R.id.promotion_spinner);
        // Position 0 exists before the codes load, so more than one entry means the codes have
        // arrived.
        waitFor("promotion codes", () -> spinner.getAdapter().getCount() > 1);
        return spinner;
    }

    private static PromotionResponse promotion(int percent, int amount) {
        // Built from JSON with the server's capitalised keys, so Percent and Amount fill the same
        // fields a real response does.
        return new Gson().fromJson("{\"Id\":1,\"Code\":\"X\",\"Percent\":" + percent + ",\"Amount\":" + amount + "}",
                PromotionResponse.class);
    }

    /** The photo the server holds for the driver of this car's vehicle. */
    private static Bitmap photo(Marker car) {
        byte[] bytes = RetrofitAdapter.getApi().getAvatarDriver(new GetDriverByIdRequest(((Vehicle) car.getTag()).getId()))
                .toBlocking().first();
        // Decodes the bytes into a Bitmap so sameAs can compare it with what the avatar draws.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String tabMoney(TabLayout tabs, int position) {
        return text(tabs.getTabAt(position).getCustomView(), R.id.item_tab_money_tv);
    }

    /**
     * Walks from the object's class up through its superclasses, so a field in a subclass is found
     * before one of the same name above it.
     */
    private static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new IllegalArgumentException(name);
    }

    /** The search waits for 300 ms of the wall clock without typing, which the looper's clock doesn't advance. */
    private static void pauseTyping() {
        // Sleeps without running the main looper, so the search's wall-clock wait can pass.
        pause(300);
    }

    /** Waits this long on the wall clock without running the main looper. */
    private static void pause(long millis) {
        try {
            // Holds the test thread; the app's queued main-looper work stays queued until the test
            // runs the looper.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into an unchecked error so callers, including the RxJavaHooks
            // action, need no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
