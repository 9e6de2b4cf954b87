/*
 * Scans incoming SMS bodies for the first run of digits and passes it to a listener. It stops at
 * the first message that has one.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered by the subscription screen while it is in front: hands the first number found in an
 * incoming text (the PIN of the sign-in message) to the listener.
 */
public class SmsReceiverForVerification extends BroadcastReceiver {

    public interface OnPinCodeListener {
        void onPinCodeReceived(String pinCode);
    }

    /**
     * Matches one or more consecutive digits, so "Your code 1234 ok" yields "1234"; a body without
     * digits matches nothing.
     */
    private static final Pattern PIN = Pattern.compile("\\d+");

    private OnPinCodeListener mListener;

    public void setOnSmsReceiver(OnPinCodeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        // Null when the intent carries no messages; nothing is reported then.
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            String body = message == null ? null : message.getMessageBody();
            if (body == null) {
                continue;
            }
            Matcher matcher = PIN.matcher(body);
            if (matcher.find()) {
                // setOnSmsReceiver must have been called before a message arrives, as mListener is
                // used without a null check.
                mListener.onPinCodeReceived(matcher.group());
                return;
            }
        }
    }
}
