/*
 * Turns one server reply into cache writes. process first rejects anything that is not a
 * successful reply carrying an account. It then wraps the whole reply in one StructuredStorageJSON
 * and has the serializer read each part from it before handing the part to the matching IDataCache
 * setter. Only after every setter has run does it write the ringing tone and the timestamp, so the
 * timestamp marks a finished pass.
 */
package com.valsaro.callertunes.domain.components.data_processor.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.data_processor.IServiceInfoProcessor;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.model.rbt.impl.Rbt;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import org.json.JSONObject;

/**
 * Reads a service-info reply ({"errorCode", "account", "slots", ...}) with the server serializer
 * and stores each part it holds in the data cache; a part that is absent leaves its entry as it
 * was, except the active status (absent = none on). Then it stores the plain ringing tone and
 * the time of this cache.
 */
public class ServiceInfoProcessor implements IServiceInfoProcessor {
    private final String mRingRingRingTitle;
    /**
     * Holds System.currentTimeMillis of the last reply that went fully into the cache.
     */
    private final ListenAppConfig.Preference<Long> mLastDataCacheDate;
    private final IDataCache mDataCache;
    private final ISerializer mSerializer;

    private ServiceInfoProcessor(String ringRingRingTitle, ListenAppConfig.Preference<Long> lastDataCacheDate,
                                 IDataCache dataCache, ISerializer serializer) {
        mRingRingRingTitle = ringRingRingTitle;
        mLastDataCacheDate = lastDataCacheDate;
        mDataCache = dataCache;
        mSerializer = serializer;
    }

    public static IServiceInfoProcessor create(String ringRingRingTitle, ListenAppConfig.Preference<Long> lastDataCacheDate,
                                               IDataCache dataCache, ISerializer serializer) {
        return new ServiceInfoProcessor(ringRingRingTitle, lastDataCacheDate, dataCache, serializer);
    }

    @Override
    public boolean process(JSONObject response) {
        // optString gives an empty string when errorCode is missing, so such a reply fails like
        // any code other than "NONE"; a rejected reply writes nothing, leaving every entry and the
        // timestamp as they were.
        if (response == null || !"NONE".equals(response.optString("errorCode")) || !response.has("account")) {
            return false;
        }
        // The reply is copied through its text into the same wrapper type the cache stores, so the
        // serializer's readers get the form they also read back from preferences.
        StructuredStorageJSON s = StructuredStorageJSON.createFromString(response.toString());
        ISerializer r = mSerializer;
        IDataCache c = mDataCache;

        // No has check here: the guard above already proved the account is present.
        c.setAccount(r.readAccount(s.getStructured("account")));
        if (s.has("slots")) c.setSlots(r.readSlotList(s.getIndexed("slots")));
        if (s.has("slotForOthers")) c.setSlotForOthers(r.readSlot(s.getStructured("slotForOthers")));
        if (s.has("statuses")) c.setStatuses(r.readStatusList(s.getIndexed("statuses")));
        if (s.has("calendarStatuses")) c.setCalendarStatuses(r.readStatusList(s.getIndexed("calendarStatuses")));
        if (s.has("recurringStatuses")) c.setRecurringStatuses(r.readStatusList(s.getIndexed("recurringStatuses")));
        if (s.has("locationStatuses")) c.setLocationStatuses(r.readStatusList(s.getIndexed("locationStatuses")));
        // no active status means none is on
        c.setActiveStatus(r.readActiveStatus(s.getStructured("activeStatus")));
        if (s.has("topMusics")) c.setTopMusics(r.readRbtList(s.getIndexed("topMusics")));
        if (s.has("newMusics")) c.setNewMusics(r.readRbtList(s.getIndexed("newMusics")));
        if (s.has("freeStatuses")) c.setFreeStatuses(r.readStatusList(s.getIndexed("freeStatuses")));
        if (s.has("banners")) c.setBanners(r.readNoticeList(s.getIndexed("banners")));
        if (s.has("creditProducts")) c.setCreditProducts(r.readBillingPlanList(s.getIndexed("creditProducts")));
        // The reply's "studio" object fills the studio background music entry, which is the source
        // of the studio message getters.
        if (s.has("studio")) c.setStudioBackgroundMusicList(r.readStudioBackgroundMusicList(s.getStructured("studio")));
        // Reply keys differ from the setter names: purchasedMusics, purchasedStatuses,
        // purchasedUgcs and purchasedJukeboxes feed the four purchased-tone entries.
        if (s.has("purchasedMusics")) c.setPurchasedMusicRbts(r.readPurchasedRbtList(s.getIndexed("purchasedMusics")));
        if (s.has("purchasedStatuses")) c.setPurchasedStatusRbts(r.readPurchasedRbtList(s.getIndexed("purchasedStatuses")));
        if (s.has("purchasedUgcs")) c.setPurchasedUgcRbts(r.readPurchasedRbtList(s.getIndexed("purchasedUgcs")));
        if (s.has("purchasedJukeboxes")) c.setPurchasedJukeboxRbts(r.readPurchasedRbtList(s.getIndexed("purchasedJukeboxes")));
        if (s.has("holidays")) c.setHolidays(r.readHolidayList(s.getIndexed("holidays")));
        if (s.has("groups")) c.setGroup(r.readGroupList(s.getIndexed("groups")));
        if (s.has("avatars")) c.setAvatars(r.readAvatarList(s.getIndexed("avatars")));
        if (s.has("musicCategories")) c.setMusicCategories(r.readStringList(s.getIndexed("musicCategories")));
        if (s.has("statusCategories")) c.setStatusCategories(r.readStringList(s.getIndexed("statusCategories")));
        // topOneImage arrives as a bare string, not a list; the cache wraps it itself.
        if (s.has("topOneImage")) c.setTopOneImage(s.getString("topOneImage"));
        if (s.has("latestAppVersion")) c.setLatestAppVersion(r.readLatestAppVersion(s.getStructured("latestAppVersion")));
        // The tone is rebuilt from the configured title on every accepted reply, whatever the
        // reply holds.
        c.setRingRingRing(Rbt.createRingRingRing(mRingRingRingTitle));
        // Written last, so if any read or setter above throws, the timestamp keeps the previous
        // pass's time.
        mLastDataCacheDate.setValue(System.currentTimeMillis());
        return true;
    }
}
