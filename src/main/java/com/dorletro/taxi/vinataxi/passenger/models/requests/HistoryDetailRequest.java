/*
 * Same shape as the waypoint request: one jobId, which is 0 when built empty.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class HistoryDetailRequest {
    public HistoryDetailRequest() {
    }

    public HistoryDetailRequest(int jobId) {
        this.jobId = jobId;
    }

    private int jobId;
}
