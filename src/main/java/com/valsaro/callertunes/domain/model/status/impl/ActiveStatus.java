/*
 * Records which status was turned on and when, then works out the time left from the status's
 * duration on each call, so the value shrinks as the clock moves.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.foundation.time.Time;

import java.util.Date;

public class ActiveStatus implements IActiveStatus {
    private final IStatus mStatus;
    private final StatusType mStatusType;
    private final Date mActivatedTime;

    public ActiveStatus(IStatus status, StatusType statusType, Date activatedTime) {
        mStatus = status;
        mStatusType = statusType;
        mActivatedTime = activatedTime;
    }

    @Override
    public IStatus getStatus() {
        return mStatus;
    }

    @Override
    public StatusType getStatusType() {
        return mStatusType;
    }

    @Override
    public Date getActivatedTime() {
        return mActivatedTime;
    }

    @Override
    public Time getRemainingTime() {
        // There is no end to compute when the status or start time is missing, or when a duration
        // of 0 means the status stays on until turned off.
        if (mStatus == null || mStatus.getDurationInMin() == 0 || mActivatedTime == null) {
            return null;
        }

        // The 60L promotes the math to long, avoiding int overflow. A 30-minute status started at
        // T ends at T+1,800,000 ms, and 10 minutes in it has 1,200,000 ms left. Once past the end,
        // the value is clamped to 0.
        long end = mActivatedTime.getTime() + mStatus.getDurationInMin() * 60L * 1000L;
        return new Time(Math.max(0, end - System.currentTimeMillis()));
    }
}
