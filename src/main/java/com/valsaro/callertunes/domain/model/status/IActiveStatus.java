/*
 * Contract for the status currently on: the status, its type, when it was turned on, and how long
 * remains.
 */
package com.valsaro.callertunes.domain.model.status;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.foundation.time.Time;

import java.util.Date;

/**
 * The status that is on now.
 */
public interface IActiveStatus {
    IStatus getStatus();
    StatusType getStatusType();
    Date getActivatedTime();
    /** Time left before the status ends, or null when it stays on until turned off. */
    Time getRemainingTime();
}
