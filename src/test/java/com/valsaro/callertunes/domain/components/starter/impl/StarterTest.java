/*
 * Checks that ListenApp.start succeeds only with a stored access token. The first start goes
 * through a full session and must leave the app initialized. Then the token is removed, the
 * application re-created and start called again. This time it must report false, leave the app
 * uninitialized and bring the authentication back to its unauthenticated state.
 */
package com.valsaro.callertunes.domain.components.starter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.StandInSession;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ListenApp.start (the Starter) against the stand-in service server. */
@RunWith(RobolectricTestRunner.class)
public class StarterTest {
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void startsWithAStoredTokenAndNotWithout() {
        mSession.start(); // fails unless started is true
        assertTrue(ListenApp.instance().isInitialized());

        // The token is removed before onCreate rebuilds the app, so the next start finds no token.
        ListenAppConfig.Preference.ACCESS_TOKEN.remove();
        RuntimeEnvironment.getApplication().onCreate();
        // The reference starts as null, so idleUntil can tell "not reported yet" apart from a
        // reported false.
        final AtomicReference<Boolean> started = new AtomicReference<>();
        ListenApp.instance().start(started::set);
        StandInSession.idleUntil(() -> started.get() != null);

        assertFalse(started.get());
        assertFalse(ListenApp.instance().isInitialized());
        // cancelled, so the sign-in screens can authenticate next
        StandInSession.idleUntil(() -> "UNAUTHENTICATED_STATE".equals(ListenApp.instance().authentication().getStateTag()));
        assertEquals("UNAUTHENTICATED_STATE", ListenApp.instance().authentication().getStateTag());
    }
}
