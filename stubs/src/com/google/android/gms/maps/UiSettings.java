/*
 * Stand-in for the Google Play services maps client (play-services-maps), which is not served in a
 * version that fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    /**
     * Nothing is drawn, so there is no button to show.
     */
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
