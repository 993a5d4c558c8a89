/*
 * Stand-in for the Fabric SDK, which is not served (its crash-report service is not rebuilt). It does
 * just what the app needs so the app's code runs.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * with() only keeps the kits; nothing is reported anywhere.
 */
public final class Fabric {
    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }
}
