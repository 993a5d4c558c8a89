/*
 * Request body for fares across vehicle types that carries a trip's start and end as integer
 * coordinates. Gson writes latitudes under y keys and longitudes under x keys.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

import com.google.gson.annotations.SerializedName;

public class AmountAllVehicleTypesRequest {

    // Lấy giá cước tất cả các dòng xe

    @SerializedName("y1")
    private int fromLat;

    @SerializedName("x1")
    private int fromLon;

    @SerializedName("y2")
    private int toLat;

    @SerializedName("x2")
    private int toLon;

    public AmountAllVehicleTypesRequest() {
    }

    /**
     * Arguments run start latitude, start longitude, end latitude, end longitude; passing them in
     * another order puts values under the wrong y1/x1/y2/x2 keys.
     */
    public AmountAllVehicleTypesRequest(int fromLat, int fromLon, int toLat, int toLon) {
        this.fromLat = fromLat;
        this.fromLon = fromLon;
        this.toLat = toLat;
        this.toLon = toLon;
    }
}
