/*
 * Carries one job id; the empty constructor leaves it at 0, with no setter.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class GetWayPointHistoryRequest {
    public GetWayPointHistoryRequest() {
    }

    public GetWayPointHistoryRequest(int jobId) {
        this.jobId = jobId;
    }

    private int jobId;
}
