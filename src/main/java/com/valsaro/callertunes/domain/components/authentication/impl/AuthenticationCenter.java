/*
 * Holds the shared parts (data cache, stored access token, slot cache, phone, API, serializer) and
 * the current AuthenticationCenterState, which reaches them through its helpers. create installs
 * UNAUTHENTICATED_STATE, so mState is never null afterwards and every public request is forwarded
 * without a check. States move on by calling changeState and report progress through
 * notifyObservers; the center also serves as the IAuthenticationController handed to the
 * authenticator. Requests outside the state machine call the API directly and turn the reply into
 * an AuthenticationError with parseResult.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationApi;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationController;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationObserver;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.ICarrierListCallback;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.authentication.impl.states.AUTHENTICATED_STATE;
import com.valsaro.callertunes.domain.components.authentication.impl.states.UNAUTHENTICATED_STATE;
import com.valsaro.callertunes.domain.components.authentication.impl.states.WAITING_AUTHENTICATED_STATE;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The authentication state machine. It starts UNAUTHENTICATED; authenticate() sets it going.
 * State requests are forwarded to the current state; the account requests that need no state
 * (carrier list, awaiter, migration consent, unsubscribe) are sent from here.
 */
public class AuthenticationCenter implements IAuthenticationCenter, IAuthenticationController {
    /**
     * Event codes for notifyObservers; any value other than AUTHENTICATED or UNAUTHENTICATED is
     * delivered as onReadyToAuthenticate.
     */
    static final int AUTHENTICATED = 0;
    static final int UNAUTHENTICATED = 1;
    static final int READY_TO_AUTHENTICATE = 2;

    /**
     * These fields are package-private so the helpers in AuthenticationCenterState can read them;
     * the states themselves live in another package and reach them only through those helpers.
     */
    final IDataCache mDataCache;
    final ListenAppConfig.Preference<String> mAccessToken;
    final ListenAppConfig.Preference<String> mSlotCache;
    final IPhone mPhone;
    final IAuthenticationApi mAuthApi;
    final ISerializer mSerializer;
    /**
     * Set by the states through setAuthenticator; it is null until the first one is stored.
     */
    IAuthenticator mAuthenticator;
    /**
     * Written by the states through setCarrierBillingSupported; it is false until then.
     */
    boolean mCarrierBillingSupported;

    /**
     * Registration order is kept, and observers are notified in that order.
     */
    private final List<IAuthenticationObserver> mObservers = new ArrayList<>();
    private AuthenticationCenterState mState;

    private AuthenticationCenter(IDataCache dataCache, ListenAppConfig.Preference<String> accessToken,
                                 ListenAppConfig.Preference<String> slotCache, IPhone phone,
                                 IAuthenticationApi authApi, ISerializer serializer) {
        mDataCache = dataCache;
        mAccessToken = accessToken;
        mSlotCache = slotCache;
        mPhone = phone;
        mAuthApi = authApi;
        mSerializer = serializer;
    }

    /**
     * The constructor is private, so this is the only way to build a center, and the initial state
     * is always installed before anyone can call in.
     */
    public static IAuthenticationCenter create(IDataCache dataCache, ListenAppConfig.Preference<String> accessToken,
                                               ListenAppConfig.Preference<String> slotCache, IPhone phone,
                                               IAuthenticationApi authApi, ISerializer serializer) {
        AuthenticationCenter center = new AuthenticationCenter(dataCache, accessToken, slotCache, phone, authApi, serializer);
        center.changeState(new UNAUTHENTICATED_STATE());
        return center;
    }

    /** A state may change state again from its onEnter; the last one entered stays current. */
    void changeState(AuthenticationCenterState next) {
        // The outgoing state gets onExit before anything is replaced, so it still sees the center
        // as it was.
        if (mState != null) {
            mState.onExit();
        }
        // The new state is attached before onEnter so its helpers work from its first line. mState
        // is set first so that a nested changeState exits this state. Example: A.onEnter calls
        // changeState(B): A.onExit runs, B is attached and made current, B.onEnter runs, and when
        // A.onEnter returns mState is still B.
        next.attach(this);
        mState = next;
        next.onEnter();
    }

    void notifyObservers(int event) {
        // A copy, as observers unregister themselves from these calls.
        for (IAuthenticationObserver observer : new ArrayList<>(mObservers)) {
            if (event == AUTHENTICATED) {
                observer.onAuthenticated();
            } else if (event == UNAUTHENTICATED) {
                observer.onUnAuthenticated();
            } else {
                observer.onReadyToAuthenticate();
            }
        }
    }

    @Override
    public boolean registerObserver(IAuthenticationObserver observer) {
        // Rejecting duplicates means an observer is called once per event, however often it is
        // registered.
        if (observer == null || mObservers.contains(observer)) {
            return false;
        }
        return mObservers.add(observer);
    }

    @Override
    public boolean unregisterObserver(IAuthenticationObserver observer) {
        // Returns false when the observer was not registered.
        return mObservers.remove(observer);
    }

    @Override
    public boolean authenticate(IAuthenticator authenticator) {
        // The states call the authenticator unguarded.
        if (authenticator == null) {
            return false;
        }
        // The result is the current state's answer, so whether a repeated call is accepted depends
        // on that state.
        return mState.authenticate(authenticator);
    }

    @Override
    public boolean isAuthenticated() {
        return mState.isAuthenticated();
    }

    @Override
    public void cancel() {
        mState.cancel();
    }

    @Override
    public void requestPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback) {
        // The public requestPIN maps to the state's getPIN.
        mState.getPIN(phoneNumber, carrier, callback);
    }

    @Override
    public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                          boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback) {
        mState.verifyPIN(phoneNumber, carrier, pin, subscriptionAuthKey, isUpgradable, playStoreAuthToken, callback);
    }

    @Override
    public void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback callback) {
        mState.subscribe(billingPlanId, campaignId, callback);
    }

    @Override
    public void restart(boolean clear) {
        mState.restart(clear);
    }

    @Override
    public void exit() {
        // In any state other than WAITING_AUTHENTICATED_STATE, exit has no effect.
        if (mState instanceof WAITING_AUTHENTICATED_STATE) {
            changeState(new AUTHENTICATED_STATE());
        }
    }

    @Override
    public String getStateTag() {
        return mState.getTag();
    }

    @Override
    public boolean isCarrierBillingSupported() {
        return mCarrierBillingSupported;
    }

    @Override
    public void getCarrierList(String region, final ICarrierListCallback callback) {
        // Only the region is given; carrierType is sent as null.
        mAuthApi.getCarrierList(region, null, new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
                // Any transport or server error collapses to a null list, and the cause is not
                // passed on.
                if (parseResult(status, response) != AuthenticationError.NONE) {
                    callback.onComplete(null);
                    return;
                }
                callback.onComplete(JSONResultParser.parseCarrierList(response, mSerializer));
            }
        });
    }

    /** The carrier is not sent: the awaiter list is kept by number and e-mail. */
    @Override
    public void registerAwaiter(String email, ICarrier carrier, IAuthenticationCallback callback) {
        // The number comes from the SIM through IPhone and may be null.
        mAuthApi.registerAwaiter(mPhone.getNumber(), email, null, null, null, reportTo(callback));
    }

    @Override
    public void enableMigration(Boolean isEnabled, IAuthenticationCallback callback) {
        // The stored access token goes in the msisdn slot to identify the account.
        mAuthApi.setMrcConsented(mAccessToken.getValue(), isEnabled, reportTo(callback));
    }

    @Override
    public void unsubscribeNow(IAuthenticationCallback callback) {
        // This is the same token-based call as enableMigration; its result arrives only as an
        // AuthenticationError.
        mAuthApi.unsubscribe(mAccessToken.getValue(), reportTo(callback));
    }

    private static AuthenticationError parseResult(ListenApiStatus status, JSONObject response) {
        // Transport errors win: the body is parsed only when the status is DONE. Example:
        // ERROR_NETWORK gives CAN_NOT_CONNECT_TO_SERVER without reading the response, which may
        // then be null. DONE gives whatever JSONResultParser.parseError finds in the body.
        AuthenticationError error = ApiStatusParser.parseApiStatus(status);
        return error != AuthenticationError.NONE ? error : JSONResultParser.parseError(response);
    }

    private static IListenApiListener<JSONObject> reportTo(final IAuthenticationCallback callback) {
        // callback is called without a null check, so callers must pass one.
        return new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
                callback.onComplete(parseResult(status, response));
            }
        };
    }
}
