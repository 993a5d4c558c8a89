/*
 * Holds one driver position report exactly as the server sends it. Unlike Vehicle, no getter here
 * converts X and Y, so callers divide by 1,000,000 themselves; for example, Y 10500000 is latitude
 * 10.5 degrees.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * X and Y are degrees times 1,000,000, X longitude and Y latitude, as in DriverResponse.
 */
public class DriverLocationResponse {
    @SerializedName("GpsTime")
    private long gpsTime;

    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    @SerializedName("Heading")
    private int heading;

    @SerializedName("Speed")
    private int speed;

    public long getGpsTime() {
        return gpsTime;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getHeading() {
        return heading;
    }

    public int getSpeed() {
        return speed;
    }
}
