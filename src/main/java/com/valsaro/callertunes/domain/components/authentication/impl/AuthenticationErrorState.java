/*
 * Mutable holder pairing an AuthenticationError with an optional carrier name;
 * JSONResultParser.parseErrorDetail fills only the error, and callers such as
 * CHECKING_MSISDN_STATE add the name before passing the holder to ERROR_STATE.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;

/**
 * An error together with the name of the carrier it concerns (shown by the error screens).
 */
public class AuthenticationErrorState {
    /**
     * Starts as NONE, so a fresh holder reads as no error; the carrier name stays null until it is
     * set.
     */
    private AuthenticationError mAuthenticationError = AuthenticationError.NONE;
    private String mCarrierName;

    public AuthenticationError getAuthenticationError() {
        return mAuthenticationError;
    }

    public void setAuthenticationError(AuthenticationError authenticationError) {
        mAuthenticationError = authenticationError;
    }

    public String getCarrierName() {
        return mCarrierName;
    }

    public void setCarrierName(String carrierName) {
        mCarrierName = carrierName;
    }
}
