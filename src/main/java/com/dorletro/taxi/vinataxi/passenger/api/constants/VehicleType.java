package com.dorletro.taxi.vinataxi.passenger.api.constants;

/**
 * Int codes for the requested vehicle size, where 0 accepts any seat count.
 */
public class VehicleType {
    public static final int ANY_SEAT = 0;
    public static final int FOUR_SEAT = 1;
    public static final int SEVEN_SEAT = 2;
}
