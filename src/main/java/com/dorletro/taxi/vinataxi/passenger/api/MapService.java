/*
 * Declares two Retrofit GET calls to a map service, one for place autocomplete and one for
 * routing, with every argument sent as a URL query parameter. Autocomplete results are biased
 * toward the focus point given by the longitude and latitude. Both calls take the API version and
 * key on every request.
 */
package com.dorletro.taxi.vinataxi.passenger.api;

import com.dorletro.taxi.vinataxi.passenger.models.map.AutocompleteResponse;
import com.dorletro.taxi.vinataxi.passenger.models.map.RouteResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface MapService {
    @GET("api/autocomplete")
    Observable<AutocompleteResponse> searchPlaceAutocomplete(@Query("focus.point.lon") double longitude,
                                                             @Query("focus.point.lat") double lattitude,
                                                             @Query("text") String query,
                                                             @Query("api-version") String apiVersion,
                                                             @Query("apikey") String apiKey);

    /**
     * Because point is marked encoded, Retrofit inserts the string as-is without URL-encoding it,
     * so the caller must pass a value that is already escaped.
     */
    @GET("api/route")
    Observable<RouteResponse> getRoute(@Query("api-version") String apiVersion,
                                       @Query("apikey") String apiKey,
                                       @Query("points_encoded") boolean encoded,
                                       @Query(value = "point", encoded = true) String points);
}
