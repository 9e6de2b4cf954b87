/*
 * Runs one content-resolver query over the call log for incoming calls at or after a given time,
 * newest first, and copies up to maxCount non-empty numbers.
 */
package com.valsaro.callertunes.domain.components.people_manager.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the platform call log. Without the call-log permission it finds no calls.
 */
public class CallLogProvider {
    private final Context mContext;

    private CallLogProvider(Context context) {
        // The application context is kept so the provider does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static CallLogProvider create(Context context) {
        return new CallLogProvider(context);
    }

    /**
     * Numbers of the incoming calls since fromMillis, newest first, at most maxCount.
     */
    public List<String> getIncomingCallNumbers(long fromMillis, int maxCount) {
        List<String> numbers = new ArrayList<>();
        try (Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER},
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.DATE + " >= ?",
                new String[]{String.valueOf(CallLog.Calls.INCOMING_TYPE), String.valueOf(fromMillis)},
                CallLog.Calls.DATE + " DESC")) {
            // The cap counts only the numbers kept, so rows with a null or empty number do not use
            // up maxCount; a maxCount of 0 returns an empty list.
            while (cursor != null && numbers.size() < maxCount && cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (number != null && !number.isEmpty()) {
                    numbers.add(number);
                }
            }
        } catch (SecurityException e) {
            // Without permission the query throws, and the list returned is empty.
            e.printStackTrace();
        }
        return numbers;
    }
}
