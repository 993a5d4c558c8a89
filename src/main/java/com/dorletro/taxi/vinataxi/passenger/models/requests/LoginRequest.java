/*
 * Holds the phone number and device name for logging in; the field names are the JSON keys.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class LoginRequest {
    public LoginRequest(String phone, String deviceName) {
        this.phone = phone;
        this.deviceName = deviceName;
    }

    private String phone;
    private String deviceName;
}
