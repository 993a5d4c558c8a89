package com.dorletro.taxi.vinataxi.passenger;

public final class Manifest {

    /**
     * Custom permission names. Each is this app's package name plus ".permission." and a suffix,
     * the form the C2D_MESSAGE note below describes.
     */
    public static final class permission {
        /**
         * Permission Sets the name for your application's custom broadcast permission.
         *
         * The name must have the form
         * "your.package.name.permission.C2D_MESSAGE".
         *
         * For example, if your Android application has the package name
         * "com.google.android.gcm.demo" then the custom permission name would be
         * "com.google.android.gcm.demo.permission.C2D_MESSAGE".
         **/
        public static final String C2D_MESSAGE = "com.dorletro.taxi.vinataxi.passenger.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dorletro.taxi.vinataxi.passenger.permission.MAPS_RECEIVE";
    }
}
