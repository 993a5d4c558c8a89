package com.dorletro.taxi.vinataxi.passenger.api.constants;

/**
 * Int codes for a job cancellation reason, where 0 means no reason was given and 4 covers any
 * other reason.
 */
public class ReasonCancelConstant {
    public static final int NONE = 0;

    public static final int DRIVER_SO_FAR = 1;
    public static final int DRIVER_NO_PICKUP = 2;
    public static final int DRIVER_CALL_ORTHER = 3;
    public static final int OTHER_REASON = 4;
}
