package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.dorletro.taxi.vinataxi.passenger.models.Job;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurrentJobResponse {
    /**
     * Null when the answer has no Jobs key.
     */
    @SerializedName("Jobs")
    private List<Job> jobList;

    public List<Job> getJobList() {
        return jobList;
    }
}
