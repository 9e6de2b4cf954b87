/*
 * Holds a private copy of the holidays. It finds the first holiday whose date falls on the same
 * calendar day as a given date, using the default time zone and calendar.
 */
package com.valsaro.callertunes.domain.model.holiday.impl;

import com.valsaro.callertunes.domain.model.holiday.IHoliday;
import com.valsaro.callertunes.domain.model.holiday.IHolidayList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HolidayList implements IHolidayList {
    private final List<IHoliday> mHolidays;

    public HolidayList(List<IHoliday> holidays) {
        mHolidays = new ArrayList<IHoliday>(holidays);
    }

    @Override
    public IHoliday findHolidayAt(Date date) {
        // date must not be null, because Calendar.setTime reads it at once.
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // One Calendar is reused for every holiday in the loop instead of making one per entry.
        Calendar holidayDay = Calendar.getInstance();

        for (IHoliday holiday : mHolidays) {
            if (holiday.getDate() == null) {
                continue;
            }

            holidayDay.setTime(holiday.getDate());
            // Year and day-of-year together identify one day: 09:00 and 23:30 on the same day
            // match, but the same day-of-year in another year does not.
            if (holidayDay.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                    && holidayDay.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return holiday;
            }
        }
        return null;
    }

    @Override
    public Iterator<IHoliday> iterator() {
        return mHolidays.iterator();
    }
}
