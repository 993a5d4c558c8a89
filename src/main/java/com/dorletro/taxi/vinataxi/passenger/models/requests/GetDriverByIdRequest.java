/*
 * Holds a single vehicleId int; the no-argument constructor leaves it at 0.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class GetDriverByIdRequest {
    public GetDriverByIdRequest() {
    }

    public GetDriverByIdRequest(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    private int vehicleId;
}
