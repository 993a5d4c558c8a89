/*
 * Gson target for one fare entry per vehicle type, mapping capitalized JSON keys onto private
 * fields with plain getters and setters.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class AmountAllVehicleTypesResponse {

    @SerializedName("VehicleTypeId")
    private int vehicleTypeId;

    /**
     * Amount is a whole-number int, while Distance below is a double and keeps fractions.
     */
    @SerializedName("Amount")
    private int amount;

    @SerializedName("Distance")
    private double distance;

    /**
     * The JSON key Is7Seats maps to the field is7Seat, read through isIs7Seat. Renaming the field
     * keeps the wire key, because the annotation fixes it.
     */
    @SerializedName("Is7Seats")
    private boolean is7Seat;

    @SerializedName("Type")
    private int type;

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isIs7Seat() {
        return is7Seat;
    }

    public void setIs7Seat(boolean is7Seat) {
        this.is7Seat = is7Seat;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
