// A replacement for the app's server, which can't be had, written from the app's calls.
// The map API: GET api/autocomplete over the shipped place list and GET api/route, a straight
// path of interpolated [lon,lat] pairs through the given points.
package backend;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MapApi {
    private static final int MAX_RESULTS = 10;
    /** Route points are about this far apart. */
    private static final double ROUTE_STEP_M = 150;

    private final Data data;

    MapApi(Data data) {
        this.data = data;
    }

    /** Places whose name or label holds the text (ignoring case and accents), nearest to the focus first. */
    Object autocomplete(Map<String, List<String>> query) {
        String text = fold(first(query, "text")).trim();
        final double lat = number(first(query, "focus.point.lat")), lng = number(first(query, "focus.point.lon"));
        List<Data.Place> found = new ArrayList<>();
        for (Data.Place place : data.places) {
            if (!text.isEmpty() && (fold(place.name).contains(text) || fold(label(place)).contains(text))) {
                found.add(place);
            }
        }
        final boolean focused = lat != 0 || lng != 0;
        if (focused) {
            Collections.sort(found, (a, b) -> Double.compare(Data.metres(lat, lng, a.lat, a.lng), Data.metres(lat, lng, b.lat, b.lng)));
        }
        List<Object> features = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        for (Data.Place place : found.subList(0, Math.min(found.size(), MAX_RESULTS))) {
            double km = focused ? Math.round(Data.metres(lat, lng, place.lat, place.lng) / 10) / 100.0 : 0;
            features.add(Store.map("type", "Feature",
                    "geometry", Store.map("type", "Point", "coordinates", Arrays.asList(place.lng, place.lat)),
                    "properties", Store.map("layer", "venue", "name", place.name, "label", label(place),
                            "locality", place.locality, "county", place.county, "region", place.region, "distance", km)));
            points.add(new double[] {place.lng, place.lat});
        }
        return Store.map("code", "ok", "data", Store.map("bbox", bbox(points), "features", features));
    }

    private static String label(Data.Place place) {
        return place.name + ", " + place.county + ", " + place.region;
    }

    /** Lower case without accents, so "ben thanh" finds "Bến Thành". */
    private static String fold(String text) {
        return Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }

    /** A path through the "lat,lng" points with a pair about every ROUTE_STEP_M metres. */
    Object route(Map<String, List<String>> query) {
        List<double[]> stops = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // The app passes its second point inside the first value ("lat,lng&point=lat,lng"), and
        // its HTTP client escapes that '&' and '=', so the value arrives whole.
        for (String value : query.containsKey("point") ? query.get("point") : Collections.<String>emptyList()) {
            values.addAll(Arrays.asList(value.split("&point=")));
        }
        for (String value : values) {
            String[] parts = value.split(",");
            if (parts.length != 2 || number(parts[0]) == 0 || number(parts[1]) == 0) {
                return Store.map("code", "InvalidPoint", "paths", new ArrayList<Object>());
            }
            stops.add(new double[] {number(parts[1]), number(parts[0])});
        }
        if (stops.size() < 2) {
            return Store.map("code", "InvalidPoint", "paths", new ArrayList<Object>());
        }
        List<double[]> path = new ArrayList<>();
        path.add(stops.get(0));
        double metres = 0;
        for (int i = 1; i < stops.size(); i++) {
            double[] a = stops.get(i - 1), b = stops.get(i);
            double leg = Data.metres(a[1], a[0], b[1], b[0]);
            metres += leg;
            int steps = Math.max(1, (int) Math.ceil(leg / ROUTE_STEP_M));
            for (int s = 1; s <= steps; s++) {
                path.add(new double[] {round(a[0] + (b[0] - a[0]) * s / steps), round(a[1] + (b[1] - a[1]) * s / steps)});
            }
        }
        List<Object> coordinates = new ArrayList<>();
        for (double[] point : path) {
            coordinates.add(Arrays.asList(point[0], point[1]));
        }
        List<Object> paths = new ArrayList<>();
        paths.add(Store.map("bbox", bbox(path), "distance", Math.round(metres), "points",
                Store.map("type", "LineString", "coordinates", coordinates)));
        return Store.map("code", "ok", "paths", paths);
    }

    private static double round(double degrees) {
        return Math.round(degrees * 1e6) / 1e6;
    }

    /** [minLon, minLat, maxLon, maxLat] of [lon, lat] points; empty for none. */
    private static List<Double> bbox(List<double[]> points) {
        if (points.isEmpty()) {
            return new ArrayList<>();
        }
        double minLng = 180, minLat = 90, maxLng = -180, maxLat = -90;
        for (double[] p : points) {
            minLng = Math.min(minLng, p[0]);
            maxLng = Math.max(maxLng, p[0]);
            minLat = Math.min(minLat, p[1]);
            maxLat = Math.max(maxLat, p[1]);
        }
        return Arrays.asList(minLng, minLat, maxLng, maxLat);
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
