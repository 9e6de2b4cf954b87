/*
 * Runs the authentication center that ListenApp builds against a ServiceServer, watching it
 * through a Recorder that acts as both authenticator and observer and logs every callback as a
 * string. Each test gets the center through startCenter, which re-creates the app so it reads the
 * server address, then calls authenticate and uses await to drive the main looper until the
 * expected event appears. requestPIN and verifyPIN report through Result callbacks, and
 * getStateTag shows the state the center ends in. The first test also restarts the center to check
 * that the token saved by the PIN sign-in is used on the next authenticate.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationController;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationObserver;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.carrier.impl.Carrier;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServiceServer;

/** The authentication center as ListenApp builds it, against the stand-in service server. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationCenterTest {
    /** A subscriber of carrier "tmo" in stubs/server/data/service.txt. */
    private static final String SUBSCRIBER = "2065550100";
    /**
     * The carrier id "tmo" matches the carrier the subscriber is listed under in the server's data
     * file.
     */
    private static final ICarrier TMO = new Carrier("tmo", "T-Mobile", true, "US");

    private ServiceServer mServer;
    /**
     * One Recorder serves a whole test, including the restarted center in the first test, so its
     * events list has to be cleared by hand before the second start.
     */
    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        mServer = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        // Only the preference is set here; the app picks it up in startCenter's onCreate, so every
        // test must obtain its center through startCenter.
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(mServer.address());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void pinSignInEndsAuthenticatedAndTheStoredTokenSignsInNextTime() throws Exception {
        IAuthenticationCenter center = startCenter();
        // No access token has been stored yet, so the center is expected to ask for authentication
        // instead of reporting authenticated.
        assertTrue(center.authenticate(mRecorder));
        await(() -> mRecorder.events.contains("needAuthentication"));

        Result requested = new Result();
        center.requestPIN(SUBSCRIBER, TMO, requested);
        assertEquals(AuthenticationError.NONE, requested.await());
        Result verified = new Result();
        center.verifyPIN(SUBSCRIBER, TMO, pinOf(SUBSCRIBER), null, false, null, verified);
        assertEquals(AuthenticationError.NONE, verified.await());
        // A verified PIN leaves the center in WAITING_AUTHENTICATED_STATE; it reaches
        // AUTHENTICATED_STATE only after exit is called.
        assertEquals("WAITING_AUTHENTICATED_STATE", center.getStateTag());

        // exit completes the sign-in, after which the recorder is expected to hold complete:true
        // and authenticated.
        center.exit();
        assertEquals("AUTHENTICATED_STATE", center.getStateTag());
        assertTrue(mRecorder.events.contains("complete:true"));
        assertTrue(mRecorder.events.contains("authenticated"));

        // next start: the token saved above goes straight to the service info
        mRecorder.events.clear();
        // startCenter runs onCreate again, as at an app restart, so this center has to find the
        // token the first sign-in left in the preferences.
        center = startCenter();
        assertTrue(center.authenticate(mRecorder));
        await(() -> mRecorder.events.contains("authenticated"));
        assertEquals("AUTHENTICATED_STATE", center.getStateTag());
        assertFalse(mRecorder.events.contains("needAuthentication"));
    }

    @Test
    public void wrongPinKeepsWaitingAndUnsupportedCallsAreInvalid() throws Exception {
        IAuthenticationCenter center = startCenter();
        center.authenticate(mRecorder);
        await(() -> mRecorder.events.contains("needAuthentication"));
        Result requested = new Result();
        center.requestPIN(SUBSCRIBER, TMO, requested);
        requested.await();
        // As in the API test, the wrong PIN is whichever of 0000 and 1111 is not the real one.
        String wrongPin = pinOf(SUBSCRIBER).equals("0000") ? "1111" : "0000";

        Result verified = new Result();
        center.verifyPIN(SUBSCRIBER, TMO, wrongPin, null, false, null, verified);

        assertEquals(AuthenticationError.INVALID_PIN, verified.await());
        // After a wrong PIN the center stays in PIN_VERIFYING_STATE. subscribed.error is read
        // without awaiting, so the test expects INVALID_REQUEST to arrive during the subscribe
        // call itself, and authenticate to return false in this state.
        assertEquals("PIN_VERIFYING_STATE", center.getStateTag());
        Result subscribed = new Result();
        center.subscribe("standard", null, subscribed);
        assertEquals(AuthenticationError.INVALID_REQUEST, subscribed.error);
        assertFalse(center.authenticate(mRecorder));
    }

    @Test
    public void unreachableServerEndsInErrorThenUnauthenticated() {
        // A stored token makes authenticate go to the server instead of asking for a PIN. Stopping
        // the server after the center is built but before authenticate makes that request fail.
        ListenAppConfig.Preference.ACCESS_TOKEN.setValue("a-stored-token");
        IAuthenticationCenter center = startCenter();
        mServer.stop();

        center.authenticate(mRecorder);
        await(() -> mRecorder.events.contains("unauthenticated"));

        // Whole-list equality checks both the order of the events and that each one arrives
        // exactly once; ready is kept single by Recorder itself.
        assertEquals("[ready, error:CAN_NOT_CONNECT_TO_SERVER, complete:false, unauthenticated]", mRecorder.events.toString());
        assertEquals("UNAUTHENTICATED_STATE", center.getStateTag());
    }

    /** Builds the app's components again (ListenApp reads the server address on create). */
    private IAuthenticationCenter startCenter() {
        RuntimeEnvironment.getApplication().onCreate();
        IAuthenticationCenter center = ListenApp.instance().authentication();
        // The recorder is registered as observer here and also passed to authenticate as
        // authenticator, so both kinds of callback land in one events list.
        center.registerObserver(mRecorder);
        return center;
    }

    /** The PIN the stand-in made for the number (its path in place of the SMS). */
    private String pinOf(String msisdn) throws Exception {
        try (InputStream in = new URL(mServer.address() + "/test/pin?msisdn=" + msisdn).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("pin");
        }
    }

    private static void await(BooleanSupplier done) {
        // Polls for at most 10000 ms of wall time, idling the main looper between checks so that
        // callbacks posted there can run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked again after the loop, so a timeout fails the test instead of
        // returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Only the AuthenticationError overload stores anything. A call answered only through the
     * error-state overload leaves error null, and await then fails with "timed out".
     */
    private static final class Result implements IAuthenticationCallback {
        AuthenticationError error;

        @Override
        public void onComplete(AuthenticationError e) {
            error = e;
        }

        @Override
        public void onComplete(AuthenticationErrorState errorState) {
        }

        AuthenticationError await() {
            AuthenticationCenterTest.await(() -> error != null);
            return error;
        }
    }

    /** Records what the center tells its authenticator and observers, in order. */
    private static final class Recorder implements IAuthenticator, IAuthenticationObserver {
        final List<String> events = new ArrayList<>();

        @Override
        public void onReadyToAuthenticate() {
            // ready is recorded only once, however often the center calls it, which keeps the
            // unreachable-server event list exact.
            if (!events.contains("ready")) events.add("ready");
        }

        @Override
        public void onComplete(boolean authenticated) {
            events.add("complete:" + authenticated);
        }

        @Override
        public void onNeedSubscription(IAuthenticationController c, String phone, boolean isRbt, boolean upgradable, ICarrier carrier,
                                       IBillingPlanList plans, Date unsubscription, Date trialEnd, String authKey) {
            events.add("needSubscription");
        }

        @Override
        public void onNeedAuthentication(IAuthenticationController c, IPhone phone, String trialEndTime) {
            events.add("needAuthentication");
        }

        @Override
        public void onError(AuthenticationError error, Object param) {
            events.add("error:" + error);
        }

        @Override
        public void onAuthenticated() {
            events.add("authenticated");
        }

        @Override
        public void onUnAuthenticated() {
            events.add("unauthenticated");
        }
    }
}
