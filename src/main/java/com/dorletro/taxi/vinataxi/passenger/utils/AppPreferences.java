/*
 * Keeps the passenger app's settings and session in one named SharedPreferences file. The generic
 * getters and putters take any key, and the named accessors wrap fixed keys in the same file. Each
 * AppPreferences instance opens that file by name, so separate instances read each other's writes.
 * Every write goes through apply(), which updates the in-memory values at once and saves to disk
 * in the background.
 */
package com.dorletro.taxi.vinataxi.passenger.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the app's SharedPreferences file. The named getters use the same file as the generic
 * ones, so putString("RegisteredPhone", ...) and setRegisteredPhone write the same value.
 */
public class AppPreferences {
    /**
     * The file name decides where everything is stored, so renaming it would leave values saved
     * earlier in a file nothing reads.
     */
    private static final String PREFS_NAME = "vinataxi_passenger";
    private static final String KEY_DEFAULT_LANGUAGE = "DefaultLanguage";
    private static final String KEY_DEVICE_ID = "DeviceId";
    private static final String KEY_REGISTERED_PHONE = "RegisteredPhone";
    private static final String KEY_USER_ID = "UserId";

    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // Because apply() updates memory before the disk write, a getBoolean call right after this
        // sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * -1 until a language is stored; 0 is "vi" and 1 is "en".
     */
    public int getDefaultLanguage() {
        // The value is stored as an int, so reading this key with getString would throw a
        // ClassCastException.
        return preferences.getInt(KEY_DEFAULT_LANGUAGE, -1);
    }

    public void setDefaultLanguage(int language) {
        preferences.edit().putInt(KEY_DEFAULT_LANGUAGE, language).apply();
    }

    public String getDeviceId() {
        // Missing values come back as "" rather than null, so callers check for emptiness, not
        // null.
        return preferences.getString(KEY_DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        putString(KEY_DEVICE_ID, deviceId);
    }

    public String getRegisteredPhone() {
        return preferences.getString(KEY_REGISTERED_PHONE, "");
    }

    public void setRegisteredPhone(String phone) {
        putString(KEY_REGISTERED_PHONE, phone);
    }

    /**
     * 0 means no passenger is logged in.
     */
    public int getUserId() {
        // Stored as an int, as in setUserId; writing this key through putString would make this
        // read throw.
        return preferences.getInt(KEY_USER_ID, 0);
    }

    public void setUserId(int userId) {
        preferences.edit().putInt(KEY_USER_ID, userId).apply();
    }
}
