/*
 * Wraps a single id string, fixed at construction.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class ReadNotifyRequest {
    public ReadNotifyRequest(String id) {
        this.id = id;
    }

    private String id;
}
