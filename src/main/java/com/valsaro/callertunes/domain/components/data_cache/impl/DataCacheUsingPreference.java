/*
 * Backs IDataCache with one string preference per entry. A setter has the serializer write the
 * object into a fresh JSON wrapper and stores the wrapper's text, and a getter parses that text
 * back on first use. The map mEntries remembers, per preference, the object last read or written,
 * including null, so a preference's text is parsed at most once per cache instance. Every read and
 * write of the map and the preferences runs under this object's lock, so parsing and storing never
 * interleave across threads. Single objects use StructuredStorageJSON and lists use
 * IndexedStorageJSON.
 */
package com.valsaro.callertunes.domain.components.data_cache.impl;

import com.valsaro.callertunes.ListenAppConfig.Preference;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.LatestAppVersion;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.model.avatar.IAvatarList;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.group.IGroup;
import com.valsaro.callertunes.domain.model.holiday.IHolidayList;
import com.valsaro.callertunes.domain.model.notice.INoticeList;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.domain.model.status.IStatusList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusicList;
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Each entry is kept as JSON text (written by the serializer) under its own preference key, so a
 * new cache reads back what an earlier one stored. An entry is parsed once and then served from
 * memory; callers get the cached object itself.
 */
public class DataCacheUsingPreference implements IDataCache {
    /**
     * Used in both directions, so stored text is read back by the same serializer that wrote it.
     */
    private final ISerializer mSerializer;
    /**
     * A key present with a null value means the entry is known to be empty, which is why get tests
     * containsKey rather than a null value; an absent key means its preference has not been read
     * yet.
     */
    private final Map<Preference<String>, Object> mEntries = new HashMap<Preference<String>, Object>();

    /**
     * Each field is the preference holding one entry's JSON text; all are passed in through create
     * and never reassigned.
     */
    private final Preference<String> mAccount;
    private final Preference<String> mSlotForOthers;
    private final Preference<String> mSlots;
    private final Preference<String> mStatuses;
    private final Preference<String> mCalendarStatuses;
    private final Preference<String> mRecurringStatuses;
    private final Preference<String> mLocationStatuses;
    private final Preference<String> mActiveStatus;
    private final Preference<String> mTopMusics;
    private final Preference<String> mNewMusics;
    private final Preference<String> mFreeStatuses;
    private final Preference<String> mBanners;
    private final Preference<String> mRecommendedPeoples;
    private final Preference<String> mCreditProducts;
    private final Preference<String> mStudioBackgroundMusics;
    private final Preference<String> mPurchasedMusicRbts;
    private final Preference<String> mPurchasedStatusRbts;
    private final Preference<String> mPurchasedUgcRbts;
    private final Preference<String> mPurchasedJukeboxRbts;
    private final Preference<String> mHolidays;
    private final Preference<String> mAvatars;
    private final Preference<String> mMusicCategories;
    private final Preference<String> mStatusCategories;
    private final Preference<String> mSystemRbt;
    private final Preference<String> mTopOneImage;
    private final Preference<String> mLatestAppVersion;
    /**
     * No getter or setter of this class uses the two widget-order keys; only
     * removePersonalInfoCache clears them.
     */
    private final Preference<String> mWidgetOrderFor4by2;
    private final Preference<String> mWidgetOrderFor4by3;
    private final Preference<String> mGroups;

    /**
     * All 29 keys share one type and are matched by position, so swapping two arguments compiles
     * yet crosses two entries; the order here must match the constructor's.
     */
    public static IDataCache create(ISerializer serializer, Preference<String> account, Preference<String> slotForOthers,
                                    Preference<String> slots, Preference<String> statuses, Preference<String> calendarStatuses,
                                    Preference<String> recurringStatuses, Preference<String> locationStatuses,
                                    Preference<String> activeStatus, Preference<String> topMusics, Preference<String> newMusics,
                                    Preference<String> freeStatuses, Preference<String> banners,
                                    Preference<String> recommendedPeoples, Preference<String> creditProducts,
                                    Preference<String> studioBackgroundMusics, Preference<String> purchasedMusicRbts,
                                    Preference<String> purchasedStatusRbts, Preference<String> purchasedUgcRbts,
                                    Preference<String> purchasedJukeboxRbts, Preference<String> holidays,
                                    Preference<String> avatars, Preference<String> musicCategories,
                                    Preference<String> statusCategories, Preference<String> systemRbt,
                                    Preference<String> topOneImage, Preference<String> latestAppVersion,
                                    Preference<String> widgetOrderFor4by2, Preference<String> widgetOrderFor4by3,
                                    Preference<String> groups) {
        return new DataCacheUsingPreference(serializer, account, slotForOthers, slots, statuses, calendarStatuses,
                recurringStatuses, locationStatuses, activeStatus, topMusics, newMusics, freeStatuses, banners,
                recommendedPeoples, creditProducts, studioBackgroundMusics, purchasedMusicRbts, purchasedStatusRbts,
                purchasedUgcRbts, purchasedJukeboxRbts, holidays, avatars, musicCategories, statusCategories, systemRbt,
                topOneImage, latestAppVersion, widgetOrderFor4by2, widgetOrderFor4by3, groups);
    }

    /**
     * Private, so create is the only way in; no argument is checked, so a null preference fails
     * only when its entry is first read or written.
     */
    private DataCacheUsingPreference(ISerializer serializer, Preference<String> account, Preference<String> slotForOthers,
                                     Preference<String> slots, Preference<String> statuses, Preference<String> calendarStatuses,
                                     Preference<String> recurringStatuses, Preference<String> locationStatuses,
                                     Preference<String> activeStatus, Preference<String> topMusics, Preference<String> newMusics,
                                     Preference<String> freeStatuses, Preference<String> banners,
                                     Preference<String> recommendedPeoples, Preference<String> creditProducts,
                                     Preference<String> studioBackgroundMusics, Preference<String> purchasedMusicRbts,
                                     Preference<String> purchasedStatusRbts, Preference<String> purchasedUgcRbts,
                                     Preference<String> purchasedJukeboxRbts, Preference<String> holidays,
                                     Preference<String> avatars, Preference<String> musicCategories,
                                     Preference<String> statusCategories, Preference<String> systemRbt,
                                     Preference<String> topOneImage, Preference<String> latestAppVersion,
                                     Preference<String> widgetOrderFor4by2, Preference<String> widgetOrderFor4by3,
                                     Preference<String> groups) {
        // Only references are stored; no preference is read until the first getter for it, so
        // building the cache costs no parsing.
        mSerializer = serializer;
        mAccount = account;
        mSlotForOthers = slotForOthers;
        mSlots = slots;
        mStatuses = statuses;
        mCalendarStatuses = calendarStatuses;
        mRecurringStatuses = recurringStatuses;
        mLocationStatuses = locationStatuses;
        mActiveStatus = activeStatus;
        mTopMusics = topMusics;
        mNewMusics = newMusics;
        mFreeStatuses = freeStatuses;
        mBanners = banners;
        mRecommendedPeoples = recommendedPeoples;
        mCreditProducts = creditProducts;
        mStudioBackgroundMusics = studioBackgroundMusics;
        mPurchasedMusicRbts = purchasedMusicRbts;
        mPurchasedStatusRbts = purchasedStatusRbts;
        mPurchasedUgcRbts = purchasedUgcRbts;
        mPurchasedJukeboxRbts = purchasedJukeboxRbts;
        mHolidays = holidays;
        mAvatars = avatars;
        mMusicCategories = musicCategories;
        mStatusCategories = statusCategories;
        mSystemRbt = systemRbt;
        mTopOneImage = topOneImage;
        mLatestAppVersion = latestAppVersion;
        mWidgetOrderFor4by2 = widgetOrderFor4by2;
        mWidgetOrderFor4by3 = widgetOrderFor4by3;
        mGroups = groups;
    }

    // entries kept as a JSON object or array; reader parses the stored text

    @SuppressWarnings("unchecked")
    private synchronized <T> T get(Preference<String> key, Function<String, T> reader) {
        // Resolves an entry once: the first call reads the preference and runs reader on its text,
        // and later calls return what mEntries holds. A null from getValue (nothing stored) skips
        // the reader and caches null directly.
        if (!mEntries.containsKey(key)) {
            T value = null;
            String json = key.getValue();
            if (json != null) {
                try {
                    value = reader.apply(json);
                } catch (Exception e) {
                    // A parse or read failure is only printed; value stays null and is cached
                    // below, so this entry reads as null, with no retry, until the next set.
                    e.printStackTrace();
                }
            }
            // Storing null as well marks the key as resolved, so an empty preference is not read
            // again on every call.
            mEntries.put(key, value);
        }
        // Unchecked cast: a key must always be read with the same reader type and written with the
        // matching writer, e.g. mAccount only with readAccount, or the caller gets a
        // ClassCastException.
        return (T) mEntries.get(key);
    }

    /**
     * Persists value as text through writer and storage, then caches the object itself.
     */
    private synchronized <T, S> void set(Preference<String> key, T value, S storage, BiConsumer<T, S> writer) {
        if (value == null) {
            remove(key);
            return;
        }

        // writer fills the fresh storage first; if it throws, neither the preference nor mEntries
        // has changed and the old entry stays.
        writer.accept(value, storage);
        // The stored text is the wrapper's toString, which get later parses back with
        // createFromString.
        key.setValue(storage.toString());
        // The caller's own object is cached, not a parse of the text just written, so later
        // changes to that object show in getters but reach the preference only through another
        // set.
        mEntries.put(key, value);
    }

    /**
     * compose builds parse-then-read: the text becomes a StructuredStorageJSON first, and only
     * then is the serializer's reader called, so a malformed string fails inside get's try.
     */
    private <T> T getStructured(Preference<String> key, Function<StructuredStorageJSON, T> reader) {
        return get(key, reader.compose(StructuredStorageJSON::createFromString));
    }

    /**
     * A new StructuredStorageJSON per call keeps one entry's fields out of another's text.
     */
    private <T> void setStructured(Preference<String> key, T value, BiConsumer<T, StructuredStorageJSON> writer) {
        set(key, value, new StructuredStorageJSON(), writer);
    }

    /**
     * Same as getStructured, for entries kept as a JSON array.
     */
    private <T> T getIndexed(Preference<String> key, Function<IndexedStorageJSON, T> reader) {
        return get(key, reader.compose(IndexedStorageJSON::createFromString));
    }

    private <T> void setIndexed(Preference<String> key, T value, BiConsumer<T, IndexedStorageJSON> writer) {
        set(key, value, new IndexedStorageJSON(), writer);
    }

    /**
     * Clears the stored text and pins null in mEntries instead of dropping the key, so the next
     * get returns null without reading the preference. set calls this while already holding the
     * lock, which Java's reentrant monitors allow.
     */
    private synchronized void remove(Preference<String> key) {
        key.remove();
        mEntries.put(key, null);
    }

    @Override
    public IAccount getAccount() {
        return getStructured(mAccount, mSerializer::readAccount);
    }

    @Override
    public void setAccount(IAccount account) {
        setStructured(mAccount, account, mSerializer::writeAccount);
    }

    @Override
    public ISlotList getSlots() {
        // A list of slots is read from a JSON array; a single slot (getSlotForOthers) is read from
        // an object.
        return getIndexed(mSlots, mSerializer::readSlotList);
    }

    @Override
    public void setSlots(ISlotList slots) {
        setIndexed(mSlots, slots, mSerializer::writeSlotList);
    }

    @Override
    public ISlot getSlotForOthers() {
        return getStructured(mSlotForOthers, mSerializer::readSlot);
    }

    @Override
    public void setSlotForOthers(ISlot slot) {
        setStructured(mSlotForOthers, slot, mSerializer::writeSlot);
    }

    @Override
    public IStatusList getStatuses() {
        return getIndexed(mStatuses, mSerializer::readStatusList);
    }

    @Override
    public void setStatuses(IStatusList statuses) {
        setIndexed(mStatuses, statuses, mSerializer::writeStatusList);
    }

    @Override
    public void setCalendarStatuses(IStatusList statuses) {
        // Calendar, recurring and location statuses share the status-list writer but each has its
        // own preference, so replacing one never touches another.
        setIndexed(mCalendarStatuses, statuses, mSerializer::writeStatusList);
    }

    @Override
    public void setRecurringStatuses(IStatusList statuses) {
        setIndexed(mRecurringStatuses, statuses, mSerializer::writeStatusList);
    }

    @Override
    public void setLocationStatuses(IStatusList statuses) {
        setIndexed(mLocationStatuses, statuses, mSerializer::writeStatusList);
    }

    @Override
    public IActiveStatus getActiveStatus() {
        return getStructured(mActiveStatus, mSerializer::readActiveStatus);
    }

    @Override
    public void setActiveStatus(IActiveStatus activeStatus) {
        setStructured(mActiveStatus, activeStatus, mSerializer::writeActiveStatus);
    }

    @Override
    public IRbtList getTopMusics() {
        return getIndexed(mTopMusics, mSerializer::readRbtList);
    }

    @Override
    public void setTopMusics(IRbtList rbts) {
        // Top and new music lists share the rbt-list reader and writer, and each has its own key.
        setIndexed(mTopMusics, rbts, mSerializer::writeRbtList);
    }

    @Override
    public IRbtList getNewMusics() {
        return getIndexed(mNewMusics, mSerializer::readRbtList);
    }

    @Override
    public void setNewMusics(IRbtList rbts) {
        setIndexed(mNewMusics, rbts, mSerializer::writeRbtList);
    }

    @Override
    public IStatusList getFreeStatuses() {
        return getIndexed(mFreeStatuses, mSerializer::readStatusList);
    }

    @Override
    public void setFreeStatuses(IStatusList statuses) {
        setIndexed(mFreeStatuses, statuses, mSerializer::writeStatusList);
    }

    @Override
    public INoticeList getBanners() {
        return getIndexed(mBanners, mSerializer::readNoticeList);
    }

    @Override
    public void setBanners(INoticeList banners) {
        setIndexed(mBanners, banners, mSerializer::writeNoticeList);
    }

    @Override
    public IPeopleList getRecommendedPeoples() {
        return getIndexed(mRecommendedPeoples, mSerializer::readPeopleList);
    }

    @Override
    public void setRecommendedPeoples(IPeopleList peoples) {
        setIndexed(mRecommendedPeoples, peoples, mSerializer::writePeopleList);
    }

    @Override
    public void setCreditProducts(IBillingPlanList products) {
        setIndexed(mCreditProducts, products, mSerializer::writeBillingPlanList);
    }

    @Override
    public IStudioBackgroundMusicList getStudioBackgroundMusicList() {
        // The studio list is kept as a JSON object, not an array, because it also carries the two
        // messages read by the next two methods.
        return getStructured(mStudioBackgroundMusics, mSerializer::readStudioBackgroundMusicList);
    }

    @Override
    public void setStudioBackgroundMusicList(IStudioBackgroundMusicList musics) {
        setStructured(mStudioBackgroundMusics, musics, mSerializer::writeStudioBackgroundMusicList);
    }

    @Override
    public String getStudioTtsDefaultMessage() {
        IStudioBackgroundMusicList musics = getStudioBackgroundMusicList();
        // Reads through the cached list, so it costs no parse after the first call and gives null
        // when no studio entry exists.
        return musics == null ? null : musics.getTtsDefaultMessage();
    }

    @Override
    public String getStudioUgcTitleMessage() {
        IStudioBackgroundMusicList musics = getStudioBackgroundMusicList();
        return musics == null ? null : musics.getUgcTitleMessage();
    }

    @Override
    public IPurchasedRbtList getPurchasedMusicRbts() {
        // The four purchased lists share one reader and writer and differ only in their
        // preference.
        return getIndexed(mPurchasedMusicRbts, mSerializer::readPurchasedRbtList);
    }

    @Override
    public void setPurchasedMusicRbts(IPurchasedRbtList rbts) {
        setIndexed(mPurchasedMusicRbts, rbts, mSerializer::writePurchasedRbtList);
    }

    @Override
    public IPurchasedRbtList getPurchasedStatusRbts() {
        return getIndexed(mPurchasedStatusRbts, mSerializer::readPurchasedRbtList);
    }

    @Override
    public void setPurchasedStatusRbts(IPurchasedRbtList rbts) {
        setIndexed(mPurchasedStatusRbts, rbts, mSerializer::writePurchasedRbtList);
    }

    @Override
    public IPurchasedRbtList getPurchasedUgcRbts() {
        return getIndexed(mPurchasedUgcRbts, mSerializer::readPurchasedRbtList);
    }

    @Override
    public void setPurchasedUgcRbts(IPurchasedRbtList rbts) {
        setIndexed(mPurchasedUgcRbts, rbts, mSerializer::writePurchasedRbtList);
    }

    @Override
    public IPurchasedRbtList getPurchasedJukeboxRbts() {
        return getIndexed(mPurchasedJukeboxRbts, mSerializer::readPurchasedRbtList);
    }

    @Override
    public void setPurchasedJukeboxRbts(IPurchasedRbtList rbts) {
        setIndexed(mPurchasedJukeboxRbts, rbts, mSerializer::writePurchasedRbtList);
    }

    @Override
    public IHolidayList getHolidays() {
        return getIndexed(mHolidays, mSerializer::readHolidayList);
    }

    @Override
    public void setHolidays(IHolidayList holidays) {
        setIndexed(mHolidays, holidays, mSerializer::writeHolidayList);
    }

    @Override
    public IAvatarList getAvatars() {
        return getIndexed(mAvatars, mSerializer::readAvatarList);
    }

    @Override
    public void setAvatars(IAvatarList avatars) {
        setIndexed(mAvatars, avatars, mSerializer::writeAvatarList);
    }

    @Override
    public void setMusicCategories(List<String> categories) {
        // Category lists go through the generic string-list writer.
        setIndexed(mMusicCategories, categories, mSerializer::writeStringList);
    }

    @Override
    public void setStatusCategories(List<String> categories) {
        setIndexed(mStatusCategories, categories, mSerializer::writeStringList);
    }

    @Override
    public IRbt getRingRingRing() {
        // The plain ringing tone lives under mSystemRbt, stored as one structured rbt.
        return getStructured(mSystemRbt, mSerializer::readRbt);
    }

    @Override
    public void setRingRingRing(IRbt rbt) {
        setStructured(mSystemRbt, rbt, mSerializer::writeRbt);
    }

    @Override
    public void setTopOneImage(String imageUrl) {
        // The single image address is wrapped as a one-element list so the string-list writer can
        // store it: "top.png" becomes a list holding just "top.png"; null passes through and
        // removes the entry.
        setIndexed(mTopOneImage, imageUrl == null ? null : Arrays.asList(imageUrl), mSerializer::writeStringList);
    }

    @Override
    public LatestAppVersion getLatestAppVersion() {
        return getStructured(mLatestAppVersion, mSerializer::readLatestAppVersion);
    }

    @Override
    public void setLatestAppVersion(LatestAppVersion version) {
        setStructured(mLatestAppVersion, version, mSerializer::writeLatestAppVersion);
    }

    @Override
    public List<IGroup> getGroup() {
        // Groups are a plain List, read from a JSON array by readGroupList.
        return getIndexed(mGroups, mSerializer::readGroupList);
    }

    @Override
    public void setGroup(List<IGroup> groups) {
        setIndexed(mGroups, groups, mSerializer::writeGroupList);
    }

    @Override
    public synchronized void removePersonalInfoCache() {
        // Seventeen keys are cleared. Catalogue keys such as top and new musics, free statuses,
        // banners, credit products, studio, avatars, categories, the system tone, top image and
        // app version are left alone. Holding the lock for the whole loop keeps any get from
        // seeing a half-cleared set.
        for (Preference<String> key : Arrays.asList(mAccount, mSlotForOthers, mSlots, mStatuses, mCalendarStatuses,
                mRecurringStatuses, mLocationStatuses, mActiveStatus, mRecommendedPeoples, mPurchasedMusicRbts,
                mPurchasedStatusRbts, mPurchasedUgcRbts, mPurchasedJukeboxRbts, mHolidays, mWidgetOrderFor4by2,
                mWidgetOrderFor4by3, mGroups)) {
            // Each remove deletes the stored text and caches null, so getters for these entries
            // return null without touching preferences until they are set again.
            remove(key);
        }
    }
}
