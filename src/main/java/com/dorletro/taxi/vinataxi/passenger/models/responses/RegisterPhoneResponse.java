/*
 * Shared answer model for the two registration calls. Every field keeps its default when its key
 * is missing, so a State absent from the JSON reads as 0, the same as "code sent" or "known
 * passenger".
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of PassengerRegister (State 0 = code sent) and PassengerActivateAccount (State 5 = new
 * passenger, 0 = known passenger).
 */
public class RegisterPhoneResponse {
    @SerializedName("State")
    private int state;

    @SerializedName("UserId")
    private int userId;

    @SerializedName("Email")
    private String email;

    @SerializedName("Name")
    private String name;

    public int getState() {
        return state;
    }

    public int getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }
}
