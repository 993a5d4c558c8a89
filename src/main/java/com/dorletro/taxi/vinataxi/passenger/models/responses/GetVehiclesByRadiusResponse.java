/*
 * Wraps the list of nearby Vehicle entries; the list is null, not empty, when the Vehicles key is
 * missing.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.dorletro.taxi.vinataxi.passenger.models.Vehicle;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetVehiclesByRadiusResponse {
    @SerializedName("Vehicles")
    private List<Vehicle> vehicles;

    public List<Vehicle> getVehicles() {
        return vehicles;
    }
}
