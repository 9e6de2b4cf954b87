/*
 * Growable, iterable list of tones with a count and access by index.
 */
package com.valsaro.callertunes.domain.model.rbt;

public interface IRbtList extends Iterable<IRbt> {
    int getCount();
    IRbt getRbt(int index);
    void addRbt(IRbt rbt);
}
