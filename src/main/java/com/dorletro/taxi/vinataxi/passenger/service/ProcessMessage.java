/*
 * Gson and Base64 helpers for the TCP message format. Outgoing objects become Base64-encoded JSON
 * ending in CRLF. Incoming frames are Base64-decoded, parsed into NotifyMessage and posted on the
 * default EventBus. The entity helpers return empty or null results instead of throwing.
 */
package com.dorletro.taxi.vinataxi.passenger.service;

import android.util.Base64;

import com.google.gson.Gson;
import com.dorletro.taxi.vinataxi.passenger.message.NotifyMessage;
import com.dorletro.taxi.vinataxi.passenger.utils.DebugLog;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProcessMessage {

    public static String getJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static String getMessage(Object obj) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(obj);
        // NO_WRAP keeps the Base64 on one line, so the appended CRLF is the only line break and
        // marks the frame end.
        return Base64.encodeToString(jsonString.getBytes(), Base64.NO_WRAP) + "\r\n";
    }

    public static String getJson(String value) {
        // The text is built from the decoded bytes with the platform default charset.
        return new String(Base64.decode(value, Base64.DEFAULT));
    }

    public static <T> List<T> getEntities(String jsonString, Class<T[]> cls) {
        ArrayList<T> list = new ArrayList<>();
        try {
            if (jsonString != null && jsonString.length() > 0) {
                // Null or empty input, or any exception, yields an empty list, never null.
                Object[] arr = getEntityArray(jsonString, cls);
                for (int i = 0; i < arr.length; i++) {
                    list.add((T) arr[i]);
                }
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static <T> T[] getEntityArray(String jsonString, Class<T[]> cls) {
        if (jsonString != null && jsonString.length() > 0) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonString, cls);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On empty input or a parse failure it builds a zero-length array of the element type by
        // reflection, so callers can still iterate.
        return (T[]) Array.newInstance(cls.getComponentType(), 0);
    }

    public static <T> T getEntity(String jsonString, Class<T> cls) {
        if (jsonString != null && jsonString.length() > 0) {
            try {
                Gson gson = new Gson();
                return gson.fromJson(jsonString, cls);
            } catch (Exception e) {
                // Malformed JSON gives null, just as empty input does.
                return null;
            }
        }
        return null;
    }

    public static void parseTCP(String str) {
        String message = getJson(str);
        DebugLog.d("TCP: " + message);

        // Decoded frames containing "PassgerHello" are only logged. Others are parsed and posted,
        // and the posted value is null when parsing fails.
        if (!message.contains("PassgerHello")) {
            NotifyMessage notifyMessage = getEntity(message, NotifyMessage.class);
            EventBus.getDefault().post(notifyMessage);
        }

    }
}
