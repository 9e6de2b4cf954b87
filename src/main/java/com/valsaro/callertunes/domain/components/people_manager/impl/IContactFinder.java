package com.valsaro.callertunes.domain.components.people_manager.impl;

import com.valsaro.callertunes.domain.model.people.IPeople;

/**
 * Looks up the phone's contacts.
 */
public interface IContactFinder {
    /**
     * The contact saved under this number (its name and photo, with the number as given), or null
     * when there is none or the contacts can't be read.
     */
    IPeople findPeople(String phoneNumber);
}
