/*
 * Lets the passenger pick a pickup or drop-off point by panning a map under a fixed centre pin.
 * The first camera position comes from the shared temp job or, failing that, from the device
 * location. Each time the camera settles, the point under the pin is reverse-geocoded in the
 * background and the address is shown. The select button writes the last geocoded coordinates and
 * the shown text back into the temp job for the current mode. The latitude and longitude fields
 * change only when a geocode succeeds, and starting a new lookup cancels any lookup still running.
 */
package com.dorletro.taxi.vinataxi.passenger.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dorletro.taxi.vinataxi.passenger.R;
import com.dorletro.taxi.vinataxi.passenger.uis.TaxiDialog;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.util.List;

public class SelectAddressOnMapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Intent extra key and its two values; when the extra is missing, onCreate falls back to
     * MODE_FROM.
     */
    public static final String TYPE_MODE = "Type";
    public static final int MODE_FROM = 1;
    public static final int MODE_TO = 2;
    /**
     * Stays null until goToCurrentLocation runs with the permission granted; onPause needs it to
     * remove the listener.
     */
    private LocationManager locationManager;
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from others.
     */
    private static int LOCATION_PERMISSION_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address_on_map);
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent itself is null, mode keeps its initial 0. onCreate and drawMarker then
            // take the drop-off branches, and the select button saves nothing.
            mode = intent.getIntExtra(TYPE_MODE, MODE_FROM);
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            // The map arrives later through onMapReady, which does the first draw; drawMarker must
            // not run before googleMap is set.
            mapFragment.getMapAsync(this);
        }
        addressTv = findViewById(R.id.address_tv);
        centerPin = findViewById(R.id.center_pin_img);
        findViewById(R.id.back_img).setOnClickListener(onClick);
        findViewById(R.id.autocomplete_img).setOnClickListener(onClick);
        findViewById(R.id.current_location_btn).setOnClickListener(onClick);
        mSelectedBtn = findViewById(R.id.select_btn);
        if (mode == MODE_FROM) {
            mSelectedBtn.setText(getText(R.string.pickup_at));
        } else {
            mSelectedBtn.setText(getText(R.string.drop_off_at));
        }
        mSelectedBtn.setOnClickListener(onClick);
    }

    private GoogleMap googleMap;
    private GeocodeTask geocodeTask;
    private double latitude = 0;
    private double longitude = 0;
    private TextView addressTv;
    private ImageView centerPin;
    private Button mSelectedBtn;
    int mode = 0;

    /**
     * Picks the starting camera for the current mode. Pickup uses the stored from-point. Drop-off
     * uses the stored to-point, then the from-point. Either mode ends at the device location when
     * it has no stored point. A stored point counts only when both coordinates are above zero. If
     * that point has no stored address it is geocoded; otherwise the stored text is shown
     * directly.
     */
    private void drawMarker(boolean isRequestPermission) {
        if (mode == MODE_FROM) {
            // pick up mode
            centerPin.setImageResource(R.drawable.marker_pickup);
            if (TaxiApp.getInstance().getTempJob().getFromLatitude() > 0 &&
                    TaxiApp.getInstance().getTempJob().getFromLongitude() > 0) {
                // Zoom is the map's maximum minus 5, e.g. a maximum of 21 gives zoom 16.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiApp.getInstance().getTempJob().getFromLatLng(), googleMap.getMaxZoomLevel() - 5));
                if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getFromAddress())) {
                    startGeocodeTask(TaxiApp.getInstance().getTempJob().getFromLatitude(),
                            TaxiApp.getInstance().getTempJob().getFromLongitude());
                } else {
                    setAddress(TaxiApp.getInstance().getTempJob().getFromAddress());
                }
            } else {
                goToCurrentLocation(isRequestPermission);
            }
        } else {
            centerPin.setImageResource(R.drawable.marker_drop_off);
            if (TaxiApp.getInstance().getTempJob().getToLatitude() > 0 &&
                    TaxiApp.getInstance().getTempJob().getToLongitude() > 0) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiApp.getInstance().getTempJob().getToLatLng(), googleMap.getMaxZoomLevel() - 5));
                if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getToAddress())) {
                    startGeocodeTask(TaxiApp.getInstance().getTempJob().getToLatitude(),
                            TaxiApp.getInstance().getTempJob().getToLongitude());
                } else {
                    setAddress(TaxiApp.getInstance().getTempJob().getToAddress());
                }
            } else {
                // A drop-off with no destination yet opens on the pickup point, so the user pans
                // from there.
                if (TaxiApp.getInstance().getTempJob().getFromLatitude() > 0 &&
                        TaxiApp.getInstance().getTempJob().getFromLongitude() > 0) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(TaxiApp.getInstance().getTempJob().getFromLatLng(), googleMap.getMaxZoomLevel() - 5));
                    if (TextUtils.isEmpty(TaxiApp.getInstance().getTempJob().getFromAddress())) {
                        startGeocodeTask(TaxiApp.getInstance().getTempJob().getFromLatitude(),
                                TaxiApp.getInstance().getTempJob().getFromLongitude());
                    } else {
                        setAddress(TaxiApp.getInstance().getTempJob().getFromAddress());
                    }
                } else {
                    goToCurrentLocation(isRequestPermission);
                }
            }

        }
    }

    private void setAddress(String address) {
        // only the part before the first ';' is shown
        int index = address.indexOf(";");
        // The test is index > 0, so a string starting with ';' is shown whole; "12 Le Loi;Ward 3"
        // shows "12 Le Loi".
        if (index > 0) {
            addressTv.setText(address.substring(0, index));
        } else {
            addressTv.setText(address);
        }
    }

    /**
     * Passes the mode to the search screen as a boolean and closes this screen, so back from
     * search does not return here.
     */
    private void startAutocompletePlace() {
        Intent intent = new Intent(this, SelectAddressActivity.class);
        if (mode == MODE_FROM) {
            intent.putExtra("request_from_place", true);
        } else {
            intent.putExtra("request_from_place", false);}
        startActivity(intent);
        finish();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            this.googleMap = googleMap;
            // The listener is registered before the first draw, so the camera move made by
            // drawMarker also ends in a geocode.
            this.googleMap.setOnCameraIdleListener(onCameraIdleListener);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            drawMarker(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first draw happens in onMapReady. On later resumes the camera is reset to the stored
        // point, and any panning that was not yet selected is dropped; the location permission is
        // not asked for again, the current-location button still asks.
        if (googleMap != null) {
            // Passing false keeps a resume from raising the permission dialog again after the user
            // has already answered it.
            drawMarker(false);
        }
    }

    private GoogleMap.OnCameraIdleListener onCameraIdleListener = new GoogleMap.OnCameraIdleListener() {

        @Override
        public void onCameraIdle() {
            onCallReverseGeo();
        }
    };

    /**
     * The camera target is the point under the centre pin, which is what the user is choosing.
     */
    private void onCallReverseGeo() {
        startGeocodeTask(googleMap.getCameraPosition().target.latitude,
                googleMap.getCameraPosition().target.longitude);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_img:
                    finish();
                    break;
                case R.id.select_btn:
                    if (mode == MODE_FROM) {
                        // Saving needs a successful geocode, because only onPostExecute sets
                        // latitude and longitude above zero. The address saved is whatever the
                        // text view holds at that moment. The screen closes whether or not
                        // anything was saved.
                        if (latitude > 0 && longitude > 0) {
                            TaxiApp.getInstance().getTempJob().setFromLatitude(latitude);
                            TaxiApp.getInstance().getTempJob().setFromLongitude(longitude);
                            TaxiApp.getInstance().getTempJob().setFromAddress(addressTv.getText().toString());
                        }

                    } else if (mode == MODE_TO) {
                        if (latitude > 0 && longitude > 0) {
                            TaxiApp.getInstance().getTempJob().setToLatitude(latitude);
                            TaxiApp.getInstance().getTempJob().setToLongitude(longitude);
                            TaxiApp.getInstance().getTempJob().setToAddress(addressTv.getText().toString());
                        }
                    }
                    finish();
                    break;

                case R.id.autocomplete_img:
                    startAutocompletePlace();
                    break;

                case R.id.current_location_btn:
                    // goToCurrentLocation animates the camera, but the geocode here reads the
                    // camera target right away, which can still be the old view. The idle listener
                    // then geocodes again once the animation settles.
                    goToCurrentLocation(true);
                    onCallReverseGeo();
                    break;

                default:
                    break;
            }
        }
    };

    private void startGeocodeTask(double latitude, double longitude) {
        // Cancelling the unfinished task means its onPostExecute is not called. A slow earlier
        // lookup therefore cannot overwrite the address of a newer position.
        if (geocodeTask != null && geocodeTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                geocodeTask.cancel(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        geocodeTask = new GeocodeTask();
        geocodeTask.execute(latitude, longitude);
    }

    /**
     * Reverse-geocodes one point off the main thread. lat and lon keep the requested point so that
     * onPostExecute can store the coordinates that belong to the returned address.
     */
    public class GeocodeTask extends AsyncTask<Double, Void, Address> {
        private double lat;
        private double lon;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button is enabled again only when an address is found. A failed or empty lookup
            // leaves it disabled until a later lookup succeeds.
            mSelectedBtn.setEnabled(false);
        }

        @Override
        protected Address doInBackground(Double... locations) {
            if (locations != null) {
                Geocoder geocoder = new Geocoder(SelectAddressOnMapActivity.this);
                lat = locations[0];
                lon = locations[1];
                try {
                    List<Address> listAddress = geocoder
                            .getFromLocation(locations[0], locations[1], 1);
                    if (listAddress != null && listAddress.size() > 0) {
                        return listAddress.get(0);
                    } else {
                        DebugLog.e("ListSize == 0");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns null both when no address matches and when the geocoder throws, so callers
            // cannot tell the two cases apart.
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // On null nothing is updated; the previous coordinates and text stay, with the button
            // disabled.
            if (address != null) {
                latitude = lat;
                longitude = lon;
                mSelectedBtn.setEnabled(true);
                addressTv.setText(address.getAddressLine(0));
            }
        }

    }

    /**
     * With the fine-location permission, registers for updates on GPS, plus the network provider
     * when GPS had no last fix. It moves at once if a last known fix exists. If both providers are
     * off, it shows the settings dialog instead. Without the permission, it asks only when
     * isRequestPermission is true.
     */
    private void goToCurrentLocation(boolean isRequestPermission) {
        // check permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location locationGPS = null;
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnable = false;
            boolean networkEnable = false;
            gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnable) {
                DebugLog.e("gps enable");
                // Updates come at most every 180000 ms (180 s) and only after at least 500 m of
                // movement.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 180 * 1000, 500, locationChange);
                locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (networkEnable && locationGPS == null) {
                DebugLog.e("network enable");
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 180 * 1000, 500, locationChange);
                locationGPS = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (!gpsEnable && !networkEnable) {
                // Neither gps nor network is manually enabled
                showGpsEnableDialog();
                return;
            }
            // With no last fix, the camera stays put until locationChange delivers one.
            if (locationGPS != null) {
                moveCurrentLocation(locationGPS);
            }
        } else {
            if (isRequestPermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Animates to the same max-minus-5 zoom and geocodes the fix directly, without waiting for the
     * camera to go idle.
     */
    private void moveCurrentLocation(Location locationGPS) {
        LatLng latLon = new LatLng(locationGPS.getLatitude(), locationGPS.getLongitude());
        googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(latLon, googleMap.getMaxZoomLevel() - 5));
        startGeocodeTask(latLon.latitude, latLon.longitude);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (locationManager != null) {
            // Updates are not registered again on resume unless drawMarker falls through to
            // goToCurrentLocation.
            locationManager.removeUpdates(locationChange);
        }
    }

    private LocationListener locationChange = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            DebugLog.d("location Change");
            // Every fix recentres the camera, so a fix arriving while the user pans moves the map
            // away from where they panned.
            moveCurrentLocation(location);
        }
    };

    /**
     * Only the positive button does anything: it opens the system location settings and falls back
     * to a chooser when no activity handles that action. The negative button is hidden.
     */
    private void showGpsEnableDialog() {
        TaxiDialog dialog = new TaxiDialog(this, getString(R.string.gps_enable_content),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (v.getId() == R.id.positive_btn) {
                            Intent callGPSSettingIntent = new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(callGPSSettingIntent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                startActivity(Intent.createChooser(callGPSSettingIntent, "Settings"));
                            }
                        }
                    }
                });
        dialog.setTitle(getString(R.string.gps_enable_title));
        dialog.setNegativeVisible(View.GONE);
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // On a grant, the location is fetched without asking again; a denial or other result
            // leaves the camera where it is.
            if (permissions.length == 1 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToCurrentLocation(false);
            }

        }
    }
}
