/*
 * Declares one getter and setter per cached piece of service data, and each entry stands alone:
 * setting one never touches another, and a setter given null clears only its own entry. Readers
 * and writers meet only through these methods. A getter returns whatever the last setter, or an
 * earlier run of the app, left there. removePersonalInfoCache clears the user's entries in one
 * call, and the catalogue entries survive.
 */
package com.valsaro.callertunes.domain.components.data_cache;

import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.LatestAppVersion;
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

import java.util.List;

/**
 * The user's data as last received, kept across restarts. A getter gives null for an entry never
 * set; setting null removes the entry.
 */
public interface IDataCache {
    IAccount getAccount();
    /**
     * Replacing the account leaves every other entry as it was; clearing the user's data as a
     * whole goes through removePersonalInfoCache.
     */
    void setAccount(IAccount account);

    ISlotList getSlots();
    void setSlots(ISlotList slots);
    /**
     * A single slot, kept apart from the list that getSlots returns, so each can be set or cleared
     * on its own.
     */
    ISlot getSlotForOthers();
    void setSlotForOthers(ISlot slot);

    /** Manual statuses. */
    IStatusList getStatuses();
    void setStatuses(IStatusList statuses);
    /**
     * Calendar, recurring and location statuses each fill their own entry, separate from the
     * manual list returned by getStatuses.
     */
    void setCalendarStatuses(IStatusList statuses);
    void setRecurringStatuses(IStatusList statuses);
    void setLocationStatuses(IStatusList statuses);
    /** null when no status is on. */
    IActiveStatus getActiveStatus();
    void setActiveStatus(IActiveStatus activeStatus);

    IRbtList getTopMusics();
    void setTopMusics(IRbtList rbts);
    IRbtList getNewMusics();
    void setNewMusics(IRbtList rbts);
    IStatusList getFreeStatuses();
    void setFreeStatuses(IStatusList statuses);
    INoticeList getBanners();
    void setBanners(INoticeList banners);
    IPeopleList getRecommendedPeoples();
    void setRecommendedPeoples(IPeopleList peoples);
    void setCreditProducts(IBillingPlanList products);

    IStudioBackgroundMusicList getStudioBackgroundMusicList();
    void setStudioBackgroundMusicList(IStudioBackgroundMusicList musics);
    /** From the studio background music entry. */
    String getStudioTtsDefaultMessage();
    /**
     * Also null when no studio background music entry is cached.
     */
    String getStudioUgcTitleMessage();

    /**
     * Purchases are split into four lists by kind (music, status, UGC, jukebox), and each is
     * cached and cleared on its own.
     */
    IPurchasedRbtList getPurchasedMusicRbts();
    void setPurchasedMusicRbts(IPurchasedRbtList rbts);
    IPurchasedRbtList getPurchasedStatusRbts();
    void setPurchasedStatusRbts(IPurchasedRbtList rbts);
    IPurchasedRbtList getPurchasedUgcRbts();
    void setPurchasedUgcRbts(IPurchasedRbtList rbts);
    IPurchasedRbtList getPurchasedJukeboxRbts();
    void setPurchasedJukeboxRbts(IPurchasedRbtList rbts);

    IHolidayList getHolidays();
    void setHolidays(IHolidayList holidays);
    IAvatarList getAvatars();
    void setAvatars(IAvatarList avatars);
    void setMusicCategories(List<String> categories);
    void setStatusCategories(List<String> categories);
    /** The plain ringing tone (the system tone entry). */
    IRbt getRingRingRing();
    void setRingRingRing(IRbt rbt);
    /**
     * Takes one image address; null clears it.
     */
    void setTopOneImage(String imageUrl);
    LatestAppVersion getLatestAppVersion();
    void setLatestAppVersion(LatestAppVersion version);
    /**
     * Groups come back as a plain List rather than a list type of their own.
     */
    List<IGroup> getGroup();
    void setGroup(List<IGroup> groups);

    /**
     * Drops the user's own entries (account, slots, statuses, active status, recommended people,
     * purchased tones, holidays, widget orders, groups); the service's catalogue stays.
     */
    void removePersonalInfoCache();
}
