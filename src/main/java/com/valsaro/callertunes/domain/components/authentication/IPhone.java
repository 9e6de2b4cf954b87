/*
 * Device facts the authentication reads; the center passes getNumber to registerAwaiter as it is,
 * null included.
 */
package com.valsaro.callertunes.domain.components.authentication;

/**
 * The device's SIM and network, as the authentication reads them.
 */
public interface IPhone {
    /** The SIM's number, or null when unknown or not permitted. */
    String getNumber();

    /** The SIM operator's MCC+MNC, e.g. "310260"; empty when there is no SIM. */
    String getMCCMNC();

    String getNetworkOperatorName();

    /** True when the device is on mobile data, so the carrier can identify it. */
    boolean is3GNetwork();

    /** True when the last sign-in identified the user from the data network. */
    boolean is3GAuthResult();
}
