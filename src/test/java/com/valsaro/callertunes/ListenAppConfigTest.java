/*
 * Checks that int, boolean and string preferences persist across a new PreferencesImpl.initialize,
 * and that remove() brings back each kind's default.
 */
package com.valsaro.callertunes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valsaro.callertunes.foundation.preference.impl.PreferencesImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under Robolectric, so the preferences use the emulated application's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ListenAppConfigTest {

    @Test
    public void valueSurvivesReinitializeAndRemoveBringsBackDefault() {
        PreferencesImpl.initialize(RuntimeEnvironment.getApplication());
        ListenAppConfig.Preference.CALL_POPUP_POSITION_Y.setValue(120);
        ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.setValue(true);
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue("https://staging.example/service-api");

        // Initializing again before reading shows the values outlive a re-initialization.
        PreferencesImpl.initialize(RuntimeEnvironment.getApplication());
        // -100 is the fallback for a missing key, so getting 120 proves the stored value wins.
        assertEquals(120, (int) ListenAppConfig.Preference.CALL_POPUP_POSITION_Y.getValue(-100));
        assertTrue(ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue());
        assertEquals("https://staging.example/service-api", ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.getValue());

        ListenAppConfig.Preference.CALL_POPUP_POSITION_Y.remove();
        ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.remove();
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.remove();
        // After remove(), the int reads the given fallback, the boolean reads false and the string
        // reads null.
        assertEquals(-100, (int) ListenAppConfig.Preference.CALL_POPUP_POSITION_Y.getValue(-100));
        assertFalse(ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue());
        assertNull(ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.getValue());
    }
}
