/*
 * Builds one list in two passes: first the starred phone rows from the contacts provider, sorted
 * by display name, then the callers from CallHistoryAccumulator, each looked up through
 * IContactFinder. Every add goes through addIfNew, so a caller already present as a favourite is
 * not listed again. All of it runs on the calling thread and blocks on provider queries.
 */
package com.valsaro.callertunes.domain.components.people_manager.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.valsaro.callertunes.domain.components.people_manager.IPeopleRecommender;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.people.impl.People;
import com.valsaro.callertunes.domain.model.people.impl.PeopleList;

import java.util.Map;

/**
 * Recommends the favourite (starred) contacts, then the numbers that called at least
 * MIN_INCOMING_CALL_COUNT times since fromDate days from now (fromDate is negative), the most
 * frequent first. Each number appears once. Without the contacts or call-log permission that part
 * is empty.
 */
public class PeopleRecommenderByFavouriteContactsAndHighIncomingCallCount implements IPeopleRecommender {
    private static final int MIN_INCOMING_CALL_COUNT = 2;
    /**
     * A long, so the product with mFromDate is computed in long: 30 days is 2,592,000,000 ms,
     * above the int maximum of 2,147,483,647.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Context mContext;
    private final CallHistoryAccumulator mAccumulator;
    private final IContactFinder mContactFinder;
    private final int mFromDate;

    private PeopleRecommenderByFavouriteContactsAndHighIncomingCallCount(Context context, CallHistoryAccumulator accumulator,
                                                                       IContactFinder contactFinder, int fromDate) {
        mContext = context.getApplicationContext();
        mAccumulator = accumulator;
        mContactFinder = contactFinder;
        mFromDate = fromDate;
    }

    public static IPeopleRecommender create(Context context, CallHistoryAccumulator accumulator,
                                            IContactFinder contactFinder, int fromDate) {
        return new PeopleRecommenderByFavouriteContactsAndHighIncomingCallCount(context, accumulator, contactFinder, fromDate);
    }

    @Override
    public IPeopleList recommend() {
        IPeopleList peoples = new PeopleList();
        addFavouriteContacts(peoples);
        // Example: a fromDate of -30 puts fromMillis 30 days before now.
        long fromMillis = System.currentTimeMillis() + mFromDate * DAY_MILLIS;
        for (Map.Entry<String, Integer> caller : mAccumulator.getIncomingCallCounts(fromMillis)) {
            // The counts arrive sorted high to low, so the first one below the minimum ends the
            // loop.
            if (caller.getValue() < MIN_INCOMING_CALL_COUNT) {
                break;
            }
            IPeople people = mContactFinder.findPeople(caller.getKey());
            // A caller who is not in the contacts is still recommended, with only the number and
            // no name or photo.
            addIfNew(peoples, people != null ? people : new People(caller.getKey(), null, null));
        }
        return peoples;
    }

    private void addFavouriteContacts(IPeopleList peoples) {
        // Queries phone rows rather than contacts, so a starred contact with several numbers gives
        // one entry for each number that addIfNew does not merge.
        try (Cursor cursor = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                ContactsContract.CommonDataKinds.Phone.STARRED + " = 1", null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
            while (cursor != null && cursor.moveToNext()) {
                // Rows with no number are skipped, since the number is what addIfNew compares.
                if (cursor.getString(0) != null) {
                    addIfNew(peoples, new People(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static void addIfNew(IPeopleList peoples, IPeople people) {
        for (IPeople known : peoples) {
            // PhoneNumberUtils.compare matches loosely, ignoring formatting such as spaces and
            // dashes. The scan is linear, so adding n people takes on the order of n² comparisons.
            if (PhoneNumberUtils.compare(known.getPhoneNumber(), people.getPhoneNumber())) {
                return;
            }
        }
        peoples.addPeople(people);
    }
}
