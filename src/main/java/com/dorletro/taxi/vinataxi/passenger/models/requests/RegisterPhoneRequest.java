/*
 * Carries device id, phone, name and email, all set once in the constructor and never changed; the
 * field names are the JSON keys.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class RegisterPhoneRequest {
    public RegisterPhoneRequest(String deviceId, String phone, String name, String email) {
        this.deviceId = deviceId;
        this.phone = phone;
        this.name = name;
        this.email = email;
    }

    private String deviceId;
    private String phone;
    private String name;
    private String email;
}
