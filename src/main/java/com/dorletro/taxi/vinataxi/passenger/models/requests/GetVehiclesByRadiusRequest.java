/*
 * Describes a search around one point: integer coordinates that Gson writes under the keys x for
 * longitude and y for latitude, plus a radius, company and vehicle filters, and a cap on results.
 * Every field has a getter and setter, so a request can be changed after it is built and before it
 * is sent.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

import com.google.gson.annotations.SerializedName;

public class GetVehiclesByRadiusRequest {

    @SerializedName("x")
    private int longitude;

    @SerializedName("y")
    private int latitude;

    /**
     * Without SerializedName, companyId, radius, vehicleOption and maxResult go out under their
     * own field names.
     */
    private int companyId;

    private int radius;

    private int vehicleOption;

    private int maxResult;

    /**
     * Takes latitude before longitude, the reverse of the x-then-y key order; calling it with
     * (longitude, latitude) sends the point swapped.
     */
    public GetVehiclesByRadiusRequest(int latitude, int longitude, int companyId, int radius, int vehicleOption, int maxResult) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.companyId = companyId;
        this.radius = radius;
        this.vehicleOption = vehicleOption;
        this.maxResult = maxResult;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getVehicleOption() {
        return vehicleOption;
    }

    public void setVehicleOption(int vehicleOption) {
        this.vehicleOption = vehicleOption;
    }

    public int getMaxResult() {
        return maxResult;
    }

    public void setMaxResult(int maxResult) {
        this.maxResult = maxResult;
    }
}
