/*
 * Holds a recurring time window: every weekday mapped to an on/off flag, plus start and end times,
 * with a 12-hour text form.
 */
package com.valsaro.callertunes.ui.main.status_recurring;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * When a recurring status is on: the weekdays and the hours (24 h) it starts and ends.
 */
public class RecurringDateTime {
    public enum DAY {SUN, MON, TUE, WED, THU, FRI, SAT}

    /** Every day is a key; true = on that day. */
    public final Map<DAY, Boolean> days = new EnumMap<DAY, Boolean>(DAY.class);

    public final int startHour;
    public final int startMinute;
    public final int endHour;
    public final int endMinute;

    public RecurringDateTime(int startHour, int startMinute, int endHour, int endMinute) {
        // Every day starts off, so the map always has all seven keys.
        for (DAY day : DAY.values()) {
            days.put(day, Boolean.FALSE);
        }
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    /** "9:00 AM - 5:30 PM" */
    public String getStartAndEndDate() {
        return formatTime(startHour, startMinute) + " - " + formatTime(endHour, endMinute);
    }

    private static String formatTime(int hour, int minute) {
        // Hours 0 and 12 both show as 12; 17:30 gives 17 % 12 = 5 and becomes "5:30 PM".
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        // Locale.US keeps the digits and the AM/PM text fixed whatever the device language.
        return String.format(Locale.US, "%d:%02d %s", hour12, minute, hour < 12 ? "AM" : "PM");
    }
}
