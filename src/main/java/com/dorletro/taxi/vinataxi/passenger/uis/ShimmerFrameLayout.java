package com.dorletro.taxi.vinataxi.passenger.uis;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's shimmer container; the effect and setBaseAlpha/startShimmerAnimation/
 * stopShimmerAnimation come from the Facebook Shimmer library.
 */
public class ShimmerFrameLayout extends com.facebook.shimmer.ShimmerFrameLayout {

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
