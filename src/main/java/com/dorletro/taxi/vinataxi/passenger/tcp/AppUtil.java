/*
 * Static helpers for hex dumps, the current time, and formatting dates and numbers.
 */
package com.dorletro.taxi.vinataxi.passenger.tcp;

import android.text.format.Time;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {
	public static String bytesToHex(byte[] bytes) {
		char[] chars = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff makes the byte unsigned; the high nibble comes first, so -1 gives
			// "FF" and 0x3A gives "3A".
			int j = bytes[i] & 0xff;
			hexChars[i * 2] = chars[j >>> 4];
			hexChars[i * 2 + 1] = chars[j & 15];
		}
		return new String(hexChars);
	}
	
    public static long getCurrentSysTime() {
        Time time = new Time();
        time.setToNow();
        // true asks toMillis to ignore the daylight-saving flag.
        return time.toMillis(true);
    }
	
	public static CharSequence format(long timestamp, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format,
				Locale.CHINESE);
		return dateFormat.format(new Date(timestamp));
	}

	public static String format(double number, String format) {
		DecimalFormat decimalFormat = new DecimalFormat(format);
		// Uses DecimalFormat's default rounding; for example, "0.00" turns 3.14159 into "3.14".
		return decimalFormat.format(number);
	}
}
