/*
 * Gson target for one driver's profile and vehicle, plus the latest GPS fix as integer X/Y
 * coordinates with heading, speed and time. The coordinates stay raw in the fields. getLatLng,
 * getLatitude and getLongitude scale them by one million into degrees on demand, and only
 * getLatLng rejects non-positive values.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class DriverResponse {

    // Chi tiết thông tin tài xế

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("Phone")
    private String phone;

    /**
     * Photo is held as raw bytes straight from the JSON.
     */
    @SerializedName("Photo")
    private byte[] image;

    /**
     * RatingStar and TaxiRatingStar are doubles, so fractional averages survive parsing.
     */
    @SerializedName("RatingStar")
    private double ratingStar;

    @SerializedName("Plate")
    private String plate;

    @SerializedName("TaxiNo")
    private String taxiNo;

    @SerializedName("TaxiRatingStar")
    private double taxiRatingStar;

    @SerializedName("Company")
    private String company;

    @SerializedName("LastModified")
    private long lastModified;

    @SerializedName("Is7Seats")
    private boolean is7Seats;

    /**
     * The key IsFavourite maps to isFavourite; its accessors are isFavourite and setFavourite, and
     * the setter drops the is prefix.
     */
    @SerializedName("IsFavourite")
    private boolean isFavourite;

    /**
     * GpsTime is a long like LastModified, so both can exceed the int range.
     */
    @SerializedName("GpsTime")
    private long gpsTime;

    /**
     * X is longitude and Y is latitude, each in millionths of a degree, since the getters below
     * divide by 1000000.
     */
    @SerializedName("X")
    private int x;

    @SerializedName("Y")
    private int y;

    @SerializedName("Heading")
    private int heading;

    @SerializedName("Speed")
    private int speed;

    /**
     * Returns null unless both y and x are above zero. So a fix left at the default 0 and any
     * point with a negative latitude or longitude both give null, and callers must check. Example:
     * y = 10762622 and x = 106660172 give (10.762622, 106.660172).
     */
    public LatLng getLatLng() {
        if (y > 0 && x > 0) {
            return new LatLng((double) y / 1000000, (double) x / 1000000);
        }

        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's edits change this object's photo.
     */
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public double getRatingStar() {
        return ratingStar;
    }

    public void setRatingStar(double ratingStar) {
        this.ratingStar = ratingStar;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getTaxiNo() {
        return taxiNo;
    }

    public void setTaxiNo(String taxiNo) {
        this.taxiNo = taxiNo;
    }

    public double getTaxiRatingStar() {
        return taxiRatingStar;
    }

    public void setTaxiRatingStar(double taxiRatingStar) {
        this.taxiRatingStar = taxiRatingStar;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isIs7Seats() {
        return is7Seats;
    }

    public void setIs7Seats(boolean is7Seats) {
        this.is7Seats = is7Seats;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public long getGpsTime() {
        return gpsTime;
    }

    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Has no positivity check, unlike getLatLng: x = 0 gives 0.0 rather than null.
     */
    public double getLongitude() {
        return (double) x / 1000000;
    }

    /**
     * Uses the same scaling on y, for example 21028511 becomes 21.028511, and likewise has no
     * check.
     */
    public double getLatitude() {
        return (double) y / 1000000;
    }
}
