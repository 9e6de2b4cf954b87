/*
 * Told of each authentication state change, once per registered observer.
 */
package com.valsaro.callertunes.domain.components.authentication;

public interface IAuthenticationObserver {
    void onAuthenticated();

    void onUnAuthenticated();

    void onReadyToAuthenticate();
}
