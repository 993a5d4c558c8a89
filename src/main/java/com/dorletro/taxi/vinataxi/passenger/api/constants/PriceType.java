package com.dorletro.taxi.vinataxi.passenger.api.constants;

/**
 * Int codes for how a fare is priced: 0 for a taximeter price and 1 for a fixed price.
 */
public class PriceType {
    public static final int PRICE_TAXIMETER = 0;
    public static final int PRICE_FIXED = 1;
}
