/*
 * Iterable holidays, with a lookup of the one that falls on a given date.
 */
package com.valsaro.callertunes.domain.model.holiday;

import java.util.Date;

public interface IHolidayList extends Iterable<IHoliday> {
    /** The holiday on the same local day as date, or null. */
    IHoliday findHolidayAt(Date date);
}
