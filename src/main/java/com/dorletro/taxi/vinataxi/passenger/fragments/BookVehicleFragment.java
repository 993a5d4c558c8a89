/*
 * Runs the passenger booking screen: a Google map with pickup and drop-off markers, nearby vehicle
 * markers, a seat-type tab bar and a card of optional booking extras, all feeding the shared temp
 * job held by TaxiApp. Device fixes from LocationTracking and LocationManager go through
 * currentLocation, which moves the pickup only while the form is untouched. viewFromMarker and
 * viewToMarker redraw the markers from the temp job, and GeocodeTask fills in the pickup address.
 * Camera idling, tab changes and a base-class timer refetch vehicles near the map center, while
 * choosing a destination fetches fixed fares, which turn three tabs into five and trigger the
 * route drawing. The book button opens a confirmation dialog, after which bookTaxiHandle copies
 * the form into the temp job and moves to the search or scheduled-booking activity, and a
 * first-run MaterialIntroView tour is chained through materialIntroListener, with a non-null
 * builder field marking that a step is on screen.
 */
package com.dorletro.taxi.vinataxi.passenger.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.reflect.TypeToken;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.activities.BookSchedulerVehicleActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.FindingTaxiActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.SelectAddressActivity;
import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.adapters.GoogleInfoWindowAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.PriceType;
import com.dorletro.taxi.vinataxi.passenger.api.constants.VehicleType;
import com.dorletro.taxi.vinataxi.passenger.maps.LocationTracking;
import com.dorletro.taxi.vinataxi.passenger.materialintro.animation.MaterialIntroListener;
import com.dorletro.taxi.vinataxi.passenger.materialintro.shape.Focus;
import com.dorletro.taxi.vinataxi.passenger.materialintro.shape.FocusGravity;
import com.dorletro.taxi.vinataxi.passenger.materialintro.shape.ShapeType;
import com.dorletro.taxi.vinataxi.passenger.materialintro.view.MaterialIntroView;
import com.dorletro.taxi.vinataxi.passenger.models.Vehicle;
import com.dorletro.taxi.vinataxi.passenger.models.map.RouteResponse;
import com.dorletro.taxi.vinataxi.passenger.models.requests.AmountAllVehicleTypesRequest;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetVehiclesByRadiusRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.AmountAllVehicleTypesResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.GetVehiclesByRadiusResponse;
import com.dorletro.taxi.vinataxi.passenger.models.responses.PromotionResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.ConfirmBookingDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.InputTextDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.PromotionCodeDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.SchedulerDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.SlidingImageDialog;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Map callbacks: onMapReady wires the map once it exists, and onCameraIdle refetches vehicles each
 * time the user stops panning or zooming.
 */
public class BookVehicleFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnCameraIdleListener {
    /**
     * Request code for every location permission request in this class, matched again in
     * onRequestPermissionsResult.
     */
    private static int LOCATION_PERMISSION_REQUEST_CODE = 102;

    protected GoogleMap mGoogleMap;
    /**
     * Latest fix from LocationTracking; callbackGlobalTimer reuses it to recenter the pickup, and
     * it stays null until the first update arrives.
     */
    protected Location currentLocation;
    protected TextView mFromAddressTv;
    protected TextView mToAddressTv;
    protected LinearLayout mClearToAddress;
    protected TextView mRemarkTv;
    protected TextView mScheduleTimeTv;
    protected TextView mPromotionCodeTv;
    protected Button mBookVehicleBtn;
    protected TabLayout mTabLayout;
    /**
     * Chosen pickup time in epoch milliseconds from SchedulerDialog; 0 means book now, and any
     * positive value sends bookTaxiHandle to the scheduled-booking flow.
     */
    protected long schedulerTime;
    /**
     * Fixed-fare data from loadAmountAllVehicleType laid out as [distance, four-seat amount,
     * seven-seat amount]; null when the fare reply held anything other than two entries.
     */
    protected double[] distanceAndAmounts;
    /**
     * Promotion picked in PromotionCodeDialog and handed to ConfirmBookingDialog; null when the
     * choice was cleared.
     */
    protected PromotionResponse promotionSelected;

    private View mRootView;
    private LinearLayout mContainerAdvanceLl;
    private ImageView mShowHideImg;
    /**
     * True while the extras card is slid into view; initView calls hideChooseAdvance at once, so
     * the screen opens with the card collapsed and this false.
     */
    private boolean isAdvanceCardShowing = true;

    private ImageView mWaitingImg;
    private LocationManager locationManager;

    /**
     * Non-null while a tour step is on screen: showIntro sets it, the listener clears it on each
     * click, and callbackGlobalTimer and viewFromMarker read it to keep recentering and the pickup
     * marker out of the way.
     */
    public MaterialIntroView.Builder builder;

    private Marker mFromMarker;
    private Marker mToMarker;
    private Polyline polyline;
    /**
     * Last vehicle list from getVehiclesByRadius, emptied when that request fails.
     */
    private List<Vehicle> vehicleList;
    /**
     * Vehicle the user tapped; its taxi number and id go into the booking, it blocks automatic
     * pickup recentering, and addVehicleToMap drops it once that vehicle leaves the results.
     */
    private Vehicle vehicleSelected;
    /**
     * Vehicle markers keyed by marker id, so clearAllVehicleMarker removes only markers added by
     * addVehicleToMap and leaves the pickup and drop-off markers alone.
     */
    private HashMap<String, Marker> markerHashMap;
    /**
     * Last camera center from onCameraIdle; vehicle searches from tab changes and the timer use
     * it, and tab changes fall back to the pickup while it is still null.
     */
    private LatLng targetLocation;

    /**
     * Most recent reverse-geocode task, kept so startGeocodeTask can cancel an older lookup before
     * it overwrites the address.
     */
    private GeocodeTask geocodeTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_book_vehicle, container, false);
        initView();
        // Ads load here only when no tour is pending; when the intro flag is set, the last tour
        // step calls loadPhotoOfNotify instead, so the ads dialog does not cover the tour.
        if (!TaxiApp.getInstance().getAppPreferences().getBoolean("show_introduction_app", false)) {
            loadPhotoOfNotify();
        }
        return mRootView;
    }

    protected void initView() {
        mWaitingImg = mRootView.findViewById(R.id.waiting_background_img);
        // The waiting image covers the map until onMapReady fades it out through hideWaitingBg.
        mWaitingImg.setVisibility(View.VISIBLE);
        setupTab();
        // getMapAsync calls onMapReady later; until then mGoogleMap stays null, which is why many
        // methods below check it first.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        mContainerAdvanceLl = mRootView.findViewById(R.id.advance_container);
        mShowHideImg = mRootView.findViewById(R.id.show_hide_img);
        mShowHideImg.setOnClickListener(onClickListener);
        // The extras card starts collapsed; viewToMarker opens it once a destination exists.
        hideChooseAdvance();

        mFromAddressTv = mRootView.findViewById(R.id.from_address_tv);
        mFromAddressTv.setOnClickListener(onClickListener);
        mToAddressTv = mRootView.findViewById(R.id.to_address_tv);
        mToAddressTv.setOnClickListener(onClickListener);
        mClearToAddress = mRootView.findViewById(R.id.clear_to_address_ll);
        // The clear control is shown only while a destination is set: viewToMarker shows it, and
        // clearToAddressClick and viewToMarker without a destination hide it.
        mClearToAddress.setVisibility(View.GONE);
        mClearToAddress.setOnClickListener(onClickListener);
        mRemarkTv = mRootView.findViewById(R.id.remark_tv);
        mRemarkTv.setOnClickListener(onClickListener);
        mScheduleTimeTv = mRootView.findViewById(R.id.scheduler_tv);
        mScheduleTimeTv.setOnClickListener(onClickListener);
        mPromotionCodeTv = mRootView.findViewById(R.id.promotion_tv);
        mPromotionCodeTv.setOnClickListener(onClickListener);
        // This control recenters on the pickup marker, not on the device position.
        mRootView.findViewById(R.id.container_current).setOnClickListener(onClickListener);

        mBookVehicleBtn = mRootView.findViewById(R.id.book_car_btn);
        mBookVehicleBtn.setOnClickListener(onClickListener);
        // Booking stays disabled until a pickup is known; viewFromMarker with a stored address,
        // currentLocation or a geocode result enables it.
        mBookVehicleBtn.setEnabled(false);
    }

    /**
     * Fades the waiting image to transparent over one second; runOnUiThread runs it at once when
     * already on the main thread.
     */
    private void hideWaitingBg() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWaitingImg.animate().alpha(0.0f).setDuration(1000);
            }
        });
    }

    /**
     * Builds the three-tab taximeter layout: 0 seven-seat, 1 any-seat, 2 four-seat. addFixPriceTab
     * later inserts fixed-price tabs to give 0 seven-seat meter, 1 seven-seat fixed, 2 any-seat, 3
     * four-seat fixed, 4 four-seat meter, and every position check in this class relies on these
     * two layouts.
     */
    private void setupTab() {
        mTabLayout = mRootView.findViewById(R.id.tab_layout);
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        View view7Seat = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_tab_seat, null);
        setupItemTab(view7Seat, getString(R.string.seven_seat), R.drawable.ic_tab_7_seat, false);
        mTabLayout.getTabAt(0).setCustomView(view7Seat);
        View viewAnySeat = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_tab_seat, null);
        ((TextView) viewAnySeat.findViewById(R.id.item_tab_money_tv)).setText(getString(R.string.price_taximeter));
        setupItemTab(viewAnySeat, "", R.drawable.ic_tab_any_seat_selecte, true);
        mTabLayout.getTabAt(1).setCustomView(viewAnySeat);
        View view4Seat = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_tab_seat, null);
        setupItemTab(view4Seat, getString(R.string.four_seat), R.drawable.ic_tab_4_seat, false);
        mTabLayout.getTabAt(2).setCustomView(view4Seat);
        // Any-seat is selected before the listener is attached, so startup fires no vehicle search
        // from the tab bar; the first search comes from the map callbacks.
        mTabLayout.getTabAt(1).select();
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                // Styling depends on the active layout: with five tabs, positions 0 and 1 are
                // seven-seat, 2 is any-seat and 3 and 4 are four-seat.
                if (mTabLayout.getTabCount() == 5) {
                    if (mTabLayout.getSelectedTabPosition() == 0 || mTabLayout.getSelectedTabPosition() == 1) {
                        setupItemTab(view, getString(R.string.seven_seat), R.drawable.ic_tab_7_seat_select, true);
                    } else if (mTabLayout.getSelectedTabPosition() == 2) {
                        setupItemTab(view, "", R.drawable.ic_tab_any_seat_selecte, true);
                    } else {
                        setupItemTab(view, getString(R.string.four_seat), R.drawable.ic_tab_4_seat_selected, true);
                    }
                } else {
                    if (mTabLayout.getSelectedTabPosition() == 0) {
                        setupItemTab(view, getString(R.string.seven_seat), R.drawable.ic_tab_7_seat_select, true);
                    } else if (mTabLayout.getSelectedTabPosition() == 1) {
                        setupItemTab(view, "", R.drawable.ic_tab_any_seat_selecte, true);
                    } else {
                        setupItemTab(view, getString(R.string.four_seat), R.drawable.ic_tab_4_seat_selected, true);
                    }
                }
                // Before onCameraIdle has run, targetLocation is null, so the search centers on
                // the temp job pickup; the request uses the newly selected tab's vehicle type
                // through getVehicleType.
                if (targetLocation == null) {
                    targetLocation = TaxiApp.getInstance().getTempJob().getFromLatLng();
                }
                getVehiclesByRadius(targetLocation.latitude, targetLocation.longitude);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                // Same position mapping as onTabSelected, but read from the tab's own position
                // with the unselected icons, since the selected position already points at the new
                // tab.
                if (mTabLayout.getTabCount() == 5) {
                    if (tab.getPosition() == 0 || tab.getPosition() == 1) {
                        setupItemTab(view, getString(R.string.seven_seat), R.drawable.ic_tab_7_seat, false);
                    } else if (tab.getPosition() == 2) {
                        setupItemTab(view, "", R.drawable.ic_tab_any_seat, false);
                    } else {
                        setupItemTab(view, getString(R.string.four_seat), R.drawable.ic_tab_4_seat, false);
                    }
                } else {
                    if (tab.getPosition() == 0) {
                        setupItemTab(view, getString(R.string.seven_seat), R.drawable.ic_tab_7_seat, false);
                    } else if (tab.getPosition() == 1) {
                        setupItemTab(view, "", R.drawable.ic_tab_any_seat, false);
                    } else {
                        setupItemTab(view, getString(R.string.four_seat), R.drawable.ic_tab_4_seat, false);
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Inserting at 1 and then at 3 yields the five-tab layout: after the first insert the old tabs
     * sit at 0, 2 and 3, and the second insert lands between any-seat and four-seat.
     */
    private void addFixPriceTab() {
        mTabLayout.addTab(mTabLayout.newTab(), 1);
        mTabLayout.addTab(mTabLayout.newTab(), 3);
        View view7Seat = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_tab_seat, null);
        setupItemTab(view7Seat, getString(R.string.seven_seat), R.drawable.ic_tab_7_seat, false);
        mTabLayout.getTabAt(1).setCustomView(view7Seat);
        View view4Seat = LayoutInflater.from(getContext()).inflate(R.layout.layout_item_tab_seat, null);
        setupItemTab(view4Seat, getString(R.string.four_seat), R.drawable.ic_tab_4_seat, false);
        mTabLayout.getTabAt(3).setCustomView(view4Seat);
        // Five tabs may not fit the width, so the bar switches to scrolling.
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Posted to run on a later pass of the main looper, after the inserts have shifted the
        // selection. Each old choice moves to its fixed-price counterpart: seven-seat meter stays
        // at 0 and moves to 1, four-seat meter was pushed from 2 to 4 and moves to 3, and
        // any-seat, now at 2, is selected again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTabLayout.getSelectedTabPosition() == 2) {
                    mTabLayout.getTabAt(2).select();
                } else if (mTabLayout.getSelectedTabPosition() == 0) {
                    mTabLayout.getTabAt(1).select();
                } else if (mTabLayout.getSelectedTabPosition() == 4) {
                    mTabLayout.getTabAt(3).select();
                }
            }
        }, 0);
    }

    /**
     * The second index already accounts for the shift from the first removal: from [7 meter, 7
     * fixed, any, 4 fixed, 4 meter], removing 1 leaves four-seat fixed at 2. Callers move the
     * selection off a fixed tab first, as setAmountForTabLayout does.
     */
    private void removeFixPriceTab() {
        mTabLayout.removeTabAt(1);
        mTabLayout.removeTabAt(2);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * Restyles one tab view in place: selected tabs use the dark primary and blue text colors,
     * others black and the money color; an empty title hides the name line, which is how the
     * any-seat tab shows only its icon.
     */
    private void setupItemTab(View v, String title, int image, boolean isSelect) {
        TextView mName = v.findViewById(R.id.item_tab_name_tv);
        TextView mMoney = v.findViewById(R.id.item_tab_money_tv);
        if (isSelect) {
            mName.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            mMoney.setTextColor(getResources().getColor(R.color.blue));
        } else {
            mName.setTextColor(getResources().getColor(R.color.color_text_black));
            mMoney.setTextColor(getResources().getColor(R.color.color_tab_money_text));
        }
        mName.setText(title);
        if (TextUtils.isEmpty(title)) {
            mName.setVisibility(View.GONE);
        } else {
            mName.setVisibility(View.VISIBLE);
        }
        ImageView mImage = v.findViewById(R.id.item_tab_img);
        mImage.setBackgroundResource(image);
    }

    /**
     * One-shot ads popup: it runs only while the load_photo_notification preference is true and
     * clears it before the request, so a failed or empty reply is not retried until something sets
     * the flag again.
     */
    private void loadPhotoOfNotify() {
        if (!TaxiApp.getInstance().getAppPreferences().getBoolean("load_photo_notification", false)) {
            return;
        }
        TaxiApp.getInstance().getAppPreferences().putBoolean("load_photo_notification", false);
        RetrofitAdapter.getApi()
                .getAdsInformation()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("getAdsInfo Error  : " + e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        DebugLog.e("getAdsInfo: " + s);
                        // The body arrives as a raw string and is turned into a list through
                        // TaxiUtils.getDataByType with a Gson type token; only a non-empty list
                        // opens the sliding image dialog.
                        List<AdsInfoResponse> data = (List<AdsInfoResponse>) TaxiUtils.getDataByType(true, s, new TypeToken<List<AdsInfoResponse>>() {
                        }.getType());
                        if ((data != null) && (data.size() > 0)) {
                            SlidingImageDialog slidingImageDialog = new SlidingImageDialog(getContext(), data);
                            slidingImageDialog.show();
                        } else {
                            DebugLog.e("photo empty!");
                        }
                    }
                });

    }

    /**
     * Zooms to six levels below the map maximum, so with a maximum of 21 the camera lands at 15;
     * nothing happens before the map and the pickup marker exist.
     */
    private void goToPickupPosition() {
        if (mFromMarker != null && mGoogleMap != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mFromMarker.getPosition(), mGoogleMap.getMaxZoomLevel() - 6));
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.show_hide_img:
                    showHideAdvanceCard();
                    break;
                case R.id.container_current:
                    goToPickupPosition();
                    break;
                case R.id.scheduler_tv:
                    // Scheduling needs a destination; the check reads the label, which
                    // viewToMarker and clearToAddressClick keep in step with the temp job.
                    if (!TextUtils.isEmpty(mToAddressTv.getText().toString())) {
                        showSchedulerDialog();
                    } else {
                        Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.choose_destination_to_schedule), Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blue));
                        snackbar.show();
                    }
                    break;
                case R.id.promotion_tv:
                    showPromotionDialog();
                    break;
                case R.id.remark_tv:
                    showDialogRemark();
                    break;
                case R.id.to_address_tv:
                    // Both address pickers use the same activity and differ only by the
                    // request_from_place flag; when this fragment resumes, onResume redraws both
                    // markers from the temp job.
                    Intent intentTo = new Intent(getActivity(), SelectAddressActivity.class);
                    intentTo.putExtra("request_from_place", false);
                    startActivity(intentTo);
                    break;
                case R.id.from_address_tv:
                    Intent intentFrom = new Intent(getActivity(), SelectAddressActivity.class);
                    intentFrom.putExtra("request_from_place", true);
                    startActivity(intentFrom);
                    break;
                case R.id.clear_to_address_ll:
                    clearToAddressClick();
                    break;
                case R.id.book_car_btn:
                    showConfirmBookingDialog();
                    break;
            }
        }
    };

    /**
     * Chains the tour: each click hands back the usage id of the step that closed, and the
     * matching branch opens the next step. The order is center pin, address card, vehicle tabs,
     * demo vehicle marker, book button, menu; any other id, the menu's included, ends the tour.
     */
    private MaterialIntroListener materialIntroListener = new MaterialIntroListener() {
        @Override
        public void onUserClicked(String materialIntroViewId) {
            // builder is cleared when a step closes; showIntro sets it again when a next step opens,
            // so it stays null only after the last one.
            builder = null;
            if (getString(R.string.intro_center_pin).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_material_intro_to_from_address, mRootView.findViewById(R.id.address_card_view), getString(R.string.intro_to_address),
                        getString(R.string.intro_to_address), getString(R.string.intro_content_to_address), FocusGravity.CENTER, Focus.NORMAL,
                        ShapeType.RECTANGLE);

            } else if (getString(R.string.intro_to_address).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_material_intro_tab_vehicle, mRootView.findViewById(R.id.tab_layout), getString(R.string.intro_tab_vehicle),
                        getString(R.string.intro_tab_vehicle), getString(R.string.intro_content_tab_vehicle), FocusGravity.LEFT, Focus.NORMAL,
                        ShapeType.RECTANGLE);

            } else if (getString(R.string.intro_tab_vehicle).equals(materialIntroViewId)) {
                // The demo vehicle marker is made visible only for the driver step and is hidden
                // again when the tour ends.
                mRootView.findViewById(R.id.marker_vehicle_container).setVisibility(View.VISIBLE);
                showIntro(R.layout.layout_materialintro_choose_driver, mRootView.findViewById(R.id.marker_car_center), getString(R.string.intro_driver),
                        getString(R.string.intro_driver), getString(R.string.intro_content_driver), FocusGravity.CENTER, Focus.NORMAL,
                        ShapeType.CIRCLE);
            } else if (getString(R.string.intro_driver).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_materialintro_book_vehicle, mBookVehicleBtn, getString(R.string.intro_book_vehicle),
                        getString(R.string.intro_book_vehicle), getString(R.string.intro_content_book_vehicle), FocusGravity.CENTER, Focus.NORMAL,
                        ShapeType.RECTANGLE);

            } else if (getString(R.string.intro_book_vehicle).equals(materialIntroViewId)) {
                showIntro(R.layout.layout_materialintro_menu, mRootView.findViewById(R.id.menu_intro), getString(R.string.intro_menu),
                        getString(R.string.intro_menu), getString(R.string.intro_content_menu), FocusGravity.CENTER, Focus.NORMAL,
                        ShapeType.CIRCLE);

            } else {
                // Ending the tour undoes showIntroduction: the demo marker and center pin are
                // hidden and viewFromMarker puts the pickup marker back, since builder is now
                // null. Ads held back by onCreateView are shown here.
                mRootView.findViewById(R.id.marker_vehicle_container).setVisibility(View.GONE);
                if (mGoogleMap != null) viewFromMarker();
                mRootView.findViewById(R.id.center_pin).setVisibility(View.GONE);
                if (TaxiApp.getInstance().getAppPreferences().getBoolean("load_photo_notification", false)) {
                    loadPhotoOfNotify();
                }
            }
        }
    };

    /**
     * Toggles the extras card from the current isAdvanceCardShowing value.
     */
    protected void showHideAdvanceCard() {
        if (!isAdvanceCardShowing) {
            showChooseAdvance();
        } else {
            hideChooseAdvance();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on mGoogleMap is non-null; the map gets its listeners and my-location layer,
        // then the waiting image fades and the first-run tour may start.
        mGoogleMap = googleMap;
        setupMapWithPermission();
        hideWaitingBg();
        if (TaxiApp.getInstance().getAppPreferences().getBoolean("show_introduction_app", false)) {
            showIntroduction();
        }
    }

    @Override
    public void onCameraIdle() {
        TaxiApp.getInstance().setLatLngBounds(mGoogleMap.getProjection().getVisibleRegion().latLngBounds);
        targetLocation = mGoogleMap.getCameraPosition().target;
        getVehiclesByRadius(targetLocation.latitude, targetLocation.longitude);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The base-class timer gets 60 * 1000 = 60000 ms and drives callbackGlobalTimer; onPause
        // stops it.
        startGlobalTimer(60 * 1000);
        startLocationTracking();
        // Redraws both markers from the temp job, which brings in addresses chosen in
        // SelectAddressActivity; skipped until onMapReady has run.
        if (mGoogleMap != null) {
            viewFromMarker();
            viewToMarker();
        }
        // Restores a promotion code already stored in the temp job into the label.
        if (!TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getCode())) {
            mPromotionCodeTv.setText(TaxiApp.getInstance().getTempJob().getCode());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopGlobalTimer();
        // Unregisters only when the tracker reports a connection, the same check
        // startLocationTracking uses before registering.
        if (LocationTracking.getInstance().isConnected()) {
            DebugLog.e("unregisterLocationTracking");
            LocationTracking.getInstance().unregisterLocationTracking();
        }
    }

    @Override
    protected void callbackGlobalTimer() {
        if (mGoogleMap != null) {
            // A destination counts as absent here when either of its coordinates is zero or
            // negative.
            if ((TextUtils.isEmpty(mPromotionCodeTv.getText().toString())
                    && TextUtils.isEmpty(mRemarkTv.getText().toString())
                    && schedulerTime == 0) && (TaxiApp.getInstance().getTempJob().getToLatitude() <= 0 || TaxiApp.getInstance().getTempJob().getToLongitude() <= 0)
                    && vehicleSelected == null
                    && builder == null) {
                DebugLog.e("callbackTimer call setMapWith");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentLocation != null) {
                            mBookVehicleBtn.setEnabled(false);
                            currentLocation(currentLocation);
                        }
                    }
                });
            } else {
                if (targetLocation != null) {
                    DebugLog.e("CallBackGlobalTimer call getVehiclesByRadius");
                    getVehiclesByRadius(targetLocation.latitude, targetLocation.longitude);
                }
            }
        }
    }

    /**
     * Starts the first-run tour once: the preference is cleared first so it will not repeat, and
     * nothing happens while a step is open. The pickup marker is removed and the center pin shown
     * so the first step can point at it.
     */
    public void showIntroduction() {
        TaxiApp.getInstance().getAppPreferences().putBoolean("show_introduction_app", false);
        if (builder == null) {
            if (mFromMarker != null) mFromMarker.remove();
            View centerPin = mRootView.findViewById(R.id.center_pin);
            centerPin.setVisibility(View.VISIBLE);
            showIntro(R.layout.layout_materialintro_center_pin, centerPin, getString(R.string.intro_center_pin),
                    getString(R.string.intro_center_pin), getString(R.string.intro_content_center_pin), FocusGravity.CENTER, Focus.MINIMUM,
                    ShapeType.CIRCLE);
        }
    }

    /**
     * Creates and shows one tour step and stores its builder in the field, so other code can tell
     * a step is open. The usage id is the same string as the title, and materialIntroListener
     * compares it to choose the next step.
     */
    private void showIntro(int layoutResID, View target, String usageId, String titleText, String infoText, FocusGravity focusGravity, Focus focusType, ShapeType shapeType) {
        builder = new MaterialIntroView.Builder(getActivity(), layoutResID);
        builder.setFocusGravity(focusGravity)
                .setFocusType(focusType)
                .setDelayMillis(10)
                .setMaskColor(getResources().getColor(R.color.color_bg_introduction))
                .enableFadeAnimation(true)
                .setListener(materialIntroListener)
                .performClick(false)
                .setShape(shapeType)
                .setTitleText(titleText)
                .setInfoText(infoText)
                .enableDotAnimation(true)
                .setTarget(target)
                .setUsageId(usageId)
                .show();
    }

    /**
     * Rebuilds the pickup marker from the temp job. With coordinates set, the label shows the
     * stored address up to its first semicolon ("Street;District" shows "Street"), or a geocode
     * starts when none is stored; the camera then frames both markers and refetches the route if a
     * destination marker exists, or else zooms to the pickup. Without coordinates getLastLocation
     * is asked, and it may call back into this method after storing a fix.
     */
    protected void viewFromMarker() {
        if (mFromMarker != null) {
            mFromMarker.remove();
        }

        // A pickup counts as set only when both coordinates are non-zero.
        if (TaxiApp.getInstance().getTempJob().getFromLatitude() != 0 && TaxiApp.getInstance().getTempJob().getFromLongitude() != 0) {
            if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getFromAddress())) {
                double lat = TaxiApp.getInstance().getTempJob().getFromLatitude();
                double lng = TaxiApp.getInstance().getTempJob().getFromLongitude();
                startGeocodeTask(lat, lng);
            } else {
                String address = TaxiApp.getInstance().getTempJob().getFromAddress();
                int index = address.indexOf(";");
                // A semicolon at index 0 is not taken as a separator, so the whole string is
                // shown.
                if (index > 0) {
                    mFromAddressTv.setText(address.substring(0, index));
                } else {
                    mFromAddressTv.setText(address);
                }
                mBookVehicleBtn.setEnabled(true);
            }
            MarkerOptions mFromMarkerOptions = new MarkerOptions().position(TaxiApp.getInstance()
                    .getTempJob().getFromLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup));
            mFromMarker = mGoogleMap.addMarker(mFromMarkerOptions);
            if (mToMarker != null) {
                zoomTwoMarker(null);
                showRoute();
            } else {
                // Without a destination the camera zooms to the pickup at six levels below the
                // maximum, as goToPickupPosition does.
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mFromMarker.getPosition(), mGoogleMap.getMaxZoomLevel() - 6));
            }
        } else {
            getLastLocation();
        }
        // While a tour step is open, the marker just added is taken off again; the field keeps the
        // removed marker, and the end of the tour calls this method to add a fresh one.
        if (builder != null) {
            if (mFromMarker != null) {
                mFromMarker.remove();
            }
        }
    }

    /**
     * Mirrors viewFromMarker for the destination. With one set it adds the marker, frames it with
     * the pickup, shows the address up to the first semicolon, opens the extras card and requests
     * fares, whose reply draws the route. Without one it clears the label, hides the clear
     * control, removes the fixed-price tabs through setAmountForTabLayout(0, 0) and removes the
     * route line.
     */
    protected void viewToMarker() {
        if (mToMarker != null) {
            mToMarker.remove();
            // Reset to null so a missing destination leaves no stale marker for viewFromMarker to
            // frame or route to.
            mToMarker = null;
        }
        // Either coordinate exactly 0 means no destination.
        if (TaxiApp.getInstance().getTempJob().getToLatitude() != 0 && TaxiApp.getInstance().getTempJob().getToLongitude() != 0) {
            MarkerOptions toMarkerOptions = new MarkerOptions().position(TaxiApp.getInstance()
                    .getTempJob().getToLatLng()).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_drop_off));
            mToMarker = mGoogleMap.addMarker(toMarkerOptions);
            zoomTwoMarker(null);

            String to = TaxiApp.getInstance().getTempJob().getToAddress();
            int index = to.indexOf(";");
            if (index > 0) {
                mToAddressTv.setText(to.substring(0, index));
            } else {
                mToAddressTv.setText(to);
            }
            mClearToAddress.setVisibility(View.VISIBLE);
            if (!isAdvanceCardShowing) {
                showChooseAdvance();
            }
            loadAmountAllVehicleType();
        } else {
            mToAddressTv.setText("");
            mClearToAddress.setVisibility(View.GONE);
            setAmountForTabLayout(0, 0);
            clearPolyline();
        }
    }

    /**
     * Frames every available point: the pickup marker, the destination marker and the optional
     * extra point. The 4-argument newLatLngBounds takes box width, height and padding in pixels,
     * so on a 1080 by 1920 screen the points fit a 360 by 480 box with 5 px padding; screens of
     * 100 px or less fall back to 200 by 300 with 10. At least one point must be present, because
     * LatLngBounds.Builder.build() throws when nothing was included.
     */
    private void zoomTwoMarker(LatLng latLng) {
        int height = 0;
        int width = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        // This local builder shadows the tour builder field, which is not touched here.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (mFromMarker != null) {
            builder.include(mFromMarker.getPosition());
        }
        if (mToMarker != null) {
            builder.include(mToMarker.getPosition());
        }
        if (latLng != null) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        CameraUpdate cu;
        if (height > 100 && width > 100) {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, width / 3, height / 4, 5);
        } else {
            cu = CameraUpdateFactory.newLatLngBounds(bounds, 200, 300, 10);
        }
        mGoogleMap.animateCamera(cu);
    }

    /**
     * Fare and distance are passed only for a fixed-price tab with fares loaded; otherwise both
     * stay 0. With distanceAndAmounts = [5.2, 120000, 150000] and the four-seat fixed tab, the
     * dialog gets 120000 and 5.2; amounts are truncated to int.
     */
    private void showConfirmBookingDialog() {
        int money = 0;
        double distance = 0;
        if (getPriceType() == PriceType.PRICE_FIXED && distanceAndAmounts != null && distanceAndAmounts.length == 3) {
            distance = distanceAndAmounts[0];
            if (getVehicleType() == VehicleType.FOUR_SEAT) {
                money = (int) distanceAndAmounts[1];
            } else if (getVehicleType() == VehicleType.SEVEN_SEAT) {
                money = (int) distanceAndAmounts[2];
            }
        }
        ConfirmBookingDialog dialog = new ConfirmBookingDialog(getContext(), money, distance, schedulerTime, promotionSelected, new ConfirmBookingDialog.OnBookingListener() {
            @Override
            public void onBooking() {
                bookTaxiHandle();
            }
        });
        dialog.show();

    }

    /**
     * Copies the form into the shared temp job and finishes this activity in both branches, so
     * this screen is not left on the back stack. The remark is copied only when non-empty, and the
     * vehicle fields only when one was tapped.
     */
    protected void bookTaxiHandle() {
        TaxiApp.getInstance().getTempJob().setVehicleType(getVehicleType());
        TaxiApp.getInstance().getTempJob().setType(getPriceType());
        if (!TextUtils.isEmpty(mRemarkTv.getText())) {
            TaxiApp.getInstance().getTempJob().setRemark(mRemarkTv.getText().toString());
        }
        if (vehicleSelected != null) {
            TaxiApp.getInstance().getTempJob().setTaxiNo(vehicleSelected.getTaxiNo());
            TaxiApp.getInstance().getTempJob().setVehicleId(vehicleSelected.getId());
        }
        // A label equal to the R.string.promotion text is not copied as a code.
        if (!getString(R.string.promotion).equals(mPromotionCodeTv.getText().toString())) {
            TaxiApp.getInstance().getTempJob().setCode(mPromotionCodeTv.getText().toString());
        }
        // A positive schedule time goes to the scheduled-booking activity; 0 starts an immediate
        // search with the call_book_vehicle extra set.
        if (schedulerTime > 0) {
            TaxiApp.getInstance().getTempJob().setSchedulerTime(schedulerTime);
            startActivity(new Intent(getContext(), BookSchedulerVehicleActivity.class));
            getActivity().finish();
        } else {
            Intent intent = new Intent(getContext(), FindingTaxiActivity.class);
            intent.putExtra("call_book_vehicle", true);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Variant that also subscribes locationChange to LocationManager updates every 3 minutes or
     * 500 m. A last-known fix goes to currentLocation, and with no provider enabled the GPS dialog
     * opens. Without permission it either requests it (checkNewRequest true) or only shows the
     * permission snackbar.
     */
    private void setupMapWithPermission(boolean checkNewRequest) {
        if (mGoogleMap == null) return;
        mGoogleMap.setOnCameraIdleListener(this);
        mGoogleMap.setOnMarkerClickListener(onMarkerClick);
        mGoogleMap.setOnInfoWindowClickListener(onInfoWindowClick);
        // Caps zoom at the map's own maximum, which goToPickupPosition and viewFromMarker offset
        // from.
        mGoogleMap.setMaxZoomPreference(mGoogleMap.getMaxZoomLevel());
        mGoogleMap.setInfoWindowAdapter(new GoogleInfoWindowAdapter(getContext()));
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        {
            mGoogleMap.setMyLocationEnabled(true);
            if (locationManager == null) {
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            }
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            final int LOCATION_REFRESH_TIME = 3 * 60 * 1000; // 3 minutes to update
            final int LOCATION_REFRESH_DISTANCE = 500; // 500 meters to update
            Location lastKnownLocation = null;
            // The network provider is tried first; GPS is registered only when the network has no
            // cached fix.
            if (isNetworkEnable) {
                DebugLog.d("network enable");
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE,
                        locationChange);
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            }
            if (isGpsEnable && lastKnownLocation == null) {
                DebugLog.d("gps enable");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        LOCATION_REFRESH_TIME,
                        LOCATION_REFRESH_DISTANCE,
                        locationChange);
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            }
            // A null last-known fix leads to no dialog here; with a provider enabled, later fixes
            // arrive through locationChange.
            if (isGpsEnable || isNetworkEnable) {
                if (lastKnownLocation != null) {
                    DebugLog.e("get location: " + lastKnownLocation.getLatitude() + "; " + lastKnownLocation.getLongitude());
                    currentLocation(lastKnownLocation);
                }
            } else {
                showGpsEnableDialog();
            }
        } else {
            if (checkNewRequest) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            } else {
                showPopupRequestPermission();
            }
        }
    }

    /**
     * Variant called from onMapReady: wires the camera, marker and info-window callbacks and turns
     * on the my-location layer only when fine or coarse permission is already granted; it requests
     * neither permission nor updates.
     */
    private void setupMapWithPermission() {
        if (mGoogleMap == null) return;
        mGoogleMap.setOnCameraIdleListener(this);
        mGoogleMap.setOnMarkerClickListener(onMarkerClick);
        mGoogleMap.setOnInfoWindowClickListener(onInfoWindowClick);
        mGoogleMap.setMaxZoomPreference(mGoogleMap.getMaxZoomLevel());
        mGoogleMap.setInfoWindowAdapter(new GoogleInfoWindowAdapter(getContext()));
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Asks for GPS whenever it is off, even if another provider works, then registers with the
     * LocationTracking singleton unless it already reports a connection, so repeated onResume
     * calls do not register twice.
     */
    protected void startLocationTracking() {
        DebugLog.e("StartLocationTracking");
        if (!isGPSEnable()) {
            showGpsEnableDialog();
        }
        if (!LocationTracking.getInstance().isConnected()) {
            LocationTracking.getInstance().
                    registerLocationTracking(getContext(), new LocationTracking.LocationChangeListener() {
                        @Override
                        public void onConnectFail() {

                        }

                        @Override
                        public void onRequestPermission() {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                                    LOCATION_PERMISSION_REQUEST_CODE);
                        }

                        @Override
                        public void onLocationChange(Location location) {
                            // Every fix becomes currentLocation for the timer, but the pickup
                            // follows the device only while a pickup coordinate is zero or
                            // negative.
                            if (location == null || mGoogleMap == null) return;
                            currentLocation = location;
                            if (TaxiApp.getInstance().getTempJob().getFromLatitude() <= 0 || TaxiApp.getInstance().getTempJob().getFromLongitude() <= 0) {
                                currentLocation(location);
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the LocationManager lazily; the other location methods share the same field.
     */
    private boolean isGPSEnable() {
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Fallback when the temp job has no pickup: takes the last known fix, GPS first and then
     * network, stores it as the pickup with an empty address and calls viewFromMarker, which then
     * geocodes it. Without permission nothing happens; with no provider enabled the GPS dialog
     * opens.
     */
    private void getLastLocation() {
        if (ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        {
            if (locationManager == null) {
                locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            }
            boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            Location lastKnownLocation = null;
            if (isGpsEnable) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (isNetworkEnable && lastKnownLocation == null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGpsEnable || isNetworkEnable) {
                if (lastKnownLocation != null) {
                    DebugLog.e("getLastLocation != null : " + lastKnownLocation.getLatitude() + ", " + lastKnownLocation.getLongitude());
                    TaxiApp.getInstance().getTempJob().setFromLatitude(lastKnownLocation.getLatitude());
                    TaxiApp.getInstance().getTempJob().setFromLongitude(lastKnownLocation.getLongitude());
                    TaxiApp.getInstance().getTempJob().setFromAddress("");
                    viewFromMarker();
                }
            } else {
                showGpsEnableDialog();
            }
        }
    }

    /**
     * Only a positive-button click acts: it opens the system location settings, and if no activity
     * handles that intent it tries again through a chooser.
     */
    private void showGpsEnableDialog() {
        TaxiDialog dialog = new TaxiDialog(getContext(), getString(R.string.gps_enable_content), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.positive_btn) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                        startActivity(Intent.createChooser(myIntent, "Settings"));
                    }

                }
            }
        });
        dialog.setTitle(getString(R.string.gps_enable_title));
        // Hides the negative button, so the dialog offers only the settings action.
        dialog.setNegativeVisible(View.GONE);
        dialog.show();
    }

    /**
     * Resets the destination in the label, the temp job and on the map, collapses the extras card,
     * drops the fixed-price tabs and the route line, then reframes the camera around what is left.
     */
    private void clearToAddressClick() {
        mToAddressTv.setText("");
        mClearToAddress.setVisibility(View.GONE);
        if (isAdvanceCardShowing) {
            hideChooseAdvance();
        }
        TaxiApp.getInstance().getTempJob().setToAddress("");
        TaxiApp.getInstance().getTempJob().setToLatitude(0);
        TaxiApp.getInstance().getTempJob().setToLongitude(0);
        if (mToMarker != null) mToMarker.remove();
        setAmountForTabLayout(0, 0);
        clearPolyline();
        zoomTwoMarker(null);
        // Dropped after the framing above, which needs a marker while no pickup is shown, so that
        // later pickup refreshes neither frame it nor route to it.
        mToMarker = null;
    }

    /**
     * Slides the extras card back to its resting position over 500 ms and turns the arrow to 180
     * degrees; hideChooseAdvance is the reverse.
     */
    private void showChooseAdvance() {
        isAdvanceCardShowing = true;
        mContainerAdvanceLl.animate().translationY(0F).setDuration(500).start();
        ObjectAnimator.ofFloat(mShowHideImg, "rotation", 180)
                .start();
    }

    /**
     * Only vehicle markers carry a tag, so pickup and drop-off taps are ignored. Tapping a vehicle
     * while on any-seat switches to the matching fixed or meter tab (3 or 1 with five tabs, 2 or 0
     * with three), which refetches vehicles of that type; addVehicleToMap keeps the selection if
     * the same id comes back. Returning true consumes the click, so the map's default camera move
     * and info-window handling do not run.
     */
    private GoogleMap.OnMarkerClickListener onMarkerClick = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker.getTag() != null) {
                marker.showInfoWindow();
                vehicleSelected = (Vehicle) marker.getTag();
                if (mTabLayout.getTabCount() == 5 && mTabLayout.getSelectedTabPosition() == 2) {
                    if (vehicleSelected.getVehicleType() == VehicleType.FOUR_SEAT) {
                        mTabLayout.getTabAt(3).select();
                    } else if (vehicleSelected.getVehicleType() == VehicleType.SEVEN_SEAT) {
                        mTabLayout.getTabAt(1).select();
                    }
                } else if (mTabLayout.getTabCount() == 3 && mTabLayout.getSelectedTabPosition() == 1) {
                    if (vehicleSelected.getVehicleType() == VehicleType.FOUR_SEAT) {
                        mTabLayout.getTabAt(2).select();
                    } else if (vehicleSelected.getVehicleType() == VehicleType.SEVEN_SEAT) {
                        mTabLayout.getTabAt(0).select();
                    }
                }
            }
            return true;
        }
    };

    /**
     * Tapping an open info window clears the selected vehicle and closes the window.
     */
    private GoogleMap.OnInfoWindowClickListener onInfoWindowClick = new GoogleMap.OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            vehicleSelected = null;
            marker.hideInfoWindow();
        }
    };

    /**
     * Slides the extras card up by dp_72 over 500 ms and resets the arrow to 0 degrees.
     */
    private void hideChooseAdvance() {
        isAdvanceCardShowing = false;
        mContainerAdvanceLl.animate().translationY(-getResources().getDimension(R.dimen.dp_72)).setDuration(500).start();
        ObjectAnimator.ofFloat(mShowHideImg, "rotation", 0)
                .start();
    }

    /**
     * Receives LocationManager updates registered only by setupMapWithPermission(boolean); each
     * fix goes straight to currentLocation, which itself decides whether to move the pickup.
     */
    private LocationListener locationChange = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            DebugLog.e("location Change: " + location.getLatitude() + "; " + location.getLongitude());
            currentLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Applies a device fix. While the form is untouched the fix becomes the pickup and is geocoded
     * explicitly, because viewFromMarker geocodes only when no address is stored and an older one
     * may still be there. Otherwise an existing pickup is kept and framed with the destination and
     * the device position, and with no pickup yet the fix is stored without an address for
     * viewFromMarker to geocode. The book button is enabled at the end in every case.
     */
    private void currentLocation(Location location) {
        if (TextUtils.isEmpty(mPromotionCodeTv.getText().toString())
                && TextUtils.isEmpty(mRemarkTv.getText().toString())
                && schedulerTime == 0
                && vehicleSelected == null
                && (TaxiApp.getInstance().getTempJob().getToLatitude() == 0 || TaxiApp.getInstance().getTempJob().getToLongitude() == 0)
                ) {
            TaxiApp.getInstance().getTempJob().setFromLatitude(location.getLatitude());
            TaxiApp.getInstance().getTempJob().setFromLongitude(location.getLongitude());
            double lat = TaxiApp.getInstance().getTempJob().getFromLatitude();
            double lng = TaxiApp.getInstance().getTempJob().getFromLongitude();
            startGeocodeTask(lat, lng);
            viewFromMarker();
        } else {
            if (TaxiApp.getInstance().getTempJob().getFromLatitude() != 0
                    && TaxiApp.getInstance().getTempJob().getFromLongitude() != 0) {
                viewFromMarker();
                zoomTwoMarker(new LatLng(location.getLatitude(), location.getLongitude()));

            } else {
                TaxiApp.getInstance().getTempJob().setFromLatitude(location.getLatitude());
                TaxiApp.getInstance().getTempJob().setFromLongitude(location.getLongitude());
                viewFromMarker();
            }
        }
        mBookVehicleBtn.setEnabled(true);
    }

    // 2: seven-seat tab, 0: any-seat tab, 1: four-seat tab
    protected int getVehicleType() {
        // Maps the selected position to a seat type for both layouts: five tabs give 0 and 1
        // seven-seat, 2 any-seat, 3 and 4 four-seat; three tabs give 0 seven-seat, 1 any-seat, 2
        // four-seat.
        if (mTabLayout.getTabCount() == 5) {
            if (mTabLayout.getSelectedTabPosition() == 0 || mTabLayout.getSelectedTabPosition() == 1) {
                return VehicleType.SEVEN_SEAT;
            } else if (mTabLayout.getSelectedTabPosition() == 2) {
                return VehicleType.ANY_SEAT;
            } else {
                return VehicleType.FOUR_SEAT;
            }
        } else {
            if (mTabLayout.getSelectedTabPosition() == 0) {
                return VehicleType.SEVEN_SEAT;
            } else if (mTabLayout.getSelectedTabPosition() == 1) {
                return VehicleType.ANY_SEAT;
            } else {
                return VehicleType.FOUR_SEAT;
            }
        }
    }

    // 1 for the fixed-price tabs, 0 otherwise
    protected int getPriceType() {
        // Fixed price applies only to positions 1 and 3 of the five-tab layout, the tabs that
        // addFixPriceTab inserts.
        if (mTabLayout.getTabCount() == 5 && (mTabLayout.getSelectedTabPosition() == 1 || mTabLayout.getSelectedTabPosition() == 3)) {
            return PriceType.PRICE_FIXED;
        } else {
            return PriceType.PRICE_TAXIMETER;
        }
    }

    /**
     * Searches vehicles of the selected seat type around a point; coordinates are sent as integers
     * scaled by a million and truncated, so 10.7626227 becomes 10762622. Replies land on the main
     * thread: a failure clears the list, the markers and the selection, and a reply redraws the
     * markers.
     */
    public void getVehiclesByRadius(double lat, double lng) {
        RetrofitAdapter.getApi()
                .getVehiclesByRadius(new GetVehiclesByRadiusRequest((int) (lat * 1E6), (int) (lng * 1E6),
                        10, 500, getVehicleType(), 8))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetVehiclesByRadiusResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (vehicleList != null) vehicleList.clear();
                        clearAllVehicleMarker();
                        vehicleSelected = null;
                    }

                    @Override
                    public void onNext(GetVehiclesByRadiusResponse getVehiclesByRadiusResponse) {
                        if (getVehiclesByRadiusResponse != null) {
                            vehicleList = getVehiclesByRadiusResponse.getVehicles();
                            addVehicleToMap(getVehiclesByRadiusResponse.getVehicles());
                        }
                    }
                });
    }

    /**
     * Redraws all vehicle markers, each rotated to its heading and tagged with its Vehicle for
     * onMarkerClick. A selected vehicle keeps its info window if the same id comes back and is
     * dropped otherwise; an empty or null list removes the markers but leaves the selection as it
     * was.
     */
    private void addVehicleToMap(List<Vehicle> vehicles) {
        if (mGoogleMap == null) return;
        clearAllVehicleMarker();
        if (vehicles != null && vehicles.size() > 0) {
            if (markerHashMap == null) markerHashMap = new HashMap<>();
            boolean isSelectStillAvailable = false;
            for (Vehicle vehicle : vehicles) {
                MarkerOptions mVehicleMarkerOptions = new MarkerOptions().
                        position(new LatLng(vehicle.getLatitude(), vehicle.getLongitude()))
                        .rotation(vehicle.getHeading())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car));
                Marker marker = mGoogleMap.addMarker(mVehicleMarkerOptions);
                marker.setTag(vehicle);
                markerHashMap.put(marker.getId(), marker);
                if (vehicleSelected != null) {
                    if (vehicleSelected.getId() == vehicle.getId()) {
                        marker.showInfoWindow();
                        isSelectStillAvailable = true;
                    }
                }
            }
            if (!isSelectStillAvailable) {
                vehicleSelected = null;
            }
        }
    }

    /**
     * Requests fares for the pickup-to-destination trip, with coordinates scaled by a million as
     * in getVehiclesByRadius.
     */
    protected void loadAmountAllVehicleType() {
        AmountAllVehicleTypesRequest request = new AmountAllVehicleTypesRequest((int) (TaxiApp.getInstance().getTempJob().getFromLatitude() * 1E6),
                (int) (TaxiApp.getInstance().getTempJob().getFromLongitude() * 1E6),
                (int) (TaxiApp.getInstance().getTempJob().getToLatitude() * 1E6),
                (int) (TaxiApp.getInstance().getTempJob().getToLongitude() * 1E6));
        RetrofitAdapter.getApi()
                .getAmountByVehicleTypes(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AmountAllVehicleTypesResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure removes the fixed-price tabs but keeps the previous
                        // distanceAndAmounts and draws no route.
                        DebugLog.e("loadAmount Error: " + e.getMessage());
                        setAmountForTabLayout(0, 0);
                    }

                    @Override
                    public void onNext(List<AmountAllVehicleTypesResponse> amountAllVehicleTypesResponses) {
                        // Exactly two entries are expected, one per seat type, in either order,
                        // and the distance comes from the first. With [{seven-seat, 150000},
                        // {four-seat, 120000}] the tabs get four-seat 120000 and seven-seat 150000
                        // and distanceAndAmounts becomes [distance, 120000, 150000]; any other
                        // count clears the fares and the fixed-price tabs.
                        if (amountAllVehicleTypesResponses != null && amountAllVehicleTypesResponses.size() == 2) {
                            distanceAndAmounts = new double[3];
                            distanceAndAmounts[0] = amountAllVehicleTypesResponses.get(0).getDistance();
                            if (amountAllVehicleTypesResponses.get(0).getType() == VehicleType.SEVEN_SEAT) {
                                setAmountForTabLayout(amountAllVehicleTypesResponses.get(1).getAmount(),
                                        amountAllVehicleTypesResponses.get(0).getAmount());
                                distanceAndAmounts[1] = amountAllVehicleTypesResponses.get(1).getAmount();
                                distanceAndAmounts[2] = amountAllVehicleTypesResponses.get(0).getAmount();
                            } else {
                                setAmountForTabLayout(amountAllVehicleTypesResponses.get(0).getAmount(),
                                        amountAllVehicleTypesResponses.get(1).getAmount());
                                distanceAndAmounts[1] = amountAllVehicleTypesResponses.get(0).getAmount();
                                distanceAndAmounts[2] = amountAllVehicleTypesResponses.get(1).getAmount();
                            }
                        } else {
                            distanceAndAmounts = null;
                            setAmountForTabLayout(0, 0);
                        }
                        // The route is requested after every fare reply, even one without usable
                        // fares.
                        showRoute();
                    }
                });
    }

    /**
     * Both amounts positive: ensures the five-tab layout and writes each formatted amount plus the
     * R.string.d suffix into tab 1 (seven-seat) and tab 3 (four-seat). Otherwise, with five tabs,
     * a fixed-price selection moves to the meter tab of the same seat type (1 to 0, 3 to 4) before
     * the fixed tabs are removed; with three tabs nothing changes.
     */
    protected void setAmountForTabLayout(int money4Seat, int money7Seat) {
        if (money4Seat > 0 && money7Seat > 0) {
            if (mTabLayout.getTabCount() < 5) {
                addFixPriceTab();
            }
            TextView money7SeatTv = mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.item_tab_money_tv);
            money7SeatTv.setText(TaxiUtils.formatIntegerNumber(money7Seat) + getString(R.string.d));
            TextView money4SeatTv = mTabLayout.getTabAt(3).getCustomView().findViewById(R.id.item_tab_money_tv);
            money4SeatTv.setText(TaxiUtils.formatIntegerNumber(money4Seat) + getString(R.string.d));
        } else {
            if (mTabLayout.getTabCount() == 5) {
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    mTabLayout.getTabAt(0).select();
                } else if (mTabLayout.getSelectedTabPosition() == 3) {
                    mTabLayout.getTabAt(4).select();
                }
                removeFixPriceTab();
            }
        }
    }

    /**
     * Removes every vehicle marker from the map and empties the index; the pickup and drop-off
     * markers are not in it.
     */
    private void clearAllVehicleMarker() {
        if (markerHashMap != null && markerHashMap.size() > 0) {
            Set<String> keys = markerHashMap.keySet();
            for (String key : keys) {
                Marker marker = markerHashMap.get(key);
                marker.remove();
            }
            markerHashMap.clear();
        }
    }

    /**
     * Cancels a running lookup before starting a new one; a cancelled AsyncTask never reaches
     * onPostExecute, so an older result cannot overwrite a newer address.
     */
    private void startGeocodeTask(double lat, double lng) {
        if (geocodeTask != null && !geocodeTask.isCancelled()) {
            geocodeTask.cancel(true);
        }
        geocodeTask = new GeocodeTask();
        geocodeTask.execute(lat, lng);
    }

    /**
     * Reverse-geocodes one point off the main thread and retries on failure. The first run has
     * count 5, and each null result starts a new task with count minus one while count is still 0
     * or more, so a point that never resolves is tried seven times (count 5 down to -1) before the
     * address is cleared.
     */
    public class GeocodeTask extends AsyncTask<Double, Void, Address> {
        private double latitude;
        private double longitude;
        private double count;

        @Override
        protected Address doInBackground(Double... params) {
            if (params != null) {
                latitude = params[0];
                longitude = params[1];
                // Retries pass count as a third parameter; the first call from startGeocodeTask
                // passes only the two coordinates.
                if (params.length == 3) {
                    count = params[2];
                } else {
                    count = 5;
                }
                Geocoder geocoder = new Geocoder(getActivity());
                try {
                    // Asks for at most one address; any exception, such as the geocoder service
                    // being unavailable, is logged and treated as no result, which triggers a
                    // retry.
                    List<Address> list = geocoder.getFromLocation(params[0], params[1], 1);
                    if (list != null && list.size() > 0) {
                        return list.get(0);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address result) {
            super.onPostExecute(result);
            // The first address line becomes both the label and the stored pickup address, and
            // booking is enabled.
            if (result != null) {
                DebugLog.e("address: " + result.getAddressLine(0));
                mFromAddressTv.setText(result.getAddressLine(0));
                mBookVehicleBtn.setEnabled(true);
                TaxiApp.getInstance().getTempJob().setFromAddress(result.getAddressLine(0));
            } else {
                if (count >= 0) {
                    DebugLog.e("address = null ; count : " + count);
                    // The retry is tracked, so a newer lookup cancels it too.
                    geocodeTask = new GeocodeTask();
                    geocodeTask.execute(latitude, longitude, count - 1);
                } else {
                    mFromAddressTv.setText("");
                    TaxiApp.getInstance().getTempJob().setFromAddress("");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The same request code is used for both permission requests in this class, which ask for
        // fine location first and then coarse. Only the first entry is read, and an empty result
        // (an interrupted request) does nothing.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            if (permissions.length > 0) {
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant restarts tracking; anything else shows the permission snackbar.
                    startLocationTracking();
                } else {
                    showPopupRequestPermission();
                }
            }
        }
    }

    /**
     * Long snackbar on blue asking the user to grant location permission; it makes no request
     * itself.
     */
    private void showPopupRequestPermission() {
        Snackbar snackbar = Snackbar.make(mRootView, getString(R.string.grant_permission_gps), Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.blue));
        snackbar.show();
    }

    /**
     * The remark is edited in a dialog prefilled with the current label and capped at 45
     * characters; only the positive button saves, but any button dismisses.
     */
    private void showDialogRemark() {
        final InputTextDialog remarkDialog = new InputTextDialog(getContext(), getString(R.string.remark_title_dialog), mRemarkTv.getText().toString());
        remarkDialog.setMaxLengthTextForContent(45);
        remarkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.positive_btn) {
                    mRemarkTv.setText(remarkDialog.getContent());
                }
                remarkDialog.dismiss();
            }
        });
        remarkDialog.show();
    }

    /**
     * Any click on the dialog takes its selected time: a positive value is shown as hour:minute
     * day/month, and 0 or less clears the label and means book now.
     */
    protected void showSchedulerDialog() {
        final SchedulerDialog dialog = new SchedulerDialog(getContext(), schedulerTime);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schedulerTime = dialog.getTimeSelected();
                if (schedulerTime > 0) {
                    SimpleDateFormat format;
                    format = new SimpleDateFormat("HH:mm dd/MM");
                    mScheduleTimeTv.setText(format.format(schedulerTime));
                } else {
                    mScheduleTimeTv.setText("");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A promotion with a positive id fills the label and promotionSelected; any other choice
     * clears both.
     */
    private void showPromotionDialog() {
        PromotionCodeDialog dialog = new PromotionCodeDialog(getContext(), mPromotionCodeTv.getText().toString(), new PromotionCodeDialog.PromotionSelectListener() {
            @Override
            public void itemSelect(PromotionResponse promotion) {
                if (promotion.getId() > 0) {
                    mPromotionCodeTv.setText(promotion.getCode());
                    promotionSelected = promotion;
                } else {
                    mPromotionCodeTv.setText("");
                    promotionSelected = null;
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the point list as fromLat,fromLng&point=toLat,toLng, for example
     * 10.1,106.2&point=10.3,106.4, and draws the returned path on the main thread; a failure is
     * only logged.
     */
    private void showRoute() {
        String points = "" + TaxiApp.getInstance().getTempJob().getFromLatitude()
                + "," + TaxiApp.getInstance().getTempJob().getFromLongitude()
                + "&point="+ TaxiApp.getInstance().getTempJob().getToLatitude()
                + "," + TaxiApp.getInstance().getTempJob().getToLongitude();
        RetrofitAdapter.getMapApi()
                .getRoute("1.1", "YOUR_MAP_API_KEY", false, points)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RouteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("FetchRouteVM Fail: ", e.getMessage());
                    }

                    @Override
                    public void onNext(RouteResponse response) {
                        Log.e("Route", "Success");
                        drawRoute(response.getListPoint());
                    }
                });
    }

    /**
     * The old line is removed first, so an empty or null point list leaves no route on the map;
     * otherwise a red 8 px polyline is added and given all the points.
     */
    private void drawRoute(List<LatLng> listPoint) {
        if (mGoogleMap == null) return;
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (listPoint == null || listPoint.size() <= 0) {
            DebugLog.e("Polyline list == null");
            return;
        }
        PolylineOptions line = new PolylineOptions()
                .color(Color.RED)
                .width(8);
        polyline = mGoogleMap.addPolyline(line);
        polyline.setPoints(listPoint);
    }

    /**
     * Removes the route line, as done when the destination is cleared.
     */
    private void clearPolyline() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }
}
