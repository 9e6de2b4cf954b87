// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which the registry
// does not serve. The app only declares a field of this type.
package com.google.android.gms.analytics;

/**
 * Empty here, unlike the real Tracker, which has send and set.
 */
public class Tracker {
}
