/*
 * Wires authentication state to the initializer through one anonymous observer on the center. The
 * connector keeps no state, and each call registers one more observer.
 */
package com.valsaro.callertunes.domain.connectors.authentication;

import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationObserver;
import com.valsaro.callertunes.domain.components.initializer.impl.Initializer;

/**
 * Starts the initializer when the user is authenticated and resets it when signed out.
 */
public class ConnectorAuthCenterWithInitializer {
    public static void connect(IAuthenticationCenter authenticationCenter, final Initializer initializer) {
        authenticationCenter.registerObserver(new IAuthenticationObserver() {
            @Override
            public void onAuthenticated() {
                initializer.start();
            }

            @Override
            public void onUnAuthenticated() {
                initializer.reset();
            }

            // Nothing is done while the center only waits to authenticate.
            @Override
            public void onReadyToAuthenticate() {
            }
        });
    }
}
