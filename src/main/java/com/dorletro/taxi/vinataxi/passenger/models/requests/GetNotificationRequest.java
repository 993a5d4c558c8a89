/*
 * Carries the single onlyNew flag, fixed at construction with no setter.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class GetNotificationRequest {
    public GetNotificationRequest(boolean onlyNew) {
        this.onlyNew = onlyNew;
    }

    private boolean onlyNew;
}
