/*
 * Runs under Robolectric so the helpers can use Android classes on the JVM. Each test calls static
 * helpers of DateUtils, TaxiUtils and ProcessMessage directly and checks edge values. The only
 * shared state is the default locale, which one test changes and then restores.
 */
package com.dorletro.taxi.vinataxi.passenger;

import com.dorletro.taxi.vinataxi.passenger.models.responses.AdsInfoResponse;
import com.dorletro.taxi.vinataxi.passenger.service.ProcessMessage;
import com.dorletro.taxi.vinataxi.passenger.utils.DateUtils;
import com.dorletro.taxi.vinataxi.passenger.utils.TaxiUtils;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the history, schedule, fare and news screens rest on: server times, money and JSON text, phone numbers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void int2010CountsSecondsFrom2010InUtc() {
        // Zero is the unset time, so it gives a null date, and formatting it gives an empty string
        // rather than a 2010 date.
        assertNull(DateUtils.getDateFromInt2010(0));
        assertEquals("", DateUtils.getDateByFormat(0, "HH:mm dd/MM/yyyy"));
        assertEquals(1577836800000L, DateUtils.getDateFromInt2010(315532800).getTime()); // 2020-01-01T00:00Z
        // Integer.MAX_VALUE seconds is 2,147,483,647,000 ms, plus the 2010 offset of
        // 1,262,304,000,000 ms; reaching this value requires long arithmetic.
        assertEquals(3409787647000L, DateUtils.getDateFromInt2010(Integer.MAX_VALUE).getTime()); // no int overflow
    }

    @Test
    public void dayNamesFollowTheCalendarDayNotTwentyFourHours() {
        // The boundaries are built in the default time zone, which is the zone the day checks
        // compare against.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Date startOfToday = midnight.getTime();
        Date endOfYesterday = new Date(startOfToday.getTime() - 1);
        // Adding a calendar day reaches the next local midnight even on a day that is not 24 hours
        // long.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        Date startOfTomorrow = midnight.getTime();
        Date endOfToday = new Date(startOfTomorrow.getTime() - 1);

        // Both edges of today count as today, while one millisecond past either edge falls into
        // yesterday or tomorrow.
        assertTrue(DateUtils.isToday(startOfToday));
        assertTrue(DateUtils.isToday(endOfToday));
        assertTrue(DateUtils.isYesterday(endOfYesterday));
        assertFalse(DateUtils.isToday(endOfYesterday));
        assertFalse(DateUtils.isYesterday(startOfToday));
        assertTrue(DateUtils.isTomorrow(startOfTomorrow));
        assertFalse(DateUtils.isTomorrow(endOfToday));
        assertFalse(DateUtils.isToday(startOfTomorrow));
    }

    @Test
    public void amountsAreGroupedByThousands() {
        Locale locale = Locale.getDefault();
        // The grouping separator depends on the default locale, so the US locale fixes it as a
        // comma; the finally block restores the previous locale for later tests.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("1,234,567", TaxiUtils.formatIntegerNumber(1234567));
            assertEquals("-15,000", TaxiUtils.formatIntegerNumber(-15000));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void jsonTextBecomesTheListAndBadTextNothing() {
        // The anonymous TypeToken subclass keeps the generic element type, which a plain class
        // literal cannot express.
        Type type = new TypeToken<List<AdsInfoResponse>>() {
        }.getType();
        @SuppressWarnings("unchecked")
        List<AdsInfoResponse> list = (List<AdsInfoResponse>) TaxiUtils.getDataByType(true,
                "[{\"Id\":\"n1\",\"Title\":\"Chao mung\",\"Content\":\"CHAOBAN\",\"Url\":\"http://127.0.0.1/page/n1\",\"IsRead\":true},"
                        + "{\"Id\":\"n2\",\"Title\":\"Giam\",\"IsRead\":false}]", type);
        // The JSON keys are capitalised and the second entry lacks Content and Url, yet both
        // entries are read.
        assertEquals(2, list.size());
        assertEquals("n1", list.get(0).getId());
        assertEquals("http://127.0.0.1/page/n1", list.get(0).getUrl());
        assertTrue(list.get(0).isRead());
        assertFalse(list.get(1).isRead());
        // Empty, null and non-JSON text each yield null instead of throwing.
        assertNull(TaxiUtils.getDataByType(true, "", type));
        assertNull(TaxiUtils.getDataByType(true, null, type));
        assertNull(TaxiUtils.getDataByType(true, "server error", type));
        // For unparseable text the array helper returns an empty array, not null.
        AdsInfoResponse[] none = ProcessMessage.getEntityArray("server error", AdsInfoResponse[].class);
        assertEquals(0, none.length);
    }

    @Test
    public void phoneNumbersMayHoldDigitsAndALeadingPlus() {
        assertTrue(TaxiUtils.isGlobalPhoneNumber("0909123456"));
        assertTrue(TaxiUtils.isGlobalPhoneNumber("+84909123456"));
        // A plus is accepted only as the first character; empty text, spaces and letters all fail.
        assertFalse(TaxiUtils.isGlobalPhoneNumber(""));
        assertFalse(TaxiUtils.isGlobalPhoneNumber("0909 abc"));
        assertFalse(TaxiUtils.isGlobalPhoneNumber("09+09"));
    }
}
