/*
 * Holds one scheduled booking read from the server. Its getters turn the stored integer
 * coordinates into degrees and the Int2010 time into epoch milliseconds, the same units LocalJob
 * uses for its coordinate and schedulerTime fields.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Coordinates are degrees times 1,000,000, X longitude and Y latitude. Time is Int2010 seconds
 * (see DateUtils).
 */
public class SchedulerDetailResponse {
    @SerializedName("Id")
    private int id;

    @SerializedName("FromX")
    private int fromX;

    @SerializedName("FromY")
    private int fromY;

    @SerializedName("ToX")
    private int toX;

    @SerializedName("ToY")
    private int toY;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("VehicleType")
    private int vehicleType;

    @SerializedName("Remark")
    private String remark;

    @SerializedName("Code")
    private String code;

    @SerializedName("Type")
    private int type;

    @SerializedName("Time")
    private int time;

    public int getId() {
        return id;
    }

    /**
     * Dividing by 1,000,000.0 gives a double: FromY 10500000 yields 10.5, while integer division
     * would drop the fraction.
     */
    public double getFromLatitude() {
        return fromY / 1000000.0;
    }

    public double getFromLongitude() {
        return fromX / 1000000.0;
    }

    public double getToLatitude() {
        return toY / 1000000.0;
    }

    public double getToLongitude() {
        return toX / 1000000.0;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public String getRemark() {
        return remark;
    }

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    /**
     * Time as epoch milliseconds.
     */
    public long getTimeFromInt2010() {
        // time * 1000L is computed in long arithmetic; in int it would overflow once time passes
        // 2,147,483 seconds. For example, time 60 gives 1262304000000 + 60000 = 1262304060000.
        return 1262304000000L + time * 1000L;
    }
}
