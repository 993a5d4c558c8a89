/*
 * Holds the booking the passenger is composing as plain mutable fields. BookVehicleRequest's
 * constructor reads this object from TaxiApp's temp job and copies every field except
 * schedulerTime and schedulerId into its request, so the fields must be filled before that request
 * is built. The two LatLng getters turn the degree pairs into map points, or null when a pair is
 * unset.
 */
package com.dorletro.taxi.vinataxi.passenger.models;

import com.google.android.gms.maps.model.LatLng;

/**
 * The booking being prepared on the device. Coordinates are degrees, and 0 means not set.
 * Addresses may be "name;address". schedulerTime is epoch milliseconds, 0 for book now.
 */
public class LocalJob {
    private String code;
    private int type;
    private String remark;
    /**
     * Copied as is into BookVehicleRequest, together with vehicleOption and vehicleId.
     */
    private int vehicleType;
    private int vehicleId;
    private int vehicleOption;
    private String taxiNo;
    private String fromAddress;
    private String toAddress;
    /**
     * BookVehicleRequest stores the four coordinates as int degrees times 1,000,000 and cuts off
     * the fraction, so 10.5 becomes 10500000 and digits past the sixth decimal are lost.
     */
    private double fromLatitude;
    private double fromLongitude;
    private double toLatitude;
    private double toLongitude;
    /**
     * BookVehicleRequest copies neither this field nor schedulerId.
     */
    private long schedulerTime;
    private int schedulerId;

    /**
     * Null unless both pickup coordinates are set.
     */
    public LatLng getFromLatLng() {
        // Both values must be non-zero, so a point exactly on the equator or the prime meridian
        // also counts as unset; for example, (10.5, 0) gives null.
        if (fromLatitude != 0 && fromLongitude != 0)
            return new LatLng(fromLatitude, fromLongitude);
        else
            return null;
    }

    /**
     * Null unless both destination coordinates are set.
     */
    public LatLng getToLatLng() {
        // Uses the same test as the pickup: a 0 in either degree gives null, so callers get null
        // rather than a point at 0,0.
        if (toLatitude != 0 && toLongitude != 0)
            return new LatLng(toLatitude, toLongitude);
        else
            return null;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public int getVehicleOption() {
        return vehicleOption;
    }

    public void setVehicleOption(int vehicleOption) {
        this.vehicleOption = vehicleOption;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public void setTaxiNo(String taxiNo) {
        this.taxiNo = taxiNo;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public double getFromLatitude() {
        return fromLatitude;
    }

    public void setFromLatitude(double fromLatitude) {
        this.fromLatitude = fromLatitude;
    }

    public double getFromLongitude() {
        return fromLongitude;
    }

    public void setFromLongitude(double fromLongitude) {
        this.fromLongitude = fromLongitude;
    }

    public double getToLatitude() {
        return toLatitude;
    }

    public void setToLatitude(double toLatitude) {
        this.toLatitude = toLatitude;
    }

    public double getToLongitude() {
        return toLongitude;
    }

    public void setToLongitude(double toLongitude) {
        this.toLongitude = toLongitude;
    }

    public long getSchedulerTime() {
        return schedulerTime;
    }

    public void setSchedulerTime(long schedulerTime) {
        this.schedulerTime = schedulerTime;
    }

    public int getSchedulerId() {
        return schedulerId;
    }

    public void setSchedulerId(int schedulerId) {
        this.schedulerId = schedulerId;
    }
}
