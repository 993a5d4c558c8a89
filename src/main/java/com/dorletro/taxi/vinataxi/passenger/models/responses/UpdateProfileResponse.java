/*
 * Result flag of a profile update; a missing State key reads as 0, not as success.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileResponse {
    /**
     * 1 means the profile was saved.
     */
    @SerializedName("State")
    private int state;

    public int getState() {
        return state;
    }
}
