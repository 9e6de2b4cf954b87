/*
 * Immutable latitude and longitude pair, stored exactly as given.
 */
package com.valsaro.callertunes.domain.components.status_manager;

/**
 * A place on the map, in degrees.
 */
public class ListenLocation {
    private final double mLatitude;
    private final double mLongitude;

    /**
     * No range check: any double, NaN included, is kept.
     */
    public ListenLocation(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
