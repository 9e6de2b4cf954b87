/*
 * Growable, iterable list of people with a count and access by index.
 */
package com.valsaro.callertunes.domain.model.people;

public interface IPeopleList extends Iterable<IPeople> {
    int getPeopleCount();
    IPeople getPeople(int index);
    void addPeople(IPeople people);
}
