/*
 * Gson target for the logon reply: a state int, a count of new notifications and a code string.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

public class LogonResponse {
    @SerializedName("State")
    private int state;

    /**
     * The JSON key NotiCounter differs from the field name newNotifyCount, and only this
     * annotation links them, so keep it when renaming.
     */
    @SerializedName("NotiCounter")
    private int newNotifyCount;

    @SerializedName("Code")
    private String code;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getNewNotifyCount() {
        return newNotifyCount;
    }

    public void setNewNotifyCount(int newNotifyCount) {
        this.newNotifyCount = newNotifyCount;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
