/*
 * Holds everything needed to book a scheduled trip in public fields, all filled at once by the
 * single constructor.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class BookScheduleRequest {
    /**
     * Thirteen positional arguments, many of them int: fromX and fromY come before fromAddress,
     * toX and toY before toAddress, and a swapped pair still compiles.
     */
    public BookScheduleRequest(int appId, long time, int fromX, int fromY, String fromAddress, int toX, int toY,
                               String toAddress, int vehicleType, String remark, String code, int numberVehicles, int type) {

        this.appId = appId;
        this.time = time;
        this.fromX = fromX;
        this.fromY = fromY;
        this.fromAddress = fromAddress;
        this.toX = toX;
        this.toY = toY;
        this.toAddress = toAddress;
        this.vehicleType = vehicleType;
        this.remark = remark;
        this.code = code;
        this.numberVehicles = numberVehicles;
        this.type = type;

    }

    /**
     * Fields are public and non-final, so any caller can change a value after construction.
     */
    public int appId;
    /**
     * time is the only long field, so it can hold values beyond the int range.
     */
    public long time;
    public int fromX;
    public int fromY;
    public String fromAddress;
    public int toX;
    public int toY;
    public String toAddress;
    public int vehicleType;
    public String remark;
    public String code;
    public int numberVehicles;
    public int type;

}
