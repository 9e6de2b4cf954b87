/*
 * Answers the authentication states' questions about the device: the SIM number and operator code,
 * the registered network's name, and whether the active connection is mobile. Both platform
 * services are looked up once at creation and kept for the object's life; is3GAuthResult instead
 * reads a stored preference, not the device.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.authentication.IPhone;

/**
 * IPhone over the platform's TelephonyManager and ConnectivityManager.
 */
public class Phone implements IPhone {
    private final TelephonyManager mTelephonyManager;
    private final ConnectivityManager mConnectivityManager;

    /**
     * Private, so instances come only from create, which returns the IPhone interface.
     */
    private Phone(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static IPhone create(Context context) {
        return new Phone(context);
    }

    @Override
    public String getNumber() {
        try {
            return mTelephonyManager.getLine1Number();
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted
            return null;
        }
    }

    @Override
    public String getMCCMNC() {
        // These are the SIM's MCC+MNC digits, which can differ from the network the device is
        // registered on while roaming.
        return mTelephonyManager.getSimOperator();
    }

    @Override
    public String getNetworkOperatorName() {
        return mTelephonyManager.getNetworkOperatorName();
    }

    @Override
    public boolean is3GNetwork() {
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        // Any connected mobile network counts, whatever its generation; no active network, or
        // Wi-Fi, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public boolean is3GAuthResult() {
        return ListenAppConfig.Preference.AUTH_IS_3G_USER.getValue();
    }
}
