/*
 * Contract for a named group of callers with its member list and assigned tones. It adds lookups
 * for the tone to display and for the member behind a phone number.
 */
package com.valsaro.callertunes.domain.model.group;

import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;

/**
 * Callers who all hear the group's tones.
 */
public interface IGroup {
    String getId();
    String getName();
    IPeopleList getMembers();
    IRbtList getAssignedRbts();
    /** The first assigned tone, or null. */
    IRbt getAssignedRbtForDisplay();
    /** The member whose number ends with the given last 10 digits, or null. */
    IPeople getPeopleWithPhoneNumber(String phoneNumber);
    /**
     * Returns a new group object; how deeply it copies is up to the implementation.
     */
    IGroup clone();
}
