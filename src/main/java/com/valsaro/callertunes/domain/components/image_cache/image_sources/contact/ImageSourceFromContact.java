/*
 * Turns a phone number into a contact photo in two content-resolver steps: a phone lookup finds
 * the matching contact's id, then that contact's photo stream is decoded into a Bitmap. initialize
 * must run first, since sResolver is null until then and load would throw.
 */
package com.valsaro.callertunes.domain.components.image_cache.image_sources.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the photo of the contact that holds a phone number. Null when there is none or contacts
 * may not be read.
 */
public class ImageSourceFromContact {
    private static ContentResolver sResolver;

    public static void initialize(Context context) {
        sResolver = context.getContentResolver();
    }

    public static Bitmap load(String phoneNumber) {
        // The number is URI-encoded so characters such as '+' stay inside one path segment of the
        // filter URI.
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        try (Cursor cursor = sResolver.query(lookup, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // When several contacts share the number, only the first matching row is used.
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(sResolver, contact)) {
                // A null stream means the contact has no photo, and decodeStream also gives null
                // for data it cannot decode.
                return in == null ? null : BitmapFactory.decodeStream(in);
            }
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
