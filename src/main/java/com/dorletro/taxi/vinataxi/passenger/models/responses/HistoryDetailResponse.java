/*
 * Holds one finished trip as Gson fills it from the server. The getters pass raw values through,
 * except the two LatLng helpers, which rescale the stored integer coordinates to degrees. Rating
 * and comment are the only mutable fields, so a rating or comment entered on the device can be
 * stored back into the same object.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

/**
 * One finished trip. Coordinates are degrees times 1,000,000, X longitude and Y latitude; times
 * are Int2010 seconds (see DateUtils). DriverPhoto is a JSON array of byte values.
 */
public class HistoryDetailResponse {
    @SerializedName("DriverId")
    private int driverId;

    @SerializedName("DriverName")
    private String driverName;

    /**
     * Left null when DriverPhoto is absent from the JSON.
     */
    @SerializedName("DriverPhoto")
    private byte[] driverPhoto;

    /**
     * The plate.
     */
    @SerializedName("Place")
    private String place;

    /**
     * The taxi number.
     */
    @SerializedName("Vehicle")
    private String vehicle;

    /**
     * FromTime and ToTime stay as raw int seconds here; SchedulerDetailResponse.getTimeFromInt2010
     * shows the conversion of this encoding to epoch milliseconds.
     */
    @SerializedName("FromTime")
    private int fromTime;

    @SerializedName("ToTime")
    private int toTime;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("FromX")
    private int fromX;

    @SerializedName("FromY")
    private int fromY;

    @SerializedName("ToX")
    private int toX;

    @SerializedName("ToY")
    private int toY;

    @SerializedName("Remark")
    private String remark;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("PromotionAmount")
    private int promotionAmount;

    @SerializedName("PromotionCode")
    private String promotionCode;

    /**
     * 0 until the trip is rated.
     */
    @SerializedName("DriverRating")
    private double driverRating;

    @SerializedName("Comment")
    private String comment;

    /**
     * Null when the pickup coordinates are not set (0).
     */
    public LatLng getFromLatLng() {
        // Both X and Y must be non-zero, and latitude comes from Y first: FromX 10500000 with
        // FromY 20250000 gives LatLng(20.25, 10.5).
        if (fromX != 0 && fromY != 0)
            return new LatLng(fromY / 1000000.0, fromX / 1000000.0);
        else
            return null;
    }

    /**
     * Null when the drop-off coordinates are not set (0).
     */
    public LatLng getToLatLng() {
        // Follows the same rule and order as getFromLatLng: latitude from ToY, longitude from ToX,
        // and null if either is 0.
        if (toX != 0 && toY != 0)
            return new LatLng(toY / 1000000.0, toX / 1000000.0);
        else
            return null;
    }

    public int getDriverId() {
        return driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public byte[] getDriverPhoto() {
        return driverPhoto;
    }

    public String getPlace() {
        return place;
    }

    public String getVehicle() {
        return vehicle;
    }

    public int getFromTime() {
        return fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public String getRemark() {
        return remark;
    }

    public int getAmount() {
        return amount;
    }

    public int getPromotionAmount() {
        return promotionAmount;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public double getDriverRating() {
        return driverRating;
    }

    /**
     * Overwrites the value Gson read; because 0 means unrated, any non-zero value set here marks
     * the trip as rated for later readers of this object.
     */
    public void setDriverRating(double driverRating) {
        this.driverRating = driverRating;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Replaces the comment read from the server on this object only.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
}
