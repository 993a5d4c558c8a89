/*
 * Fills the accepted-trip screen from the app's shared current driver and current job, then keeps
 * it up to date. onCreate writes the driver's details, the addresses and the status text, and
 * starts the avatar download and the map. onMapReady draws the pickup and driver markers. While
 * the screen is resumed, a timer asks for the driver's position, and bus events then redraw the
 * driver marker or the status text. showJobStatus and showDriverMarker read the shared job and
 * driver on each call.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.api.RetrofitAdapter;
import com.dorletro.taxi.vinataxi.passenger.api.constants.JobStatus;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessageType;
import com.dorletro.taxi.vinataxi.passenger.models.Job;
import com.dorletro.taxi.vinataxi.passenger.models.requests.GetDriverByIdRequest;
import com.dorletro.taxi.vinataxi.passenger.models.responses.DriverResponse;
import com.dorletro.taxi.vinataxi.passenger.uis.CancelJobDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shown once a driver has accepted the current job. It shows the driver and the trip, follows the
 * driver on the map and lets the passenger call the driver or cancel.
 */
public class DriverAcceptActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs. showDriverMarker returns early while it is null, so position
     * events that arrive before the map is ready draw nothing.
     */
    private GoogleMap mGoogleMap;
    /**
     * The one driver marker on the map, or null when the driver has no known position. It is
     * replaced, not moved, on each update.
     */
    private Marker mDriverMarker;
    private TextView mStatusTv;
    private CancelJobDialog cancelJobDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);

        // The driver and the job come from the app's shared state, so both must be set before this
        // screen starts. The text written here is not refreshed later.
        DriverResponse driver = TaxiApp.getInstance().getCurrentDriver();
        ((TextView) findViewById(R.id.driver_name_tv)).setText(driver.getName());
        ((TextView) findViewById(R.id.taxi_no_tv)).setText(driver.getTaxiNo());
        ((TextView) findViewById(R.id.place_tv)).setText(driver.getPlate());
        ((TextView) findViewById(R.id.driver_phone_tv)).setText(driver.getPhone());
        Job job = TaxiApp.getInstance().getCurrentJob();
        // The avatar is fetched by the job's vehicle id, not a driver id, and it arrives after
        // onCreate returns.
        loadAvatar(job.getVehicleId());
        ((TextView) findViewById(R.id.from_address_tv)).setText(getShortAddress(job.getFromAddress()));
        ((TextView) findViewById(R.id.to_address_tv)).setText(getShortAddress(job.getToAddress()));
        mStatusTv = findViewById(R.id.status_tv);
        showJobStatus();

        findViewById(R.id.call_driver_btn).setOnClickListener(onClick);
        findViewById(R.id.cancel_job_btn).setOnClickListener(onClick);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        // When the layout has no map fragment, onMapReady never runs and the map field stays null.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Null, empty bytes or an error leave the layout's default avatar. Errors are only logged.
     */
    private void loadAvatar(int vehicleId) {
        // The request runs on a new thread, and its answer is handled on the main thread, where
        // views can be changed.
        RetrofitAdapter.getApi().getAvatarDriver(new GetDriverByIdRequest(vehicleId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.e("getAvatarDriver Error: " + e.getMessage());
                    }

                    @Override
                    public void onNext(byte[] bytes) {
                        // The answer can arrive after the screen is gone, so a destroyed activity
                        // skips the view update.
                        if (bytes != null && bytes.length > 0 && !isDestroyed()) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            ((ImageView) findViewById(R.id.driver_avatar_img)).setImageBitmap(bitmap);
                        }
                    }
                });
    }

    /**
     * Shows the part before the first ";" of a "name;address" text, as the booking screen does.
     */
    private String getShortAddress(String address) {
        if (address == null) {
            return "";
        }
        int index = address.indexOf(";");
        // Only a ";" after the first character splits the text. "Airport;12 Main St" gives
        // "Airport". ";12 Main St" (index 0) and text with no ";" come back whole.
        return index > 0 ? address.substring(0, index) : address;
    }

    private void showJobStatus() {
        // Any status other than PickedUp or Reached falls through to the "coming" text.
        int status = TaxiApp.getInstance().getCurrentJob().getStatus();
        if (status == JobStatus.PickedUp) {
            mStatusTv.setText(getString(R.string.driver_accept_picked_up));
        } else if (status == JobStatus.Reached) {
            mStatusTv.setText(getString(R.string.driver_accept_arriving));
        } else {
            mStatusTv.setText(getString(R.string.driver_accept_coming));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The pickup marker is added once here and never removed. Only the driver marker is
        // redrawn later.
        LatLng pickup = TaxiApp.getInstance().getCurrentJob().getFromLatLng();
        if (pickup != null) {
            mGoogleMap.addMarker(new MarkerOptions().position(pickup)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_pickup)));
        }
        showDriverMarker();
        // The camera centres on the driver when a position is known, else on the pickup, at zoom
        // 15. With neither, the camera stays where the map put it.
        if (mDriverMarker != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDriverMarker.getPosition(), 15));
        } else if (pickup != null) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup, 15));
        }
    }

    /**
     * Redraws the driver's marker at the current driver's last known position, if any.
     */
    private void showDriverMarker() {
        if (mGoogleMap == null) return;
        // The old marker is removed first, so at most one driver marker is on the map.
        if (mDriverMarker != null) {
            mDriverMarker.remove();
            mDriverMarker = null;
        }
        DriverResponse driver = TaxiApp.getInstance().getCurrentDriver();
        // The marker is turned by the driver's heading, so the car icon points in its direction of
        // travel.
        if (driver.getLatLng() != null) {
            mDriverMarker = mGoogleMap.addMarker(new MarkerOptions().position(driver.getLatLng())
                    .rotation(driver.getHeading())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_car)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The driver's position is asked for every 10 s while the screen is shown. A new position
        // comes back as type 102.
        startGlobalTimer(10 * 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here ends the position polling while the screen is not in front. onResume
        // starts it again.
        stopGlobalTimer();
    }

    @Override
    protected void callbackGlobalTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getCurrentDriverLocation();
            }
        });
    }

    /**
     * BaseActivity handles each type first. It skips 9 on this screen, so 9 is handled here.
     */
    @Subscribe
    @Override
    public void onEvent(NotifyMessage event) {
        super.onEvent(event);
        // This check comes after super.onEvent, so the base handling still runs for a closing
        // screen, but this screen's views are not touched.
        if (isFinishing() || isDestroyed()) return;
        switch (event.getNotifyType()) {
            case NotifyMessageType.PASSENGER_ORDER_START:
                // The status is written into the shared job before it is shown, since
                // showJobStatus reads it from there.
                TaxiApp.getInstance().getCurrentJob().setStatus(JobStatus.PickedUp);
                showJobStatus();
                break;
            case NotifyMessageType.VEHICLE_TO:
                showJobStatus();
                break;
            case NotifyMessageType.CHANGE_CURRENT_DRIVER_LOCATION:
                showDriverMarker();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.call_driver_btn) {
                callToPhone(TaxiApp.getInstance().getCurrentDriver().getPhone());
            } else if (v.getId() == R.id.cancel_job_btn) {
                showDialogCancelJob();
            }
        }
    };

    private void showDialogCancelJob() {
        // Built once and reused, as on FindingTaxiActivity.
        if (cancelJobDialog == null) {
            cancelJobDialog = new CancelJobDialog(this, new CancelJobDialog.CancelListener() {
                @Override
                public void cancelListener(int reasonId, String reason) {
                    requestCancelJob(reasonId, reason);
                }
            });
            cancelJobDialog.show();
        } else {
            // A tap while the dialog is already open does nothing, so the dialog is not shown
            // twice.
            if (!cancelJobDialog.isShowing()) {
                cancelJobDialog.show();
            }
        }
    }
}
