package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class ConfirmInvitedResponse {
    /**
     * 1 means the driver code was accepted.
     */
    @SerializedName("State")
    private int state;

    public int getState() {
        return state;
    }
}
