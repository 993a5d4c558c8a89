/*
 * Wraps one schedule id, held as a String here, fixed at construction.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class RemoveSchedulerRequest {
    public RemoveSchedulerRequest(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    private String scheduleId;
}
