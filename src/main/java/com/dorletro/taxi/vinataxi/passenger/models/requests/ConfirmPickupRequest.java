/*
 * Gson body pairing a job id with an int pickup value; it has only the implicit no-argument
 * constructor, so callers build it empty and fill both fields through the setters.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

import com.google.gson.annotations.SerializedName;

public class ConfirmPickupRequest {
    @SerializedName("jobId")
    private int jobId;

    @SerializedName("pickup")
    private int pickup;

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public int getPickup() {
        return pickup;
    }

    public void setPickup(int pickup) {
        this.pickup = pickup;
    }
}
