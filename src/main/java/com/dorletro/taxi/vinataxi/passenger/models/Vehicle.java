package com.dorletro.taxi.vinataxi.passenger.models;

import com.google.gson.annotations.SerializedName;

/**
 * A car near the map centre. X and Y are degrees times 1,000,000, X longitude and Y latitude.
 */
public class Vehicle {
    @SerializedName("Id")
    private int id;

    @SerializedName("TaxiNo")
    private String taxiNo;

    @SerializedName("Plate")
    private String plate;

    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    @SerializedName("Heading")
    private int heading;

    /**
     * 1 four seats, 2 seven seats.
     */
    @SerializedName("VehicleType")
    private int vehicleType;

    public int getId() {
        return id;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public String getPlate() {
        return plate;
    }

    public double getLatitude() {
        return y / 1000000.0;
    }

    public double getLongitude() {
        return x / 1000000.0;
    }

    public int getHeading() {
        return heading;
    }

    public int getVehicleType() {
        return vehicleType;
    }
}
