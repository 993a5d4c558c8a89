/*
 * Top-level autocomplete reply holding a status code string and the data block.
 */
package com.dorletro.taxi.vinataxi.passenger.models.map;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AutocompleteResponse {
    @SerializedName("code")
    public String Code;

    @SerializedName("data")
    public Autocomplete Data;

    /**
     * Returns null, not an empty list, when the data block is absent.
     */
    public ArrayList<Feature> getFeatures(){
        if (this.Data != null)
            return this.Data.Features;
        else
            return null;
    }

}
