/*
 * This is the public face of sign-in: callers register observers, start authentication with an
 * authenticator, then feed its answers back through requestPIN, verifyPIN and subscribe, each
 * answered on an IAuthenticationCallback. The implementation forwards these to its current state,
 * so the same call may go ahead in one state and be refused as an invalid request in another.
 */
package com.valsaro.callertunes.domain.components.authentication;

/**
 * The authentication state machine. Requests go to the current state; the ones no state handles
 * (exit, carrier list, awaiter, migration, unsubscribe) are answered by the center itself.
 */
public interface IAuthenticationCenter {
    /**
     * Returns false for null or for an observer already registered.
     */
    boolean registerObserver(IAuthenticationObserver observer);

    /**
     * Returns false when the observer was not registered.
     */
    boolean unregisterObserver(IAuthenticationObserver observer);

    /** Starts authentication; false when it is already running or done. */
    boolean authenticate(IAuthenticator authenticator);

    boolean isAuthenticated();

    /** Stops authentication with USER_CANCELED. */
    void cancel();

    void requestPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback);

    void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                   boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback);

    void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback callback);

    void restart(boolean clear);

    /** Ends the sign-in screens: a user waiting for them becomes authenticated. */
    void exit();

    String getStateTag();

    boolean isCarrierBillingSupported();

    void getCarrierList(String region, ICarrierListCallback callback);

    void registerAwaiter(String email, ICarrier carrier, IAuthenticationCallback callback);

    void enableMigration(Boolean isEnabled, IAuthenticationCallback callback);

    void unsubscribeNow(IAuthenticationCallback callback);
}
