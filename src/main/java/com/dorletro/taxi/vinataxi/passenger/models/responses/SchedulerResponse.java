/*
 * One row of the scheduled-booking list, read-only. Unlike SchedulerDetailResponse it has no
 * coordinates and no converter, so getTime returns raw Int2010 seconds that callers must turn into
 * milliseconds themselves.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class SchedulerResponse {
    @SerializedName("Id")
    private int id;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    /**
     * Int2010 seconds (see DateUtils).
     */
    @SerializedName("Time")
    private int time;

    /**
     * 0 any, 1 four seats, 2 seven seats.
     */
    @SerializedName("VehicleType")
    private int vehicleType;

    public int getId() {
        return id;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getTime() {
        return time;
    }

    public int getVehicleType() {
        return vehicleType;
    }
}
