/*
 * Implements both the service and authentication interfaces through one private pipeline. Every
 * public method gives a server method name, an optional file path, how many leading values are
 * required, and its (field, value) pairs, then calls post. post validates the values, builds a
 * form or multipart body, adds the stored access token and hands the request to send. send runs
 * the request asynchronously on the shared OkHttpClient and turns the outcome into a
 * ListenApiStatus plus a parsed reply. deliver always posts that result to the main looper, so
 * listeners run on the UI thread and never inside the calling method. getImage skips post and
 * fetches a URL with a plain GET.
 */
package com.valsaro.callertunes.domain.components.api.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.GroupCaller;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.api.MusicMeta;
import com.valsaro.callertunes.domain.components.api.PayloadType;
import com.valsaro.callertunes.domain.components.api.PreviewPlayCountPair;
import com.valsaro.callertunes.domain.components.api.StatusPair;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.api.ToneType;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationApi;
import com.valsaro.callertunes.domain.model.billing.BillingPlanType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's HTTP client. Each call POSTs its arguments as form fields (lists as JSON array
 * text) to "server address/method name", with the stored access token in X-Access-Token, and hands
 * the listener the reply's JSONObject on the main thread.
 */
public class ListenApiImpl implements IListenApi, IAuthenticationApi {
    /**
     * Content type of the urlencoded body that post builds when no file is attached.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Type given to an attached file's part; the file's bytes are sent as they are.
     */
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * One client serves every call of this instance, so its connection pool and dispatcher are
     * shared.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Bound to the main looper rather than the creating thread's looper, so results reach the UI
     * thread even when this object is built elsewhere.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // auth
    @Override
    public void getCarrierList(String region, String carrierType, IListenApiListener<JSONObject> listener) {
        // Required count 0: neither region nor carrierType is checked, and a null value simply
        // drops its field.
        post("getCarrierList", null, 0, listener, "region", region, "carrierType", carrierType);
    }

    @Override
    public void precheckMSISDN(String msisdn, String region, IListenApiListener<JSONObject> listener) {
        // Required 1 checks msisdn only; a null region leaves its field out.
        post("precheckMSISDN", null, 1, listener, "msisdn", msisdn, "region", region);
    }

    @Override
    public void checkMSISDN(String msisdn, String carrierType, boolean isTrialEligibleByAward, IListenApiListener<JSONObject> listener) {
        // Only msisdn is required. The boolean always goes out as the text true or false, so it
        // never fails the empty check.
        post("checkMSISDN", null, 1, listener, "msisdn", msisdn, "carrierType", carrierType, "isTrialEligibleByAward", isTrialEligibleByAward);
    }

    @Override
    public void changePaidSubscribe(String taskKey, IListenApiListener<JSONObject> listener) {
        post("changePaidSubscribe", null, 1, listener, "taskKey", taskKey);
    }

    @Override
    public void getNetworkUserInfo(String msisdn, List<String> fieldList, boolean autoDeleteFailedApiKey, IListenApiListener<JSONObject> listener) {
        // fieldList is sent as JSON array text. With 0 required, a null msisdn or a null list is
        // left out rather than rejected.
        post("getNetworkUserInfo", null, 0, listener, "msisdn", msisdn, "fieldList", fieldList, "autoDeleteFailedApiKey", autoDeleteFailedApiKey);
    }

    @Override
    public void checkNetworkUserInfo(String msisdn, IListenApiListener<JSONObject> listener) {
        post("checkNetworkUserInfo", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void requestPIN(String msisdn, String toneDevice, IListenApiListener<JSONObject> listener) {
        // Required 2 covers msisdn and toneDevice, the first two values.
        post("requestPIN", null, 2, listener, "msisdn", msisdn, "toneDevice", toneDevice);
    }

    @Override
    public void verifyPIN(String msisdn, String pin, boolean isTrialEligible, IListenApiListener<JSONObject> listener) {
        post("verifyPIN", null, 2, listener, "msisdn", msisdn, "pin", pin, "isTrialEligible", isTrialEligible);
    }

    @Override
    public void requestToken(String msisdn, IListenApiListener<JSONObject> listener) {
        post("requestToken", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void registerAwaiter(String msisdn, String email, String firstName, String lastName, String zipcode, IListenApiListener<JSONObject> listener) {
        // email is listed first, so with required 1 it is the one checked value. msisdn comes
        // second and is dropped when null.
        post("registerAwaiter", null, 1, listener, "email", email, "msisdn", msisdn, "firstName", firstName, "lastName", lastName, "zipcode", zipcode);
    }

    @Override
    public void requestPayload(PayloadType payloadType, String productId, IListenApiListener<JSONObject> listener) {
        // payloadType goes out as its enum constant's name, and both it and productId must be
        // non-empty.
        post("requestPayload", null, 2, listener, "payloadType", payloadType, "productId", productId);
    }

    @Override
    public void subscribe(String purchaseToken, String purchaseDeviceId, String signature, String orderId, boolean isAmazon, boolean isGoogleIAS, IListenApiListener<JSONObject> listener) {
        // Only purchaseToken is required; the other strings are omitted when null.
        post("subscribe", null, 1, listener, "purchaseToken", purchaseToken, "purchaseDeviceId", purchaseDeviceId, "signature", signature,
                "orderId", orderId, "isAmazon", isAmazon, "isGoogleIAS", isGoogleIAS);
    }

    @Override
    public void verifyGiabSubscription(String jwt, IListenApiListener<JSONObject> listener) {
        post("verifyGiabSubscription", null, 1, listener, "jwt", jwt);
    }

    /** Serves both IListenApiAuth's (purchaseToken) and IListenApiUser's (msisdn) declaration. */
    @Override
    public void resumeTrialSuspended(String msisdn, IListenApiListener<JSONObject> listener) {
        post("resumeTrialSuspended", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void setMrcConsented(String msisdn, Boolean isMrcConsented, IListenApiListener<JSONObject> listener) {
        // isMrcConsented is a Boolean, so null leaves the field out rather than sending false.
        post("setMrcConsented", null, 1, listener, "msisdn", msisdn, "isMrcConsented", isMrcConsented);
    }

    @Override
    public void resumeApplePassSuspended(String jwt, IListenApiListener<JSONObject> listener) {
        post("resumeApplePassSuspended", null, 1, listener, "jwt", jwt);
    }

    // ecommerce
    @Override
    public void history(String msisdn, int pageIndex, int pageSize, boolean isCalculateDataCount, boolean includeStatus, boolean includeTone, boolean includePurchase, IListenApiListener<JSONObject> listener) {
        // The ints and booleans become decimal and true/false text; only msisdn is checked.
        post("history", null, 1, listener, "msisdn", msisdn, "pageIndex", pageIndex, "pageSize", pageSize, "isCalculateDataCount", isCalculateDataCount,
                "includeStatus", includeStatus, "includeTone", includeTone, "includePurchase", includePurchase);
    }

    @Override
    public void purchase(String subscriptionId, String productId, String caller, IListenApiListener<JSONObject> listener) {
        // subscriptionId and productId must be non-empty; caller is optional.
        post("purchase", null, 2, listener, "subscriptionId", subscriptionId, "productId", productId, "caller", caller);
    }

    @Override
    public void inviteFriend(String toneId, String callerList, IListenApiListener<JSONObject> listener) {
        // callerList is already a String here, so it is sent as given and not converted to a JSON
        // array.
        post("inviteFriend", null, 2, listener, "toneId", toneId, "callerList", callerList);
    }

    @Override
    public void upgradeBillingPlan(String subscriptionId, String billingPlanId, String transactionId, IListenApiListener<JSONObject> listener) {
        // transactionId is not checked and is omitted when null.
        post("upgradeBillingPlan", null, 2, listener, "subscriptionId", subscriptionId, "billingPlanId", billingPlanId, "transactionId", transactionId);
    }

    // store
    @Override
    public void getNoticeList(int pageIndex, int pageSize, IListenApiListener<JSONObject> listener) {
        // Nothing is required. The paging values are sent as decimal text, so pageIndex 0 and
        // pageSize 20 give pageIndex=0&pageSize=20.
        post("getNoticeList", null, 0, listener, "pageIndex", pageIndex, "pageSize", pageSize);
    }

    @Override
    public void getSpecialStoreInfo(String region, IListenApiListener<JSONObject> listener) {
        post("getSpecialStoreInfo", null, 0, listener, "region", region);
    }

    @Override
    public void getBillingPlanList(String msisdn, String fieldFlag, String region, IListenApiListener<JSONObject> listener) {
        post("getBillingPlanList", null, 0, listener, "msisdn", msisdn, "fieldFlag", fieldFlag, "region", region);
    }

    @Override
    public void getToneProductList(String msisdn, String toneType, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener) {
        // The paging ints go out as decimal text and renewTemplateLinkId as true or false; no
        // value is required.
        post("getToneProductList", null, 0, listener, "msisdn", msisdn, "toneType", toneType, "pageIndex", pageIndex, "pageSize", pageSize,
                "region", region, "renewTemplateLinkId", renewTemplateLinkId);
    }

    @Override
    public void getCategory(String msisdn, String type, String region, IListenApiListener<JSONObject> listener) {
        post("getCategory", null, 0, listener, "msisdn", msisdn, "type", type, "region", region);
    }

    @Override
    public void search(String msisdn, String type, String text, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener) {
        // text leads the pairs so that it, not msisdn, is the required value. An empty search text
        // yields ERROR_MISSING_PARAMS without any request being sent.
        post("search", null, 1, listener, "text", text, "msisdn", msisdn, "type", type, "pageIndex", pageIndex, "pageSize", pageSize,
                "region", region, "renewTemplateLinkId", renewTemplateLinkId);
    }

    @Override
    public void getOriginalDefaultBillingPlan(String msisdn, String region, IListenApiListener<JSONObject> listener) {
        post("getOriginalDefaultBillingPlan", null, 0, listener, "msisdn", msisdn, "region", region);
    }

    @Override
    public void getTopToneProductList(String msisdn, String toneType, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener) {
        post("getTopToneProductList", null, 0, listener, "msisdn", msisdn, "toneType", toneType, "pageIndex", pageIndex, "pageSize", pageSize,
                "region", region, "renewTemplateLinkId", renewTemplateLinkId);
    }

    @Override
    public void searchByMusicMeta(String msisdn, String region, List<MusicMeta> metaList, IListenApiListener<JSONObject> listener) {
        // metaList is first and required, but an empty list still passes because its text is []
        // and so not empty. Each MusicMeta becomes an object with title and artist.
        post("searchByMusicMeta", null, 1, listener, "metaList", metaList, "msisdn", msisdn, "region", region);
    }

    @Override
    public void getCampaignBillingPlan(String msisdn, String fieldFlag, String region, String cid, String msid, IListenApiListener<JSONObject> listener) {
        // cid is moved to the front so that it is the single required value.
        post("getCampaignBillingPlan", null, 1, listener, "cid", cid, "msisdn", msisdn, "fieldFlag", fieldFlag, "region", region, "msid", msid);
    }

    @Override
    public void product(String msisdn, String region, IListenApiListener<JSONObject> listener) {
        post("product", null, 0, listener, "msisdn", msisdn, "region", region);
    }

    @Override
    public void verifyPurchasedCredit(String msisdn, String region, String transactionId, IListenApiListener<JSONObject> listener) {
        // transactionId leads the pairs, so it is the value checked for this verification.
        post("verifyPurchasedCredit", null, 1, listener, "transactionId", transactionId, "msisdn", msisdn, "region", region);
    }

    @Override
    public void verifyPurchasedMrcBillingPlan(String msisdn, String region, BillingPlanType planType, String transactionId, IListenApiListener<JSONObject> listener) {
        // planType goes out by its enum name, and only when it is not null.
        post("verifyPurchasedMrcBillingPlan", null, 1, listener, "transactionId", transactionId, "msisdn", msisdn, "region", region, "planType", planType);
    }

    @Override
    public void getGenericInfo(IListenApiListener<JSONObject> listener) {
        // No pairs are given, so the body is an empty form string. The request still carries the
        // token header when a token is stored.
        post("getGenericInfo", null, 0, listener);
    }

    @Override
    public void addPreviewPlayCount(List<PreviewPlayCountPair> playCountList, IListenApiListener<JSONObject> listener) {
        // Each PreviewPlayCountPair is written as an object with productId and playCount inside a
        // JSON array.
        post("addPreviewPlayCount", null, 1, listener, "playCountList", playCountList);
    }

    // user
    @Override
    public void deleteOtherAccount(String subscriptionId, String oid, IListenApiListener<JSONObject> listener) {
        post("deleteOtherAccount", null, 2, listener, "subscriptionId", subscriptionId, "oid", oid);
    }

    @Override
    public void getAccount(String msisdn, IListenApiListener<JSONObject> listener) {
        post("getAccount", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void updateAccount(String msisdn, Boolean enableAutoRenewal, String signature, String vendorKey, Boolean updateKeys, Boolean enableMRC, String keys, Boolean isMrcConsented, IListenApiListener<JSONObject> listener) {
        // The Boolean options are boxed, so any left null is omitted, and the server receives only
        // the options the caller set.
        post("updateAccount", null, 1, listener, "msisdn", msisdn, "enableAutoRenewal", enableAutoRenewal, "signature", signature, "vendorKey", vendorKey,
                "updateKeys", updateKeys, "enableMRC", enableMRC, "keys", keys, "isMrcConsented", isMrcConsented);
    }

    @Override
    public void setOtherAccount(String subscriptionId, String name, String number, String email, boolean allowCharge, IListenApiListener<JSONObject> listener) {
        post("setOtherAccount", null, 1, listener, "subscriptionId", subscriptionId, "name", name, "number", number, "email", email, "allowCharge", allowCharge);
    }

    @Override
    public void addEventTraceLog(String msisdn, String fromSource, String toCard, IListenApiListener<JSONObject> listener) {
        post("addEventTraceLog", null, 1, listener, "msisdn", msisdn, "fromSource", fromSource, "toCard", toCard);
    }

    @Override
    public void unsubscribe(String msisdn, IListenApiListener<JSONObject> listener) {
        post("unsubscribe", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void getSpecialEvent(String msisdn, String oid, IListenApiListener<JSONObject> listener) {
        post("getSpecialEvent", null, 1, listener, "msisdn", msisdn, "oid", oid);
    }

    @Override
    public void setDowngradingReservation(String msisdn, boolean isReserved, IListenApiListener<JSONObject> listener) {
        // isReserved false still sends isReserved=false, because a primitive is never null.
        post("setDowngradingReservation", null, 1, listener, "msisdn", msisdn, "isReserved", isReserved);
    }

    @Override
    public void setUnsubscribingReservation(String msisdn, boolean isReserved, IListenApiListener<JSONObject> listener) {
        post("setUnsubscribingReservation", null, 1, listener, "msisdn", msisdn, "isReserved", isReserved);
    }

    @Override
    public void setSpecialEvent(String msisdn, String oid, String name, boolean enableAutoRenewal, boolean notifyEditable, IListenApiListener<JSONObject> listener) {
        post("setSpecialEvent", null, 1, listener, "msisdn", msisdn, "oid", oid, "name", name, "enableAutoRenewal", enableAutoRenewal, "notifyEditable", notifyEditable);
    }

    @Override
    public void downgrade(String msisdn, IListenApiListener<JSONObject> listener) {
        post("downgrade", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void getMyToneList(String msisdn, String toneClass, List<ToneType> toneTypes, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener) {
        // toneTypes is a list of enums, so it goes out as a JSON array of constant names; only
        // msisdn is required.
        post("getMyToneList", null, 1, listener, "msisdn", msisdn, "toneClass", toneClass, "toneTypes", toneTypes, "pageIndex", pageIndex,
                "pageSize", pageSize, "region", region, "renewTemplateLinkId", renewTemplateLinkId);
    }

    @Override
    public void updateStatus(String msisdn, StatusType statusType, String statusOid, boolean enableAutoRenewal, int backgroundImageId, IListenApiListener<JSONObject> listener) {
        // statusType is sent by name and backgroundImageId as decimal text.
        post("updateStatus", null, 1, listener, "msisdn", msisdn, "statusType", statusType, "statusOid", statusOid, "enableAutoRenewal", enableAutoRenewal,
                "backgroundImageId", backgroundImageId);
    }

    @Override
    public void getAutoHoliday(String msisdn, IListenApiListener<JSONObject> listener) {
        post("getAutoHoliday", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void updateAutoHoliday(String msisdn, List<StatusPair> pairList, List<StatusPair> pairList2, List<StatusPair> specialPairList, IListenApiListener<JSONObject> listener) {
        // The three StatusPair lists each become arrays of objects with key and on; a null list
        // drops its field.
        post("updateAutoHoliday", null, 1, listener, "msisdn", msisdn, "pairList", pairList, "pairList2", pairList2, "specialPairList", specialPairList);
    }

    @Override
    public void sendWebAppUrlToMe(String msisdn, IListenApiListener<JSONObject> listener) {
        post("sendWebAppUrlToMe", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void requestLetThemPick(String msisdn, String toneId, IListenApiListener<JSONObject> listener) {
        post("requestLetThemPick", null, 2, listener, "msisdn", msisdn, "toneId", toneId);
    }

    @Override
    public void uploadUgcRbt(String msisdn, String path, IListenApiListener<JSONObject> listener) {
        // path is both the attached file and a form field. A missing or non-regular file gives
        // ERROR_MISSING_PARAMS.
        post("uploadUgcRbt", path, 2, listener, "msisdn", msisdn, "path", path);
    }

    @Override
    public void uploadStudioTempUgcFile(String msisdn, String filePath, IListenApiListener<JSONObject> listener) {
        // filePath is also the uploaded file; unlike uploadUgcRbt, the form field is named
        // filePath.
        post("uploadStudioTempUgcFile", filePath, 2, listener, "msisdn", msisdn, "filePath", filePath);
    }

    /** subscriptionId carries the path of the mixed file, which is sent with the name. */
    @Override
    public void uploadStudioUgcRbt(String msisdn, String subscriptionId, String name, IListenApiListener<JSONObject> listener) {
        post("uploadStudioUgcRbt", subscriptionId, 2, listener, "msisdn", msisdn, "subscriptionId", subscriptionId, "name", name);
    }

    @Override
    public void updateStatusProfile(String msisdn, String id, boolean isActive, List<StatusPair> wifiPairList, List<StatusPair> connectPairList, List<StatusPair> bluetoothPairList, StatusType type, IListenApiListener<JSONObject> listener) {
        post("updateStatusProfile", null, 1, listener, "msisdn", msisdn, "id", id, "isActive", isActive, "wifiPairList", wifiPairList,
                "connectPairList", connectPairList, "bluetoothPairList", bluetoothPairList, "type", type);
    }

    @Override
    public void getStatusProfile(String msisdn, IListenApiListener<JSONObject> listener) {
        post("getStatusProfile", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void getPeopleProfile(String msisdn, IListenApiListener<JSONObject> listener) {
        post("getPeopleProfile", null, 1, listener, "msisdn", msisdn);
    }

    @Override
    public void updatePeopleProfile(String msisdn, String id, List<String> numberList, Boolean applyNumberList, List<String> deviceList, Boolean applyDeviceList, List<String> groupIdList, Boolean applyGroupIdList, List<String> ltpList, IListenApiListener<JSONObject> listener) {
        // Each apply flag travels separately from its list, so a list and its flag are each
        // dropped on their own when null.
        post("updatePeopleProfile", null, 1, listener, "msisdn", msisdn, "id", id, "numberList", numberList, "applyNumberList", applyNumberList,
                "deviceList", deviceList, "applyDeviceList", applyDeviceList, "groupIdList", groupIdList, "applyGroupIdList", applyGroupIdList, "ltpList", ltpList);
    }

    @Override
    public void createRecurringStatus(String msisdn, String tonePropertyId, String startDate, String endDate, String recurrenceFlag, IListenApiListener<JSONObject> listener) {
        // Only msisdn and tonePropertyId are required. The date and recurrence strings go out as
        // given, with no format check here.
        post("createRecurringStatus", null, 2, listener, "msisdn", msisdn, "tonePropertyId", tonePropertyId, "startDate", startDate, "endDate", endDate,
                "recurrenceFlag", recurrenceFlag);
    }

    @Override
    public void updateRecurringStatus(String msisdn, String tonePropertyId, String startDate, String endDate, String recurrenceFlag, String recurringId, IListenApiListener<JSONObject> listener) {
        // recurringId sits second, so msisdn and recurringId are the two required values while
        // tonePropertyId is not checked.
        post("updateRecurringStatus", null, 2, listener, "msisdn", msisdn, "recurringId", recurringId, "tonePropertyId", tonePropertyId,
                "startDate", startDate, "endDate", endDate, "recurrenceFlag", recurrenceFlag);
    }

    @Override
    public void deleteRecurringStatus(String msisdn, String recurringId, IListenApiListener<JSONObject> listener) {
        post("deleteRecurringStatus", null, 2, listener, "msisdn", msisdn, "recurringId", recurringId);
    }

    @Override
    public void createGroup(String msisdn, String name, List<GroupCaller> callerList, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, IListenApiListener<JSONObject> listener) {
        // Required 2 checks msisdn and name, and the callerList entries become objects with name
        // and phoneNumber.
        post("createGroup", null, 2, listener, "msisdn", msisdn, "name", name, "callerList", callerList, "groupIdList", groupIdList,
                "applyGroupIdList", applyGroupIdList, "numberList", numberList, "applyNumberList", applyNumberList, "ltpList", ltpList, "applyLtpList", applyLtpList);
    }

    @Override
    public void getGroup(String groupId, IListenApiListener<JSONObject> listener) {
        post("getGroup", null, 1, listener, "groupId", groupId);
    }

    @Override
    public void updateGroup(String msisdn, String groupId, String name, List<GroupCaller> callerList, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, IListenApiListener<JSONObject> listener) {
        // Like createGroup, but groupId takes the second place, so msisdn and groupId are required
        // and name is not.
        post("updateGroup", null, 2, listener, "msisdn", msisdn, "groupId", groupId, "name", name, "callerList", callerList, "groupIdList", groupIdList,
                "applyGroupIdList", applyGroupIdList, "numberList", numberList, "applyNumberList", applyNumberList, "ltpList", ltpList, "applyLtpList", applyLtpList);
    }

    @Override
    public void deleteGroup(String msisdn, String groupId, IListenApiListener<JSONObject> listener) {
        post("deleteGroup", null, 2, listener, "msisdn", msisdn, "groupId", groupId);
    }

    @Override
    public void createSlot(String msisdn, String tonePropertyId, String startDate, String endDate, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, Boolean shuffleFlag, String initialToneId, String name, String statusId, Boolean pauseFlag, Boolean canAutoRenew, IListenApiListener<JSONObject> listener) {
        // Only msisdn is required, so a slot can be sent without tonePropertyId, and every other
        // value is omitted when null.
        post("createSlot", null, 1, listener, "msisdn", msisdn, "tonePropertyId", tonePropertyId, "startDate", startDate, "endDate", endDate,
                "groupIdList", groupIdList, "applyGroupIdList", applyGroupIdList, "numberList", numberList, "applyNumberList", applyNumberList,
                "ltpList", ltpList, "applyLtpList", applyLtpList, "shuffleFlag", shuffleFlag, "initialToneId", initialToneId, "name", name,
                "statusId", statusId, "pauseFlag", pauseFlag, "canAutoRenew", canAutoRenew);
    }

    @Override
    public void updateSlot(String msisdn, String slotId, String startDate, String endDate, List<String> groupIdList, Boolean applyGroupIdList, List<String> numberList, Boolean applyNumberList, List<String> ltpList, Boolean applyLtpList, Boolean shuffleFlag, String initialToneId, String name, String statusId, Boolean pauseFlag, Boolean canAutoRenew, IListenApiListener<JSONObject> listener) {
        // Required 2 makes slotId mandatory as well as msisdn, unlike createSlot.
        post("updateSlot", null, 2, listener, "msisdn", msisdn, "slotId", slotId, "startDate", startDate, "endDate", endDate,
                "groupIdList", groupIdList, "applyGroupIdList", applyGroupIdList, "numberList", numberList, "applyNumberList", applyNumberList,
                "ltpList", ltpList, "applyLtpList", applyLtpList, "shuffleFlag", shuffleFlag, "initialToneId", initialToneId, "name", name,
                "statusId", statusId, "pauseFlag", pauseFlag, "canAutoRenew", canAutoRenew);
    }

    @Override
    public void deleteSlot(String slotId, String msisdn, IListenApiListener<JSONObject> listener) {
        // The parameters arrive as slotId then msisdn but are sent with msisdn first. Both are
        // required, so the order only affects field order in the body.
        post("deleteSlot", null, 2, listener, "msisdn", msisdn, "slotId", slotId);
    }

    @Override
    public void getServiceInfo(String msisdn, boolean includeTone, boolean includeCredit, boolean includeMusicCreditDetail, IListenApiListener<JSONObject> listener) {
        post("getServiceInfo", null, 1, listener, "msisdn", msisdn, "includeTone", includeTone, "includeCredit", includeCredit,
                "includeMusicCreditDetail", includeMusicCreditDetail);
    }

    @Override
    public void deleteMyTone(String msisdn, String studioToneId, String searchOrStudio, IListenApiListener<JSONObject> listener) {
        // studioToneId must be non-empty along with msisdn; searchOrStudio is optional.
        post("deleteMyTone", null, 2, listener, "msisdn", msisdn, "studioToneId", studioToneId, "searchOrStudio", searchOrStudio);
    }

    // oapi
    @Override
    public void getImage(String url, IListenApiListener<Bitmap> listener) {
        // isEmpty covers both null and "", and the error is still posted through deliver rather
        // than returned.
        if (TextUtils.isEmpty(url)) {
            deliver(listener, ListenApiStatus.ERROR_MISSING_PARAMS, null);
            return;
        }
        // A plain GET to the full URL with no access token, decoded as a Bitmap in send.
        send(new Request.Builder().url(url).build(), true, listener);
    }

    /**
     * Sends the (name, value) pairs to the server's /path; the first `required` values must be
     * non-empty, else the listener gets ERROR_MISSING_PARAMS. With filePath the request is
     * multipart and carries that file as part "file". Null values are left out.
     */
    private void post(String path, String filePath, int required, IListenApiListener<JSONObject> listener, Object... pairs) {
        // Checks the values at odd indexes 1, 3, 5 and so on. For example, required 2 tests
        // pairs[1] and pairs[3], so callers put the mandatory fields first. required must not
        // exceed the number of pairs.
        for (int i = 0; i < required; i++) {
            // Emptiness is judged on toString(), so false, 0 and an empty list ([]) all pass, and
            // only null or an empty string fail.
            if (pairs[2 * i + 1] == null || pairs[2 * i + 1].toString().isEmpty()) {
                deliver(listener, ListenApiStatus.ERROR_MISSING_PARAMS, null);
                return;
            }
        }
        RequestBody body;
        // A file path switches the whole request to multipart, and the fields then become text
        // parts instead of urlencoded pairs.
        if (filePath != null) {
            File file = new File(filePath);
            // isFile is false both for a missing path and for a directory, and either case ends
            // with ERROR_MISSING_PARAMS before any network use.
            if (!file.isFile()) {
                deliver(listener, ListenApiStatus.ERROR_MISSING_PARAMS, null);
                return;
            }
            // Multipart form type, so each field arrives as a form-data part under its name.
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            // Nulls are skipped here too, so multipart and urlencoded bodies leave out the same
            // fields.
            for (int i = 0; i < pairs.length; i += 2) {
                if (pairs[i + 1] != null)
                    multipart.addFormDataPart((String) pairs[i], text(pairs[i + 1]));
            }
            // The file part is added last, under the name file, with the file's own name as
            // filename.
            body = multipart.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file)).build();
        } else {
            // Builds name=value pairs joined by &. Names are written as given, and only values are
            // percent-encoded by Uri.encode.
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                // For example, msisdn 555 and numberList [a, b] give
                // msisdn=555&numberList=%5B%22a%22%2C%22b%22%5D, because the list becomes
                // ["a","b"] before encoding.
                if (pairs[i + 1] != null)
                    form.append(form.length() > 0 ? "&" : "").append(pairs[i]).append('=').append(Uri.encode(text(pairs[i + 1])));
            }
            // The body is empty when all values are null, and it is still sent as a POST.
            body = RequestBody.create(FORM, form.toString());
        }
        // The base address is fetched from ListenApp on every call and joined with / and the
        // method name.
        Request.Builder request = new Request.Builder().url(ListenApp.instance().getDefaultServerAddress() + "/" + path).post(body);
        // ACCESS_TOKEN falls back to null. isEmpty treats null and "" alike, so calls made before
        // a token is stored go out without the header.
        String accessToken = ListenAppConfig.Preference.ACCESS_TOKEN.getValue();
        if (!TextUtils.isEmpty(accessToken))
            request.header("X-Access-Token", accessToken);
        send(request.build(), false, listener);
    }

    /** A reply of HTTP 200 gives DONE with its JSONObject (Bitmap when image), else the error status. */
    private <T> void send(Request request, final boolean image, final IListenApiListener<T> listener) {
        // enqueue returns at once, and OkHttp invokes the callback on one of its own threads,
        // which is why results pass through deliver.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures with no response at all, such as a refused connection, give
                // ERROR_NETWORK and a null reply.
                deliver(listener, ListenApiStatus.ERROR_NETWORK, null);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Response response) {
                // Stays null until a body is parsed, so every error path delivers a null reply.
                Object reply = null;
                // This stays the status unless a reply is parsed. A non-2xx code, an image that
                // cannot be decoded, or a body that is not a JSON object all end with this status.
                ListenApiStatus status = ListenApiStatus.ERROR_SERVER_CONNECTION;
                try {
                    // isSuccessful accepts any 2xx code. For other codes the body is not read,
                    // only closed below.
                    if (response.isSuccessful())
                        reply = image ? BitmapFactory.decodeStream(response.body().byteStream()) : new JSONObject(response.body().string());
                    // decodeStream returns null for bytes it cannot decode, which also leaves the
                    // status at ERROR_SERVER_CONNECTION.
                    if (reply != null)
                        status = ListenApiStatus.DONE;
                } catch (IOException e) {
                    // An IOException while reading the body becomes ERROR_NETWORK with a null
                    // reply.
                    status = ListenApiStatus.ERROR_NETWORK;
                } catch (JSONException e) {
                    // not JSON: stays ERROR_SERVER_CONNECTION
                } finally {
                    // Closing in finally releases the response on every path, including failed
                    // parses and unread error bodies.
                    try {
                        response.body().close();
                    } catch (IOException ignored) {
                    }
                }
                // The cast is unchecked: reply is a Bitmap when image is true and a JSONObject
                // otherwise, and only getImage passes true, with a Bitmap listener.
                deliver(listener, status, (T) reply);
            }
        });
    }

    private <T> void deliver(final IListenApiListener<T> listener, final ListenApiStatus status, final T reply) {
        // A null listener makes the call fire-and-forget; a request that reached send still runs.
        if (listener == null)
            return;
        // Posting even for validation errors means the listener never runs inside the method that
        // started the call, always on a later main-loop turn.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, and reply is null for every status other than DONE.
                listener.onDoneListenApi(status, reply);
            }
        });
    }

    /** Form text of a value: lists as JSON array text, enums by name. */
    private static String text(Object value) {
        // Lists go through json so that their items are encoded too. For example, a List<ToneType>
        // of two constants becomes a JSON array of their two names.
        if (value instanceof List)
            return json(value).toString();
        // Other values use String.valueOf, so Integer 3 becomes 3 and Boolean true becomes true.
        return value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
    }

    /**
     * Turns a value into something a JSONArray can hold: lists recurse, the four request types
     * become JSONObjects, enums become names, and anything else passes through.
     */
    private static Object json(Object value) {
        try {
            if (value instanceof List) {
                JSONArray array = new JSONArray();
                // Items are converted one by one, so a list of lists would become nested arrays.
                for (Object item : (List<?>) value)
                    array.put(json(item));
                return array;
            }
            // Each known type maps to fixed field names; a StatusPair, for example, becomes an
            // object with key and on.
            if (value instanceof StatusPair)
                return new JSONObject().put("key", ((StatusPair) value).getKey()).put("on", ((StatusPair) value).isOn());
            if (value instanceof MusicMeta)
                return new JSONObject().put("title", ((MusicMeta) value).getTitle()).put("artist", ((MusicMeta) value).getArtist());
            if (value instanceof PreviewPlayCountPair)
                return new JSONObject().put("productId", ((PreviewPlayCountPair) value).getProductId()).put("playCount", ((PreviewPlayCountPair) value).getPlayCount());
            if (value instanceof GroupCaller)
                return new JSONObject().put("name", ((GroupCaller) value).getName()).put("phoneNumber", ((GroupCaller) value).getPhoneNumber());
        } catch (JSONException e) {
            // A JSONException from put is rethrown as IllegalArgumentException. It propagates out
            // of post to the caller instead of reaching the listener.
            throw new IllegalArgumentException(e);
        }
        // Strings, numbers and booleans, such as the items of fieldList, go into the array as they
        // are.
        return value instanceof Enum ? ((Enum<?>) value).name() : value;
    }
}
