/*
 * Contract for a yearly month and day with an enabled flag and its tone.
 */
package com.valsaro.callertunes.domain.model.slot;

import com.valsaro.callertunes.domain.model.rbt.IRbt;

/**
 * A yearly day (birthday, anniversary) on which the slot's caller hears its own tone.
 */
public interface ISpecialOccasion {
    /** 1-12 */
    int getMonth();
    int getDay();
    boolean isEnabled();
    IRbt getRbt();
}
