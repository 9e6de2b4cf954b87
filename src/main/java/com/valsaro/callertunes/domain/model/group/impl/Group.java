/*
 * A group that holds its members and tones by reference. The getters hand out those same lists,
 * and clone builds a new Group around them, so a change made through one is seen by the other. The
 * phone lookup walks the members in order and returns the first match.
 */
package com.valsaro.callertunes.domain.model.group.impl;

import com.valsaro.callertunes.domain.model.group.IGroup;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;

public class Group implements IGroup {
    private final String mId;
    private final String mName;
    private final IPeopleList mMembers;
    private final IRbtList mRbts;

    public Group(String id, String name, IPeopleList members, IRbtList rbts) {
        mId = id;
        mName = name;
        mMembers = members;
        mRbts = rbts;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public IPeopleList getMembers() {
        return mMembers;
    }

    @Override
    public IRbtList getAssignedRbts() {
        return mRbts;
    }

    @Override
    public IRbt getAssignedRbtForDisplay() {
        return mRbts.getCount() == 0 ? null : mRbts.getRbt(0);
    }

    @Override
    public IPeople getPeopleWithPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }

        for (IPeople people : mMembers) {
            // Only digits are compared: "+1 (555) 123-4567" becomes "15551234567", which ends with
            // the query "5551234567". A member without a number becomes an empty string.
            String number = people.getPhoneNumber() == null ? "" : people.getPhoneNumber().replaceAll("\\D", "");
            // The query itself is not stripped, so it must contain digits only. An empty query
            // matches the first member, because every string ends with "".
            if (number.endsWith(phoneNumber)) {
                return people;
            }
        }
        return null;
    }

    @Override
    public IGroup clone() {
        return new Group(mId, mName, mMembers, mRbts);
    }
}
