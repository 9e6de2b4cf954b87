/*
 * Listens for phone-state broadcasts and drives the caller-tune popup from them. A broadcast is
 * dropped when overlay permission is missing or the user has turned the feature off. Otherwise
 * ringing opens the popup through processCall, and idle or off-hook closes it through
 * processHangUp. Both paths go through one lazily created static CallPopupService, so a later
 * broadcast can remove a window added by an earlier one.
 */
package com.valsaro.callertunes.services.call_screen_popup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.valsaro.callertunes.domain.model.user.IUser;
import com.valsaro.callertunes.domain.model.user.impl.User;

public class CallReceiver extends BroadcastReceiver {

    private static final String TAG = "CallReceiver";

    /**
     * Shared across receiver instances because the window reference it holds must outlive a single
     * onReceive call.
     */
    private static CallPopupService gCallPopupService = null;

    public static CallPopupService getCallPopupService() {
        if (gCallPopupService == null) {
            gCallPopupService = new CallPopupService();
        }

        return gCallPopupService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e(TAG, "onReceive()");

            if (intent == null) {
                Log.e(TAG, "onReceive() > intent is null");
                return;
            }

            Log.e(TAG, String.format("Action=[%s]",intent.getAction()));

            // From Android M onward, drawing an overlay needs the user-granted permission; without
            // it the popup window could not be added, so the broadcast is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))
                return;

            Bundle extras = intent.getExtras();
            String state = null;
            // If there are no extras, state stays null and handlePhoneState returns without
            // acting.
            String number = "";

            Log.e(TAG, "checking extras...");

            if (extras != null) {
                state = extras.getString(TelephonyManager.EXTRA_STATE);
                number = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

                Log.e(TAG, String.format("onReceive() > state=[%s], number=[%s], number1=[%s]", state, number, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)));
            }

            IUser user = User.getInstance();
            if (!user.isAllowedToShowRbtInfo()) {
                Log.e(TAG, "Settings isAllowedToShowRbtInfo = " + user.isAllowedToShowRbtInfo());
                return;
            }

            // Only a ringing broadcast needs the number; idle and off-hook ones without it still
            // close the popup.
            if (TextUtils.isEmpty(number) && TelephonyManager.EXTRA_STATE_RINGING.equals(state))
                return;

            handlePhoneState(context, state, number);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void handlePhoneState(Context context, String state, String number) {
        Log.e(TAG, "checking if state is ringing...");

        // A null state, such as when the broadcast has no extras, is ignored.
        if (state == null)
            return;

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // Rechecks the live call state because the broadcast can arrive after the call has
            // already ended.
            if (!isPhoneStillRinging(context)) {
                Log.e(TAG, "phone is not ringing now, so do not show Call Screen Popup....");
                return;
            }

            Log.e(TAG, "[RINGING...] start activity...");
            getCallPopupService().processCall(number);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            getCallPopupService().processHangUp(number);
        }
    }

    private boolean isPhoneStillRinging(Context context) {
        // Any non-idle state counts as ringing, including off-hook. If the TelephonyManager lookup
        // throws, the result stays false and no popup is shown.
        boolean ringing = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephonyManager.getCallState();

            if (state == TelephonyManager.CALL_STATE_IDLE)
                return false;

            ringing = true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return ringing;
    }
}
