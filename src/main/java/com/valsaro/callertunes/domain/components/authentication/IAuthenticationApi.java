/*
 * Every call returns nothing and reports through an IListenApiListener, which receives a transport
 * status and the JSON reply. The center turns that pair into an AuthenticationError, checking the
 * status first and reading the body only when the status is DONE.
 */
package com.valsaro.callertunes.domain.components.authentication;

import com.valsaro.callertunes.domain.components.api.IListenApiListener;

import java.util.List;

import org.json.JSONObject;

/**
 * The API calls the authentication states and the center make. The signatures are IListenApi's, so one
 * implementation (ListenApiImpl) serves both. "msisdn" carries what each state passes there: the
 * access token for getServiceInfo, a random seed for checkNetworkUserInfo.
 */
public interface IAuthenticationApi {
    void checkNetworkUserInfo(String msisdn, IListenApiListener<JSONObject> listener);
    void getNetworkUserInfo (String msisdn, List<String> fieldList, boolean autoDeleteFailedApiKey, IListenApiListener<JSONObject> listener);
    void requestPIN (String msisdn, String toneDevice, IListenApiListener<JSONObject> listener);
    void verifyPIN (String msisdn, String pin, boolean isTrialEligible, IListenApiListener<JSONObject> listener);
    void getServiceInfo(String msisdn, boolean includeTone, boolean includeCredit, boolean includeMusicCreditDetail, IListenApiListener<JSONObject> listener);
    void checkMSISDN (String msisdn, String carrierType, boolean isTrialEligibleByAward, IListenApiListener<JSONObject> listener);
    void subscribe (String purchaseToken, String purchaseDeviceId, String signature, String orderId, boolean isAmazon, boolean isGoogleIAS, IListenApiListener<JSONObject> listener);
    void getCarrierList (String region, String carrierType, IListenApiListener<JSONObject> listener);
    /**
     * The center passes null for the first name, last name and zip code, so only the number and
     * the e-mail are sent.
     */
    void registerAwaiter ( String msisdn, String email, String firstName, String lastName, String zipcode, IListenApiListener<JSONObject> listener);
    void setMrcConsented (String msisdn, Boolean isMrcConsented, IListenApiListener<JSONObject> listener);
    /**
     * The center sends unsubscribe and setMrcConsented with the stored access token in the msisdn
     * slot.
     */
    void unsubscribe (String msisdn, IListenApiListener<JSONObject> listener);
}
