/*
 * Immutable carrier record implementing ICarrier: an id, a name, an in-service flag and a region
 * code, each fixed at construction and returned as given.
 */
package com.valsaro.callertunes.domain.model.carrier.impl;

import com.valsaro.callertunes.domain.components.authentication.ICarrier;

public class Carrier implements ICarrier {
    private final String mId;
    private final String mName;
    /**
     * Stored, not derived: isInService reports exactly the value passed to the constructor.
     */
    private final boolean mInService;
    private final String mRegionCode;

    public Carrier(String id, String name, boolean inService, String regionCode) {
        mId = id;
        mName = name;
        mInService = inService;
        mRegionCode = regionCode;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public boolean isInService() {
        return mInService;
    }

    @Override
    public String getRegionCode() {
        return mRegionCode;
    }
}
