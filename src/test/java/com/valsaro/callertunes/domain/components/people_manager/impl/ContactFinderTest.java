/*
 * Checks ContactFinder against a ContentProvider registered under the contacts authority. The
 * provider answers a phone lookup for one number with a row holding a name and a photo URI. The
 * finder must turn that row into an IPeople with that name, that photo and the number it was asked
 * for. A number with no row must give null.
 */
package com.valsaro.callertunes.domain.components.people_manager.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valsaro.callertunes.domain.model.people.IPeople;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactFinderTest {

    /** The platform's contacts provider, holding one contact. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are whatever projection the finder asks for, and the row's values are
            // positional, so the finder is expected to list the name column first and the photo
            // column second.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only PhoneLookup filter URIs whose last segment is exactly this number get a row;
            // every other query gets an empty cursor.
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
                    && "+12065550111".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Ann B", "content://com.android.contacts/contacts/7/photo"});
            }
            return cursor;
        }

        /**
         * The remaining provider operations are not reached by the lookup and return neutral
         * values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void findsTheContactSavedUnderANumber() {
        // Registering before ContactFinder.create routes the application's contacts queries to the
        // Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        IContactFinder finder = ContactFinder.create(RuntimeEnvironment.getApplication());

        IPeople people = finder.findPeople("+12065550111");
        assertEquals("Ann B", people.getName());
        assertEquals("content://com.android.contacts/contacts/7/photo", people.getPhotoUri());
        // The phone number comes back even though the row has no number column, so the finder
        // keeps the number it was given.
        assertEquals("+12065550111", people.getPhoneNumber());
        assertNull(finder.findPeople("+12065550199"));
    }
}
