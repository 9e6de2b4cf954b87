/*
 * Sets up a signed-in app against a local ServiceServer. The constructor starts the server, points
 * the server-address preference at it, re-creates the application, signs in by PIN over HTTP and
 * stores the access token. Tests call start() afterwards and stop() to shut the server down.
 * idleUntil and await turn main-thread callbacks into blocking waits.
 */
package com.valsaro.callertunes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import com.valsaro.callertunes.domain.components.status_manager.IStatusManagerCallback;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import server.ServiceServer;

/**
 * The stand-in server (127.0.0.1, free port) with its seeded subscriber signed in by PIN, and the
 * app re-created against it; start() then starts the app (authentication + initialization).
 */
public class StandInSession {
    public static final String SUBSCRIBER = "2065550100";

    public final ServiceServer server;
    public final String token;

    public StandInSession() throws Exception {
        // Port 0 lets the system pick a free port; the data path is resolved from the working
        // directory.
        server = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(server.address());
        // The address must be stored before onCreate, so the re-created app talks to this server.
        RuntimeEnvironment.getApplication().onCreate();
        post("requestPIN", "msisdn=" + SUBSCRIBER + "&toneDevice=tmo");
        String pin;
        // The PIN requested above is read back from the server's test endpoint and then sent to
        // verifyPIN.
        try (InputStream in = new URL(server.address() + "/test/pin?msisdn=" + SUBSCRIBER).openStream()) {
            pin = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("pin");
        }
        token = post("verifyPIN", "msisdn=" + SUBSCRIBER + "&pin=" + pin).getString("accessToken");
        ListenAppConfig.Preference.ACCESS_TOKEN.setValue(token);
    }

    public void start() {
        AtomicReference<Boolean> started = new AtomicReference<>();
        // The Boolean stays null until the callback runs. If the callback never comes within the
        // wait, unboxing null in assertTrue throws a NullPointerException.
        ListenApp.instance().start(started::set);
        idleUntil(() -> started.get() != null);
        assertTrue("not started", started.get());
    }

    /** A form POST straight to the server, for what the app has no call of its own. */
    public JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws an IOException for an error status, so a refused request fails the
        // test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public void stop() {
        server.stop();
    }

    public static void idleUntil(BooleanSupplier done) {
        // Idles the main looper in a loop for at most 15 s. On timeout it returns without failing
        // and leaves the check to the caller.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Makes a status manager request and waits for its answer. */
    public static StatusManagerError await(Consumer<IStatusManagerCallback> request) {
        AtomicReference<StatusManagerError> error = new AtomicReference<>();
        // The callback keeps only the error. Success arrives as StatusManagerError.NONE, which is
        // non-null and so ends the wait.
        request.accept((r, e) -> error.set(e));
        idleUntil(() -> error.get() != null);
        return error.get();
    }
}
