/*
 * Lists the status kinds sent by updateStatus and updateStatusProfile.
 */
package com.valsaro.callertunes.domain.components.api;

public enum StatusType {
    Manual,
    Drive,
    Location,
    Calendar,
    Recurring;
}
