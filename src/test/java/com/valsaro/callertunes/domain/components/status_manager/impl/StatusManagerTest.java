/*
 * Exercises the status manager as ListenApp builds it, against a ServiceServer loaded from the
 * service data file. setUp signs the seeded subscriber in through the PIN endpoints and starts the
 * app. A successful activate and deactivate must each notify observers once, update both the
 * manager and the data cache, and show in the server's status profile. A request sent with an
 * unknown token must return INVALID_TOKEN, notify nobody and leave no active status. The static
 * helpers signInAndStart, post and idleUntil are also used by other tests.
 */
package com.valsaro.callertunes.domain.components.status_manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManagerCallback;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerRequest;
import com.valsaro.callertunes.domain.model.status.IStatus;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import server.ServiceServer;

/** The status manager as ListenApp wires it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenApp.class)
public class StatusManagerTest {
    private ServiceServer mServer;
    private String mToken;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, and every URL is then built from server.address(), so no port is
        // written into the test.
        mServer = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        mToken = signInAndStart(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void statusChangeReachesTheServerAndTheObservers() throws Exception {
        IStatusManager manager = ListenApp.instance().statusManager();
        AtomicInteger heard = new AtomicInteger();
        manager.registerActiveStatusObserver(() -> heard.incrementAndGet());
        IStatus status = ListenApp.instance().dataCache().getStatuses().getStatus(0);

        // await pumps the main looper until the callback has delivered an error value; NONE is the
        // success result.
        assertEquals(StatusManagerError.NONE, await(cb -> manager.activateStatus(status, cb)));

        assertEquals(1, heard.get());
        assertEquals(status.getId(), manager.getActiveStatus().getStatus().getId());
        assertEquals(status.getId(), ListenApp.instance().dataCache().getActiveStatus().getStatus().getId());
        // The profile is read straight from the server, so this check does not go through the
        // app's cache.
        assertEquals(status.getId(), post(mServer, "getStatusProfile", "msisdn=" + mToken)
                .getJSONObject("activeStatus").getJSONObject("status").getString("id"));

        assertEquals(StatusManagerError.NONE, await(cb -> manager.deactivateStatus(cb)));

        // One observer call per successful change: once for the activate, once for the deactivate.
        assertEquals(2, heard.get());
        assertNull(manager.getActiveStatus());
        // isNull is true both when the key is missing and when it holds JSON null.
        assertTrue(post(mServer, "getStatusProfile", "msisdn=" + mToken).isNull("activeStatus"));
    }

    @Test
    public void refusedChangeLeavesTheStatusAndTellsNobody() {
        IStatusManager manager = ListenApp.instance().statusManager();
        AtomicInteger heard = new AtomicInteger();
        manager.registerActiveStatusObserver(() -> heard.incrementAndGet());
        IStatus status = ListenApp.instance().dataCache().getStatuses().getStatus(0);
        // Only the stored token is changed after start, so the next request carries a token the
        // server does not know.
        ListenAppConfig.Preference.ACCESS_TOKEN.setValue("no-such-token");

        assertEquals(StatusManagerError.INVALID_TOKEN, await(cb -> manager.activateStatus(status, cb)));

        assertEquals(0, heard.get());
        // No status was active after the fresh setUp, and the refused request must not set one.
        assertNull(manager.getActiveStatus());
    }

    /**
     * Signs the seeded subscriber in by PIN, stores the token, re-creates the app against the
     * server and starts it (authentication + initialization); returns the token.
     */
    public static String signInAndStart(ServiceServer server) throws Exception {
        // The server address is stored before onCreate, so the re-created app talks to this
        // server.
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(server.address());
        RuntimeEnvironment.getApplication().onCreate();
        String subscriber = "2065550100";
        // requestPIN makes the server issue a PIN, which the next step reads back from the
        // server's /test/pin endpoint.
        post(server, "requestPIN", "msisdn=" + subscriber + "&toneDevice=tmo");
        JSONObject pin;
        try (InputStream in = new URL(server.address() + "/test/pin?msisdn=" + subscriber).openStream()) {
            pin = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // verifyPIN with that PIN answers with the accessToken field.
        String token = post(server, "verifyPIN", "msisdn=" + subscriber + "&pin=" + pin.getString("pin")).getString("accessToken");
        // The token is stored before start, because start needs a stored token to succeed.
        ListenAppConfig.Preference.ACCESS_TOKEN.setValue(token);

        AtomicReference<Boolean> started = new AtomicReference<>();
        ListenApp.instance().start(started::set);
        idleUntil(() -> started.get() != null);
        assertTrue("not started", started.get());
        return token;
    }

    /** A form POST straight to the server, as the test's own view of what it holds. */
    static JSONObject post(ServiceServer server, String path, String form) throws Exception {
        // Setting doOutput and writing the form makes HttpURLConnection send a POST. The response
        // body is parsed as one JSON object.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(server.address() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void idleUntil(BooleanSupplier done) {
        // The deadline is 15 seconds of wall-clock time. On timeout the loop just ends, so callers
        // assert the outcome themselves.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle runs every task queued on the main looper, which is where the app's callbacks
            // are delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Hands the request a callback that keeps only the error, then waits for it. Returns null if
     * no callback arrives within the idleUntil deadline.
     */
    private static StatusManagerError await(java.util.function.Consumer<IStatusManagerCallback> request) {
        AtomicReference<StatusManagerError> error = new AtomicReference<>();
        request.accept((StatusManagerRequest r, StatusManagerError e) -> error.set(e));
        idleUntil(() -> error.get() != null);
        return error.get();
    }
}
