/*
 * Builds a status of the Calendar type that also carries an event title and location. Its playing
 * texts come from the event instead of the status title and description. clone rebuilds a
 * CalendarStatus, so copies keep both event fields.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.status.IStatus;

/**
 * A status on during a calendar event.
 */
public class CalendarStatus extends Status {
    private final String mEventTitle;
    private final String mEventLocation;

    public CalendarStatus(String id, String title, String description, String imageUrl, int durationInMin,
                          boolean favorite, IRbt rbt, String eventTitle, String eventLocation) {
        super(id, StatusType.Calendar, title, description, imageUrl, durationInMin, favorite, rbt);
        mEventTitle = eventTitle;
        mEventLocation = eventLocation;
    }

    public String getEventTitle() {
        return mEventTitle;
    }

    public String getEventLocation() {
        return mEventLocation;
    }

    @Override
    public String getStatusPlayingInfo() {
        // The event title may be null here; no empty-string fallback is applied, unlike the
        // location below.
        return mEventTitle;
    }

    @Override
    public String getSubStatusPlayingInfo() {
        // A null location yields an empty string rather than null.
        return mEventLocation == null ? "" : mEventLocation;
    }

    @Override
    public IStatus clone() {
        return new CalendarStatus(getId(), getTitle(), getDescription(), getImageUrl(), getDurationInMin(), isFavorite(),
                getRbt(), mEventTitle, mEventLocation);
    }
}
