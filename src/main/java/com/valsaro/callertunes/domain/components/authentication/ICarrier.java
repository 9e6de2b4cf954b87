/*
 * Describes a carrier; when its region code is not empty, a state may save it as the app region.
 */
package com.valsaro.callertunes.domain.components.authentication;

/**
 * A mobile carrier the service works with.
 */
public interface ICarrier {
    String getId();
    String getName();
    /** false: the service is coming to this carrier but is not available yet. */
    boolean isInService();
    String getRegionCode();
}
