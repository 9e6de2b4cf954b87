/*
 * Contract pairing an owned tone with that tone's type.
 */
package com.valsaro.callertunes.domain.model.rbt;

public interface IPurchasedRbt {
    IRbt getRbt();
    RbtType getType();
}
