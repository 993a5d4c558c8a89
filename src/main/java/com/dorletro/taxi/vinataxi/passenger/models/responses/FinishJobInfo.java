package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Trip summary pushed over TCP (notify type 10) and passed to FinishJobActivity as an extra.
 * Distance is in km.
 */
public class FinishJobInfo implements Serializable {
    @SerializedName("FromAddress")
    private String fromAddress;

    @SerializedName("ToAddress")
    private String toAddress;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("Discount")
    private int discount;

    @SerializedName("Distance")
    private double distance;

    public String getFromAddress() {
        return fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public int getAmount() {
        return amount;
    }

    public int getDiscount() {
        return discount;
    }

    public double getDistance() {
        return distance;
    }
}
