package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A previously used address. X and Y are degrees times 1,000,000, X longitude and Y latitude.
 */
public class HistoryAddressResponse {
    @SerializedName("Name")
    private String name;

    @SerializedName("Address")
    private String address;

    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return y / 1000000.0;
    }

    public double getLongitude() {
        return x / 1000000.0;
    }
}
