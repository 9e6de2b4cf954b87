/*
 * Contract for a dated holiday with an enabled flag and the tone for that day; clone returns a
 * separate holiday object.
 */
package com.valsaro.callertunes.domain.model.holiday;

import com.valsaro.callertunes.domain.model.rbt.IRbt;

import java.util.Date;

/**
 * A public holiday with the tone played on that day, when the user enabled it.
 */
public interface IHoliday {
    String getId();
    String getName();
    /** The holiday's day (local midnight). */
    Date getDate();
    boolean isEnabled();
    IRbt getRbt();
    IHoliday clone();
}
