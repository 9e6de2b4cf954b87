/*
 * Declares the read/write pairs that turn each model type into JSON storage and back. Callers can
 * load or save accounts, tones, slots, statuses and the rest without knowing the key layout.
 * Single objects use StructuredStorageJSON and lists use IndexedStorageJSON; the studio music list
 * is the one exception and uses keyed storage. A caller creates the empty storage, passes it to a
 * write, and later hands the same shape to the matching read.
 */
package com.valsaro.callertunes.domain.components.serializer;

import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.ICarrierList;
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
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import java.util.Date;
import java.util.List;

/**
 * Model objects from and to JSON storage, one shape per object. Every read of a null storage
 * gives null; a write of null leaves the storage as it is. A write fills the storage given.
 */
public interface ISerializer {
    IAccount readAccount(StructuredStorageJSON storage);
    /**
     * Dates and enums left null are not written, so reading the result gives null for those dates
     * and the enum defaults for those enums.
     */
    void writeAccount(IAccount account, StructuredStorageJSON storage);

    ICarrier readCarrier(StructuredStorageJSON storage);
    void writeCarrier(ICarrier carrier, StructuredStorageJSON storage);
    /**
     * There is no list write. Carriers are written one at a time through writeCarrier.
     */
    ICarrierList readCarrierList(IndexedStorageJSON storage);

    IBillingPlanList readBillingPlanList(IndexedStorageJSON storage);
    void writeBillingPlanList(IBillingPlanList billingPlans, IndexedStorageJSON storage);

    IRbt readRbt(StructuredStorageJSON storage);
    void writeRbt(IRbt rbt, StructuredStorageJSON storage);
    IRbtList readRbtList(IndexedStorageJSON storage);
    void writeRbtList(IRbtList rbts, IndexedStorageJSON storage);
    /**
     * Only the tone inside each purchase is stored, so a read wraps each stored tone back into a
     * new purchase.
     */
    IPurchasedRbtList readPurchasedRbtList(IndexedStorageJSON storage);
    void writePurchasedRbtList(IPurchasedRbtList rbts, IndexedStorageJSON storage);

    ISlot readSlot(StructuredStorageJSON storage);
    void writeSlot(ISlot slot, StructuredStorageJSON storage);
    ISlotList readSlotList(IndexedStorageJSON storage);
    /**
     * Each slot is written into its own new object, and that object is appended, so slot order
     * survives a round trip.
     */
    void writeSlotList(ISlotList slots, IndexedStorageJSON storage);

    IStatusList readStatusList(IndexedStorageJSON storage);
    void writeStatusList(IStatusList statuses, IndexedStorageJSON storage);
    /**
     * Stores a type and an activation time beside a nested status. The nested status is optional.
     */
    IActiveStatus readActiveStatus(StructuredStorageJSON storage);
    void writeActiveStatus(IActiveStatus activeStatus, StructuredStorageJSON storage);

    IPeopleList readPeopleList(IndexedStorageJSON storage);
    void writePeopleList(IPeopleList peoples, IndexedStorageJSON storage);

    /**
     * Groups travel as a plain List. A group read with no members array or no tones array gets
     * empty lists in their place.
     */
    List<IGroup> readGroupList(IndexedStorageJSON storage);
    void writeGroupList(List<IGroup> groups, IndexedStorageJSON storage);

    IHolidayList readHolidayList(IndexedStorageJSON storage);
    void writeHolidayList(IHolidayList holidays, IndexedStorageJSON storage);

    INoticeList readNoticeList(IndexedStorageJSON storage);
    void writeNoticeList(INoticeList notices, IndexedStorageJSON storage);

    IAvatarList readAvatarList(IndexedStorageJSON storage);
    void writeAvatarList(IAvatarList avatars, IndexedStorageJSON storage);

    /**
     * Uses keyed storage rather than indexed storage because the tracks sit in an array beside two
     * message strings.
     */
    IStudioBackgroundMusicList readStudioBackgroundMusicList(StructuredStorageJSON storage);
    void writeStudioBackgroundMusicList(IStudioBackgroundMusicList musics, StructuredStorageJSON storage);

    LatestAppVersion readLatestAppVersion(StructuredStorageJSON storage);
    void writeLatestAppVersion(LatestAppVersion version, StructuredStorageJSON storage);

    /**
     * Also used for a slot's status names, a recurring status's days and the avatar URLs.
     */
    List<String> readStringList(IndexedStorageJSON storage);
    void writeStringList(List<String> strings, IndexedStorageJSON storage);

    /** The date kept under key (ms since the epoch), or null when storage or key is missing. */
    Date readDate(StructuredStorageJSON storage, String key);
}
