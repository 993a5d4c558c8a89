package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion code. With Percent above 0 the discount is that share of the fare, capped at
 * Amount; otherwise Amount is a flat discount. ToTime is Int2010 seconds (see DateUtils).
 */
public class PromotionResponse {
    @SerializedName("Id")
    private int id;

    @SerializedName("Code")
    private String code;

    @SerializedName("Percent")
    private int percent;

    @SerializedName("Amount")
    private int amount;

    @SerializedName("ToTime")
    private int toTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPercent() {
        return percent;
    }

    public int getAmount() {
        return amount;
    }

    public int getToTime() {
        return toTime;
    }
}
