/*
 * Gson model for the data part of an autocomplete reply: a bounding box plus place features.
 */
package com.dorletro.taxi.vinataxi.passenger.models.map;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Autocomplete {

    @SerializedName("bbox")
    public ArrayList<Double> BBox;

    @SerializedName("features")
    public ArrayList<Feature> Features;

}
