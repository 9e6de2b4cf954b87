/*
 * Implements every read and write of ISerializer over one shared JSON layout; subclasses choose
 * only the contact finder and whether to use it. Each model type has a reader that rebuilds it
 * from named keys and a writer that puts the same keys. List methods loop over an indexed storage
 * and call the single-object methods. Nested objects go through helpers such as rbtStorage and
 * peopleStorage, which build a new storage for each child. Enums travel as their names and dates
 * as epoch milliseconds; readEnum, writeEnum, readDate and writeDate supply defaults or skip
 * nulls, so missing keys read back predictably.
 */
package com.valsaro.callertunes.domain.components.serializer.impl;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.ICarrierList;
import com.valsaro.callertunes.domain.components.authentication.LatestAppVersion;
import com.valsaro.callertunes.domain.components.authentication.SubscriptionStatus;
import com.valsaro.callertunes.domain.components.authentication.impl.CarrierList;
import com.valsaro.callertunes.domain.components.people_manager.impl.IContactFinder;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.status_manager.ListenLocation;
import com.valsaro.callertunes.domain.model.account.impl.Account;
import com.valsaro.callertunes.domain.model.avatar.IAvatarList;
import com.valsaro.callertunes.domain.model.avatar.impl.AvatarList;
import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;
import com.valsaro.callertunes.domain.model.billing.impl.BillingPlan;
import com.valsaro.callertunes.domain.model.billing.impl.BillingPlanList;
import com.valsaro.callertunes.domain.model.carrier.impl.Carrier;
import com.valsaro.callertunes.domain.model.group.IGroup;
import com.valsaro.callertunes.domain.model.group.impl.Group;
import com.valsaro.callertunes.domain.model.holiday.IHoliday;
import com.valsaro.callertunes.domain.model.holiday.IHolidayList;
import com.valsaro.callertunes.domain.model.holiday.impl.Holiday;
import com.valsaro.callertunes.domain.model.holiday.impl.HolidayList;
import com.valsaro.callertunes.domain.model.notice.INotice;
import com.valsaro.callertunes.domain.model.notice.INoticeList;
import com.valsaro.callertunes.domain.model.notice.impl.Notice;
import com.valsaro.callertunes.domain.model.notice.impl.NoticeList;
import com.valsaro.callertunes.domain.model.people.IPeople;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.people.impl.People;
import com.valsaro.callertunes.domain.model.people.impl.PeopleList;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.rbt.RbtType;
import com.valsaro.callertunes.domain.model.rbt.impl.PurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.impl.PurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;
import com.valsaro.callertunes.domain.model.rbt.impl.RbtList;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;
import com.valsaro.callertunes.domain.model.slot.ISpecialOccasion;
import com.valsaro.callertunes.domain.model.slot.impl.Slot;
import com.valsaro.callertunes.domain.model.slot.impl.SlotList;
import com.valsaro.callertunes.domain.model.slot.impl.SpecialOccasion;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.IStatusList;
import com.valsaro.callertunes.domain.model.status.impl.ActiveStatus;
import com.valsaro.callertunes.domain.model.status.impl.CalendarStatus;
import com.valsaro.callertunes.domain.model.status.impl.LocationStatus;
import com.valsaro.callertunes.domain.model.status.impl.RecurringStatus;
import com.valsaro.callertunes.domain.model.status.impl.Status;
import com.valsaro.callertunes.domain.model.status.impl.StatusList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusicList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl.StudioBackgroundMusic;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl.StudioBackgroundMusicList;
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;
import com.valsaro.callertunes.ui.main.status_recurring.RecurringDateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The JSON shapes both serializers share (the server's replies and the cache hold the same
 * shape). With fillPeopleFromContacts a person's name and photo come from the phone's contacts
 * when the number is saved there.
 */
abstract class JsonSerializer implements ISerializer {
    /**
     * Looks up a person by phone number. It may be null, and then readPeople keeps the stored
     * fields.
     */
    private final IContactFinder mContactFinder;
    /**
     * When true, a contact found for a stored number replaces the whole stored person, not just
     * some fields.
     */
    private final boolean mFillPeopleFromContacts;

    /**
     * The constructor is package-private in an abstract class, so only subclasses in this package,
     * such as CacheDataSerializer, set these two values. Both stay fixed for the serializer's
     * life.
     */
    JsonSerializer(IContactFinder contactFinder, boolean fillPeopleFromContacts) {
        mContactFinder = contactFinder;
        mFillPeopleFromContacts = fillPeopleFromContacts;
    }

    // account, carrier

    @Override
    public IAccount readAccount(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // Enum keys that are missing or hold an unknown name fall back to a default (Unsubscribed,
        // FREEMIUM, NORMAL) instead of failing. migrationSource reads as the empty string when the
        // key is absent.
        return new Account.Builder()
                .id(s.getString("id"))
                .phoneNumber(s.getString("phoneNumber"))
                .registerTime(readDate(s, "registerTime"))
                .subscriptionStatus(readEnum(SubscriptionStatus.class, s.getString("subscriptionStatus"), SubscriptionStatus.Unsubscribed))
                .unsubscribingReserved(s.getBoolean("unsubscribingReserved"))
                .unsubscribeSchedule(readDate(s, "unsubscribeSchedule"))
                .billingPlanType(readEnum(BillingPlanType.class, s.getString("billingPlanType"), BillingPlanType.FREEMIUM))
                .billingPlanPrice(s.getFloat("billingPlanPrice"))
                .billingPlanCurrency(s.getString("billingPlanCurrency"))
                .userBillingType(readEnum(UserBillingType.class, s.getString("userBillingType"), UserBillingType.NORMAL))
                .maxSlotCount(s.getInt("maxSlotCount"))
                .migrationSource(s.has("migrationSource") ? s.getString("migrationSource") : "")
                .eulaConsent(s.getBoolean("eulaConsent"))
                .build();
    }

    @Override
    public void writeAccount(IAccount account, StructuredStorageJSON s) {
        if (account == null) {
            return;
        }

        // Writes the same keys readAccount reads. writeDate and writeEnum skip null dates and
        // enums, so those keys stay absent and read back as null or as the enum default.
        s.putString("id", account.getId());
        s.putString("phoneNumber", account.getPhoneNumber());
        writeDate(account.getRegisterTime(), "registerTime", s);
        writeEnum(account.getSubscriptionStatus(), "subscriptionStatus", s);
        s.putBoolean("unsubscribingReserved", account.isUnsubscribingReserved());
        writeDate(account.getUnsubscribeSchedule(), "unsubscribeSchedule", s);
        writeEnum(account.getBillingPlanType(), "billingPlanType", s);
        s.putFloat("billingPlanPrice", account.getBillingPlanPrice());
        s.putString("billingPlanCurrency", account.getBillingPlanCurrency());
        writeEnum(account.getUserBillingType(), "userBillingType", s);
        s.putInt("maxSlotCount", account.getMaxSlotCount());
        // This key is always put, so the empty-string fallback in readAccount applies only to
        // objects that never had the key.
        s.putString("migrationSource", account.getMigrationSource());
        s.putBoolean("eulaConsent", account.isEulaConsent());
    }

    @Override
    public ICarrier readCarrier(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }
        return new Carrier(s.getString("id"), s.getString("name"), s.getBoolean("inService"), s.getString("regionCode"));
    }

    @Override
    public void writeCarrier(ICarrier carrier, StructuredStorageJSON s) {
        if (carrier == null) {
            return;
        }

        s.putString("id", carrier.getId());
        s.putString("name", carrier.getName());
        s.putBoolean("inService", carrier.isInService());
        s.putString("regionCode", carrier.getRegionCode());
    }

    @Override
    public ICarrierList readCarrierList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        ICarrierList carriers = new CarrierList();
        // Elements are read by index from 0 to size-1, so carriers keep their storage order.
        for (int i = 0; i < storage.size(); i++) {
            carriers.addCarrier(readCarrier(storage.getStructured(i)));
        }
        return carriers;
    }

    // billing plans

    private IBillingPlan readBillingPlan(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // An unknown or missing type reads as STANDARD here, not FREEMIUM as in readAccount. The
        // search product is a nested tone, and readRbt gives null when getStructured yields no
        // object.
        return new BillingPlan(s.getString("id"), readEnum(BillingPlanType.class, s.getString("type"), BillingPlanType.STANDARD),
                s.getFloat("price"), s.getString("currency"), s.getInt("trialDays"), s.getInt("slotCount"),
                s.getInt("credit"), s.getString("musicSearchMethod"), readRbt(s.getStructured("musicSearchProduct")));
    }

    /**
     * Writes the same nine keys readBillingPlan reads. The type is stored by name and the search
     * product as a nested tone object.
     */
    private void writeBillingPlan(IBillingPlan plan, StructuredStorageJSON s) {
        s.putString("id", plan.getId());
        writeEnum(plan.getType(), "type", s);
        s.putFloat("price", plan.getPrice());
        s.putString("currency", plan.getCurrency());
        s.putInt("trialDays", plan.getTrialDays());
        s.putInt("slotCount", plan.getSlotCount());
        s.putInt("credit", plan.getCredit());
        s.putString("musicSearchMethod", plan.getMusicSearchMethod());
        s.putStructured("musicSearchProduct", rbtStorage(plan.getMusicSearchProduct()));
    }

    @Override
    public IBillingPlanList readBillingPlanList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        // Plans are gathered into a list first because BillingPlanList takes them all at once in
        // its constructor.
        List<IBillingPlan> plans = new ArrayList<IBillingPlan>();
        for (int i = 0; i < storage.size(); i++) {
            plans.add(readBillingPlan(storage.getStructured(i)));
        }
        return new BillingPlanList(plans);
    }

    @Override
    public void writeBillingPlanList(IBillingPlanList billingPlans, IndexedStorageJSON storage) {
        if (billingPlans == null) {
            return;
        }

        for (IBillingPlan plan : billingPlans) {
            // A new object is built for each plan and appended in iteration order, so index i on
            // read is the i-th plan written.
            StructuredStorageJSON s = new StructuredStorageJSON();
            writeBillingPlan(plan, s);
            storage.addStructured(s);
        }
    }

    // tones

    @Override
    public IRbt readRbt(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // A missing or unrecognised type becomes RbtType.Music. The other five fields are read as
        // plain strings.
        return Rbt.create(s.getString("id"), readEnum(RbtType.class, s.getString("type"), RbtType.Music), s.getString("title"),
                s.getString("artist"), s.getString("imageUrl"), s.getString("audioUrl"));
    }

    @Override
    public void writeRbt(IRbt rbt, StructuredStorageJSON s) {
        if (rbt == null) {
            return;
        }

        s.putString("id", rbt.getId());
        writeEnum(rbt.getType(), "type", s);
        s.putString("title", rbt.getTitle());
        s.putString("artist", rbt.getArtist());
        s.putString("imageUrl", rbt.getImageUrl());
        s.putString("audioUrl", rbt.getAudioUrl());
    }

    /**
     * Builds a new object holding writeRbt's keys, so a tone can be nested under another key or
     * appended to a list. A null tone gives null instead of an object.
     */
    private StructuredStorageJSON rbtStorage(IRbt rbt) {
        if (rbt == null) {
            return null;
        }

        StructuredStorageJSON s = new StructuredStorageJSON();
        writeRbt(rbt, s);
        return s;
    }

    @Override
    public IRbtList readRbtList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        IRbtList rbts = new RbtList();
        for (int i = 0; i < storage.size(); i++) {
            // Tones are added one at a time with addRbt, in storage order.
            rbts.addRbt(readRbt(storage.getStructured(i)));
        }
        return rbts;
    }

    @Override
    public void writeRbtList(IRbtList rbts, IndexedStorageJSON storage) {
        if (rbts == null) {
            return;
        }

        // Each tone becomes its own nested object through rbtStorage and is appended in the list's
        // iteration order.
        for (IRbt rbt : rbts) {
            storage.addStructured(rbtStorage(rbt));
        }
    }

    /**
     * Always returns a storage. Because writeRbtList returns early on null, a null list gives an
     * empty array.
     */
    private IndexedStorageJSON rbtListStorage(IRbtList rbts) {
        IndexedStorageJSON storage = new IndexedStorageJSON();
        writeRbtList(rbts, storage);
        return storage;
    }

    @Override
    public IPurchasedRbtList readPurchasedRbtList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        IPurchasedRbtList rbts = new PurchasedRbtList();
        for (int i = 0; i < storage.size(); i++) {
            // Each stored object is a plain tone, wrapped in a new PurchasedRbt as it is added.
            rbts.addPurchasedRbt(new PurchasedRbt(readRbt(storage.getStructured(i))));
        }
        return rbts;
    }

    @Override
    public void writePurchasedRbtList(IPurchasedRbtList rbts, IndexedStorageJSON storage) {
        if (rbts == null) {
            return;
        }

        for (IPurchasedRbt rbt : rbts) {
            storage.addStructured(rbtStorage(rbt.getRbt()));
        }
    }

    // people, slots, groups

    private IPeople readPeople(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        String phoneNumber = s.getString("phoneNumber");
        // The lookup runs only when the flag is on and a finder is present. The contact's own
        // IPeople is then returned unchanged, so the stored name and photoUri are ignored for
        // numbers saved in contacts.
        if (mFillPeopleFromContacts && mContactFinder != null) {
            IPeople contact = mContactFinder.findPeople(phoneNumber);
            if (contact != null) {
                return contact;
            }
        }
        // If there is no contact match, or the lookup is off, the person is rebuilt from
        // phoneNumber, name and photoUri exactly as peopleStorage wrote them.
        return new People(phoneNumber, s.getString("name"), s.getString("photoUri"));
    }

    /**
     * Writes the same three keys readPeople reads. A null person gives null instead of an object.
     */
    private StructuredStorageJSON peopleStorage(IPeople people) {
        if (people == null) {
            return null;
        }

        StructuredStorageJSON s = new StructuredStorageJSON();
        s.putString("phoneNumber", people.getPhoneNumber());
        s.putString("name", people.getName());
        s.putString("photoUri", people.getPhotoUri());
        return s;
    }

    @Override
    public IPeopleList readPeopleList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        IPeopleList peoples = new PeopleList();
        for (int i = 0; i < storage.size(); i++) {
            // Each element goes through readPeople, so contact filling applies to each person
            // separately.
            peoples.addPeople(readPeople(storage.getStructured(i)));
        }
        return peoples;
    }

    @Override
    public void writePeopleList(IPeopleList peoples, IndexedStorageJSON storage) {
        if (peoples == null) {
            return;
        }

        for (IPeople people : peoples) {
            storage.addStructured(peopleStorage(people));
        }
    }

    @Override
    public ISlot readSlot(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // The EnumSet starts empty, so a slot with no statusPlay array enables no status types.
        Set<StatusType> statusPlay = EnumSet.noneOf(StatusType.class);
        List<String> statusPlayNames = readStringList(s.getIndexed("statusPlay"));
        if (statusPlayNames != null) {
            for (String name : statusPlayNames) {
                // Names that are not in StatusType read as null and are dropped. A name removed
                // from the enum therefore cannot make the whole slot fail.
                StatusType type = readEnum(StatusType.class, name, null);
                if (type != null) {
                    statusPlay.add(type);
                }
            }
        }

        ISpecialOccasion occasion = null;
        StructuredStorageJSON o = s.getStructured("specialOccasion");
        // The occasion is rebuilt only when a specialOccasion object exists; otherwise the slot
        // gets a null occasion.
        if (o != null) {
            occasion = new SpecialOccasion(o.getInt("month"), o.getInt("day"), o.getBoolean("enabled"), readRbt(o.getStructured("rbt")));
        }

        IRbtList rbts = readRbtList(s.getIndexed("rbts"));
        // The assigned person is nested under "people" and read through readPeople, so contact
        // filling applies to slot assignees too.
        return new Slot(s.getString("id"), readPeople(s.getStructured("people")), rbts, s.getBoolean("autoHoliday"),
                statusPlay, occasion);
    }

    @Override
    public void writeSlot(ISlot slot, StructuredStorageJSON s) {
        if (slot == null) {
            return;
        }

        s.putString("id", slot.getId());
        s.putStructured("people", peopleStorage(slot.getAssignedPeople()));
        // rbtListStorage always yields an array, so even a slot with no tones gets an empty rbts
        // array.
        s.putIndexed("rbts", rbtListStorage(slot.getAssignedRbts()));
        s.putBoolean("autoHoliday", slot.isAutoHolidayEnabled());

        IndexedStorageJSON statusPlay = new IndexedStorageJSON();
        // Walking StatusType.values() writes names in declaration order. Only enabled types are
        // listed, which matches the EnumSet that readSlot rebuilds.
        for (StatusType type : StatusType.values()) {
            if (slot.isStatusPlayEnabled(type)) {
                statusPlay.addString(type.name());
            }
        }
        s.putIndexed("statusPlay", statusPlay);

        ISpecialOccasion occasion = slot.getSpecialOccasion();
        // The specialOccasion key is written only for a slot that has one. For other slots,
        // readSlot finds no object and yields a null occasion.
        if (occasion != null) {
            StructuredStorageJSON o = new StructuredStorageJSON();
            o.putInt("month", occasion.getMonth());
            o.putInt("day", occasion.getDay());
            o.putBoolean("enabled", occasion.isEnabled());
            o.putStructured("rbt", rbtStorage(occasion.getRbt()));
            s.putStructured("specialOccasion", o);
        }
    }

    @Override
    public ISlotList readSlotList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        List<ISlot> slots = new ArrayList<ISlot>();
        for (int i = 0; i < storage.size(); i++) {
            slots.add(readSlot(storage.getStructured(i)));
        }
        return new SlotList(slots);
    }

    @Override
    public void writeSlotList(ISlotList slots, IndexedStorageJSON storage) {
        if (slots == null) {
            return;
        }

        for (ISlot slot : slots) {
            StructuredStorageJSON s = new StructuredStorageJSON();
            writeSlot(slot, s);
            storage.addStructured(s);
        }
    }

    private IGroup readGroup(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // Missing members or rbts arrays read as null and are replaced by empty lists, so a group
        // read here always carries non-null lists.
        IPeopleList members = readPeopleList(s.getIndexed("members"));
        IRbtList rbts = readRbtList(s.getIndexed("rbts"));
        return new Group(s.getString("id"), s.getString("name"), members == null ? new PeopleList() : members,
                rbts == null ? new RbtList() : rbts);
    }

    @Override
    public List<IGroup> readGroupList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        List<IGroup> groups = new ArrayList<IGroup>();
        for (int i = 0; i < storage.size(); i++) {
            groups.add(readGroup(storage.getStructured(i)));
        }
        return groups;
    }

    @Override
    public void writeGroupList(List<IGroup> groups, IndexedStorageJSON storage) {
        if (groups == null) {
            return;
        }

        for (IGroup group : groups) {
            StructuredStorageJSON s = new StructuredStorageJSON();
            // The keys id, name, members and rbts match what readGroup reads back.
            s.putString("id", group.getId());
            s.putString("name", group.getName());
            // Members go into a new array through writePeopleList, which leaves the array empty
            // when the member list is null.
            IndexedStorageJSON members = new IndexedStorageJSON();
            writePeopleList(group.getMembers(), members);
            s.putIndexed("members", members);
            s.putIndexed("rbts", rbtListStorage(group.getAssignedRbts()));
            storage.addStructured(s);
        }
    }

    // statuses

    private IStatus readStatus(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // The type picks the concrete class below. A missing or unknown type becomes Manual and so
        // produces a plain Status.
        StatusType type = readEnum(StatusType.class, s.getString("type"), StatusType.Manual);
        String id = s.getString("id");
        String title = s.getString("title");
        String description = s.getString("description");
        String imageUrl = s.getString("imageUrl");
        int duration = s.getInt("durationInMin");
        boolean favorite = s.getBoolean("favorite");
        IRbt rbt = readRbt(s.getStructured("rbt"));

        // Fields shared by every status are read first. Each case then reads only its own extra
        // keys, which are the ones statusStorage writes for that subclass.
        switch (type) {
            case Calendar:
                return new CalendarStatus(id, title, description, imageUrl, duration, favorite, rbt,
                        s.getString("eventTitle"), s.getString("eventLocation"));
            case Location:
                return new LocationStatus(id, title, description, imageUrl, duration, favorite, rbt,
                        s.getString("locationName"), s.getString("address"),
                        new ListenLocation(s.getFloat("latitude"), s.getFloat("longitude")));
            case Recurring:
                // Start and end are hour/minute pairs. The days start unset, and only recognised
                // day names are marked TRUE, so an unknown name is skipped.
                RecurringDateTime dateTime = new RecurringDateTime(s.getInt("startHour"), s.getInt("startMinute"),
                        s.getInt("endHour"), s.getInt("endMinute"));
                List<String> days = readStringList(s.getIndexed("days"));
                if (days != null) {
                    for (String day : days) {
                        RecurringDateTime.DAY d = readEnum(RecurringDateTime.DAY.class, day, null);
                        if (d != null) {
                            dateTime.days.put(d, Boolean.TRUE);
                        }
                    }
                }
                return new RecurringStatus(id, title, description, imageUrl, duration, favorite, rbt, dateTime);
            // Manual, and any other type without its own subclass, keeps its type on a plain
            // Status.
            default:
                return new Status(id, type, title, description, imageUrl, duration, favorite, rbt);
        }
    }

    /**
     * The caller must pass a non-null status. writeActiveStatus tests for null before calling, and
     * writeStatusList passes each list entry.
     */
    private StructuredStorageJSON statusStorage(IStatus status) {
        StructuredStorageJSON s = new StructuredStorageJSON();
        s.putString("id", status.getId());
        writeEnum(status.getType(), "type", s);
        s.putString("title", status.getTitle());
        s.putString("description", status.getDescription());
        s.putString("imageUrl", status.getImageUrl());
        s.putInt("durationInMin", status.getDurationInMin());
        s.putBoolean("favorite", status.isFavorite());
        s.putStructured("rbt", rbtStorage(status.getRbt()));

        // Subclass fields are chosen by instanceof, not by getType, so the extra keys follow the
        // object's class.
        if (status instanceof CalendarStatus) {
            CalendarStatus calendar = (CalendarStatus) status;
            s.putString("eventTitle", calendar.getEventTitle());
            s.putString("eventLocation", calendar.getEventLocation());
        } else if (status instanceof LocationStatus) {
            LocationStatus location = (LocationStatus) status;
            s.putString("locationName", location.getLocationName());
            s.putString("address", location.getAddress());
            // Coordinates are written only when a location exists. They are narrowed to float to
            // match the getFloat calls in readStatus.
            if (location.getLocation() != null) {
                s.putFloat("latitude", (float) location.getLocation().getLatitude());
                s.putFloat("longitude", (float) location.getLocation().getLongitude());
            }
        } else if (status instanceof RecurringStatus) {
            RecurringDateTime dateTime = ((RecurringStatus) status).getDateTime();
            IndexedStorageJSON days = new IndexedStorageJSON();
            for (RecurringDateTime.DAY day : RecurringDateTime.DAY.values()) {
                // Boolean.TRUE.equals treats an absent or FALSE map entry as not selected. Only
                // days set to TRUE are listed, in DAY declaration order.
                if (Boolean.TRUE.equals(dateTime.days.get(day))) {
                    days.addString(day.name());
                }
            }
            s.putIndexed("days", days);
            s.putInt("startHour", dateTime.startHour);
            s.putInt("startMinute", dateTime.startMinute);
            s.putInt("endHour", dateTime.endHour);
            s.putInt("endMinute", dateTime.endMinute);
        }
        return s;
    }

    @Override
    public IStatusList readStatusList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        List<IStatus> statuses = new ArrayList<IStatus>();
        for (int i = 0; i < storage.size(); i++) {
            // Each element is sent to its subclass by readStatus, and list order is kept.
            statuses.add(readStatus(storage.getStructured(i)));
        }
        return new StatusList(statuses);
    }

    @Override
    public void writeStatusList(IStatusList statuses, IndexedStorageJSON storage) {
        if (statuses == null) {
            return;
        }

        // An indexed loop through getStatusCount and getStatus keeps the list order.
        for (int i = 0; i < statuses.getStatusCount(); i++) {
            storage.addStructured(statusStorage(statuses.getStatus(i)));
        }
    }

    @Override
    public IActiveStatus readActiveStatus(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        // The active status's own type is stored beside the nested status and read separately, so
        // the two types can differ. An absent status object reads as null through readStatus.
        return new ActiveStatus(readStatus(s.getStructured("status")),
                readEnum(StatusType.class, s.getString("type"), StatusType.Manual), readDate(s, "activatedTime"));
    }

    @Override
    public void writeActiveStatus(IActiveStatus activeStatus, StructuredStorageJSON s) {
        if (activeStatus == null) {
            return;
        }

        writeEnum(activeStatus.getStatusType(), "type", s);
        writeDate(activeStatus.getActivatedTime(), "activatedTime", s);
        // A null status writes only the type and the activation time.
        if (activeStatus.getStatus() != null) {
            s.putStructured("status", statusStorage(activeStatus.getStatus()));
        }
    }

    // holidays, notices, avatars

    @Override
    public IHolidayList readHolidayList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        List<IHoliday> holidays = new ArrayList<IHoliday>();
        for (int i = 0; i < storage.size(); i++) {
            StructuredStorageJSON s = storage.getStructured(i);
            Date date = null;
            // If the date fails to parse, or a null makes parse throw NullPointerException, the
            // exception is printed and the date stays null. The holiday is still added.
            try {
                date = dayFormat().parse(s.getString("date"));
            } catch (ParseException | NullPointerException e) {
                e.printStackTrace();
            }
            holidays.add(new Holiday(s.getString("id"), s.getString("name"), date, s.getBoolean("enabled"),
                    readRbt(s.getStructured("rbt"))));
        }
        return new HolidayList(holidays);
    }

    @Override
    public void writeHolidayList(IHolidayList holidays, IndexedStorageJSON storage) {
        if (holidays == null) {
            return;
        }

        for (IHoliday holiday : holidays) {
            StructuredStorageJSON s = new StructuredStorageJSON();
            s.putString("id", holiday.getId());
            s.putString("name", holiday.getName());
            // Holiday dates travel as yyyy-MM-dd text, not as epoch milliseconds. A null date
            // writes no key.
            if (holiday.getDate() != null) {
                s.putString("date", dayFormat().format(holiday.getDate()));
            }
            s.putBoolean("enabled", holiday.isEnabled());
            s.putStructured("rbt", rbtStorage(holiday.getRbt()));
            storage.addStructured(s);
        }
    }

    /**
     * Returns a new formatter on each call because SimpleDateFormat holds mutable state and is not
     * thread-safe. Locale.US keeps the pattern's digits independent of the device locale.
     */
    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    @Override
    public INoticeList readNoticeList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        List<INotice> notices = new ArrayList<INotice>();
        for (int i = 0; i < storage.size(); i++) {
            StructuredStorageJSON s = storage.getStructured(i);
            // The notice date is read with readDate, so it is in epoch milliseconds and is null
            // when the key is absent.
            notices.add(new Notice(s.getString("id"), s.getString("title"), s.getString("content"),
                    s.getString("imageUrl"), s.getString("linkUrl"), readDate(s, "date")));
        }
        return new NoticeList(notices);
    }

    @Override
    public void writeNoticeList(INoticeList notices, IndexedStorageJSON storage) {
        if (notices == null) {
            return;
        }

        // An indexed loop through getNoticeCount and getNotice keeps notice order.
        for (int i = 0; i < notices.getNoticeCount(); i++) {
            INotice notice = notices.getNotice(i);
            StructuredStorageJSON s = new StructuredStorageJSON();
            s.putString("id", notice.getId());
            s.putString("title", notice.getTitle());
            s.putString("content", notice.getContent());
            s.putString("imageUrl", notice.getImageUrl());
            s.putString("linkUrl", notice.getLinkUrl());
            // Written as epoch milliseconds through writeDate, unlike holiday dates, which are day
            // strings.
            writeDate(notice.getDate(), "date", s);
            storage.addStructured(s);
        }
    }

    @Override
    public IAvatarList readAvatarList(IndexedStorageJSON storage) {
        // readStringList does the null check, so a null storage gives null; otherwise the list
        // holds the URL strings in stored order.
        List<String> urls = readStringList(storage);
        return urls == null ? null : new AvatarList(urls);
    }

    @Override
    public void writeAvatarList(IAvatarList avatars, IndexedStorageJSON storage) {
        if (avatars == null) {
            return;
        }

        // Each avatar is stored as a bare URL string, not as an object.
        for (int i = 0; i < avatars.getAvatarCount(); i++) {
            storage.addString(avatars.getAvatarImageUrl(i));
        }
    }

    // studio, app version, plain lists

    @Override
    public IStudioBackgroundMusicList readStudioBackgroundMusicList(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }

        List<IStudioBackgroundMusic> musics = new ArrayList<IStudioBackgroundMusic>();
        IndexedStorageJSON storage = s.getIndexed("backgroundMusics");
        // The null check sits in the loop condition, so a missing backgroundMusics array gives an
        // empty list while the two messages are still read.
        for (int i = 0; storage != null && i < storage.size(); i++) {
            StructuredStorageJSON m = storage.getStructured(i);
            musics.add(StudioBackgroundMusic.create(m.getString("id"), m.getString("title"), m.getString("artist"),
                    m.getString("album"), m.getString("imageUrl"), m.getString("previewUrl"), m.getString("audioUrl")));
        }
        return new StudioBackgroundMusicList(musics, s.getString("ttsDefaultMessage"), s.getString("ugcTitleMessage"));
    }

    @Override
    public void writeStudioBackgroundMusicList(IStudioBackgroundMusicList musics, StructuredStorageJSON s) {
        if (musics == null) {
            return;
        }

        IndexedStorageJSON storage = new IndexedStorageJSON();
        // Tracks go into a new array stored under backgroundMusics, beside the two message
        // strings, which is the layout readStudioBackgroundMusicList expects.
        for (IStudioBackgroundMusic music : musics.getArray()) {
            StructuredStorageJSON m = new StructuredStorageJSON();
            m.putString("id", music.getId());
            m.putString("title", music.getTitle());
            m.putString("artist", music.getArtist());
            m.putString("album", music.getAlbum());
            m.putString("imageUrl", music.getImageUrl());
            m.putString("previewUrl", music.getPreviewUrl());
            m.putString("audioUrl", music.getAudioUrl());
            storage.addStructured(m);
        }
        s.putIndexed("backgroundMusics", storage);
        s.putString("ttsDefaultMessage", musics.getTtsDefaultMessage());
        s.putString("ugcTitleMessage", musics.getUgcTitleMessage());
    }

    @Override
    public LatestAppVersion readLatestAppVersion(StructuredStorageJSON s) {
        if (s == null) {
            return null;
        }
        return new LatestAppVersion(s.getInt("versionCode"), s.getString("versionName"), s.getBoolean("forceUpdate"));
    }

    @Override
    public void writeLatestAppVersion(LatestAppVersion version, StructuredStorageJSON s) {
        if (version == null) {
            return;
        }

        // Writes the same three keys readLatestAppVersion reads: versionCode, versionName and
        // forceUpdate.
        s.putInt("versionCode", version.getVersionCode());
        s.putString("versionName", version.getVersionName());
        s.putBoolean("forceUpdate", version.isForceUpdate());
    }

    @Override
    public List<String> readStringList(IndexedStorageJSON storage) {
        if (storage == null) {
            return null;
        }

        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < storage.size(); i++) {
            // Each element is read with getString, so the array must hold strings such as those
            // written by addString.
            strings.add(storage.getString(i));
        }
        return strings;
    }

    @Override
    public void writeStringList(List<String> strings, IndexedStorageJSON storage) {
        if (strings == null) {
            return;
        }

        // Strings are appended in list order, so readStringList returns them in the same order.
        for (String string : strings) {
            storage.addString(string);
        }
    }

    @Override
    public Date readDate(StructuredStorageJSON s, String key) {
        // has(key) is checked first, so a missing key gives null rather than reaching getLong. For
        // example, a stored 86400000 reads back as one day after the epoch.
        return s != null && s.has(key) ? new Date(s.getLong(key)) : null;
    }

    private static void writeDate(Date date, String key, StructuredStorageJSON s) {
        // A null date writes nothing, so readDate later finds no key and returns null.
        if (date != null) {
            s.putLong(key, date.getTime());
        }
    }

    /**
     * Enum.valueOf throws IllegalArgumentException for an unknown name, so the method returns
     * defaultValue for that case and for a null name. For example, RbtType with "Music" gives
     * Music, while a misspelled name gives the default. Passing null as the default lets callers
     * detect unknown names and drop them.
     */
    private static <E extends Enum<E>> E readEnum(Class<E> type, String name, E defaultValue) {
        if (name == null) {
            return defaultValue;
        }

        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /**
     * Stores the constant's name(), the form readEnum parses back. A null value writes no key,
     * which reads back as the caller's default.
     */
    private static void writeEnum(Enum<?> value, String key, StructuredStorageJSON s) {
        if (value != null) {
            s.putString(key, value.name());
        }
    }
}
