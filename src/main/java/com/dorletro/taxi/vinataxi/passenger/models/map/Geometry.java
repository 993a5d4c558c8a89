/*
 * Point geometry whose coordinate list holds longitude, then latitude.
 */
package com.dorletro.taxi.vinataxi.passenger.models.map;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Geometry {

    @SerializedName("coordinates")
    public List<Float> Coordinates;
}
