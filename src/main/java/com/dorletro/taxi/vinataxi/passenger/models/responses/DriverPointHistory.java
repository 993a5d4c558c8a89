/*
 * One point on a driver's recorded track, read by Gson from X and Y. The getters turn it into
 * degrees for the map.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class DriverPointHistory {

    private double latitude;

    private double longitude;

    // Coordinates are sent as integers scaled by 1e6
    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    /**
     * Computed from Y on each call, for example Y = 21028511 gives 21.028511.
     */
    public double getLatitude() {
        return (double) y / 1000000;
    }

    public double getLongitude() {
        return (double) x / 1000000;
    }

    /**
     * Builds a Maps LatLng with latitude from Y first, then longitude from X.
     */
    public LatLng getLatLng() {
        return new LatLng((double) y / 1000000, (double) x / 1000000);
    }
}
