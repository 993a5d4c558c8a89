/*
 * Pairs a job id with a state value; the field names become the JSON keys.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class ConfirmJobRequest {
    public ConfirmJobRequest(int jobId, int state) {
        this.jobId = jobId;
        this.state = state;
    }

    private int jobId;
    private int state;
}
