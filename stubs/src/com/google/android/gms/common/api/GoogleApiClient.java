/*
 * Stand-in for the Google Play services base client (play-services-base), which is not served in a
 * version that fits this support-library code. It does just what the app needs so the app's code runs.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * The app builds this client but never queries it (its place search goes through its own map
 * service), so no connection is made and nothing fails.
 */
public final class GoogleApiClient {

    private GoogleApiClient() {
    }

    public void disconnect() {
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
