/*
 * Wraps one id string, supplied only through its constructor.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class PhotoNotifyRequest {
    public PhotoNotifyRequest(String id) {
        this.id = id;
    }

    private String id;
}
