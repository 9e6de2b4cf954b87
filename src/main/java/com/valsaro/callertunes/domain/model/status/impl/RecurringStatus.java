/*
 * Builds a status of the Recurring type that holds a RecurringDateTime. Its sub-info line is the
 * schedule text from getStartAndEndDate, while the main line stays the inherited title.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.ui.main.status_recurring.RecurringDateTime;

/**
 * A status on at the same hours on chosen weekdays.
 */
public class RecurringStatus extends Status {
    private final RecurringDateTime mDateTime;

    public RecurringStatus(String id, String title, String description, String imageUrl, int durationInMin,
                           boolean favorite, IRbt rbt, RecurringDateTime dateTime) {
        super(id, StatusType.Recurring, title, description, imageUrl, durationInMin, favorite, rbt);
        mDateTime = dateTime;
    }

    public RecurringDateTime getDateTime() {
        return mDateTime;
    }

    @Override
    public String getSubStatusPlayingInfo() {
        // Requires a non-null dateTime from the constructor; unlike the other subclasses, there is
        // no empty-string fallback here.
        return mDateTime.getStartAndEndDate();
    }

    @Override
    public IStatus clone() {
        // The copy gets the same RecurringDateTime object as the original, not a copy of it.
        return new RecurringStatus(getId(), getTitle(), getDescription(), getImageUrl(), getDurationInMin(), isFavorite(),
                getRbt(), mDateTime);
    }
}
