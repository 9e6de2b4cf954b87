/*
 * Contract for a person entry: phone number, display name and an optional photo URI.
 */
package com.valsaro.callertunes.domain.model.people;

/**
 * A person known by phone number; name and photo come from the phone's contacts when known.
 */
public interface IPeople {
    String getPhoneNumber();
    String getName();
    /** Content URI of the contact's photo, or null. */
    String getPhotoUri();
}
