/*
 * Sends analytics events to Firebase Analytics and holds the string constants used to build them.
 * Each of the three public send methods joins a category, an action and an optional activity name
 * with underscores into one event name. Each then attaches a parameter bundle and logs the event
 * through the Firebase instance for the given context. The three differ only in which parameters
 * go into the bundle. Private helpers read values from the application singleton, the account and
 * stored preferences, falling back to an empty result instead of throwing. getCategoryMatOrOrganic
 * picks between the two attribution categories, and every method catches its own exceptions, so
 * analytics problems are printed and never reach the caller.
 */
package com.valsaro.callertunes.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.ui.intro.IntroUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Only static members are declared, so callers use the class without creating an instance.
 */
public class GAUtils {
    /**
     * Log tag passed to UiUtils.log by the preference-reading helpers below.
     */
    private final static String TAG = "GAUtils";
    /**
     * Fallback returned by the private lookup helpers when the looked-up value is empty or its
     * lookup throws.
     */
    private final static String UNKNOWN = "";
    /**
     * Put between event-name parts; a part that is empty or null is skipped together with its
     * delimiter.
     */
    private static final String ACTION_DELIMITER = "_";
    /**
     * Returned by getCategoryMatOrOrganic when IntroUtils reports a MAT link for the app context.
     */
    public final static String CATEGORY_MAT = "MAT";
    /**
     * Returned by getCategoryMatOrOrganic when no MAT link is reported, and also when that check
     * throws.
     */
    public final static String CATEGORY_ORGANIC = "Organic";

    public final static String CATEGORY_NEW_FEATURE_POPUP= "NewFeaturePopup";

    public final static String CATEGORY_GENERAL = "General";
    /**
     * sendEventToGAForCreate compares its category to this value ignoring case, so "create" or
     * "CREATE" also attach the BgmID and VoiceID parameters.
     */
    public final static String CATEGORY_CREATE = "Create";

    public final static String CATEGORY_STATUS = "Status";
    public final static String CATEGORY_PUSH = "Push";

    public final static String CATEGORY_WIDGET = "Widget";

    public final static String CATEGORY_SUBSCRIPTION = "Subscription";
    public final static String CATEGORY_SUBSCRIPTION_MAT = "Subscription_MAT";
    public final static String CATEGORY_SUBSCRIPTION_ORGANIC = "Subscription_Organic";

    /**
     * Bundle keys used only by sendEventToGAForCreate, and only when the category matches
     * CATEGORY_CREATE.
     */
    public final static String PARAM_BGMID = "BgmID";
    public final static String PARAM_VoiceID = "VoiceID";


    public final static String CATEGORY_CPE_SKT = "CPE_SKT";
    public final static String CATEGORY_SUBSCRIPTION_SKT = "Subscription_SKT";
    public final static String CATEGORY_SIGN_UP_VIEW = "SignUp_View";
    public final static String CATEGORY_AUTH_TOKEN_RESULT = "Auth_Token_Result";
    public final static String CATEGORY_AUTH_3G_RESULT = "Auth_3G_Result";
    public final static String CATEGORY_SIGN_UP_3G_CONFIRM_VIEW = "SignUp_3G_Confirm_View";
    public final static String CATEGORY_AUTH_PIN_VIEW = "Auth_Pin_View";
    public final static String CATEGORY_AUTH_PIN_RESULT = "Auth_Pin_Result";
    public final static String CATEGORY_SIGN_UP_PIN_CONFIRM_VIEW = "SignUp_Pin_Confirm_View";
    public final static String CATEGORY_PHONE_NUMBER_AUTH = "PhoneNumberAuth";
    public final static String CATEGORY_RATING = "Rating";

    public final static String CATEGORY_MAT_CLICKED = "Mat_Clicked";


    /**
     * The send methods accept any string for the action and specificActivityName slots, so these
     * prefixes become underscore-separated segments of the event name when passed there.
     */
    public final static String ACTION_PREFIX_LISTEN = "Listen";
    public final static String ACTION_PREFIX_WIDGET = "Widget";
    public final static String ACTION_PREFIX_SUB_PAGE = "SubPage";
    public final static String ACTION_PREFIX_SUB_PROCESS = "SubProcess";
    public final static String ACTION_PREFIX_SUB_RESULT = "SubResult";
    public final static String ACTION_PREFIX_MENU = "Menu";
    public final static String ACTION_PREFIX_UGC = "Ugc";      // user generate content
    public final static String ACTION_PREFIX_TTS = "TTS";      // text to speech
    public final static String ACTION_PREFIX_RECORD = "Record";
    public final static String ACTION_PREFIX_RECURRING = "Recurring";
    public final static String ACTION_PREFIX_PIN_AUTH = "PINAuth";
    public final static String ACTION_PREFIX_SIM_AUTH = "SIMAuth";
    public final static String ACTION_PREFIX_3G_AUTH = "3GAuth";
    public final static String ACTION_PREFIX_PIN_AUTH_SUB = "PINAuthSub";
    public final static String ACTION_PREFIX_CALENDAR = "Calendar";
    public final static String ACTION_PREFIX_LOCATION = "Location";
    public final static String ACTION_PREFIX_DRIVE = "Drive";
    public final static String ACTION_PREFIX_SIGN_IN_RESULT = "SignInResult";
    public final static String ACTION_PREFIX_SIGN_IN = "SignIn";
    public final static String ACTION_PREFIX_DRIVE_SETTING = "DriveSetting";
    public final static String ACTION_PREFIX_CALL_SCREEN = "CallScreen";
    public final static String ACTION_PREFIX_API = "API";
    public final static String ACTION_PREFIX_AUTO_HOLIDAY = "AutoHoliday";
    public final static String ACTION_PREFIX_OVERALL = "Overall";
    public final static String ACTION_PREFIX_SMS_RESPONSE_SENT= "SmsResponseSent";
    public final static String ACTION_PREFIX_SMS_REPLY_SENT= "SmsReplySent";
    public final static String ACTION_PREFIX_STATUS_SETTING = "StatusSetting";
    public final static String ACTION_PREFIX_STATUS = "Status";
    public final static String ACTION_PREFIX_SETTINGS = "Settings";
    public final static String ACTION_PREFIX_VIEW = "View";
    public final static String ACTION_PREFIX_ACCOUNTS = "Accounts";
    public final static String ACTION_PREFIX_HELP = "Help";
    public final static String ACTION_PREFIX_MY_LIBRARY = "MyLibrary";
    public final static String ACTION_PREFIX_TRY_LISTEN = "TryListen";
    public final static String ACTION_PREFIX_GET = "Get";
    public final static String ACTION_PREFIX_GET_ = "Get_";
    public final static String ACTION_PREFIX_NEW_FEATURE_POPUP = "NewFeaturePopup";
    public final static String ACTION_PREFIX_TAP_TO_UPGRADE = "TapToUpgrade";
    public final static String ACTION_PREFIX_CLICK = "Click";
    /**
     * Passing this empty value as an action adds nothing to the event name, because the send
     * methods skip empty parts along with their delimiter: category "Push" with this action and no
     * activity name logs just "Push".
     */
    public final static String ACTION_PREFIX_EMPTY = "";
    public final static String ACTION_PREFIX_CALL_POPUP = "CallPopup";
    public final static String ACTION_PREFIX_MANUAL = "Manual";
    public final static String ACTION_PREFIX_RATING = "Rating";
    public final static String ACTION_PREFIX_SIGN_IN_FAIL = "SignInFail";
    public final static String ACTION_PREFIX_STATUS_SETTING_RECURRING = "SSR";
    public final static String ACTION_PREFIX_STATUS_SETTING_CALENDAR = "SSC";
    public final static String ACTION_PREFIX_STATUS_SETTING_LOCATION = "SSL";
    public final static String ACTION_PREFIX_STATUS_SETTING_MANUAL = "SSM";
    public final static String ACTION_PREFIX_MAT_CLICK_RESULT = "Result";

    /**
     * Labels are not part of the event name; the send methods put them into the bundle under the
     * key "label".
     */
    public final static String LABEL_SUBSCRIBED = "Subscribed";
    public final static String LABEL_NOT_SUBSCRIBED = "NotSubscribed";
    public final static String LABEL_CARRIER_BILLING = "CarrierBilling";
    public final static String LABEL_NEW_USER = "NewUser";
    public final static String LABEL_EXISTING_USER = "ExistingUser";
    public final static String LABEL_CARRIER_RBT_USER = "CarrierRBTUser";
    public final static String LABEL_SUBSCRIPTION_NOT_AVAILABLE = "SubscriptionNotAvailable";
    public final static String LABEL_SUCCEEDED = "Succeeded";
    public final static String LABEL_FAILED = "Failed";
    public final static String LABEL_NEW = "New";
    public final static String LABEL_UGC = "Ugc";
    public final static String LABEL_TRIAL_SUSPENDED = "TrialSuspended";
    public final static String LABEL_MCS = "MCS";
    public final static String LABEL_METRO_PCS = "MetroPCS";
    public final static String LABEL_IAP_SUSPENDED = "IAPSuspended";
    public final static String LABEL_SUSPENDED = "Suspended";
    public final static String LABEL_NOT_SUPPORTED_TYPE = "NotSupportedType";
    public final static String LABEL_BILLING_FAIL = "BillingFail";
    public final static String LABEL_SUBSCRIBED_USER = "SubscribedUser";


    public final static String ACTION_NEXT_BILLING_DAY = "NextBillingDay";
    public final static String ACTION_CARRIER_RBT_GRACE = "CarrierRBTGrace";
    public final static String ACTION_RESET = "Reset";

    public final static String ACTION_DISPLAY_CALL_SCREEN_POPUP = "DisplayCallScreenPopup";
    public final static String ACTION_FACEBOOK = "Facebook";
    public final static String ACTION_FACEBOOK_ENABLED = "FacebookEnabled";
    public final static String ACTION_FACEBOOK_DISABLED = "FacebookDisabled";
    public final static String ACTION_AUTO_SMS_RESPONSE_ON = "AutoSmsResponseOn";
    public final static String ACTION_AUTO_SMS_RESPONSE_OFF = "AutoSmsResponseOff";
    public final static String ACTION_AUTO_SMS_REPLY_ON = "AutoSmsReplyOn";
    public final static String ACTION_AUTO_SMS_REPLY_OFF = "AutoSmsReplyOff";
    public final static String ACTION_TELL_MY_CALLERS_ON = "TellMyCallersOn";
    public final static String ACTION_TELL_MY_CALLERS_OFF = "TellMyCallersOff";
    public final static String ACTION_CHANGE_TIMEZONE = "ChangeTimeZone";
    public final static String ACTION_RESET_DURATION = "ResetDuration";
    public final static String ACTION_AUTO_DETECTION_ON = "AutoDetectionOn";
    public final static String ACTION_AUTO_DETECTION_OFF = "AutoDetectionOff";
    public final static String ACTION_PAUSE_AUTO_DETECTION = "PauseAutoDetection";
    public final static String ACTION_ACTIVATED_BY_AUTO_DETECTION = "ActivatedByAutoDetection";
    public final static String ACTION_DEACTIVATED_BY_AUTO_DETECTION = "DeactivatedByAutoDetection";


    public final static String ACTION_ACCESS = "Access";
    public final static String ACTION_CREATE = "Create";
    public final static String ACTION_DELETE = "Delete";
    public final static String ACTION_PREVIEW = "Preview";
    public final static String ACTION_SUCCESS = "Success";
    public final static String ACTION_FAILURE = "Failure";
    /**
     * Same value as ACTION_FAIL_UNKNOWN, so events built from either constant have identical
     * names.
     */
    public final static String ACTION_FAILUNKNOWN = "FailUnknown";
    public final static String ACTION_RATE = "Rate";
    public final static String ACTION_CONFIRM = "Confirm";
    public final static String ACTION_NO_THANKS = "NoThanks";
    public final static String ACTION_REMIND = "Remind";
    public final static String ACTION_PRE_LISTEN = "PreListen";
    public final static String ACTION_START_MANUALLY = "StartManually";
    public final static String ACTION_SUBSCRIBE = "Subscribe";
    public final static String ACTION_UNSUBSCRIBE = "Unsubscribe";
    public final static String ACTION_SUBSCRIBED_USER = "SubscribedUser";
    public final static String ACTION_OK = "Ok";
    public final static String ACTION_GET_PERMISSION = "GetPermission";
    public final static String ACTION_DISABLE_CALENDAR_EVENT = "Disable_CalendarEvent";
    public final static String ACTION_ENABLE_CALENDAR_EVENT = "Enable_CalendarEvent";
    public final static String ACTION_EDIT_CALENDAR_ACCOUNT = "EditCalendarAccount";
    public final static String ACTION_START = "Start";
    public final static String ACTION_STOP = "Stop";
    public final static String ACTION_GET_PIN = "GetPin";
    public final static String ACTION_REQUEST_PIN = "RequestPIN";
    public final static String ACTION_VERIFY_PIN_RESULT = "VerifyPIN_Rst";
    public final static String ACTION_GET_IT_NOW = "GetItNow";
    public final static String ACTION_LAUNCH = "Launch";
    public final static String ACTION_SIGN_IN = "SignIn";
    public final static String ACTION_LOG_IN = "Login";
    public final static String ACTION_SIGN_IN_FAIL = "SignInFail";
    public final static String ACTION_ENABLE = "Enable";
    public final static String ACTION_SHOW = "Show";
    public final static String ACTION_STOP_MANUALLY = "StopManually";
    public final static String ACTION_REMOVE = "Remove";
    public final static String ACTION_RECORDING = "Recording";
    public final static String ACTION_RINGER = "Ringer";
    public final static String ACTION_INSTALL = "Install";
    public final static String ACTION_POPUP = "Popup";
    public final static String ACTION_POPUP_CHECK = "PopupCheck";
    public final static String ACTION_VERIFY_USER = "Verify";
    public final static String ACTION_VERIFY_PIN = "VerifyPin";
    public final static String ACTION_SAVE = "Save";
    public final static String ACTION_UPGRADE_POPUP = "UpgradePopup";
    public final static String ACTION_GOOGLE_PURCHASE_FLOW = "GooglePurchaseFlow";
    public final static String ACTION_REQUEST_PAYLOAD = "RequestPayload";
    public final static String ACTION_REQUEST_PAYLOAD_RESULT = "RequestPayload_Result";
    public final static String ACTION_SUBSCRIBE_RESULT = "Subscribe_Rst";
    public final static String ACTION_UPGRADE_SUCCESS = "UpgradeSuccess";
    public final static String ACTION_FAIL_SUSPENDED = "FailSuspended";
    public final static String ACTION_FAIL_CARRIER_RBT_USER = "FailCarrierRBTUser";
    public final static String ACTION_SUB_FAIL = "SubFail";
    public final static String ACTION_FAIL_UNKNOWN = "FailUnknown";
    public final static String ACTION_CREDIT_PURCHASE_SUCCESS = "CreditPurchaseSuccess";
    public final static String ACTION_NOT_SUBSCRIBED = "NotSubscribed";
    public final static String ACTION_FAIL_SYSTEM_ERROR = "FailSystemError";
    public final static String ACTION_INTRO = "Intro";
    public final static String ACTION_INSTALL_REFERRER = "InstallReferrer";
    public final static String ACTION_TRY_FREEMIUM= "TryFreemium";
    public final static String ACTION_VERIFY_GIAB_SUBSCRIPTION = "VerifyGiabSubscription";
    public final static String ACTION_VERIFY_GIAB_SUBSCRIPTION_RESULT = "VerifyGiabSubscription_Result";
    public final static String ACTION_UNSUBSCRIBE_NOW = "UnsubscribeNow";
    public final static String ACTION_UNSUBSCRIBE_PRESS = "UnsubscribePress";
    public final static String ACTION_UNSUBSCRIBE_SUCCESS = "UnsubscribeSuccess";
    public final static String ACTION_WITHDRAW_UNSUBSCRIPTION = "WithdrawUnsubscription";
    public final static String ACTION_WITHDRAW_DOWNGRADE = "WithdrawDowngrade";
    public final static String ACTION_UPDATE_STATUS_RBT = "UpdateStatusRbt";
    public final static String ACTION_UPDATE_STATUS_TIME = "UpdateStatusTime";
    public final static String ACTION_UPDATE_STATUS_LOCATION = "UpdateStatusLocation";
    public final static String ACTION_PUSH_NOTIFICATION = "PushNotification";
    public final static String ACTION_WHO_HEARS = "WhoHears";
    public final static String ACTION_WHO_HEARS_SAVE = "WhoHearsSave";
    public final static String ACTION_SEARCH_MUSIC = "SearchMusic";
    public final static String ACTION_SEARCH_STATUS = "SearchStatus";
    public final static String ACTION_SHOW_TOOL_TIPS = "ShowToolTips";
    public final static String ACTION_ACTIVATE_BTN_CLICKED = "Activate_Btn_Clicked";
    public final static String ACTION_REQUEST_PIN_RESULT = "RequestPIN_Rst";
    public final static String ACTION_PIN_AUTH_SUCCESS = "PinAuthSuccess";
    public final static String ACTION_SUBSCRIBER = "Subscriber";
    public final static String ACTION_NON_SUBSCRIBER = "NonSubscriber";
    public final static String ACTION_MAT_CLICK_LOG = "MatClickLog";

    public final static String ACTION_PREMIUM_UPGRADE_ACCESS = "PremiumUpgradeAccess";
    /**
     * Same value as ACTION_SUBSCRIBED_USER and LABEL_SUBSCRIBED_USER, so the logged event cannot
     * tell which constant a caller used.
     */
    public final static String ACTION_FAIL_SUBSCRIBED = "SubscribedUser";
    public final static String ACTION_STANDARD_UPGRADE_ACCESS = "StandardUpgradeAccess";
    public final static String ACTION_UNSUBSCRIBE_ACCESS = "UnsubscribeAccess";

    public final static String ACTION_TRY_STATUS = "TryStatus";
    public final static String ACTION_STATUS_200 = "Status_200";
    public final static String ACTION_CONTACT_US_ACCESS = "ContactUsAccess";
    public final static String ACTION_FAQS_ACCESS = "FAQsAccess";
    public final static String ACTION_PREMIUM_ACCESS = "PremiumAccess";
    public final static String ACTION_STANDARD_ACCESS = "StandardAccess";
    public final static String ACTION_GET_SONGS = "GetSongs";
    public final static String ACTION_TRY_DRIVE = "TryDrive";
    public final static String ACTION_GET_MORE_CREDITS_ACCESS = "GetMoreCreditsAccess";
    public final static String ACTION_PREMIUM_UPGRADE_SUCCESS = "PremiumUpgradeSuccess";
    public final static String ACTION_STANDARD_UPGRADE_SUCCESS = "StandardUpgradeSuccess";
    public final static String ACTION_IAP_PURCHASE_FLOW = "IapPurchaseFlow";
    public final static String ACTION_CREDIT_PURCHASE_POPUP = "CreditPurchasePopup";

    public final static String LABEL_SUCCESS_ = "Success_";

    public final static String LABEL_BLOCK_CONTENT = "BlockContent";
    public final static String LABEL_BACK = "Back";
    public final static String LABEL_FACEBOOK = "Facebook";
    public final static String LABEL_SIGN_IN = "SignIn";


    /**
     * Builds the event name by appending category, then "_" plus action, then "_" plus
     * specificActivityName, each only when it is non-empty. For example, category "Status", action
     * "Access" and a null activity name give "Status_Access". If the category is empty but the
     * action is "Start", the name begins with the delimiter: "_Start". The value and label are
     * optional bundle parameters.
     */
    public static void sendEventToGA(Context context,String category,String action,String specificActivityName,String label,Long value){
        try {
            StringBuilder builder = new StringBuilder();
            // TextUtils.isEmpty is true for both null and "", so either kind of missing category
            // is left out rather than appended as the text "null".
            if (!TextUtils.isEmpty(category)) {
                builder.append(category);
            }
            // The delimiter is written before the action, not after the category, so no trailing
            // underscore appears when later parts are missing.
            if (!TextUtils.isEmpty(action)) {
                builder.append(ACTION_DELIMITER).append(action);
            }
            if (!TextUtils.isEmpty(specificActivityName)) {
                builder.append(ACTION_DELIMITER).append(specificActivityName);
            }
            // getInstance returns the shared Firebase Analytics object for the app, so calling it
            // on every event does not create a new analytics client each time.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle params = new Bundle();
            // The Long is stored as its decimal text rather than as a number: a value of 42L
            // becomes the string "42" under the key "value".
            if(value!=null){
                params.putString("value",String.valueOf(value));
            }
            // Only null is filtered here, unlike the name parts; an empty label is still put into
            // the bundle.
            if(label!=null){
                params.putString("label",label);
            }
            // The event is logged even when every name part is empty, in which case the name
            // passed is the empty string.
            firebaseAnalytics.logEvent(builder.toString(),params);

        }catch (Exception e){
                // Any failure, from the Firebase lookup or from logging, is printed and dropped,
                // so a failed event never interrupts the calling screen.
                e.printStackTrace();
        }
    }

    /**
     * Works like sendEventToGA but takes the value as a String and stores it unchanged under
     * "value". Both value and label are checked only for null, so an empty string is still sent as
     * a parameter.
     */
    public static void sendEventToGAWithStringValue(Context context, String category,String action,String specificActivityName,String label, String value) {
        try {
            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(category)) {
                builder.append(category);
            }
            if (!TextUtils.isEmpty(action)) {
                builder.append(ACTION_DELIMITER).append(action);
            }
            if(!TextUtils.isEmpty(specificActivityName)) {
                builder.append(ACTION_DELIMITER).append(specificActivityName);
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // No conversion is done here, so whatever text the caller passes, numeric or not,
            // reaches Firebase as is.
            if (value != null) {
                bundle.putString("value", value);
            }
            if (label != null) {
                bundle.putString("label", label);
            }
            firebaseAnalytics.logEvent(builder.toString(), bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the event name the same way as sendEventToGA but sends no label or value. Instead it
     * attaches the background-music and voice IDs, and only for the Create category. Other
     * categories produce the same name with an empty bundle.
     */
    public static void sendEventToGAForCreate(Context context,String category,String action,String specificActivityName,String bgmID, String voiceID) {
        try {
            StringBuilder builder = new StringBuilder();
            if(!TextUtils.isEmpty(category)) {
                builder.append(category);
            }
            if (!TextUtils.isEmpty(action)) {
                builder.append(ACTION_DELIMITER).append(action);
            }
            if(!TextUtils.isEmpty(specificActivityName)) {
                builder.append(ACTION_DELIMITER).append(specificActivityName);
            }
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // Unlike the isEmpty check above, this call dereferences category. A null category
            // throws NullPointerException here, the catch below swallows it, and no event is
            // logged at all.
            if (category.equalsIgnoreCase(CATEGORY_CREATE)) {
                // Each ID is added independently, so a Create event may carry one, both or neither
                // parameter.
                if (bgmID != null) {
                    bundle.putString(PARAM_BGMID, bgmID);
                }
                if (voiceID != null) {
                    bundle.putString(PARAM_VoiceID, voiceID);
                }

            }
            // For categories other than Create the bundle stays empty, and the event is still
            // logged with just its name.
            firebaseAnalytics.logEvent(builder.toString(), bundle);

        } catch (Exception e) {
            // Swallows the NullPointerException from a null category as well as any Firebase
            // failure.
            e.printStackTrace();
        }
    }


    /**
     * Returns the region reported by the application singleton. An empty result, or an exception
     * from reaching the app instance, both yield UNKNOWN.
     */
    private static String getListenRegion() {
        try {
            String region = ListenApp.instance().getRegion();
            if (!TextUtils.isEmpty(region))
                return region;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Asks the app's phone wrapper for the network operator name. A device with no operator name,
     * or a lookup that throws, gives UNKNOWN instead.
     */
    private static String getListenMobileCarrier() {
        try {
            String mobileCarrierName = ListenApp.instance().phone().getNetworkOperatorName();
            if (!TextUtils.isEmpty(mobileCarrierName))
                return mobileCarrierName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Reads the app's default server address, with the same empty-or-exception fallback to
     * UNKNOWN.
     */
    private static String getListenAPIServerURL() {
        try {
            String listenAPIServerURL = ListenApp.instance().getDefaultServerAddress();
            if (!TextUtils.isEmpty(listenAPIServerURL))
                return listenAPIServerURL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Reads the stored MAT referrer transaction ID from preferences and logs it under TAG before
     * returning it. A missing value falls back to UNKNOWN.
     */
    private static String getCampaignID() {
        try {
            String referrerTransactionIDGA = ListenAppConfig.Preference.MAT_REF_TRANSACTION_ID_GA.getValue();
            UiUtils.log(TAG,"getCampaignID() "+referrerTransactionIDGA);
            if (!TextUtils.isEmpty(referrerTransactionIDGA))
                return referrerTransactionIDGA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Returns the account's registration month as a four-digit year, a hyphen and a two-digit
     * month. When there is no account or no register time, the current date is used instead.
     */
    private static String getSubscriptionMonth() {
        try {
            IAccount account = ListenApp.instance().getAccount();
            Date date = new Date();
            // Both the account and its register time are null-checked, so a signed-out user or an
            // account without a recorded time still gets a result: the current month.
            if(account!=null && account.getRegisterTime() != null) {
                date = account.getRegisterTime();
            }
            // A fresh formatter is created on each call; SimpleDateFormat is not thread-safe, so a
            // local instance keeps concurrent callers from sharing one. It formats in the device's
            // default time zone, so the month can differ near a month boundary across zones.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
            return dateFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception this returns the empty literal directly rather than the UNKNOWN
        // constant, which holds the same value.
        return "";
    }


    /**
     * Reads the stored MAT referrer affiliation ID from preferences and logs it before returning
     * it. A missing value or a failed read gives UNKNOWN.
     */
    private static String getAffiliateID() {
        try {
        String referrerAffiliateIDGA = ListenAppConfig.Preference.MAT_REF_AFFILATION_ID_GA.getValue();
            UiUtils.log(TAG,"getAffiliateID() "+referrerAffiliateIDGA);
            if (!TextUtils.isEmpty(referrerAffiliateIDGA))
                return referrerAffiliateIDGA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Reads the stored MAT referrer offer ID from preferences, with the same logging and UNKNOWN
     * fallback as the other preference helpers.
     */
    private static String getOfferID() {
        try {
        String referrerOfferIDGA = ListenAppConfig.Preference.MAT_REF_OFFER_ID_GA.getValue();
            UiUtils.log(TAG,"getOfferID() "+referrerOfferIDGA);
            if (!TextUtils.isEmpty(referrerOfferIDGA))
                return referrerOfferIDGA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }


    /**
     * Reads the stored tone-media artist name from the MAT referrer preferences and logs it. An
     * empty value or a read failure returns UNKNOWN.
     */
    private static String getTmArtistName() {
        try{
        String tmArtistNameGA = ListenAppConfig.Preference.MAT_REF_TONE_MEDIA_ARTIST_NAME_GA.getValue();
            UiUtils.log(TAG,"getTmArtistName() "+tmArtistNameGA);
            if (!TextUtils.isEmpty(tmArtistNameGA))
                return tmArtistNameGA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Reads the stored tone-media song title from the MAT referrer preferences, logging it and
     * falling back to UNKNOWN when it is empty or unreadable.
     */
    private static String getTmSongTitle() {
        try{
            String tmSongTitleGA = ListenAppConfig.Preference.MAT_REF_TONE_MEDIA_SONG_TITLE_GA.getValue();
            UiUtils.log(TAG,"getTmSongTitle() "+tmSongTitleGA);
            if (!TextUtils.isEmpty(tmSongTitleGA))
                return tmSongTitleGA;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UNKNOWN;
    }

    /**
     * Chooses the attribution category from the application-wide context rather than a
     * caller-supplied one, so it can be called without a Context. Only a positive MAT-link result
     * gives CATEGORY_MAT; anything else gives CATEGORY_ORGANIC.
     */
    public static String getCategoryMatOrOrganic(){
        try {
            Context context = ListenApp.instance().context();
            boolean isMATLinked = IntroUtils.isMATLinked(context);
            if(isMATLinked){
                return GAUtils.CATEGORY_MAT;
            }else{
                return GAUtils.CATEGORY_ORGANIC;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when getting the context or checking the MAT link throws, so an error
        // counts the user as organic rather than MAT.
        return GAUtils.CATEGORY_ORGANIC;

    }
}
