/*
 * Immutable name and phone-number pair. ListenApiImpl writes each one as a JSON object with keys
 * name and phoneNumber inside the callerList field.
 */
package com.valsaro.callertunes.domain.components.api;

/**
 * A member sent with createGroup/updateGroup.
 */
public class GroupCaller {
    private final String mName;
    private final String mPhoneNumber;

    public GroupCaller(String name, String phoneNumber) {
        mName = name;
        mPhoneNumber = phoneNumber;
    }

    public String getName() {
        return mName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
}
