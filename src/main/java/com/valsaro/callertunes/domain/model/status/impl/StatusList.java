/*
 * Keeps an ordered, read-only list of statuses. The constructor copies the given list's elements,
 * so later changes to that list don't show here. clone copies each status through its own clone.
 */
package com.valsaro.callertunes.domain.model.status.impl;

import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.IStatusList;

import java.util.ArrayList;
import java.util.List;

public class StatusList implements IStatusList {
    private final List<IStatus> mStatuses = new ArrayList<IStatus>();

    public StatusList() {
    }

    public StatusList(List<IStatus> statuses) {
        mStatuses.addAll(statuses);
    }

    @Override
    public int getStatusCount() {
        return mStatuses.size();
    }

    @Override
    public IStatus getStatus(int index) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException.
        return mStatuses.get(index);
    }

    @Override
    public IStatusList clone() {
        StatusList list = new StatusList();
        for (IStatus status : mStatuses) {
            list.mStatuses.add(status.clone());
        }
        return list;
    }
}
