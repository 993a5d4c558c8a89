/*
 * Like LoginRequest, but also carries the user id; all three field names are sent as the JSON
 * keys.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class LogonRequest {
    public LogonRequest(int userId, String phone, String deviceName) {
        this.userId = userId;
        this.phone = phone;
        this.deviceName = deviceName;
    }

    private int userId;
    private String phone;
    private String deviceName;
}
