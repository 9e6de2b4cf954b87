/*
 * Checks which tone CurrentRbtDetector picks for an incoming number. Slots, the others slot,
 * holidays, groups and an active status are written straight into the app's data cache, and the id
 * of the tone found is read back. Each tone's id is the rule it stands for, so every assertion
 * names the rule that won. The helpers build one slot for KNOWN and an others slot, each holding a
 * single tone and the set of status types it hears. Tests overwrite these cache entries between
 * assertions to walk down the order of precedence.
 */
package com.valsaro.callertunes.domain.components.current_rbt_detector.impl;

import static org.junit.Assert.assertEquals;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.model.group.IGroup;
import com.valsaro.callertunes.domain.model.group.impl.Group;
import com.valsaro.callertunes.domain.model.holiday.IHoliday;
import com.valsaro.callertunes.domain.model.holiday.impl.Holiday;
import com.valsaro.callertunes.domain.model.holiday.impl.HolidayList;
import com.valsaro.callertunes.domain.model.people.impl.People;
import com.valsaro.callertunes.domain.model.people.impl.PeopleList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.RbtType;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;
import com.valsaro.callertunes.domain.model.rbt.impl.RbtList;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.impl.Slot;
import com.valsaro.callertunes.domain.model.slot.impl.SlotList;
import com.valsaro.callertunes.domain.model.slot.impl.SpecialOccasion;
import com.valsaro.callertunes.domain.model.status.impl.ActiveStatus;
import com.valsaro.callertunes.domain.model.status.impl.Status;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which tone a caller hears, from a data cache filled directly; tone ids name the rule. */
@RunWith(RobolectricTestRunner.class)
public class CurrentRbtDetectorTest {
    /**
     * This number is assigned to the single slot that slot() builds, where it is stored with a +1
     * prefix; the detector is expected to match the bare number to it.
     */
    private static final String KNOWN = "2065551234";
    private static final String GROUP_MEMBER = "2065555678";
    /**
     * This number is in no slot and no group, so it falls to the others slot.
     */
    private static final String UNKNOWN = "2065559999";
    private IDataCache mCache;

    @Before
    public void setUp() {
        mCache = ListenApp.instance().dataCache();
    }

    @Test
    public void activeStatusPlaysOnlyToCallersWhoseSlotHearsIt() {
        mCache.setActiveStatus(new ActiveStatus(new Status("s1", StatusType.Manual, "In a meeting", null, null, 0, false,
                Rbt.create("status", RbtType.Status, "Meeting jingle", null, null, null)), StatusType.Manual, new Date()));
        // The others slot hears the Manual status but KNOWN's slot does not, so only the unknown
        // caller gets the status tone.
        mCache.setSlotForOthers(others(false, true));
        mCache.setSlots(slot("slot", false, false, null));
        assertEquals("slot", heard(KNOWN));
        assertEquals("status", heard(UNKNOWN));

        // Swapping the flags swaps the outcome: the status tone now reaches only KNOWN, and
        // UNKNOWN falls back to the others tone.
        mCache.setSlotForOthers(others(false, false));
        mCache.setSlots(slot("slot", false, true, null));
        assertEquals("status", heard(KNOWN));
        assertEquals("others", heard(UNKNOWN));
    }

    @Test
    public void knownCallerHearsTodaysOccasionThenTheHolidayThenTheSlotTone() {
        // Calendar's month is zero-based, so one is added; the occasion then falls on whatever day
        // the test runs, and new Date() puts the holiday on the same day.
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        mCache.setSlotForOthers(others(false, false));
        mCache.setHolidays(new HolidayList(Collections.<IHoliday>singletonList(new Holiday("h", "Today", new Date(), true, tone("holiday")))));

        // With auto-holiday on, an enabled occasion for today beats the holiday; once the occasion
        // is disabled, the holiday wins.
        mCache.setSlots(slot("slot", true, false, new SpecialOccasion(month, day, true, tone("occasion"))));
        assertEquals("occasion", heard(KNOWN));
        mCache.setSlots(slot("slot", true, false, new SpecialOccasion(month, day, false, tone("occasion"))));
        assertEquals("holiday", heard(KNOWN));
        // With auto-holiday off, the slot's own tone plays. A slot with no tone list falls through
        // to the others tone.
        mCache.setSlots(slot("slot", false, false, null));
        assertEquals("slot", heard(KNOWN));
        mCache.setSlots(slot(null, false, false, null));
        assertEquals("others", heard(KNOWN));
    }

    @Test
    public void unknownCallerHearsTheGroupToneThenTheHolidayThenTheOthersTone() {
        PeopleList members = new PeopleList();
        // The member is stored with a +1 prefix, while the lookup uses the bare number.
        members.addPeople(new People("+1" + GROUP_MEMBER, "Bo", null));
        mCache.setGroup(Collections.<IGroup>singletonList(new Group("g", "Team", members, tones("group"))));
        // Auto-holiday is on only in the others slot, so a group member still hears the group tone
        // on a holiday while an unknown caller hears the holiday tone.
        mCache.setSlotForOthers(others(true, false));

        mCache.setHolidays(new HolidayList(Collections.<IHoliday>singletonList(new Holiday("h", "Today", new Date(), true, tone("holiday")))));
        assertEquals("group", heard(GROUP_MEMBER));
        assertEquals("holiday", heard(UNKNOWN));
        // The holiday is rebuilt with its enabled flag false, so the unknown caller hears the
        // others tone even with auto-holiday on.
        mCache.setHolidays(new HolidayList(Collections.<IHoliday>singletonList(new Holiday("h", "Today", new Date(), false, tone("holiday")))));
        assertEquals("others", heard(UNKNOWN));
    }

    private String heard(String number) {
        // A new detector is made for each lookup from the cache's current contents, and a null
        // tone gives a null id.
        IRbt rbt = CurrentRbtDetector.create(mCache).findCurrentRbtByPhoneNumber(number);
        return rbt == null ? null : rbt.getId();
    }

    /**
     * Builds a one-slot list for KNOWN; a null toneId gives the slot no tone list at all, not an
     * empty one.
     */
    private static SlotList slot(String toneId, boolean autoHoliday, boolean hearsStatus, SpecialOccasion occasion) {
        return new SlotList(Collections.<ISlot>singletonList(new Slot("a", new People("+1" + KNOWN, "Ann", null),
                toneId == null ? null : tones(toneId), autoHoliday, hears(hearsStatus), occasion)));
    }

    private static ISlot others(boolean autoHoliday, boolean hearsStatus) {
        return new Slot("others", null, tones("others"), autoHoliday, hears(hearsStatus), null);
    }

    /**
     * Only Manual can be switched on, matching the Manual active status used by the status test.
     */
    private static EnumSet<StatusType> hears(boolean manual) {
        return manual ? EnumSet.of(StatusType.Manual) : EnumSet.noneOf(StatusType.class);
    }

    private static RbtList tones(String id) {
        RbtList tones = new RbtList();
        tones.addRbt(tone(id));
        return tones;
    }

    private static IRbt tone(String id) {
        return Rbt.create(id, RbtType.Music, id, null, null, null);
    }
}
