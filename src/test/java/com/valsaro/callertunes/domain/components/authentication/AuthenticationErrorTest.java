/*
 * Fixes the positions of the AuthenticationError constants, because the subscription screen
 * switches on ordinals and inserting or reordering a constant would silently change which case
 * runs there.
 */
package com.valsaro.callertunes.domain.components.authentication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AuthenticationErrorTest {

    /** AbstractSubscriptionActivity switches on these ordinals. */
    @Test
    public void ordinalsAreTheOnesTheSubscriptionScreenSwitchesOn() {
        // values() returns the constants in declaration order, so each index checked below is that
        // constant's ordinal.
        AuthenticationError[] v = AuthenticationError.values();
        assertEquals(AuthenticationError.NONE, v[0]);
        assertEquals(AuthenticationError.CAN_NOT_CONNECT_TO_SERVER, v[2]);
        assertEquals(AuthenticationError.INVALID_PIN, v[10]);
        assertEquals(AuthenticationError.NOT_ALREADY_SUBSCRIBER, v[13]);
        assertEquals(AuthenticationError.LEGACY_CALLER_TUNES_SUBSCRIBER, v[14]);
        assertEquals(AuthenticationError.D2C_LISTEN_SUBSCRIBER, v[15]);
        assertEquals(AuthenticationError.PIN_REQUEST_LOCKED, v[21]);
        assertEquals(AuthenticationError.PIN_VERIFICATION_LOCKED, v[22]);
        assertEquals(AuthenticationError.SUSPENDED_MSISDN, v[38]);
        assertEquals(AuthenticationError.NO_LONGER_AVAILABLE, v[43]);
        // silent after subscribe: the errors the Authenticator shows
        assertEquals("[NOT_SUPPORTED_USER_TYPE, UNSUPPORTED_CARRIER, PAYMENT_NOT_SUPPORTED, INVALID_APP_VERSION, ACCOUNT_IS_SUSPENDED, AUTH_NOT_SUPPORTED_USER_ERROR]",
                java.util.Arrays.asList(v[17], v[18], v[20], v[23], v[24], v[44]).toString());
    }
}
