/*
 * Starts the app without user interaction and reports the result exactly once through
 * IStarterCallback. start returns true at once if the initializer is already done; otherwise it
 * registers a Starter as initializer observer and as authenticator. A successful authentication
 * only leads to onEndInitialization, which reports whether initialization succeeded. Failure,
 * errors, or any callback that needs the user report false. The latter two also cancel the
 * authentication, posted to the main looper. mCompleted makes every later callback a no-op and
 * unregisters the observer on the first report.
 */
package com.valsaro.callertunes.domain.components.starter.impl;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationController;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.initializer.IInitializationObserver;
import com.valsaro.callertunes.domain.components.initializer.IInitializer;
import com.valsaro.callertunes.domain.components.starter.IStarterCallback;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;

import java.util.Date;

/**
 * Starts the app without screens: authenticates with what is stored, lets the initializer load
 * the data, then reports. Where the user would have to act, it cancels the authentication (so
 * the screens can start their own later) and reports false.
 */
public class Starter implements IAuthenticator, IInitializationObserver {
    private final IAuthenticationCenter mAuthenticationCenter;
    private final IInitializer mInitializer;
    private final IStarterCallback mCallback;
    /**
     * Set by the first complete call; later calls from either authentication or initialization are
     * ignored.
     */
    private boolean mCompleted;

    private Starter(IAuthenticationCenter authenticationCenter, IInitializer initializer, IStarterCallback callback) {
        mAuthenticationCenter = authenticationCenter;
        mInitializer = initializer;
        mCallback = callback;
    }

    public static void start(IAuthenticationCenter authenticationCenter, IInitializer initializer, IStarterCallback callback) {
        // Here no observer is registered and no Starter is created; the callback fires
        // synchronously.
        if (initializer.isInitialized()) {
            callback.onComplete(true);
            return;
        }
        Starter starter = new Starter(authenticationCenter, initializer, callback);
        // Registered before authenticate, so the end of an initialization started by the sign-in
        // reaches this starter.
        initializer.registerObserver(starter);
        // Refused while another authentication runs (it is not ours to finish) or after sign-in,
        // when the initializer is already loading: then wait for its end.
        if (!authenticationCenter.authenticate(starter) && !authenticationCenter.isAuthenticated()) {
            // Only when authentication was refused and the user is not signed in is there nothing
            // to wait for.
            starter.complete(false);
        }
    }

    /**
     * Reports once, unregistering first so no further initialization events arrive after the
     * callback.
     */
    private void complete(boolean started) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        // Unregistering is safe even when this runs from onEndInitialization, as the initializer
        // is handed no further work here.
        mInitializer.unregisterObserver(this);
        mCallback.onComplete(started);
    }

    private void cancelAndComplete() {
        complete(false);
        // Posted, as the center calls here while it changes state.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAuthenticationCenter.cancel();
            }
        });
    }

    @Override
    public void onBeginInitialization() {
    }

    @Override
    public void onEndInitialization() {
        // Reports the initializer's own verdict, so a finished but failed load yields false.
        complete(mInitializer.isInitialized());
    }

    @Override
    public void onReadyToAuthenticate() {
    }

    @Override
    public void onComplete(boolean authenticated) {
        // Success is not reported here; the start completes only when the initialization that
        // follows ends.
        if (!authenticated) {
            complete(false);
        }
    }

    @Override
    public void onNeedSubscription(IAuthenticationController controller, String phoneNumber, boolean isRbtSubscriber,
                                   boolean upgradable, ICarrier carrier, IBillingPlanList billingPlans,
                                   Date unsubscriptionDate, Date trialEndDate, String subscriptionAuthKey) {
        // The user would have to pick a subscription, which cannot happen headless.
        cancelAndComplete();
    }

    @Override
    public void onNeedAuthentication(IAuthenticationController controller, IPhone phone, String trialEndTime) {
        // The user would have to enter credentials or a code, which cannot happen headless.
        cancelAndComplete();
    }

    @Override
    public void onError(AuthenticationError error, Object param) {
        // Errors do not cancel, as the authentication has already failed.
        complete(false);
    }
}
