/*
 * Immutable person record. The phone number, name and photo URI are stored as given, with no
 * formatting, so Group strips non-digits itself before comparing.
 */
package com.valsaro.callertunes.domain.model.people.impl;

import com.valsaro.callertunes.domain.model.people.IPeople;

public class People implements IPeople {
    private final String mPhoneNumber;
    private final String mName;
    private final String mPhotoUri;

    public People(String phoneNumber, String name, String photoUri) {
        mPhoneNumber = phoneNumber;
        mName = name;
        mPhotoUri = photoUri;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPhotoUri() {
        return mPhotoUri;
    }
}
