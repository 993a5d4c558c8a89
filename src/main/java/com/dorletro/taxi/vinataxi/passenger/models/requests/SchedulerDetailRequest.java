/*
 * Wraps one id as an int, unlike the String id used for removal.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class SchedulerDetailRequest {
    public SchedulerDetailRequest(int id) {
        this.id = id;
    }

    private int id;
}
