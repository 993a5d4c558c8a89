/*
 * Creates one shared Retrofit instance on first use and builds the two service proxies from it.
 * getApi and getMapApi are synchronized on the class, and getRetrofit is only reached through
 * them, so the client is built once. The base URL is fixed at that first build, so later property
 * changes have no effect. Responses declared as byte[] are returned as the raw body; other types
 * go to the scalars converter and then to Gson.
 */
package com.dorletro.taxi.vinataxi.passenger.api;

import com.dorletro.taxi.vinataxi.passenger.activities.TaxiApp;
import com.dorletro.taxi.vinataxi.passenger.utils.AppPreferences;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the services on first use. The server is set by the system properties vinataxi.server
 * (host), vinataxi.http.port and vinataxi.tcp.port. Every request carries the passenger's UserId,
 * Phone and DeviceId headers, read from the preferences when the request is sent.
 */
public class RetrofitAdapter {
    private static DataService dataService;
    private static MapService mapService;
    private static Retrofit retrofit;

    public static String getServerHost() {
        return System.getProperty("vinataxi.server", "203.0.113.3");
    }

    public static int getTcpPort() {
        // Integer.getInteger also falls back to 10006 when the property is set but is not a valid
        // integer.
        return Integer.getInteger("vinataxi.tcp.port", 10006);
    }

    public static synchronized DataService getApi() {
        if (dataService == null) {
            dataService = getRetrofit().create(DataService.class);
        }
        return dataService;
    }

    public static synchronized MapService getMapApi() {
        if (mapService == null) {
            mapService = getRetrofit().create(MapService.class);
        }
        return mapService;
    }

    private static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            // Preferences are read inside the interceptor for each request, so a
                            // changed user or phone is sent without rebuilding the client.
                            AppPreferences preferences = TaxiApp.getInstance().getAppPreferences();
                            // header() replaces any header of the same name already on the
                            // request.
                            Request request = chain.request().newBuilder()
                                    .header("UserId", String.valueOf(preferences.getUserId()))
                                    .header("Phone", preferences.getRegisteredPhone())
                                    .header("DeviceId", preferences.getDeviceId())
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://" + getServerHost() + ":" + Integer.getInteger("vinataxi.http.port", 80) + "/")
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(new Converter.Factory() {
                        // byte[] answers are the raw body, e.g. a photo.
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                            if (type != byte[].class) {
                                // Returning null passes the type on to the next factory.
                                return null;
                            }
                            return new Converter<ResponseBody, byte[]>() {
                                @Override
                                public byte[] convert(ResponseBody body) throws IOException {
                                    return body.bytes();
                                }
                            };
                        }
                    })
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
