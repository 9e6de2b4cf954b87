/*
 * Answers a number with the first contact that the platform phone lookup matches, reading only its
 * display name and photo URI and keeping the number as passed in.
 */
package com.valsaro.callertunes.domain.components.people_manager.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.people.impl.People;

public class ContactFinder implements IContactFinder {
    private final Context mContext;

    public static ContactFinder create(Context context) {
        // Prefers the application context and falls back to the given context when there is none.
        return new ContactFinder(context.getApplicationContext() == null ? context : context.getApplicationContext());
    }

    private ContactFinder(Context context) {
        mContext = context;
    }

    @Override
    public IPeople findPeople(String phoneNumber) {
        // A null or empty number returns null without a query.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        // Encoded so the number forms one path segment of the lookup URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};

        // Without the READ_CONTACTS permission the query throws; that reads as "no contact".
        try (Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return new People(phoneNumber, cursor.getString(0), cursor.getString(1));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
