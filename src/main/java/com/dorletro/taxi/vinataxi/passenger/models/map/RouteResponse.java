/*
 * Gson model of a routing reply that turns the first returned path into map points for drawing a
 * route line.
 */
package com.dorletro.taxi.vinataxi.passenger.models.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RouteResponse implements Serializable {

    /**
     * Every returned path; only index 0 is read.
     */
    @SerializedName("paths")
    private List<Path> paths;

    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Returns null when any level is missing or there are fewer than two coordinates, since one
     * point cannot form a line. Each pair arrives as [longitude, latitude] and is swapped for
     * LatLng, so [106.7, 10.8] becomes LatLng(10.8, 106.7).
     */
    public List<LatLng> getListPoint() {
        if (paths == null || paths.size() <= 0 || paths.get(0).getPoints() == null
                || paths.get(0).getPoints().getCoordinates() == null
                || paths.get(0).getPoints().getCoordinates().size() <= 1) {
            return null;
        } else {
            List<LatLng> list = new ArrayList<>();
            for (Double[] it : paths.get(0).getPoints().getCoordinates()) {
                list.add(new LatLng(it[1], it[0]));
            }
            return list;
        }
    }

    public class Path implements Serializable {

        @SerializedName("bbox")
        private List<Double> bbox;

        @SerializedName("points")
        private Point points;

        public List<Double> getBbox() {
            return bbox;
        }

        public void setBbox(List<Double> bbox) {
            this.bbox = bbox;
        }

        public Point getPoints() {
            return points;
        }

        public void setPoints(Point points) {
            this.points = points;
        }
    }

    /**
     * Holds the path's coordinates as two-element arrays.
     */
    private class Point implements Serializable {

        @SerializedName("coordinates")
        private List<Double[]> coordinates;

        public List<Double[]> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<Double[]> coordinates) {
            this.coordinates = coordinates;
        }
    }
}
