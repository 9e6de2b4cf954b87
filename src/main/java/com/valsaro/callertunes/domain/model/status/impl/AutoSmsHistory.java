/*
 * Records the time and status type of one automatic SMS. Gson fills both fields by their names
 * from the stored JSON, so a renamed field reads back as 0 or null from history already saved.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;

/**
 * One automatic SMS sent to a caller while a status was on, as kept (JSON through Gson) in the
 * AUTO_SMS_HISTORY_LIST preference.
 */
public class AutoSmsHistory {
    private long timestamp;
    private StatusType statusType;

    /** ms since the epoch */
    public long getTimestamp() {
        return timestamp;
    }

    public StatusType getStatusType() {
        return statusType;
    }
}
