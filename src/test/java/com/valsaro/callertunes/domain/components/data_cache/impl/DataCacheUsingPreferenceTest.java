/*
 * Checks that the data cache ListenApp assembles keeps the server's service-info reply across an
 * app restart, and which parts survive removePersonalInfoCache. storeServiceInfo parses a fixed
 * reply with ServerDataSerializer and writes each section into a cache. newCache runs the app's
 * onCreate again to get a fresh cache, which has to read the same data back. The first test checks
 * how each section was parsed and restored, the second what removal drops from both the live cache
 * and a restarted one, and the third that people's names and photos come from the contacts
 * provider when one is installed.
 */
package com.valsaro.callertunes.domain.components.data_cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.LatestAppVersion;
import com.valsaro.callertunes.domain.components.authentication.SubscriptionStatus;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.people_manager.impl.ContactFinder;
import com.valsaro.callertunes.domain.components.people_manager.impl.ContactFinderTest;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.serializer.impl.ServerDataSerializer;
import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.status.impl.RecurringStatus;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;
import com.valsaro.callertunes.ui.main.status_recurring.RecurringDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DataCacheUsingPreferenceTest {

    // A service-info reply as the stand-in server sends it (shapes of ServerDataSerializer).
    private static final String SERVICE_INFO = "{"
            + "\"account\":{\"id\":\"u1\",\"phoneNumber\":\"+12065550100\",\"subscriptionStatus\":\"WaitingUnsubscription\","
            + "\"billingPlanType\":\"STANDARD\",\"billingPlanPrice\":4.99,\"billingPlanCurrency\":\"USD\",\"maxSlotCount\":5,"
            + "\"unsubscribeSchedule\":1800000000000},"
            + "\"slots\":[{\"id\":\"s1\",\"people\":{\"phoneNumber\":\"+12065550111\",\"name\":\"A. B.\"},"
            + "\"rbts\":[{\"id\":\"m7\",\"type\":\"Music\",\"title\":\"Song\",\"artist\":\"Band\"}],\"statusPlay\":[\"Manual\",\"Recurring\"],"
            + "\"specialOccasion\":{\"month\":12,\"day\":24,\"enabled\":true,\"rbt\":{\"id\":\"m8\",\"type\":\"Music\"}}},"
            + "{\"id\":\"s2\"}],"
            + "\"slotForOthers\":{\"id\":\"others\",\"rbts\":[{\"id\":\"m9\",\"type\":\"Music\"}],\"autoHoliday\":true},"
            + "\"activeStatus\":{\"type\":\"Recurring\",\"activatedTime\":" + (System.currentTimeMillis() - 10 * 60 * 1000L) + ","
            + "\"status\":{\"id\":\"st1\",\"type\":\"Recurring\",\"title\":\"Gym\",\"durationInMin\":30,\"rbt\":{\"id\":\"st1r\",\"type\":\"Status\"},"
            + "\"days\":[\"MON\",\"WED\"],\"startHour\":18,\"startMinute\":0,\"endHour\":19,\"endMinute\":30}},"
            + "\"holidays\":[{\"id\":\"h1\",\"name\":\"Christmas\",\"date\":\"2026-12-25\",\"enabled\":true,\"rbt\":{\"id\":\"x1\",\"type\":\"Music\"}}],"
            + "\"studio\":{\"backgroundMusics\":[{\"id\":\"b1\",\"title\":\"Calm\"}],\"ttsDefaultMessage\":\"Hello\",\"ugcTitleMessage\":\"My greeting\"},"
            + "\"topMusics\":[{\"id\":\"t1\",\"type\":\"Music\",\"title\":\"Top\"}],"
            + "\"latestAppVersion\":{\"versionCode\":42,\"versionName\":\"4.2\",\"forceUpdate\":true}"
            + "}";

    /** The cache ListenApp builds in assembleCacheComponent, made anew as at a restart of the app. */
    private static IDataCache newCache() {
        RuntimeEnvironment.getApplication().onCreate();
        return ListenApp.instance().dataCache();
    }

    /** Reads the reply with the server serializer and fills the cache, as the service-info processor does. */
    private void storeServiceInfo(ISerializer server, IDataCache cache) {
        StructuredStorageJSON reply = StructuredStorageJSON.createFromString(SERVICE_INFO);
        cache.setAccount(server.readAccount(reply.getStructured("account")));
        cache.setSlots(server.readSlotList(reply.getIndexed("slots")));
        cache.setSlotForOthers(server.readSlot(reply.getStructured("slotForOthers")));
        cache.setActiveStatus(server.readActiveStatus(reply.getStructured("activeStatus")));
        cache.setHolidays(server.readHolidayList(reply.getIndexed("holidays")));
        cache.setStudioBackgroundMusicList(server.readStudioBackgroundMusicList(reply.getStructured("studio")));
        cache.setTopMusics(server.readRbtList(reply.getIndexed("topMusics")));
        cache.setLatestAppVersion(server.readLatestAppVersion(reply.getStructured("latestAppVersion")));
    }

    @Test
    public void serverReplyStoredByOneCacheIsReadBackByANewOneAfterRestart() {
        // The cache that stores the reply is thrown away at once, so only what it persisted can
        // reach the cache made next.
        storeServiceInfo(ServerDataSerializer.create(ContactFinder.create(RuntimeEnvironment.getApplication())), newCache());

        // A second onCreate yields a new cache, so every value below has to come from storage
        // rather than from the first cache's memory.
        IDataCache cache = newCache();

        IAccount account = cache.getAccount();
        assertEquals("+12065550100", account.getPhoneNumber());
        assertEquals(SubscriptionStatus.WaitingUnsubscription, account.getSubscriptionStatus());
        // WaitingUnsubscription still counts as subscribed, and the unsubscribe schedule comes
        // back as the exact millisecond value from the reply.
        assertTrue(account.isSubscribed());
        assertEquals(BillingPlanType.STANDARD, account.getBillingPlanType());
        assertEquals(4.99f, account.getBillingPlanPrice(), 0.001f);
        assertEquals(1800000000000L, account.getUnsubscribeSchedule().getTime());
        // The reply carries no migration source, and it reads back as "" rather than null.
        assertEquals("", account.getMigrationSource());

        // Slot s2 has only an id, so just one of the two slots counts as assigned.
        assertEquals(1, cache.getSlots().getAssignedSlotCount());
        ISlot slot = cache.getSlots().iterator().next();
        // No contacts provider is installed in this test, so the name stays as the reply sent it.
        assertEquals("A. B.", slot.getAssignedPeople().getName());
        assertEquals("m7", slot.getAssignedRbtForDisplay().getId());
        // statusPlay listed Manual and Recurring, so Recurring is on and the unlisted Calendar is
        // off.
        assertTrue(slot.isStatusPlayEnabled(StatusType.Recurring));
        assertFalse(slot.isStatusPlayEnabled(StatusType.Calendar));
        assertEquals(24, slot.getSpecialOccasion().getDay());
        // The others slot has tones but no person, and the test expects it to count as empty while
        // keeping autoHoliday true.
        assertTrue(cache.getSlotForOthers().isEmpty());
        assertTrue(cache.getSlotForOthers().isAutoHolidayEnabled());

        // The status type Recurring makes the cache hand back a RecurringStatus, which is why the
        // cast holds.
        RecurringStatus status = (RecurringStatus) cache.getActiveStatus().getStatus();
        assertEquals(StatusType.Recurring, cache.getActiveStatus().getStatusType());
        // The days list MON and WED reads back as per-day flags: WED is set and TUE is not.
        assertTrue(status.getDateTime().days.get(RecurringDateTime.DAY.WED));
        assertFalse(status.getDateTime().days.get(RecurringDateTime.DAY.TUE));
        // Start 18:00 and end 19:30 are expected in 12-hour form as 6:00 PM - 7:30 PM.
        assertEquals("6:00 PM - 7:30 PM", status.getSubStatusPlayingInfo());
        // activatedTime is ten minutes before the reply string was built and the duration is 30
        // minutes, so a little under 20 minutes remain, and the minutes field shows 19.
        assertEquals("0h:19m", cache.getActiveStatus().getRemainingTime().format("H'h':mm'm'"));

        // A time late on the holiday's date still finds it, while the following day finds nothing.
        IRbt christmas = cache.getHolidays().findHolidayAt(new GregorianCalendar(2026, Calendar.DECEMBER, 25, 20, 0).getTime()).getRbt();
        assertEquals("x1", christmas.getId());
        assertNull(cache.getHolidays().findHolidayAt(new GregorianCalendar(2026, Calendar.DECEMBER, 26).getTime()));
        assertEquals("Hello", cache.getStudioTtsDefaultMessage());
        assertEquals("Calm", cache.getStudioBackgroundMusicList().getArray().get(0).getTitle());
    }

    @Test
    public void removePersonalInfoCacheDropsTheUsersEntriesAndKeepsTheCatalogue() {
        IDataCache cache = newCache();
        storeServiceInfo(ServerDataSerializer.create(ContactFinder.create(RuntimeEnvironment.getApplication())), cache);

        cache.removePersonalInfoCache();

        // Each check runs on this same cache and on a freshly made one, so removal has to clear
        // both the in-memory values and the stored ones.
        for (IDataCache c : new IDataCache[]{cache, newCache()}) {
            // The user's entries read back as null, while the top musics, the latest app version
            // and the studio message are kept.
            assertNull(c.getAccount());
            assertNull(c.getSlots());
            assertNull(c.getSlotForOthers());
            assertNull(c.getActiveStatus());
            assertNull(c.getHolidays());
            assertEquals("t1", c.getTopMusics().getRbt(0).getId());
            LatestAppVersion version = c.getLatestAppVersion();
            assertEquals(42, version.getVersionCode());
            assertEquals("Hello", c.getStudioTtsDefaultMessage());
        }
    }

    @Test
    public void serverSerializerNamesPeopleFromTheContacts() {
        // Installing ContactFinderTest's contacts provider lets ContactFinder resolve the slot's
        // number, so the contact's name replaces the reply's "A. B.".
        Robolectric.setupContentProvider(ContactFinderTest.Contacts.class, ContactsContract.AUTHORITY);
        storeServiceInfo(ServerDataSerializer.create(ContactFinder.create(RuntimeEnvironment.getApplication())), newCache());

        ISlot slot = newCache().getSlots().iterator().next();
        assertEquals("Ann B", slot.getAssignedPeople().getName());
        // The photo is expected as the contacts provider's per-contact photo URI for the matched
        // contact.
        assertEquals("content://com.android.contacts/contacts/7/photo", slot.getAssignedPeople().getPhotoUri());
    }
}
