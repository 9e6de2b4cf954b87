/*
 * Static helpers that turn one server reply object, possibly null, into typed values. Plain values
 * are read straight from the JSONObject, while nested carriers, plan lists and dates are handed to
 * an ISerializer over a StructuredStorageJSON rebuilt from the reply's text. The states call
 * several of these on the same reply, and each structured read re-parses that text.
 */
package com.valsaro.callertunes.domain.components.authentication.impl;

import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.ICarrierList;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads the server's replies: {"errorCode": AuthenticationError name, "errorMessage", and the
 * call's data keys beside them}. A missing reply or field reads as null, false or UNKNOWN.
 */
public class JSONResultParser {

    /**
     * The error name must match an AuthenticationError constant exactly, case included. A missing
     * errorCode gives optString's empty text, valueOf throws, and the result is UNKNOWN, so a
     * reply reads as NONE only when it says NONE.
     */
    public static AuthenticationError parseError(JSONObject response) {
        if (response == null) {
            return AuthenticationError.UNKNOWN;
        }
        try {
            return AuthenticationError.valueOf(response.optString("errorCode"));
        } catch (IllegalArgumentException e) {
            return AuthenticationError.UNKNOWN;
        }
    }

    /**
     * Only the error is filled; the carrier name is left null for the caller to set.
     */
    public static AuthenticationErrorState parseErrorDetail(JSONObject response) {
        AuthenticationErrorState errorState = new AuthenticationErrorState();
        errorState.setAuthenticationError(parseError(response));
        return errorState;
    }

    /**
     * optBoolean reads a missing key as false, so a null or partial reply means unsupported.
     */
    public static boolean isCarrierBillingSupported(JSONObject response) {
        return response != null && response.optBoolean("carrierBillingSupported");
    }

    public static boolean hasResultInResponse(JSONObject response) {
        return response != null && response.optBoolean("hasResult");
    }

    public static String parseAccessToken(JSONObject response) {
        return field(response, "accessToken");
    }

    public static String parseDeviceNotiId(JSONObject response) {
        return field(response, "deviceNotiId");
    }

    public static String parseDetectedPhoneNumber(JSONObject response) {
        return field(response, "phoneNumber");
    }

    public static String getEncryptedMsisdn(JSONObject response) {
        return field(response, "encryptedMsisdn");
    }

    /** A JSON null reads as the text "null" (a D2C user); "" is a carrier subscriber's. */
    public static String parseSubscriptionAuthKey(JSONObject response) {
        return field(response, "subscriptionAuthKey");
    }

    /** Never null: "" when absent. */
    public static String parseUserBillingType(JSONObject response) {
        // Folding null into "" lets CHECKING_MSISDN_STATE call equalsIgnoreCase on the result
        // without a null check.
        String billingType = field(response, "userBillingType");
        return billingType == null ? "" : billingType;
    }

    public static boolean parseRbtSubscriptionStatus(JSONObject response) {
        return response != null && response.optBoolean("rbtSubscriptionStatus");
    }

    public static boolean parseUpgradable(JSONObject response) {
        return response != null && response.optBoolean("upgradable");
    }

    /**
     * Reads the nested carrier object through the serializer; a null reply gives null without
     * calling the serializer.
     */
    public static ICarrier parseDetectedCarrier(JSONObject response, ISerializer serializer) {
        StructuredStorageJSON s = storage(response);
        return s == null ? null : serializer.readCarrier(s.getStructured("carrier"));
    }

    public static IBillingPlanList parseBillingPlanList(JSONObject response, ISerializer serializer) {
        StructuredStorageJSON s = storage(response);
        return s == null ? null : serializer.readBillingPlanList(s.getIndexed("billingPlans"));
    }

    public static ICarrierList parseCarrierList(JSONObject response, ISerializer serializer) {
        StructuredStorageJSON s = storage(response);
        return s == null ? null : serializer.readCarrierList(s.getIndexed("carriers"));
    }

    /**
     * storage(response) is passed on even when it is null; what a null store reads as is left to
     * the serializer's readDate.
     */
    public static Date parseUnsubscriptionDate(JSONObject response, ISerializer serializer) {
        return serializer.readDate(storage(response), "unsubscriptionDate");
    }

    public static Date parseTrialEndDate(JSONObject response, ISerializer serializer) {
        return serializer.readDate(storage(response), "trialEndDate");
    }

    /**
     * A missing or non-array carrierIds gives null, while an empty array gives an empty list;
     * entries are read with optString, so each one becomes text.
     */
    public static List<String> getCarrierIds(JSONObject response) {
        JSONArray ids = response == null ? null : response.optJSONArray("carrierIds");
        if (ids == null) {
            return null;
        }
        List<String> carrierIds = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            carrierIds.add(ids.optString(i));
        }
        return carrierIds;
    }

    /**
     * Builds a new storage from the reply's toString text, so later reads work on that copy, not
     * on the JSONObject.
     */
    private static StructuredStorageJSON storage(JSONObject response) {
        return response == null ? null : StructuredStorageJSON.createFromString(response.toString());
    }

    private static String field(JSONObject response, String key) {
        // has() is checked first so that an absent key gives null instead of optString's empty
        // text; a key that is present always gives text.
        return response == null || !response.has(key) ? null : response.optString(key);
    }
}
