package com.valsaro.callertunes.domain.components.authentication;

/**
 * Handed to the authenticator with each request for user input; the authenticator answers
 * through the authentication center.
 */
public interface IAuthenticationController {
}
