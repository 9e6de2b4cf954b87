/*
 * Builds a status of the Location type that carries a place name, a text address and a
 * ListenLocation. The playing texts switch to the place name and the address. clone builds a
 * LocationStatus, so the place fields survive copying.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.status_manager.ListenLocation;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.status.IStatus;

/**
 * A status on while the user is at a place.
 */
public class LocationStatus extends Status {
    private final String mLocationName;
    private final String mAddress;
    private final ListenLocation mLocation;

    public LocationStatus(String id, String title, String description, String imageUrl, int durationInMin,
                          boolean favorite, IRbt rbt, String locationName, String address, ListenLocation location) {
        super(id, StatusType.Location, title, description, imageUrl, durationInMin, favorite, rbt);
        mLocationName = locationName;
        mAddress = address;
        mLocation = location;
    }

    public String getLocationName() {
        return mLocationName;
    }

    public String getAddress() {
        return mAddress;
    }

    public ListenLocation getLocation() {
        return mLocation;
    }

    @Override
    public String getStatusPlayingInfo() {
        // The place name may be null; no empty-string fallback is applied, unlike the address
        // below.
        return mLocationName;
    }

    @Override
    public String getSubStatusPlayingInfo() {
        return mAddress == null ? "" : mAddress;
    }

    @Override
    public IStatus clone() {
        // The ListenLocation object is passed on as it is, so the copy and the original share it.
        return new LocationStatus(getId(), getTitle(), getDescription(), getImageUrl(), getDurationInMin(), isFavorite(),
                getRbt(), mLocationName, mAddress, mLocation);
    }
}
