/*
 * Kinds of tone; Rbt uses System for its own shuffle and plain-ring entries.
 */
package com.valsaro.callertunes.domain.model.rbt;

public enum RbtType {
    Music,
    Jukebox,
    Status,
    Ugc,
    System
}
