/*
 * Drives ListenApiImpl against a ServiceServer that each test starts and tearDown stops. Before
 * the app is re-created, the app's default server address is pointed at that server, so the API
 * talks to it. Every request goes through call, which hands the API a listener that records status
 * and value into a Reply, then idles the Robolectric main looper until that listener has run. The
 * PIN tests read the server's generated PIN back through pinOf, so requestPIN has to run first.
 * The failure test stops the server partway through to force a network error.
 */
package com.valsaro.callertunes.domain.components.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.impl.JSONResultParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ServiceServer;

/** ListenApiImpl against the stand-in service server (stubs/server), as the auth states use it. */
@RunWith(RobolectricTestRunner.class)
public class ListenApiImplTest {
    /** A subscriber of carrier "tmo" in stubs/server/data/service.txt. */
    private static final String SUBSCRIBER = "2065550100";

    private ServiceServer mServer;
    private ListenApiImpl mApi;

    @Before
    public void setUp() throws Exception {
        mServer = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        // The address has to be stored before onCreate runs, because the app reads it then; the
        // ListenApiImpl is built only after both steps.
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(mServer.address());
        RuntimeEnvironment.getApplication().onCreate(); // ListenApp reads the address on create
        mApi = new ListenApiImpl();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void pinSignInGivesATokenThatGetsTheServiceInfo() throws Exception {
        // requestPIN must succeed before pinOf is called, since pinOf can only return a PIN the
        // server has already made for this number.
        Reply<JSONObject> pinSent = call(l -> mApi.requestPIN(SUBSCRIBER, "tmo", l));
        assertEquals(ListenApiStatus.DONE, pinSent.status);
        assertEquals(AuthenticationError.NONE, JSONResultParser.parseError(pinSent.value));

        String pin = pinOf(SUBSCRIBER);
        Reply<JSONObject> verified = call(l -> mApi.verifyPIN(SUBSCRIBER, pin, false, l));
        // verifyPIN's reply is read with parseErrorDetail rather than parseError, and the token
        // parsed next is only trusted once that error is NONE.
        assertEquals(AuthenticationError.NONE, JSONResultParser.parseErrorDetail(verified.value).getAuthenticationError());
        String token = JSONResultParser.parseAccessToken(verified.value);
        assertFalse(token.isEmpty());

        // The token from verification authorizes getServiceInfo, and the reply's
        // account.phoneNumber is expected to be the number that signed in.
        Reply<JSONObject> info = call(l -> mApi.getServiceInfo(token, false, false, false, l));
        assertEquals(AuthenticationError.NONE, JSONResultParser.parseError(info.value));
        assertEquals(SUBSCRIBER, info.value.getJSONObject("account").getString("phoneNumber"));
    }

    @Test
    public void wrongPinGivesInvalidPin() throws Exception {
        call((IListenApiListener<JSONObject> l) -> mApi.requestPIN(SUBSCRIBER, "tmo", l));
        // Takes whichever of 0000 and 1111 differs from the real PIN, so the wrong PIN can never
        // match by chance.
        String wrongPin = pinOf(SUBSCRIBER).equals("0000") ? "1111" : "0000";

        Reply<JSONObject> reply = call(l -> mApi.verifyPIN(SUBSCRIBER, wrongPin, false, l));

        // A rejected PIN still completes with status DONE; the rejection shows only in the reply
        // body, as INVALID_PIN.
        assertEquals(ListenApiStatus.DONE, reply.status);
        assertEquals(AuthenticationError.INVALID_PIN, JSONResultParser.parseErrorDetail(reply.value).getAuthenticationError());
    }

    @Test
    public void failuresGiveTheirStatus() {
        // An empty PIN is expected to be reported as ERROR_MISSING_PARAMS, and an image path the
        // running server does not have as ERROR_SERVER_CONNECTION.
        assertEquals(ListenApiStatus.ERROR_MISSING_PARAMS, call((IListenApiListener<JSONObject> l) -> mApi.verifyPIN(SUBSCRIBER, "", false, l)).status);
        assertEquals(ListenApiStatus.ERROR_SERVER_CONNECTION, call((IListenApiListener<Bitmap> l) -> mApi.getImage(mServer.address() + "/no-such-image.png", l)).status);

        // With the server stopped, the next request cannot connect, and the test expects
        // ERROR_NETWORK rather than ERROR_SERVER_CONNECTION.
        mServer.stop();

        assertEquals(ListenApiStatus.ERROR_NETWORK, call((IListenApiListener<JSONObject> l) -> mApi.requestPIN(SUBSCRIBER, "tmo", l)).status);
    }

    /** The PIN the stand-in made for the number (its path in place of the SMS). */
    private String pinOf(String msisdn) throws Exception {
        // Reads the server's JSON reply from its test path and returns the pin field;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(mServer.address() + "/test/pin?msisdn=" + msisdn).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("pin");
        }
    }

    /**
     * Filled in by the listener inside call; status stays null until the API answers, which is how
     * call knows the request is done.
     */
    private static final class Reply<T> {
        ListenApiStatus status;
        T value;
    }

    /** Runs the call and the main looper until its listener has run there. */
    private static <T> Reply<T> call(Consumer<IListenApiListener<T>> request) {
        Reply<T> reply = new Reply<>();
        request.accept((status, value) -> {
            reply.status = status;
            reply.value = value;
        });
        // Waits at most 10000 ms of wall time, and each idle runs the messages queued on the main
        // looper, where the listener is delivered.
        long end = System.currentTimeMillis() + 10000;
        while (reply.status == null && System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle();
        // If status is still null after the deadline, the test fails with "no answer" rather than
        // returning an empty Reply.
        assertNotNull("no answer", reply.status);
        return reply;
    }
}
