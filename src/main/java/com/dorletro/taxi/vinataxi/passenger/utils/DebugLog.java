package com.dorletro.taxi.vinataxi.passenger.utils;

import android.util.Log;

/**
 * Logs under one tag. A null message is logged as "null", because android.util.Log throws on
 * null.
 */
public class DebugLog {
    private static final String TAG = "VinaTaxi";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
