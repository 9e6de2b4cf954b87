/*
 * Mutable list of people that only grows. addPeople appends, including duplicates and nulls. The
 * iterator walks the same backing list in insertion order.
 */
package com.valsaro.callertunes.domain.model.people.impl;

import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.people.IPeopleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PeopleList implements IPeopleList {
    private final List<IPeople> mPeoples = new ArrayList<IPeople>();

    @Override
    public int getPeopleCount() {
        return mPeoples.size();
    }

    @Override
    public IPeople getPeople(int index) {
        // Throws for any index outside 0 to count-1; there is no null fallback as in NoticeList.
        return mPeoples.get(index);
    }

    @Override
    public void addPeople(IPeople people) {
        mPeoples.add(people);
    }

    @Override
    public Iterator<IPeople> iterator() {
        return mPeoples.iterator();
    }
}
