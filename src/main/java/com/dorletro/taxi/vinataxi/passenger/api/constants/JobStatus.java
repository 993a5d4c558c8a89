/*
 * Integer job states numbered 1 to 8, with None last; as plain ints rather than an enum, nothing
 * rejects an unlisted value.
 */
package com.dorletro.taxi.vinataxi.passenger.api.constants;

public class JobStatus {
    public static final int Dispatching = 1;
    public static final int Pending = 2;
    public static final int Accepted = 3;
    public static final int Reached = 4;
    public static final int PickedUp = 5;
    public static final int Finished = 6;
    public static final int Canceled = 7;
    public static final int None = 8;
}
