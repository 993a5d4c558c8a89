/*
 * Stand-in for the Fabric SDK, which is not served (its crash-report service is not rebuilt). It does
 * just what the app needs so the app's code runs.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
