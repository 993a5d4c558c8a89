/*
 * Keeps one app-wide tracker that feeds device locations to a single listener.
 * registerLocationTracking checks permission and providers, drops any earlier registration,
 * requests updates from each enabled provider and hands the listener a last known location at
 * once. Later fixes come through locationListener on the main looper. unregisterLocationTracking
 * stops the updates and clears the listener, which also makes isConnected false.
 */
package com.dorletro.taxi.vinataxi.passenger.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device location through LocationManager for one listener at a time, from register
 * until unregister.
 */
public class LocationTracking {
    /**
     * Passed to both providers as the minimum time (10 × 1000 = 10000 ms) and distance between
     * updates.
     */
    private static final long MIN_TIME_MS = 10 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private static LocationTracking instance;

    private LocationManager locationManager;
    private LocationChangeListener listener;

    public interface LocationChangeListener {
        /**
         * Neither the GPS nor the network provider is enabled.
         */
        void onConnectFail();

        /**
         * ACCESS_FINE_LOCATION is not granted.
         */
        void onRequestPermission();

        /**
         * The first call carries the last known location, which may be null.
         */
        void onLocationChange(Location location);
    }

    public static synchronized LocationTracking getInstance() {
        if (instance == null) {
            instance = new LocationTracking();
        }
        return instance;
    }

    public boolean isConnected() {
        return listener != null;
    }

    @SuppressLint("MissingPermission")
    public void registerLocationTracking(Context context, LocationChangeListener changeListener) {
        // The permission and provider failures return before the unregister call below, so an
        // earlier registration stays active.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            changeListener.onRequestPermission();
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGpsEnable && !isNetworkEnable) {
            changeListener.onConnectFail();
            return;
        }
        // Removing the old updates first keeps locationListener from being registered twice, and
        // later fixes go only to the new listener.
        unregisterLocationTracking();
        listener = changeListener;
        Location lastKnownLocation = null;
        if (isGpsEnable) {
            // Both providers, when enabled, send to the same locationListener, so fixes from GPS
            // and the network can arrive mixed.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                    locationListener, Looper.getMainLooper());
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (isNetworkEnable) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M,
                    locationListener, Looper.getMainLooper());
            // The GPS fix wins. The network one is used only when GPS has none.
            if (lastKnownLocation == null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        // This first call happens before register returns.
        listener.onLocationChange(lastKnownLocation);
    }

    public void unregisterLocationTracking() {
        if (locationManager != null) {
            // removeUpdates runs only once a register call has got past its checks. The listener
            // is cleared either way.
            locationManager.removeUpdates(locationListener);
        }
        listener = null;
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // This null check drops fixes that come in after unregister.
            if (listener != null) {
                listener.onLocationChange(location);
            }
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
}
