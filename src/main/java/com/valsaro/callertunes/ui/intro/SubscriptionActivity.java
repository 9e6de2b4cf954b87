/*
 * Runs a multi-step subscription flow inside one Android activity, where each step is a view group
 * that is shown or hidden according to mLayout. The static show() methods pack the subscriber
 * details into intent extras, with the billing plans and carrier written as JSON text. onCreate
 * wires the button, field and spinner listeners, then picks the first screen from the
 * authentication state tag and the subscriber type, and may override that screen from the WebView
 * preferences. Each handler sets mLayout and calls updateLayouts, which shows one group, refreshes
 * its texts and sends an analytics "Show" event for some screens. Besides mLayout, the steps share
 * preferences: updatePinLayout sets SUBSCRIPTION_VERIFY_PIN_STATUS_ON to true, and the intro and
 * legacy buttons and onBackPressed read it to choose where to go next.
 */
package com.valsaro.callertunes.ui.intro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.domain.components.authentication.impl.CarrierList;
import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.foundation.currency.CurrencyUtils;
import com.valsaro.callertunes.foundation.dialog.RNAlertDialog;
import com.valsaro.callertunes.foundation.layout.RnEditText;
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;
import com.valsaro.callertunes.ui.common.DialogGenericError;
import com.valsaro.callertunes.ui.common.DialogMessage;
import com.valsaro.callertunes.ui.common.DialogProgress;
import com.valsaro.callertunes.ui.common.DialogTokenExpire;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.IntroAniViewPager;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tmo_legacy.BrowserActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subscription Activity
 */

public class SubscriptionActivity extends AbstractSubscriptionActivity {

    /**
     * Log tag passed to UiUtils.log by show().
     */
    private static final String TAG = "SubscriptionActivity";
    /**
     * Expected values of the LEGACY_CT_SUBSCRIPTION_AUTH_TYPE preference; the switch in onCreate
     * compares against them, and any other value leaves the screen chosen by
     * initSubscriptionLayout in place.
     */
    private static final String DATA_NETWORK_USER = "data_network_user";
    private static final String NO_DATA_NETWORK_USER = "no_data_network_user";
    private static final String NONE_USER = "none_user";

    /**
     * Static, so it survives activity instances. It is set once the phone-permission popup opens,
     * and nothing in this class sets it back to false, so that popup appears at most once while
     * the class stays loaded.
     */
    private static boolean isShowPermissionPopup = false;

    /**
     * Static switch checked first by both show() overloads; once true, they return without
     * starting the activity. Nothing in this class clears it.
     */
    private static boolean isShowDisabled = false;

    /**
     * One-way switch: after this call, neither show() overload opens the screen again while the
     * class stays loaded.
     */
    public static void setShowDisable()
    {
        isShowDisabled = true;
    }

    /**
     * Opens the subscription screen with subscriber details, billing plans and carrier.
     * @param context
     * @param phoneNumber
     * @param isRbtSubscriber
     * @param upgradable
     * @param carrier
     * @param serializedBillingPlanList
     * @param serializedUnsubscriptionDate
     * @param subscriptionAuthKey
     */
    public static void show(Context context,String phoneNumber, boolean isRbtSubscriber, boolean upgradable, ICarrier carrier, IBillingPlanList serializedBillingPlanList, Date serializedUnsubscriptionDate
            , String subscriptionAuthKey) {

        // Checked before anything else, so a disabled call neither logs nor writes the MSISDN
        // preference.
        if (isShowDisabled == true)
            return;

        UiUtils.log(TAG, "show() isRbtSubscriber =  "+isRbtSubscriber+" upgradable = "+upgradable+"phoneNumber = "+phoneNumber);

        // A missing context, carrier or plan list stops the call before any preference is written
        // or any intent is built.
        if(context == null || carrier == null || serializedBillingPlanList == null)
            return;

        // An empty or null number also aborts, but only after the log line, so the attempt still
        // shows up in the log.
        if ( TextUtils.isEmpty(phoneNumber) )
            return;

        // The number is persisted before the intent is built. updateConfirmLayout later shows this
        // stored value when the user came from the WebView, and the browser paths write it again
        // before opening BrowserActivity.
        ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.setValue(phoneNumber);

        // The extras are read back by key, so each key must keep exactly its current spelling on
        // both the writing and the reading side.
        Intent intent = new Intent(context, SubscriptionActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        intent.putExtra("is_rbt_subscriber", isRbtSubscriber);
        intent.putExtra("upgradable", upgradable);
        intent.putExtra("subscriptionAuthKey",subscriptionAuthKey);

        // The date travels as epoch milliseconds in a long. When the date is null the extra is
        // simply absent, so the reader has to treat a missing extra as "no date".
        if (serializedUnsubscriptionDate != null)
        {
            intent.putExtra("unscription_date", serializedUnsubscriptionDate.getTime());
        }

        // The plan list is written into an IndexedStorageJSON and sent as its string form. If
        // serialization throws, the stack trace is printed, the "billing_plans" extra is left out
        // and the activity still starts.
        try {
            IndexedStorageJSON indexedStorageJSON = new IndexedStorageJSON();
            ListenApp.instance().serializer().writeBillingPlanList(serializedBillingPlanList, indexedStorageJSON);
            intent.putExtra("billing_plans", indexedStorageJSON.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Handled separately from the plan list, so a failure there does not stop the carrier
        // extra, and the reverse is also true.
        try {
            StructuredStorageJSON structuredStorageJSON = new StructuredStorageJSON();
            ListenApp.instance().serializer().writeCarrier(carrier, structuredStorageJSON);
            intent.putExtra("carrier", structuredStorageJSON.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        context.startActivity(intent);
    }

    /**
     * Opens the subscription screen, optionally with a phone number.
     * @param context
     * @param phoneNumber
     */
    public static void show(Context context, String phoneNumber) {

        // This lighter overload adds no carrier, plan, flag or date extras and does not write the
        // MSISDN preference; the phone number extra is added only when it is non-empty.
        if (isShowDisabled == true)
            return;

        if (context == null)
            return;

        UiUtils.log(TAG, "show()");

        Intent intent = new Intent(context, SubscriptionActivity.class);
        if (TextUtils.isEmpty(phoneNumber) != true) {
            intent.putExtra("phone_number", phoneNumber);
        }
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the init methods, because each of them looks up its
        // views with findViewById.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription_common);

        // The init methods mostly attach listeners. initPinLayout also fills the phone field, and
        // through its text watcher that runs updatePinLayout, which sets
        // SUBSCRIPTION_VERIFY_PIN_STATUS_ON to true. initSubscriptionLayout runs later and sets
        // the flag back to false before it chooses mLayout, so this order decides the flag's value
        // when the first screen is drawn.
        initIntroLayout();
        initIntroConfirmLayout();
        initPinLayout();
        initConfirmLayout();
        initIntroAnimationLayout();
        initD2CUserLayout();
        initLegacyCTUpgradeLayout();
        initLegacyCTUpgradeConfirmLayout();
        // This call must come before updateLayouts, because it chooses mLayout. For a legacy user
        // who opted out, it may also start BrowserActivity and call finish(), but onCreate still
        // runs to the end.
        initSubscriptionLayout();
        initMigrationEulaLayout();

        // Draws the chosen screen without the carrier reset, because updateLayouts() passes false.
        updateLayouts();

        // The plan and carrier list are requested after the first draw. updateIntroLayout,
        // updateLegacyCTLayout and the two confirm layouts skip their price texts while
        // mBillingPlan is null.
        getStandardOrCampaignBillingPlan();
        initCarrierList();

        /**
         * When coming from the WebView, jump to the screen matching the auth type
         */
        if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue() == true)
        {
            // Runs only when the user came from the WebView, and it replaces the screen chosen
            // above. Example: with the value DATA_NETWORK_USER, the new-data flag becomes true and
            // the CONFIRM screen is drawn with the reset flag true.
            switch(ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_AUTH_TYPE.getValue())
            {
                case DATA_NETWORK_USER:
                {
                    // The two data-network cases do the same thing. updateLayouts(true) on CONFIRM
                    // makes updateConfirmLayout switch the title and button to the upgrade wording
                    // and set D2C_LISTEN_IS_UPGRADING to true.
                    ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_NEW_DATA.setValue(true);

                    mLayout = LAYOUT.CONFIRM;
                    updateLayouts(true);
                }
                break;

                case NO_DATA_NETWORK_USER:
                {
                    ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_NEW_DATA.setValue(true);

                    mLayout = LAYOUT.CONFIRM;
                    updateLayouts(true);
                }
                break;
                case NONE_USER:
                {
                    // A user with no data network goes to the pin screen with the new-data flag
                    // false. Because updateLayouts() passes false, the spinner and the input
                    // fields are not cleared.
                    ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_NEW_DATA.setValue(false);
                    mLayout = LAYOUT.VERIFY_USER;
                    updateLayouts();
                }
                break;
            }
        }
    }
    /**
     * On the intro confirm screen, the OK container sends an analytics click event and then hands
     * over to handleJoin.
     */
    private void initIntroConfirmLayout() {
        ViewGroup btnContainer = findViewById(R.id.btnIntroConfirm);
        btnContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_Pin_Confirm_View","Click","Ok", null,null);
                handleJoin();
            }
        });
    }

    /**
     * The upgrade confirm button sets D2C_LISTEN_IS_UPGRADING to true before calling handleJoin,
     * so the preference already holds true while the join runs.
     */
    private void initLegacyCTUpgradeConfirmLayout() {
        ViewGroup btnContainer = findViewById(R.id.btnLegacyUpgradeConfirm);
        btnContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ListenAppConfig.Preference.D2C_LISTEN_IS_UPGRADING.setValue(true);
                handleJoin();

            }
        });
    }

    /**
     * This method processes the flow of logic based  on the users subscription status
     * and intiates the appropriate view to the User
     */
    private void initSubscriptionLayout()
    {
        // The state tag is compared as the plain string "WAITING_SUBSCRIPTION_STATE". Both
        // branches below map user types to the same screens, so the result depends only on that
        // tag and on the user type. Any other tag leads to the pin screen.
        IAuthenticationCenter authenticationCenter = ListenApp.instance().authentication();

        // Clears the pin-verification marker at the start of every flow. The intro and legacy
        // buttons read it to decide whether to go straight to CONFIRM.
        ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.setValue(false);
        if (is3GNetwork() && authenticationCenter.getStateTag().equals("WAITING_SUBSCRIPTION_STATE") == true)
        {
            USER user = getSubscriptionUserType();
            switch(user) {
                case D2C_LISTEN_USER:
                    mLayout = LAYOUT.SHOW_UH_OH;
                    break;
                case LEGACY_CT_USER:
                    // getValue(false) treats an unset preference as "show the legacy screen". When
                    // the user opted out and did not come from the WebView, the browser is opened
                    // and this activity finishes, yet mLayout is still set to LEGACY_UPGRADE
                    // below.
                    if (ListenAppConfig.Preference.DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION.getValue(false))
                    {
                        // Users who opted out go straight to the browser, unless they came from the WebView
                        if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue() != true)
                        {
                            if (TextUtils.isEmpty(mPhoneNumber) != true)
                            {
                                ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.setValue(mPhoneNumber);
                            }
                            Intent intent = new Intent(this,BrowserActivity.class);
                            startActivity(intent);
                            this.finish();
                        }
                    }

                    // Reached for every legacy user, including the opted-out case that has just
                    // called finish(), so onCreate still draws this screen.
                    mLayout = LAYOUT.LEGACY_UPGRADE;
                    break;
                case NON_RBT_USER:
                    mLayout = LAYOUT.INTRO;
                    break;
                default:
                    mLayout = LAYOUT.INTRO;
                    break;
            }
        }
        else if(authenticationCenter.getStateTag().equals("WAITING_SUBSCRIPTION_STATE") == true)
        {
            USER user = getSubscriptionUserType();
            switch(user)
            {
                case D2C_LISTEN_USER:
                    mLayout = LAYOUT.SHOW_UH_OH;
                    break;
                case LEGACY_CT_USER:
                    // This is the same opt-out check as in the 3G branch: store the number if
                    // there is one, open BrowserActivity and finish, unless the user came from the
                    // WebView.
                    if (ListenAppConfig.Preference.DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION.getValue(false))
                    {
                        // Users who opted out go straight to the browser, unless they came from the WebView
                        if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue() != true)
                        {
                            if (TextUtils.isEmpty(mPhoneNumber) != true)
                            {
                                ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.setValue(mPhoneNumber);
                            }
                            Intent intent = new Intent(this,BrowserActivity.class);
                            startActivity(intent);
                            this.finish();
                        }
                    }
                    mLayout = LAYOUT.LEGACY_UPGRADE;
                    break;
                case NON_RBT_USER:
                    mLayout = LAYOUT.INTRO;
                    break;
                default: mLayout = LAYOUT.INTRO;
            }
        }
        else
        {
            // Any state other than waiting for a subscription starts at number verification.
            mLayout = LAYOUT.VERIFY_USER;
        }
    }

    /**
     * On the uh-oh screen, the OK button calls finish() on the ListenApp instance, not on this
     * activity.
     */
    private void initD2CUserLayout() {

        ViewGroup btnContainer = findViewById(R.id.btnOk);
        btnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ListenApp.instance().finish();
            }
        });
    }
    /**
     * The accept button turns migration on. The AuthenticationError callback switches to the intro
     * animation whatever the error value is, and the AuthenticationErrorState overload does
     * nothing.
     */
    private void initMigrationEulaLayout()
    {
        ViewGroup btnContainer = findViewById(R.id.btnMigrationAccept);
        btnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean isEnabled = true;

                ListenApp.instance().authentication().enableMigration(isEnabled, new IAuthenticationCallback() {
                    @Override
                    public void onComplete(AuthenticationError error) {

                        // show intro animation
                        mLayout = LAYOUT.SHOW_INTRO_ANIMATION;
                        updateLayouts();
                    }

                    @Override
                    public void onComplete(AuthenticationErrorState errorState) {

                    }
                });

            }
        });

        // The span covers the whole text from 0 to its length, using the layout's text at the time
        // of init. Calling setText with plain text later would remove the underline.
        TextView btnNoThanks = findViewById(R.id.tvNoThanksUnSubscribe);

        SpannableString content = new SpannableString(btnNoThanks.getText());
        content.setSpan(new UnderlineSpan(), 0, btnNoThanks.getText().length(), 0);
        btnNoThanks.setText(content);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showUnsubConfirmationPopup();
            }
        });
    }
    /**
     * Unsubscribing needs a second confirmation: the positive button calls unsubscribeNow, and the
     * negative one only closes the dialog.
     */
    private void showUnsubConfirmationPopup() {
        RNAlertDialog.Builder builder = new RNAlertDialog.Builder(
                SubscriptionActivity.this);
        builder.setTitle(R.string.unsubscription_confirmation);
        builder.setMessage(R.string.listen_account_unsub_msg);
        builder.setPositiveButton(R.string.common_btn_unsubscribe,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        unsubscribeNow();
                    }
                });

        builder.setNegativeButton(R.string.common_btn_cancel_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        return;
                    }
                });
        builder.show();
    }
    /**
     * The progress dialog opens before the request and is hidden first in the callback, for every
     * result including null. A null error then ends the call with no further feedback.
     */
    private void unsubscribeNow() {

        final DialogProgress dialogProgress = DialogProgress.createAndShowDialogWithMessage(
                SubscriptionActivity.this, R.string.common_indicator_please_wait_msg);

        IAuthenticationCenter authenticationCenter = ListenApp.instance()
                .authentication();
        authenticationCenter.unsubscribeNow(new IAuthenticationCallback() {
            @Override
            public void onComplete(AuthenticationError error) {
                if (dialogProgress != null) {
                    dialogProgress.hide();
                }

                if (error == null) {
                    return;
                }

                // NONE means the unsubscription succeeded. The other known codes each get their
                // own dialog or screen, and anything else falls through to the generic error
                // dialog.
                if (error == AuthenticationError.NONE) {
                    // show bye popup
                    showAlertByePopup();
                }  else if (error == AuthenticationError.INVALID_TOKEN) {
                    DialogTokenExpire.show(SubscriptionActivity.this);
                } else if (error == AuthenticationError.SUSPENDED_MSISDN) {
                    ExceptionCasesActivity.suspendedMsisdnException(SubscriptionActivity.this);
                } else if (error == AuthenticationError.INVALID_BILLING_TOKEN) {
                    DialogMessage.show(SubscriptionActivity.this, R.string.exception_cases_msg_invalid_billing_token_title,
                            R.string.exception_cases_msg_invalid_billing_token, R.string.common_btn_ok_title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                } else if (error.toString() == null) {
                    // When toString() returns null, the generic dialog is shown without detail;
                    // otherwise the error's text is passed to it.
                    DialogGenericError.show(SubscriptionActivity.this);
                } else {
                    DialogGenericError.show(SubscriptionActivity.this, error.toString());
                }
            }

            @Override
            public void onComplete(AuthenticationErrorState errorState) {

            }
        });

    }

    /**
     * The goodbye popup can only be closed with OK, and OK calls finish() on the ListenApp
     * instance. Any exception from that call is printed and swallowed, so the click never crashes.
     */
    private void showAlertByePopup() {
        // UI: pop up
        RNAlertDialog.Builder builder = new RNAlertDialog.Builder(
                SubscriptionActivity.this);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(R.string.popup_bye_msg);

        builder.setPositiveButton(R.string.common_btn_ok_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        try {
                            ListenApp.instance().finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // Both the back key and a touch outside the dialog are ignored, so OK is the only way out
        // of the popup.
        builder.setCancelable(false);
        RNAlertDialog dialog = builder.createDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * The upgrade button uses the same routing as the intro button. With a carrier known, a
     * waiting state and no pin verification in progress, it goes to CONFIRM; otherwise it goes to
     * LEGACY_UPGRADE_CONFIRM. With no carrier, it goes to the pin screen.
     */
    private void initLegacyCTUpgradeLayout() {

        ViewGroup btnContainer = findViewById(R.id.btnLegacyUpgrade);
        btnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ListenApp.instance().authentication() != null && mCarrier != null)
                {
                    IAuthenticationCenter authenticationCenter = ListenApp.instance().authentication();
                    // While waiting for a subscription and not in pin verification, go straight to the confirm screen
                    if ((is3GNetwork() && authenticationCenter.getStateTag().equals("WAITING_SUBSCRIPTION_STATE") == true)
                            && ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.getValue() == false)
                    {
                        // When leaving LEGACY_UPGRADE, the reset flag is passed as true, so
                        // CONFIRM shows the upgrade wording. Example: state waiting, pin flag
                        // false, screen LEGACY_UPGRADE gives CONFIRM with the upgrade title and
                        // D2C_LISTEN_IS_UPGRADING set to true.
                        if (mLayout == LAYOUT.LEGACY_UPGRADE)
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(true);
                        }
                        else
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(false);
                        }
                    }
                    else if(authenticationCenter.getStateTag().equals("WAITING_SUBSCRIPTION_STATE") == true
                            && ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.getValue() == false)
                    {
                        if (mLayout == LAYOUT.LEGACY_UPGRADE)
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(true);
                        }
                        else
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(false);
                        }
                    }
                    else {

                        // This is reached once SUBSCRIPTION_VERIFY_PIN_STATUS_ON is true, which
                        // happens after any pin-screen refresh, or when the state tag is not the
                        // waiting one.
                        mLayout = LAYOUT.LEGACY_UPGRADE_CONFIRM;
                        updateLayouts();
                    }
                }
                else
                {
                    mLayout = LAYOUT.VERIFY_USER;
                    updateLayouts();
                }
            }
        });

        // init checkbox
        final ImageView ivDoNotShowLegacyCTSubscriptionCheckbox = findViewById(R.id.ivDoNotShowLegacyCTSubscriptionCheckbox);
        // The checkbox is an ImageView whose selected state stands for checked. The image and its
        // whole row both toggle it, and the choice is only saved when "No thanks" is pressed.
        ivDoNotShowLegacyCTSubscriptionCheckbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ivDoNotShowLegacyCTSubscriptionCheckbox.setSelected(!ivDoNotShowLegacyCTSubscriptionCheckbox.isSelected());
            }
        });

        final ViewGroup llDoNotShowLegacyUserSubscription = findViewById(R.id.llDoNotShowLegacyUserSubscription);
        llDoNotShowLegacyUserSubscription.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ivDoNotShowLegacyCTSubscriptionCheckbox.setSelected(!ivDoNotShowLegacyCTSubscriptionCheckbox.isSelected());
            }
        });

        TextView btnNoThanks = findViewById(R.id.tvNoThanks);

        SpannableString content = new SpannableString(btnNoThanks.getText());
        content.setSpan(new UnderlineSpan(), 0, btnNoThanks.getText().length(), 0);
        btnNoThanks.setText(content);
        btnNoThanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /**
                 * Remember the "do not show again" choice
                 */
                if (ivDoNotShowLegacyCTSubscriptionCheckbox.isSelected())
                {
                    // Only a checked box writes true, and nothing here ever writes false. Once
                    // set, initSubscriptionLayout sends this legacy user straight to the browser
                    // on later visits, unless they came from the WebView.
                    ListenAppConfig.Preference.DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION.setValue(true);
                }

                if (TextUtils.isEmpty(mPhoneNumber) != true)
                {
                    ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.setValue(mPhoneNumber);
                }

                // The number is stored before the browser opens, and this activity finishes so
                // that Back does not return to it.
                Intent intent = new Intent(SubscriptionActivity.this,BrowserActivity.class);
                startActivity(intent);
                SubscriptionActivity.this.finish();
            }
        });
    }

    /**
     * The intro button routes like the upgrade button, but its fallback is INTRO_CONFIRM. It also
     * sends a SignUp_View click event first.
     */
    private void initIntroLayout() {
        ViewGroup btnContainer = findViewById(R.id.btnGetYourFree);
        btnContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_View","Click","Ok", null,null);

                if (ListenApp.instance().authentication() != null && mCarrier != null)
                {

                    IAuthenticationCenter authenticationCenter = ListenApp.instance().authentication();

                    // While waiting for a subscription and not in pin verification, go straight to the confirm screen
                    if ( (is3GNetwork() && authenticationCenter.getStateTag().equals("WAITING_SUBSCRIPTION_STATE") == true)
                            && ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.getValue() == false)
                    {
                        // A LEGACY_UPGRADE origin passes true so CONFIRM shows the upgrade texts;
                        // any other origin passes false and keeps the current texts.
                        if (mLayout == LAYOUT.LEGACY_UPGRADE)
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(true);
                        }
                        else
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(false);
                        }
                    }
                    else if(authenticationCenter.getStateTag().equals("WAITING_SUBSCRIPTION_STATE") == true
                            && ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.getValue() == false)
                    {
                        if (mLayout == LAYOUT.LEGACY_UPGRADE)
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(true);
                        }
                        else
                        {
                            mLayout = LAYOUT.CONFIRM;
                            updateLayouts(false);
                        }
                    }
                    else {

                        // After the pin screen has been visited, SUBSCRIPTION_VERIFY_PIN_STATUS_ON
                        // is true, so this branch asks for confirmation on the intro confirm
                        // screen instead.
                        mLayout = LAYOUT.INTRO_CONFIRM;
                        updateLayouts();
                    }
                }
                else
                {
                    // No carrier known yet, continue to the pin screen
                    mLayout = LAYOUT.VERIFY_USER;
                    updateLayouts();
                }
            }
        });

    }

    private void initPinLayout() {
        // Init spinner
        Spinner spCarriers = findViewById(R.id.spCarriers);
        // Position 0 of the spinner always holds the "select carrier" hint, so spinner position p
        // maps to carrier index p - 1.
        List<String> carrierNames = new ArrayList<String>();
        carrierNames.add(getString(R.string.subscription_select_carrier));

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item,
                carrierNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.layout_spinner_subscription_item_text);

        spCarriers.setAdapter(spinnerArrayAdapter);
        spCarriers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Clears the selected state that the touch listener below turns on, so it stays on
                // only between the touch and the choice.
                spCarriers.setSelected(false);
                // the first entry is the "select carrier" hint
                final int selectedCarrierIndex = position - 1;
                // Choosing the hint does nothing. Example: position 3 reads carrier 2; if that
                // carrier is in service, the screen becomes VERIFY_USER and mCarrierId takes its
                // id, otherwise the email form for UNSUPPORTED_CARRIER is shown.
                if (position >= 1) {
                    if (mCarrierList.getCarrier(selectedCarrierIndex) != null
                            && mCarrierList.getCarrier(selectedCarrierIndex).isInService()) {
                        mLayout = LAYOUT.VERIFY_USER;
                        mCarrierId = mCarrierList.getCarrier(selectedCarrierIndex).getId();
                    } else {
                        mLayout = LAYOUT.UNSUPPORTED_CARRIER;
                    }
                    // Only the inner pin views are refreshed. VERIFY_USER and UNSUPPORTED_CARRIER
                    // share the pin group, so the outer visibility stays correct, and no analytics
                    // event is sent.
                    updatePinLayout();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spCarriers.setSelected(false);
            }
        });

        // Preselects the carrier whose id equals mCarrier's. Example: a match at list index 2
        // selects spinner position 3. A match at index 0, or no match, leaves the hint selected.
        int defaultCarrierIndex = 0;
        if (mCarrierList != null && mCarrierList.getCarrierCount() > 0) {
            for (int i = 0; i < mCarrierList.getCarrierCount(); i++) {
                if (mCarrierList.getCarrier(i).getId().equals(mCarrier.getId())) {
                    defaultCarrierIndex = i;
                    break;
                }
            }

            if (defaultCarrierIndex > 0 && defaultCarrierIndex < mCarrierList.getCarrierCount()) {
                spCarriers.setSelection(defaultCarrierIndex + 1);
            }
            spCarriers.setEnabled(true);
        } else {
            // With no carriers loaded, the spinner stays disabled and holds only the hint.
            spCarriers.setEnabled(false);
        }


        // Hides the keyboard and marks the spinner selected. Returning false lets the Spinner
        // still handle the touch and open its dropdown.
        spCarriers.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UiUtils.hideKeyboard(SubscriptionActivity.this);
                spCarriers.setSelected(true);
                return false;
            }
        });

        // Init phone number edit field
        final RnEditText etPhoneNumber = findViewById(R.id.etPhoneNumber);

        // disable from keyboard input
        etPhoneNumber.setFocusable(false);
        // The phone field starts unfocusable so that no keyboard appears when the screen opens. A
        // touch makes it focusable, and the back key makes it unfocusable again.
        etPhoneNumber.setFocusableInTouchMode(false);

        // set permission
        etPhoneNumber.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The permission is checked on every touch, but the popup opens only once because
                // of isShowPermissionPopup. The field becomes editable whether or not the
                // permission is granted.
                if (checkPermission() != true)
                {
                    showPhonePermissionPopup();
                }

                // enable then keyboard input
                etPhoneNumber.setFocusable(true);
                etPhoneNumber.setFocusableInTouchMode(true);
                return false;
            }
        });

        // support press backkey
        etPhoneNumber.setSoftkeyboardKeyPreImeListener(new RnEditText.SoftkeyboardKeyPreImeListener() {

            // A back key while typing drops focusability again, so the next touch re-runs the
            // permission check before input resumes.
            @Override
            public void onBackKeyPressed() {
                // disable from keyboard input
                etPhoneNumber.setFocusable(false);
                etPhoneNumber.setFocusableInTouchMode(false);
            }
        });


        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // An empty field uses size 15 and a filled one size 20. updatePinLayout then enables
            // or disables Get pin for the new text.
            @Override
            public void afterTextChanged(Editable editable) {

                if (editable != null) {
                    if (editable.length() == 0) {
                        etPhoneNumber.setTextSize(15);
                    } else {
                        etPhoneNumber.setTextSize(20);
                    }
                }
                updatePinLayout();
            }
        });


        // setText notifies the watcher above, so updatePinLayout already runs here during onCreate
        // and sets SUBSCRIPTION_VERIFY_PIN_STATUS_ON to true until initSubscriptionLayout clears
        // it.
        etPhoneNumber.setText(readPhoneNumberFromIntentOrPhoneInfo(getIntent()));
        final Button btnGetPinCode = findViewById(R.id.btnGetPinCode);
        btnGetPinCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                if (etPhoneNumber.getText() != null) {

                    // In a debuggable build, typing "changeserverurl" (any case) opens the server
                    // address settings instead of a pin request.
                    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                            && etPhoneNumber.getText().toString().equalsIgnoreCase("changeserverurl"))
                    {
                        // Opens the server address settings and returns without sending an
                        // analytics event or a pin request.
                        Intent intent = new Intent(SubscriptionActivity.this,ServerAddressSettingActivity.class);
                        startActivity(intent);
                        return;
                    }

                    GAUtils.sendEventToGA(SubscriptionActivity.this,"Auth_Pin_View","Click","GetPin", null,null);

                    String phoneNumber = etPhoneNumber.getText().toString();
                    // Without a carrier list, a network error popup is shown and no request is
                    // sent.
                    if (mCarrierList == null) {
                        NetworkErrorPopup.show(SubscriptionActivity.this);
                        return;
                    }

                    // The request takes the spinner's carrier, or the first one while the hint
                    // is selected.
                    ICarrier carrier = mCarrierList.getCarrier(Math.max(spCarriers.getSelectedItemPosition() - 1, 0));

                    // Example: with the hint selected, position 0 gives max(-1, 0) = 0, the first
                    // carrier; position 2 gives carrier 1.
                    requestPinCode(phoneNumber, carrier);
                }
            }
        });

        // Init email edit field
        final RnEditText etEmail = findViewById(R.id.etEmail);

        // set keyboard
        etEmail.setOnTouchListener(new View.OnTouchListener() {

            // Unlike the phone field, the email field needs no permission; a touch only makes it
            // editable.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // enable then keyboard input
                etEmail.setFocusable(true);
                etEmail.setFocusableInTouchMode(true);
                return false;
            }
        });

        // support press backkey
        etEmail.setSoftkeyboardKeyPreImeListener(new RnEditText.SoftkeyboardKeyPreImeListener() {

            // Like the phone field, the back key makes the email field unfocusable again.
            @Override
            public void onBackKeyPressed() {
               // disable from keyboard input
                etEmail.setFocusable(false);
                etEmail.setFocusableInTouchMode(false);
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change re-runs updatePinLayout, which enables Go only while the email is
                // non-empty.
                updatePinLayout();
            }
        });
        final Button btnGo = findViewById(R.id.btnGo);
        btnGo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty email is ignored without feedback; otherwise the awaiter is registered
                // with the spinner's carrier, using the same offset mapping as Get pin.
                if (TextUtils.isEmpty(etEmail.getText()) == true)
                    return;

                String email = etEmail.getText().toString();

                if (mCarrierList == null) {
                    NetworkErrorPopup.show(SubscriptionActivity.this);
                    return;
                }

                // Like the pin request, this registers with the selected carrier.
                ICarrier carrier = mCarrierList.getCarrier(Math.max(spCarriers.getSelectedItemPosition() - 1, 0));

                registerAwaiter(email, carrier);
            }
        });

        final RnEditText etVerifyPin = findViewById(R.id.etVerifyPin);



        etVerifyPin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The font is 18 while empty and 50 once a digit is present; updatePinLayout then
                // enables Verify when the text is 4 or more characters long.
                if (s != null) {
                    if (s.length() == 0) {
                        etVerifyPin.setTextSize(18);
                    } else {
                        etVerifyPin.setTextSize(50);
                    }

                }
                updatePinLayout();
            }
        });
        etVerifyPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Reacts only to gaining focus while the pin screen is showing. The keyboard opens
                // after ListenAppConst.Time._1_SECONDS through postDelayed.
                if (hasFocus != true)
                    return;

                if (mLayout != LAYOUT.VERIFY_USER)
                    return;

                etVerifyPin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.showKeyboard(SubscriptionActivity.this,etVerifyPin);
                    }
                }, ListenAppConst.Time._1_SECONDS);
            }
        });

        // The pin field starts disabled with no input type, and updatePinLayout(true) puts it back
        // into this state.
        etVerifyPin.setEnabled(false);
        etVerifyPin.setInputType(InputType.TYPE_NULL);  // no keyboard input
        final Button btnVerify = findViewById(R.id.btnVerify);
        btnVerify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (etVerifyPin.getText() != null) {

                    GAUtils.sendEventToGA(SubscriptionActivity.this,"Auth_Pin_View","Click","VerifyPin", null,null);
                    String pinCode = etVerifyPin.getText().toString();
                    // Sends the text as typed; the enable rule in updatePinLayout keeps this
                    // button inactive for fewer than 4 characters.
                    verifyPin(pinCode,false);
                }
            }
        });

        // A freemium plan gets the plain verify label; any other plan gets the "verify your
        // number" label. updatePinLayout sets the same label on each refresh.
        if (isFreemiumBillingPlan() == true)
            btnVerify.setText(R.string.subscription_btn_verify);
        else
            btnVerify.setText(R.string.subscription_btn_text_verify_your_number_v4);
        String s = getString(R.string.subscription_by_terms_policy_3);
        TextView tvPolicy = findViewById(R.id.tvPolicy);
        // LinkMovementMethod lets the clickable spans built by addClickablePartForSubscription
        // receive taps.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setText(addClickablePartForSubscription(s),TextView.BufferType.SPANNABLE);
    }

    private boolean checkPermission()
    {
        // Checks READ_PHONE_STATE against the application context.
        final boolean isPermissionGranted = ContextCompat.checkSelfPermission(ListenApp.instance().context(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        if (isPermissionGranted == true) {
            return true;
        } else {
            return false;
        }
    }

    private void getPermission() {
        String permission = Manifest.permission.READ_PHONE_STATE;
        // The request code is matched in onRequestPermissionsResult to refill the phone field.
        ActivityCompat.requestPermissions(this, new String[]{permission}, ListenAppConst.permissions.REQ_CODE_PERMISSION_PHONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ListenAppConst.permissions.REQ_CODE_PERMISSION_PHONE:
                // Empty results, which a cancelled request produces, and a denial both leave the
                // field as it is. A grant re-reads the number and sets it, which runs the field's
                // watcher.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        final String phoneNumber = readPhoneNumberFromIntentOrPhoneInfo(getIntent());

                        final RnEditText etPhoneNumber = findViewById(R.id.etPhoneNumber);
                        etPhoneNumber.setText(phoneNumber);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showPhonePermissionPopup() {
        if (isShowPermissionPopup)
            return;

        // The flag is set before the dialog is built, so repeated touches on the field cannot
        // stack popups.
        isShowPermissionPopup = true;

        final Dialog dialog = new Dialog(this);
        // There is no title and the background is transparent, so the inflated layout alone
        // defines how the popup looks.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        LayoutInflater layoutInflater = getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.layout_info_pin_auth_permission, null);

        Button btnOk = v.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // OK closes the popup and asks for the permission.
                dialog.dismiss();
                // The system permission prompt appears only after the explanation closes, and
                // onRequestPermissionsResult handles the answer.
                getPermission();
            }
        });

        // Not cancelable, so OK, which also requests the permission, is the only way to close the
        // popup.
        dialog.setCancelable(false);
        dialog.setContentView(v);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    private void initConfirmLayout() {
        // "Not yours" restarts authentication and returns to the pin screen with the reset flag
        // true. That clears the spinner, phone, email and pin fields and sets mCarrierId to a
        // fixed id.
        final TextView tvNotYours = findViewById(R.id.tvNotYours);

        tvNotYours.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_3G_Confirm_View","Click","Reset", null,null);
                if (ListenApp.instance().authentication() != null) {
                    ListenApp.instance().authentication().restart(true);
                }

                mLayout = LAYOUT.VERIFY_USER;
                // The new-data flag is cleared only after the pin screen has been redrawn.
                updateLayouts(true);


                // reset the data network user flag
                ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_NEW_DATA.setValue(false);

            }
        });

        ViewGroup btnContainer = findViewById(R.id.btnConfirmNow);
        btnContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_3G_Confirm_View","Click","Ok", null,null);
                // Confirm now sends its analytics click and then calls handleJoin, just like the
                // intro confirm button.
                handleJoin();
            }
        });
    }

    private void initIntroAnimationLayout() {
        ViewGroup introAniVp = findViewById(R.id.llIntroAnimation);

        new IntroAniViewPager(this, introAniVp, new IntroAniViewPager.IntroAniViewPageListener() {

            @Override
            public void onPageChanged(int position) {
                // Position -1 marks the end of the animation. The activity and the auth process
                // finish first, and only then is the "animation done" preference stored.
                if (position == -1) {
                    finishActivityAndAuthProcess();
                    ListenAppConfig.Preference.SHOW_INTRO_ANIMATION_DONE.setValue(true);
                }
            }
        });
    }

    @Override
    protected void updateLayouts(boolean isD2cSwitchedCarrier) {
        ViewGroup grpRoot = findViewById(R.id.llRoot);
        ViewGroup grpGetYourFreeSong = findViewById(R.id.llGetYourFreeSong);
        ViewGroup grpConfirmYourNumber = findViewById(R.id.llConfirmYourNumber);
        ViewGroup grpPinCode = findViewById(R.id.llPinCode);
        ViewGroup grpIntroAnimation = findViewById(R.id.llIntroAnimation);
        ViewGroup llD2CListenLayout = findViewById(R.id.llD2CListenLayout);
        ViewGroup llLegacyCTLayout = findViewById(R.id.llLegacyCTLayout);
        ViewGroup llIntroConfirm = findViewById(R.id.llIntroConfirm);
        ViewGroup llLegacyUpgradeConfirm = findViewById(R.id.llLegacyUpgradeConfirm);

        ViewGroup llMigrationEulaLayout = findViewById(R.id.llMigrationEula);

        // Update visiblity
        switch (mLayout) {
            // Each case makes one group visible and hides the others, then refreshes that group's
            // content. The reset flag reaches only updatePinLayout and updateConfirmLayout.
            case SHOW_INTRO_ANIMATION:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.VISIBLE);
                llD2CListenLayout.setVisibility(View.GONE);
                llLegacyCTLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);

                break;

            // Both states share the pin group; updatePinLayout then decides between the
            // carrier/phone form and the email form.
            case VERIFY_USER:
            case UNSUPPORTED_CARRIER:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.VISIBLE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llLegacyCTLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);
                updatePinLayout(isD2cSwitchedCarrier);
                break;
            case CONFIRM:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.VISIBLE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llLegacyCTLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);
                updateConfirmLayout(isD2cSwitchedCarrier);
                break;
            case SHOW_UH_OH:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llLegacyCTLayout.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.VISIBLE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);

                break;
            case LEGACY_UPGRADE:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llLegacyCTLayout.setVisibility(View.VISIBLE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);
                updateLegacyCTLayout();
                break;
            case LEGACY_UPGRADE_CONFIRM:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llLegacyCTLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.VISIBLE);
                llMigrationEulaLayout.setVisibility(View.GONE);
                updateLegacyUpgradeConfirmLayout();
                break;
            case INTRO_CONFIRM:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.VISIBLE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);
                updateIntroConfirmLayout();
                break;
            case MIGRATION_EULA:
                grpGetYourFreeSong.setVisibility(View.GONE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.VISIBLE);
                updateMigrationEulaLayout();
                break;
            // INTRO has no case of its own and lands here, showing the free-song group and
            // refreshing the intro texts.
            default:
                grpGetYourFreeSong.setVisibility(View.VISIBLE);
                grpPinCode.setVisibility(View.GONE);
                grpConfirmYourNumber.setVisibility(View.GONE);
                grpIntroAnimation.setVisibility(View.GONE);
                llD2CListenLayout.setVisibility(View.GONE);
                llIntroConfirm.setVisibility(View.GONE);
                llLegacyUpgradeConfirm.setVisibility(View.GONE);
                llMigrationEulaLayout.setVisibility(View.GONE);
                updateIntroLayout();
                break;
        }

        // Only four screens send a "Show" event. For example, UNSUPPORTED_CARRIER and
        // LEGACY_UPGRADE redraw without any event.
        switch (mLayout) {
            case VERIFY_USER:
                GAUtils.sendEventToGA(SubscriptionActivity.this,"Auth_Pin_View","","Show", null,null);
                break;

            case CONFIRM:
                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_3G_Confirm_View","","Show", null,null);
                break;

            case INTRO_CONFIRM:
                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_Pin_Confirm_View","","Show", null,null);
                break;

            case INTRO:
                GAUtils.sendEventToGA(SubscriptionActivity.this,"SignUp_View","","Show", null,null);
                break;
        }
        grpRoot.invalidate();
    }

    @Override
    protected void updateCarrierSpinner() {
        // Update Carrier spinner

        Spinner spCarriers = findViewById(R.id.spCarriers);
        // An empty CarrierList replaces null, so the loop and the count below still work when
        // nothing has loaded.
        if (mCarrierList == null) {
            mCarrierList = new CarrierList();
        }

        // The hint comes first, so the names stay offset by one from carrier indexes, as
        // onItemSelected expects. Carriers that are not in service get their name wrapped in the
        // "stay tuned" format.
        List<String> carrierNames = new ArrayList<String>();
        carrierNames.add(getString(R.string.subscription_select_carrier));
        for (ICarrier carrier : mCarrierList) {
            UiUtils.log("SUB", "carrierId = " + carrier.getId());
            if (carrier.isInService()) {
                carrierNames.add(carrier.getName());
            } else {
                carrierNames.add(String.format(getString(R.string.membership_auth_stay_tuned_carrier), carrier.getName()));
            }
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_item, carrierNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.layout_spinner_subscription_item_text);

        // An empty list leaves only the hint, so the spinner is disabled.
        if (mCarrierList.getCarrierCount() > 0) {
            spCarriers.setEnabled(true);
        } else {
            spCarriers.setEnabled(false);
        }
        spCarriers.setAdapter(spinnerArrayAdapter);
        spCarriers.invalidate();
    }

    @Override
    protected void updateLayouts() {
        // Redraws without resetting the pin inputs or the confirm texts.
        updateLayouts(false);
    }

    private void requestEditTextPhoneNumber() {
        EditText etPhoneNumber = findViewById(R.id.etPhoneNumber);
        etPhoneNumber.requestFocus();
    }

    private void updatePinLayout(boolean isD2cSwitchedCarrier) {


        // On a reset, the carrier id becomes a fixed string, to be replaced once the user picks a
        // carrier in the spinner.
        if (isD2cSwitchedCarrier) {
            mCarrierId = "ouk";
        }
        // Runs on every pin refresh, including each keystroke. Upgrading is cleared, and the pin
        // marker is set so that the intro and legacy buttons and onBackPressed treat the user as
        // being in pin verification.
        ListenAppConfig.Preference.D2C_LISTEN_IS_UPGRADING.setValue(false);
        ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.setValue(true);

        Spinner spCarriers = findViewById(R.id.spCarriers);
        EditText etPhoneNumber = findViewById(R.id.etPhoneNumber);
        ViewGroup grpValidCarrierLayout = findViewById(R.id.llValidCarrier);
        ViewGroup grpUnsupportedCarrierLayout = findViewById(R.id.llEmailInput);

        EditText etEmail = findViewById(R.id.etEmail);

        Button btnGo = findViewById(R.id.btnGo);
        Button btnGetPinCode = findViewById(R.id.btnGetPinCode);

        switch (mLayout) {
            case UNSUPPORTED_CARRIER:
                grpUnsupportedCarrierLayout.setVisibility(View.VISIBLE);
                grpValidCarrierLayout.setVisibility(View.GONE);
                break;
            default:
                grpUnsupportedCarrierLayout.setVisibility(View.GONE);
                grpValidCarrierLayout.setVisibility(View.VISIBLE);
                break;
        }

        // A reset clears the spinner, phone and email. Those setText calls run the watchers, which
        // call updatePinLayout(false) again; that inner call does not recurse further because it
        // passes false.
        if (isD2cSwitchedCarrier) {
            spCarriers.setSelection(0);
            etPhoneNumber.setText("");

            // Erase EditText
            etEmail.setText("");

            requestEditTextPhoneNumber();
        }
        if (etEmail.getText() == null || etEmail.getText().length() == 0) {
            btnGo.setEnabled(false);
        } else {
            btnGo.setEnabled(true);
        }

        // Get pin is enabled only while the phone field has text; Go follows the same rule for the
        // email field just above.
        if (etPhoneNumber.getText() == null || etPhoneNumber.getText().length() == 0) {
            btnGetPinCode.setEnabled(false);
        } else {
            btnGetPinCode.setEnabled(true);
        }

        // Update verify pincode edittext
        EditText etVerifyPin = findViewById(R.id.etVerifyPin);
        // A reset also empties and locks the pin field, so Verify is disabled below.
        if (isD2cSwitchedCarrier) {
            etVerifyPin.setText("");
            etVerifyPin.setEnabled(false);
            etVerifyPin.setInputType(InputType.TYPE_NULL);  // no keyboard input
        }
        Button btnVerify = findViewById(R.id.btnVerify);
        // More than 3 characters are needed: "123" keeps Verify off, and "1234" turns it on.
        if (etVerifyPin.getText() != null && !TextUtils.isEmpty(etVerifyPin.getText())
                && etVerifyPin.getText().length() > 3) {
            btnVerify.setEnabled(true);
        } else {
            btnVerify.setEnabled(false);
        }

        ViewGroup vgTerms = findViewById(R.id.llLegalInfo);

        if (isFreemiumBillingPlan() == true) {
            btnVerify.setText(R.string.subscription_btn_verify);

        } else {
            btnVerify.setText(R.string.subscription_btn_text_verify_your_number_v4);

        }
    }

    private void updatePinLayout() {
        // The form without a reset, used by the field watchers and the spinner selection.
        updatePinLayout(false);
    }

    private void updateIntroConfirmLayout()
    {
        // Without a plan, the price and message texts keep their layout text; the terms link is
        // refreshed in either case.
        if (mBillingPlan != null) {
            TextView tvIntroConfirmPriceButton = findViewById(R.id.tvIntroConfirmPrice);

            tvIntroConfirmPriceButton.setText(String.format(getString(R.string.common_new_price_month),
                    removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));

            TextView tvIntroConfirmMsg = findViewById(R.id.tv_intro_confirm_msg);
            tvIntroConfirmMsg.setText(String.format(getString(R.string.subscription_intro_confirm_msg1), removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));

        }
        // update terms of links
        String s = getString(R.string.subscription_intro_by_terms_policy);

        TextView tvTerms = findViewById(R.id.tv_intro_confirm_terms);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(addClickablePartForSubscription(s),TextView.BufferType.SPANNABLE);
    }
    private void updateLegacyUpgradeConfirmLayout()
    {
        // Same refresh as the intro confirm screen, applied to the legacy upgrade confirm views.
        if (mBillingPlan != null) {
            TextView tvLegacyUpgradeConfirmPriceButton = findViewById(R.id.tvLegacyUpgradeConfirmPrice);
            tvLegacyUpgradeConfirmPriceButton.setText(String.format(getString(R.string.common_new_price_month),
                    removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));

            TextView tvLegacyUpgradeConfirmMsg = findViewById(R.id.tv_legacy_upgrade_confirm_msg);
            tvLegacyUpgradeConfirmMsg.setText(String.format(getString(R.string.subscription_intro_confirm_msg1), removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));

        }

        // update terms of links
        String s = getString(R.string.subscription_intro_by_terms_policy);

        TextView tvTerms = findViewById(R.id.tv_legacy_upgrade_confirm_terms);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(addClickablePartForSubscription(s), TextView.BufferType.SPANNABLE);
    }

    private void updateMigrationEulaLayout()
    {
        // This price comes from the account's billing plan price formatted as USD, not from
        // mBillingPlan.
        TextView tvMigrationAcceptPrice = findViewById(R.id.tvMigrationAcceptPrice);
        tvMigrationAcceptPrice.setText(String.format(getString(R.string.common_price_month),
                removeFormattedPrice(CurrencyUtils.getCurrencySymbolAndFormattedPrice("USD",ListenApp.instance().getAccount().getBillingPlanPrice()))));

        ImageView iv_migration_eula_bg = findViewById(R.id.iv_migration_eula_bg);
        ImageView iv_migration_eula_two_bg = findViewById(R.id.iv_migration_eula_two_bg);
        ImageView iv_migration_eula_five_bg = findViewById(R.id.iv_migration_eula_five_bg);
            // prices below 5 use the "two" background, the rest the "five" background
            if ( ListenApp.instance().getAccount().getBillingPlanPrice() < 5 )
            {
                // The plain background is always hidden. Example: a price of 4.99 shows the "two"
                // image, while 5 or more shows the "five" image.
                iv_migration_eula_bg.setVisibility(View.GONE);
                iv_migration_eula_five_bg.setVisibility(View.GONE);
                iv_migration_eula_two_bg.setVisibility(View.VISIBLE);
            }
            else
            {
                iv_migration_eula_bg.setVisibility(View.GONE);
                iv_migration_eula_two_bg.setVisibility(View.GONE);
                iv_migration_eula_five_bg.setVisibility(View.VISIBLE);
            }
        // update terms of links
        String s = getString(R.string.subscription_intro_by_terms_policy);
        TextView tvTerms = findViewById(R.id.tv_migration_eula_terms);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(addClickablePartForSubscription(s), TextView.BufferType.SPANNABLE);

    }

    private void updateIntroLayout() {
        // Each intro draw clears mCarrierId; the confirm and pin paths set it again.
        mCarrierId = "";
        ViewGroup llLegalInfo = findViewById(R.id.llLegalInfo);
        // The legal info block is hidden on the intro and shown again by updateConfirmLayout.
        llLegalInfo.setVisibility(View.GONE);

        if (mBillingPlan != null) {
            TextView tvIntroPriceButton = findViewById(R.id.tvIntroPriceButton);
            tvIntroPriceButton.setText(String.format(getString(R.string.common_new_price_month),
                    removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));

        }
        String s = getString(R.string.subscription_by_terms_policy_2);


    }

    private void updateConfirmLayout(boolean isD2cSwitchedCarrier) {
        // Update carrier name
        TextView tvCarrierName = findViewById(R.id.tvMobileOperator);

        // When carrier billing is not supported, a fixed resource string replaces the carrier
        // name. In both cases mCarrierId is taken from mCarrier.
        if (mCarrier != null) {
            if (ListenApp.instance().authentication().isCarrierBillingSupported() != true)
            {
                tvCarrierName.setText(R.string.carrier_metro_pcs_user);
            }
            else
            {
                tvCarrierName.setText(mCarrier.getName());
            }
            mCarrierId = mCarrier.getId();
        }
        // A reset switches the title and button to the upgrade wording and marks the user as
        // upgrading. A later call without a reset does not change these texts back.
        if (isD2cSwitchedCarrier) {

            TextView tvConfirmNow = findViewById(R.id.tvConfirmNow);
            tvConfirmNow.setText(R.string.subscription_btn_text_confirm_upgrade_v4);

            TextView tvConfirmTitle = findViewById(R.id.tvConfirmYourTitle);
            tvConfirmTitle.setText(R.string.subscription_confirm_your_upgrade);
            ListenAppConfig.Preference.D2C_LISTEN_IS_UPGRADING.setValue(true);
        }

        // The number is resolved lazily from the intent or the phone info only when it is still
        // empty.
        if (TextUtils.isEmpty(mPhoneNumber) == true) {
            mPhoneNumber = readPhoneNumberFromIntentOrPhoneInfo(getIntent());
        }

        // users coming from the WebView see the stored phone number
        TextView tvPhoneNumber = findViewById(R.id.phoneNumber);

        // WebView users see the MSISDN stored in preferences instead of mPhoneNumber.
        if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue()
                == true) {
            tvPhoneNumber.setText(UiUtils.getPhoneNumberFormatted(ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.getValue()));
        } else {
            tvPhoneNumber.setText(UiUtils.getPhoneNumberFormatted(mPhoneNumber));
        }

        ViewGroup llLegalInfo = findViewById(R.id.llLegalInfo);
        llLegalInfo.setVisibility(View.VISIBLE);

        // update terms of links
        String s = getString(R.string.subscription_by_terms_policy_2);

        TextView tvTerms = findViewById(R.id.tvTerms);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
        tvTerms.setText(addClickablePartForSubscription(s),TextView.BufferType.SPANNABLE);

        // update the price
        TextView tvPriceInfo = findViewById(R.id.tvSubscriptionBtnInfo);
        // Both texts read mBillingPlan directly and strip ".00" from its formatted price.
        tvPriceInfo.setText(String.format(getString(R.string.common_price_month),
                removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));
        TextView tvBottomMsg = findViewById(R.id.tvBottomMsg);
        tvBottomMsg.setText(String.format(getString(R.string.subscription_intro_confirm_msg1), removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));

    }

    private void updateLegacyCTLayout() {
        // update the price
        TextView tvPriceInfo = findViewById(R.id.tvLegacyUpgradePrice);

        // The price text changes only when a plan is loaded.
        if (mBillingPlan != null) {
            tvPriceInfo.setText(String.format(getString(R.string.common_new_price_month),
                    removeFormattedPrice(mBillingPlan.getCurrencySymbolAndFormattedPrice())));
        }
    }

    protected String getSubscriptionBtnText(IBillingPlan billingPlan) {
        StringBuilder sb = new StringBuilder();
        // Returns "" for a null plan, and for a non-freemium plan with an empty id. Example: 30
        // trial days and a formatted price of "$2.00" give the after-trial text with 30, then
        // "$2", then the month suffix.
        if (billingPlan == null)
            return sb.toString();

        if (billingPlan.getType() == BillingPlanType.FREEMIUM) {
            sb.append(getString(R.string.subscription_btn_free_use_no_monthly_free));
        } else {

            if (TextUtils.isEmpty(billingPlan.getId()) == true)
                return sb.toString();

            if (billingPlan.getTrialDays() > 0) {
                sb.append(String.format(getString(R.string.subscription_btn_after_trial), billingPlan.getTrialDays()));
            }
            sb.append(removeFormattedPrice(billingPlan.getCurrencySymbolAndFormattedPrice()));
            sb.append(getString(R.string.subscription_btn_month));
        }

        return sb.toString();
    }

    /**
     * remove the price:".00"
     */
    private String removeFormattedPrice(String price) {
        // Removes every ".00" in the string, so "9.00" becomes "9" while "9.50" stays unchanged. A
        // null price throws NullPointerException.
        return price.replace(".00", "");
    }

    @Override
    public void onBackPressed() {
        // Back moves one step within the flow where a step exists; otherwise pressBackToFinish
        // decides how to leave. The default also covers VERIFY_USER, UNSUPPORTED_CARRIER,
        // SHOW_UH_OH, MIGRATION_EULA and the animation screen.
        switch (mLayout) {
            case INTRO:

                // After pin verification has begun, Back returns to the pin screen; otherwise
                // pressBackToFinish runs and the intro is redrawn.
                if (ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.getValue() == true)
                {
                    mLayout = LAYOUT.VERIFY_USER;
                    updateLayouts();

                }
                else
                {
                    pressBackToFinish();
                    mLayout = LAYOUT.INTRO;
                    updateLayouts();
                }
                break;
            case INTRO_CONFIRM:
                mLayout = LAYOUT.INTRO;
                updateLayouts();
                break;
            case CONFIRM:
                if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue()
                        == true) {
                    pressBackToFinish();
                } else {
                    // A user type other than NON_RBT or LEGACY_CT leaves mLayout at CONFIRM, which
                    // is then only redrawn without the reset.
                    if (getSubscriptionUserType() == USER.NON_RBT_USER) {
                        mLayout = LAYOUT.INTRO;
                    } else if (getSubscriptionUserType() == USER.LEGACY_CT_USER) {
                        mLayout = LAYOUT.LEGACY_UPGRADE;
                    }

                    updateLayouts();
                }
                break;
            case LEGACY_UPGRADE_CONFIRM:
                mLayout = LAYOUT.LEGACY_UPGRADE;
                updateLayouts();
                break;
            case LEGACY_UPGRADE:
                // Same rule as on INTRO: return to the pin screen once verification has begun,
                // otherwise run pressBackToFinish and redraw.
                if(ListenAppConfig.Preference.SUBSCRIPTION_VERIFY_PIN_STATUS_ON.getValue() == true)
                {
                    mLayout = LAYOUT.VERIFY_USER;
                    updateLayouts();
                }
                else
                {
                    pressBackToFinish();
                    mLayout = LAYOUT.LEGACY_UPGRADE;
                    updateLayouts();
                }
                break;
            default:
                pressBackToFinish();
                break;
        }
    }
}
