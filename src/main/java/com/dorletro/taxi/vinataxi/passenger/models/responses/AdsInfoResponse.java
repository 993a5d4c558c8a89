/*
 * Read-only model that Gson fills from the JSON keys named in the annotations. Nothing here sets a
 * field, so an absent key leaves a string null and IsRead false.
 */
package com.dorletro.taxi.vinataxi.passenger.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * A company notification or advertisement; Url is the page shown for it.
 */
public class AdsInfoResponse {
    /**
     * Kept as text, unlike the int ids of the other responses.
     */
    @SerializedName("Id")
    private String id;

    @SerializedName("Title")
    private String title;

    @SerializedName("Content")
    private String content;

    @SerializedName("Url")
    private String url;

    @SerializedName("IsRead")
    private boolean read;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return read;
    }
}
