package com.dorletro.taxi.vinataxi.passenger.message;

import com.google.gson.annotations.SerializedName;

/**
 * EventBus event, also parsed from the TCP push JSON. Types are listed in NotifyMessageType; for
 * type 10 the message is FinishJobInfo's JSON text.
 */
public class NotifyMessage {
    @SerializedName("NotifyType")
    private int notifyType;

    @SerializedName("Message")
    private String message;

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getMessage() {
        return message;
    }
}
