/*
 * Stand-in for Crashlytics (a Fabric kit), which is not served (its crash-report service is not
 * rebuilt). It does just what the app needs so the app's code runs.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
