/*
 * Stand-in for the Google Play services base client (play-services-base), which is not served in a
 * version that fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
