package com.dorletro.taxi.vinataxi.passenger.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.NumberFormat;

public class TaxiUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGlobalPhoneNumber(String phone) {
        return PhoneNumberUtils.isGlobalPhoneNumber(phone);
    }

    /**
     * Groups thousands with the default locale's separator, e.g. 120000 gives "120,000".
     */
    public static String formatIntegerNumber(int number) {
        return NumberFormat.getIntegerInstance().format(number);
    }

    /**
     * Parses the JSON text into the given type; callers pass isJson true. Empty text or text Gson
     * can't parse gives null.
     */
    public static Object getDataByType(boolean isJson, String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * Empty text or text Gson can't parse gives null.
     */
    public static <T> T getEntity(String json, Class<T> cls) {
        return fromJson(json, cls);
    }

    private static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLog.e("parse json: " + e.getMessage());
            return null;
        }
    }
}
