/*
 * Carries one notification id string, set only through the constructor.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class DeleteNotificationRequest {
    public DeleteNotificationRequest(String id) {
        this.id = id;
    }

    private String id;
}
