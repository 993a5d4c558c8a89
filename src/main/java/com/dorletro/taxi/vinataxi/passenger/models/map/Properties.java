/*
 * Descriptive fields of a place suggestion, bound by Gson to lower-case keys; Feature reads label,
 * name, locality, county, region and distance.
 */
package com.dorletro.taxi.vinataxi.passenger.models.map;

import com.google.gson.annotations.SerializedName;

public class Properties {

    @SerializedName("label")
    public String Label;

    @SerializedName("name")
    public String Name;

    @SerializedName("county")
    public String County;

    @SerializedName("locality")
    public String Locality;

    @SerializedName("region")
    public String Region;

    @SerializedName("region_gid")
    public int Regiongid;

    @SerializedName("layer")
    public String Layer;

    @SerializedName("distance")
    public double Distance;

}
