/*
 * Declares the account-scoped server calls: account and other-account settings, subscription
 * reservations, tone lists, status and auto-holiday settings, status and people profiles,
 * recurring statuses, groups, slots and uploads. Nearly every call takes the subscriber phone
 * number first, and each reports asynchronously through an IListenApiListener with a
 * ListenApiStatus and a JSONObject. Boxed Boolean parameters can carry null, unlike the primitive
 * ones.
 */
package com.valsaro.callertunes.domain.components.api;

import java.util.List;

import org.json.JSONObject;

public interface IListenApiUser {
    // user
    void deleteOtherAccount (String subscriptionId, String oid, IListenApiListener<JSONObject> listener);
    void getAccount (String msisdn, IListenApiListener<JSONObject> listener);
    /**
     * The Boolean flags are boxed, so a caller can pass null for any setting it leaves out.
     */
    void updateAccount (String msisdn, Boolean enableAutoRenewal, String signature, String vendorKey, Boolean updateKeys, Boolean enableMRC, String keys, Boolean isMrcConsented, IListenApiListener<JSONObject> listener);
    void setOtherAccount (String subscriptionId, String name, String number, String email, boolean allowCharge, IListenApiListener<JSONObject> listener);
    void addEventTraceLog (String msisdn, String fromSource, String toCard, IListenApiListener<JSONObject> listener);
    void unsubscribe (String msisdn, IListenApiListener<JSONObject> listener);
    void getSpecialEvent (String msisdn, String oid, IListenApiListener<JSONObject> listener);
    void setDowngradingReservation (String msisdn, boolean isReserved, IListenApiListener<JSONObject> listener);
    void setUnsubscribingReservation (String msisdn, boolean isReserved, IListenApiListener<JSONObject> listener);
    /**
     * The signature matches setMrcConsented in IListenApiAuth, so IListenApi has one method for
     * both.
     */
    void setMrcConsented (String msisdn, Boolean isMrcConsented, IListenApiListener<JSONObject> listener);
    void setSpecialEvent (String msisdn, String oid, String name, boolean enableAutoRenewal, boolean notifyEditable, IListenApiListener<JSONObject> listener);
    void downgrade (String msisdn, IListenApiListener<JSONObject> listener);
    /**
     * The parameter types match resumeTrialSuspended in IListenApiAuth, where the string is named
     * a purchase token; both share one implementation.
     */
    void resumeTrialSuspended (String msisdn, IListenApiListener<JSONObject> listener);
    /**
     * The tone list can be filtered by a list of ToneType values and is paged like the store
     * listings.
     */
    void getMyToneList (String msisdn, String toneClass, List<ToneType> toneTypes, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener);

    /**
     * StatusType selects which of its five kinds of status is set, and backgroundImageId is a
     * plain int.
     */
    void updateStatus (String msisdn, StatusType statusType, String statusOid, boolean enableAutoRenewal, int backgroundImageId, IListenApiListener<JSONObject> listener);
    void getAutoHoliday (String msisdn, IListenApiListener<JSONObject> listener);
    /**
     * Two general StatusPair lists and one special list are sent together in one update.
     */
    void updateAutoHoliday (String msisdn, List<StatusPair> pairList, List<StatusPair> pairList2, List<StatusPair> specialPairList, IListenApiListener<JSONObject> listener);

    void sendWebAppUrlToMe (String msisdn, IListenApiListener<JSONObject> listener);
    void requestLetThemPick (String msisdn, String toneId, IListenApiListener<JSONObject> listener);
    void uploadUgcRbt (String msisdn, String path, IListenApiListener<JSONObject> listener);

    /**
     * The upload is split into two calls: a file upload by path, and a tone creation by
     * subscription id and name.
     */
    void uploadStudioTempUgcFile(String msisdn, String filePath, IListenApiListener<JSONObject> listener);
    void uploadStudioUgcRbt(String msisdn, String subscriptionId, String name, IListenApiListener<JSONObject> listener);

    /**
     * Three separate StatusPair lists are sent in one call, each for a different connection kind,
     * along with the profile's StatusType.
     */
    void updateStatusProfile (String msisdn, String id, boolean isActive, List<StatusPair> wifiPairList, List<StatusPair> connectPairList, List<StatusPair> bluetoothPairList, StatusType type, IListenApiListener<JSONObject> listener);
    void getStatusProfile (String msisdn, IListenApiListener<JSONObject> listener);
    void getPeopleProfile (String msisdn, IListenApiListener<JSONObject> listener);
    /**
     * Each list comes with an apply flag, except the last list, which has none.
     */
    void updatePeopleProfile (String msisdn, String id, List<String> numberList, Boolean applyNumberList, List<String> deviceList, Boolean applyDeviceList, List<String> groupIdList, Boolean applyGroupIdList, List<String> ltpList, IListenApiListener<JSONObject> listener);

    void createRecurringStatus (String msisdn, String tonePropertyId, String startDate, String endDate, String recurrenceFlag, IListenApiListener<JSONObject> listener);
    /**
     * Takes the same parameters as create, plus recurringId to pick the entry to change.
     */
    void updateRecurringStatus (String msisdn, String tonePropertyId, String startDate, String endDate, String recurrenceFlag, String recurringId, IListenApiListener<JSONObject> listener);
    void deleteRecurringStatus (String msisdn, String recurringId, IListenApiListener<JSONObject> listener);

    /**
     * Caller, group-id, number and ltp lists are sent together, and the last three each have a
     * Boolean apply flag.
     */
    void createGroup (String msisdn, String name, List<GroupCaller> callerList, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, IListenApiListener<JSONObject> listener);
    void getGroup (String groupId, IListenApiListener<JSONObject> listener);
    /**
     * Takes the same parameters as createGroup, plus groupId to pick the group.
     */
    void updateGroup (String msisdn, String groupId, String name, List<GroupCaller> callerList, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, IListenApiListener<JSONObject> listener);
    void deleteGroup (String msisdn, String groupId, IListenApiListener<JSONObject> listener);

    void createSlot (String msisdn, String tonePropertyId, String startDate, String endDate, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, Boolean shuffleFlag, String initialToneId, String name, String statusId, Boolean pauseFlag, Boolean canAutoRenew, IListenApiListener<JSONObject> listener);
    /**
     * The parameters match createSlot except that slotId replaces tonePropertyId.
     */
    void updateSlot (String msisdn, String slotId, String startDate, String endDate, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, Boolean shuffleFlag, String initialToneId, String name, String statusId, Boolean pauseFlag, Boolean canAutoRenew, IListenApiListener<JSONObject> listener);
    /**
     * Unlike the other calls, the slot id comes before the phone number; both are Strings, so
     * swapping them still compiles.
     */
    void deleteSlot (String slotId, String msisdn, IListenApiListener<JSONObject> listener);

    void getServiceInfo(String msisdn, boolean includeTone, boolean includeCredit, boolean includeMusicCreditDetail, IListenApiListener<JSONObject> listener);
    void deleteMyTone (String msisdn, String studioToneId, String searchOrStudio, IListenApiListener<JSONObject> listener);
}
