/*
 * Wraps the id the server gives a new job; an absent JobId reads as 0.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class CreateJobResponse {
    /**
     * 0 means no job was created.
     */
    @SerializedName("JobId")
    private int jobId;

    public int getJobId() {
        return jobId;
    }
}
