/*
 * Indexed statuses with a count and a deep copy.
 */
package com.valsaro.callertunes.domain.model.status;

public interface IStatusList {
    int getStatusCount();
    IStatus getStatus(int index);
    /** A deep copy: changing a status of the copy leaves this list as it is. */
    IStatusList clone();
}
