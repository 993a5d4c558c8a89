package com.dorletro.taxi.vinataxi.passenger.message;

/**
 * Every code here must keep a distinct value, because receivers tell message kinds apart only by
 * number. Order codes 5, 6, 8, 9 and 10 skip 7.
 */
public class NotifyMessageType {
    /**
     * Network changed from disconnected to connected
     */
    public static final int NETWORK_CONNECTED = 100;
    /**
     * Network changed from connected to disconnected
     */
    public static final int NETWORK_DISCONNECTED = 101;
    /**
     * Change current driver location
     */
    public static final int CHANGE_CURRENT_DRIVER_LOCATION = 102;

    /**
     * New notification
     */
    public static final int NEW_NOTIFICATION = 103;


    /**
     * Reset the order
     */
    public static final int RESET_ORDER = 18;


    public static final int REQUEST_LOGOUT = 2;


    public static final int PASSENGER_ORDER_PENDING = 5;
    public static final int PASSENGER_ORDER_DRIVER_ACCEPT = 6;
    public static final int PASSENGER_ORDER_DRIVER_CANCELED = 8;
    public static final int PASSENGER_ORDER_START = 9;
    public static final int PASSENGER_ORDER_FINISH = 10;


    public static final int VEHICLE_TO = 25;
}
