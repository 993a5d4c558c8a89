/*
 * Pairs a job id with a status value, both fixed at construction; the field names are the JSON
 * keys.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class UpdateClientStatusRequest {
    public UpdateClientStatusRequest(int jobId, int status) {
        this.jobId = jobId;
        this.status = status;
    }

    private int jobId;
    private int status;
}
