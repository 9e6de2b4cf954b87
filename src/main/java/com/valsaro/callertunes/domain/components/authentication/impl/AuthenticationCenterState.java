/*
 * This is the base class every state extends. The abstract methods are the requests the center
 * forwards, and the protected helpers give a state the API, phone, serializer, cached account,
 * access token, authenticator and observer notifications. A state works only after attach, which
 * the center's changeState calls before onEnter. From then on the state moves the machine by
 * calling changeState with its successor.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import android.text.TextUtils;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationApi;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationController;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.authentication.SubscriptionStatus;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.ui.common.GAUtils;

/**
 * One state of the authentication center. The center forwards each request to its current
 * state; a state moves on with changeState. The helpers give states the center's parts.
 */
public abstract class AuthenticationCenterState {
    /**
     * Set by attach; every helper dereferences it, so calling one on a state that was never passed
     * to changeState throws NullPointerException.
     */
    private AuthenticationCenter mCenter;

    /**
     * The center's getStateTag returns this as it is.
     */
    public abstract String getTag();

    /**
     * Called once the state is attached and current; it may call changeState itself.
     */
    public abstract void onEnter();

    /**
     * Called on the outgoing state before its successor is attached.
     */
    public abstract void onExit();

    public abstract boolean isAuthenticating();

    public abstract boolean isAuthenticated();

    public abstract boolean isRbtSubscriber();

    public abstract void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback callback);

    public abstract void resume();

    public abstract void getPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback);

    public abstract void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey,
                                   boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback);

    public abstract void cancel();

    public abstract void restart(boolean clear);

    /**
     * The center rejects a null authenticator before calling this, so implementations always
     * receive a non-null one.
     */
    public abstract boolean authenticate(IAuthenticator authenticator);

    public abstract boolean unauthenticate();

    void attach(AuthenticationCenter center) {
        mCenter = center;
    }

    protected void changeState(AuthenticationCenterState next) {
        mCenter.changeState(next);
    }

    protected IAuthenticationApi getAuthApi() {
        return mCenter.mAuthApi;
    }

    protected IPhone getPhone() {
        return mCenter.mPhone;
    }

    /** The serializer of server replies. */
    protected ISerializer getSerializer() {
        return mCenter.mSerializer;
    }

    /** The account in the data cache (put there from the last service-info reply). */
    protected IAccount getAccount() {
        return mCenter.mDataCache.getAccount();
    }

    protected String getAccessToken() {
        return mCenter.mAccessToken.getValue();
    }

    protected boolean isAccessTokenExist() {
        // TextUtils.isEmpty treats null and the empty string alike, so a cleared preference counts
        // as no token.
        return !TextUtils.isEmpty(getAccessToken());
    }

    protected void saveAccessToken(String accessToken) {
        mCenter.mAccessToken.setValue(accessToken);
    }

    /**
     * The server sends a device notification id when it registers this device for the user. The
     * default-RBT setting popup then shows at startup if the user has no slot cached yet.
     */
    protected void saveDeviceNotiIdAndCheckWhetherDefaultRbtSettingPopupShows(String deviceNotiId) {
        // Without an id, the popup flag is left as it was.
        if (TextUtils.isEmpty(deviceNotiId)) {
            return;
        }
        // The flag is set either way: true when the slot cache is empty, false when a slot is
        // already cached.
        ListenAppConfig.Preference.NEED_TO_SELECT_DEFAULT_RBT_AT_STARTUP.setValue(TextUtils.isEmpty(mCenter.mSlotCache.getValue()));
    }

    /** carrier may be null; then the region stays as it is. */
    protected void saveRegionCode(ICarrier carrier) {
        // An empty region code is skipped, just like a null carrier.
        if (carrier != null && !TextUtils.isEmpty(carrier.getRegionCode())) {
            ListenApp.instance().setRegion(carrier.getRegionCode());
        }
    }

    protected void setCarrierBillingSupported(boolean supported) {
        mCenter.mCarrierBillingSupported = supported;
    }

    /** Records whether the user was signed in as an existing subscriber or a new one. */
    protected void setExistingUser(boolean existingUser) {
        // Sends one analytics event; only the label differs between existing and new users.
        GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_User", "",
                existingUser ? GAUtils.LABEL_EXISTING_USER : GAUtils.LABEL_NEW_USER, null, null);
    }

    protected boolean isIAPSuspended(IAccount account) {
        // This is an exact match, and isTrialSuspended and isSuspended each test one value too, so
        // a trial-suspended account is not isSuspended. account must not be null.
        return account.getSubscriptionStatus() == SubscriptionStatus.IAPSuspended;
    }

    protected boolean isTrialSuspended(IAccount account) {
        return account.getSubscriptionStatus() == SubscriptionStatus.TrialSuspended;
    }

    protected boolean isSuspended(IAccount account) {
        return account.getSubscriptionStatus() == SubscriptionStatus.Suspended;
    }

    protected IAuthenticator getAuthenticator() {
        return mCenter.mAuthenticator;
    }

    protected void setAuthenticator(IAuthenticator authenticator) {
        // The authenticator is stored on the center, so it outlives state changes and the next
        // state sees it.
        mCenter.mAuthenticator = authenticator;
    }

    protected IAuthenticationController getAuthenticationController() {
        // The center itself is the controller, so controller calls land back on the center.
        return mCenter;
    }

    protected void notifyObserversThatAuthenticated() {
        mCenter.notifyObservers(AuthenticationCenter.AUTHENTICATED);
    }

    protected void notifyObserversThatUnAuthenticated() {
        mCenter.notifyObservers(AuthenticationCenter.UNAUTHENTICATED);
    }

    protected void notifyObserversThatReadyToAuthenticate() {
        mCenter.notifyObservers(AuthenticationCenter.READY_TO_AUTHENTICATE);
    }

    protected void notifyCallerThatThisIsInvalidRequest(IAuthenticationCallback callback) {
        // A null callback is allowed, and the invalid request then goes unreported.
        if (callback != null) {
            callback.onComplete(AuthenticationError.INVALID_REQUEST);
        }
    }

    protected void doNothingInThisMethod() {
    }
}
