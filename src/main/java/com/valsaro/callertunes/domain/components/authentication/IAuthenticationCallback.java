/*
 * Each request completes through one of two overloads; the center's own account requests always
 * answer with the AuthenticationError one.
 */
package com.valsaro.callertunes.domain.components.authentication;

import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;

/**
 * Result of one request to the authentication center (PIN, subscribe, awaiter, migration,
 * unsubscribe).
 */
public interface IAuthenticationCallback {
    void onComplete(AuthenticationError error);

    void onComplete(AuthenticationErrorState errorState);
}
