/*
 * Declares the server calls for phone-number checks, PIN and token requests, and subscription and
 * purchase verification. Every call returns void and delivers its outcome asynchronously through
 * an IListenApiListener, which receives a ListenApiStatus and a JSONObject.
 */
package com.valsaro.callertunes.domain.components.api;

import java.util.List;

import org.json.JSONObject;

public interface IListenApiAuth {
    // auth
    void getCarrierList (String region, String carrierType, IListenApiListener<JSONObject> listener);
    void precheckMSISDN (String msisdn, String region, IListenApiListener<JSONObject> listener);
    void checkMSISDN (String msisdn, String carrierType, boolean isTrialEligibleByAward, IListenApiListener<JSONObject> listener);
    void changePaidSubscribe (String taskKey, IListenApiListener<JSONObject> listener);
    /**
     * The field list narrows which user fields are asked for; the boolean passes a deletion flag
     * for a failed API key.
     */
    void getNetworkUserInfo (String msisdn, List<String> fieldList, boolean autoDeleteFailedApiKey, IListenApiListener<JSONObject> listener);
    void checkNetworkUserInfo(String msisdn, IListenApiListener<JSONObject> listener);

    void requestPIN (String msisdn, String toneDevice, IListenApiListener<JSONObject> listener);
    void verifyPIN (String msisdn, String pin, boolean isTrialEligible, IListenApiListener<JSONObject> listener);

    void requestToken (String msisdn, IListenApiListener<JSONObject> listener);

    void registerAwaiter ( String msisdn, String email, String firstName, String lastName, String zipcode, IListenApiListener<JSONObject> listener);

    /**
     * PayloadType chooses which of its two kinds of payload is requested for the given product.
     */
    void requestPayload (PayloadType payloadType, String productId, IListenApiListener<JSONObject> listener);
    /**
     * The two booleans identify which store the purchase token, signature and order id come from.
     */
    void subscribe (String purchaseToken, String purchaseDeviceId, String signature, String orderId, boolean isAmazon, boolean isGoogleIAS, IListenApiListener<JSONObject> listener);
    void verifyGiabSubscription (String jwt, IListenApiListener<JSONObject> listener);
    /**
     * This has the same parameter types as resumeTrialSuspended in IListenApiUser, so an
     * IListenApi implementation provides one method for both.
     */
    void resumeTrialSuspended (String purchaseToken, IListenApiListener<JSONObject> listener);
    /**
     * This signature matches setMrcConsented in IListenApiUser exactly, so both interfaces share
     * one implementation.
     */
    void setMrcConsented (String msisdn, Boolean isMrcConsented, IListenApiListener<JSONObject> listener);
    void resumeApplePassSuspended (String jwt, IListenApiListener<JSONObject> listener);
}
