/*
 * Sends the received code together with the device id and phone, all fixed at construction.
 */
package com.dorletro.taxi.vinataxi.passenger.models.requests;

public class SendActiveCodeRequest {
    public SendActiveCodeRequest(String deviceId, String phone, String code) {
        this.deviceId = deviceId;
        this.phone = phone;
        this.code = code;
    }

    private String deviceId;
    private String phone;
    private String code;
}
