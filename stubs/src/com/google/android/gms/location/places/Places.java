/*
 * Stand-in for the Google Play services Places client (play-services-places), which is not served in a
 * version that fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api<Api.ApiOptions.NotRequiredOptions> GEO_DATA_API = new Api<>();

    private Places() {
    }
}
