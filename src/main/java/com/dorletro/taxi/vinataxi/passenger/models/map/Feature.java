/*
 * One place suggestion that pairs point geometry with descriptive properties and exposes
 * display-ready values.
 */
package com.dorletro.taxi.vinataxi.passenger.models.map;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Feature {

    @SerializedName("geometry")
    public Geometry Geometry;

    @SerializedName("properties")
    public Properties Properties;

    /**
     * Coordinates come longitude first, so index 0 is longitude and index 1 latitude; a missing
     * geometry gives 0.
     */
    public Float getLng(){

        return this.Geometry == null ? 0 : this.Geometry.Coordinates.get(0);
    }

    public Float getLat(){

        return this.Geometry == null ? 0 : this.Geometry.Coordinates.get(1);
    }

    public String getLabel(){

        return this.Geometry == null ? "" : this.Properties.Label;
    }

    /**
     * Falls back to the label when the name is null or empty.
     */
    public String getName() {
        return this.Geometry == null ? "" : TextUtils.isEmpty(this.Properties.Name) ? this.Properties.Label : this.Properties.Name;
    }

    /**
     * Joins locality, county and region as "A, B, C".
     */
    public String getAdmin() {
        return this.Geometry == null ? "" : String.format("%s, %s, %s",
                this.Properties.Locality,
                this.Properties.County,
                this.Properties.Region);
    }

    public double getDistance() {
        return Properties == null ? 0 : Properties.Distance;
    }
}
