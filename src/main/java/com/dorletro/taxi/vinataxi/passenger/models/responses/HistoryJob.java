/*
 * One row of trip history as Gson fills it: the job id, a JobStatus code, both addresses and the
 * call time, all read-only. CallTime is returned as raw seconds and is not converted to
 * milliseconds here.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class HistoryJob {
    @SerializedName("JobId")
    private int jobId;

    /**
     * A JobStatus value.
     */
    @SerializedName("Status")
    private int status;

    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    /**
     * Int2010 seconds (see DateUtils).
     */
    @SerializedName("CallTime")
    private int callTime;

    public int getJobId() {
        return jobId;
    }

    public int getStatus() {
        return status;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getCallTime() {
        return callTime;
    }
}
