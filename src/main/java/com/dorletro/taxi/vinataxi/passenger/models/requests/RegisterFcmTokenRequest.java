package com.dorletro.taxi.vinataxi.passenger.models.requests;

/**
 * Only DataService.registerFcmToken names this type, and nothing calls that method.
 */
public class RegisterFcmTokenRequest {
}
