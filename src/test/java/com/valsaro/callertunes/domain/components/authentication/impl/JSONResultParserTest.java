/*
 * Checks how JSONResultParser reads absent, JSON-null and unrecognized values, which its callers
 * have to tell apart.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONResultParserTest {

    /** The subscription screen tells a D2C user by the key text "null", a carrier subscriber by "". */
    @Test
    public void authKeyKeepsJsonNullAsTextAndUnknownCodesReadAsUnknown() throws Exception {
        // A JSON null comes back as the text "null", an empty string as "", and a missing key as
        // null, so the three cases stay distinguishable.
        assertEquals("null", JSONResultParser.parseSubscriptionAuthKey(new JSONObject("{\"subscriptionAuthKey\":null}")));
        assertEquals("", JSONResultParser.parseSubscriptionAuthKey(new JSONObject("{\"subscriptionAuthKey\":\"\"}")));
        assertNull(JSONResultParser.parseSubscriptionAuthKey(new JSONObject("{}")));
        // A missing billing type reads as "" rather than null, unlike a missing auth key.
        assertEquals("", JSONResultParser.parseUserBillingType(new JSONObject("{}")));
        // An unrecognized error code and a null reply both map to UNKNOWN instead of throwing.
        assertEquals(AuthenticationError.UNKNOWN, JSONResultParser.parseError(new JSONObject("{\"errorCode\":\"NO_SUCH_CODE\"}")));
        assertEquals(AuthenticationError.UNKNOWN, JSONResultParser.parseError(null));
    }
}
