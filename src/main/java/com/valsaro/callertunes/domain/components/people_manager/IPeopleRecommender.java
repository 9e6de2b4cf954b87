/*
 * Produces the people list that DataLoader stores in the cache as the recommended people.
 */
package com.valsaro.callertunes.domain.components.people_manager;

import com.valsaro.callertunes.domain.model.people.IPeopleList;

public interface IPeopleRecommender {
    /**
     * Reads the phone's contacts and call log: call it off the main thread.
     */
    IPeopleList recommend();
}
