/*
 * Drives a phone-number sign-up screen. It reads launch extras into fields, requests an SMS PIN,
 * verifies it, loads a billing plan and subscribes, and after each server callback it moves the
 * screen by setting mLayout and calling the subclass's updateLayouts. The usual order is
 * requestPinCode, then verifyPin, then subscribe or handleJoin. A successful PIN request stores
 * mPhoneNumber and mCarrier, which verifyPin requires. mBillingPlan, taken from the intent or from
 * a plan fetch, gates subscribe and the store path. Subclasses draw the screens and carrier
 * spinner, while this class reaches their views by id, such as etVerifyPin, btnVerify and
 * etPhoneNumber. The SMS receiver fills the PIN field only while the activity sits between
 * onResume and onPause.
 */
package com.valsaro.callertunes.ui.intro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.api.PayloadType;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.ICarrierList;
import com.valsaro.callertunes.domain.components.authentication.ICarrierListCallback;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.domain.components.store.IStore;
import com.valsaro.callertunes.domain.components.store.IStoreResultCallback;
import com.valsaro.callertunes.domain.components.store.StoreError;
import com.valsaro.callertunes.domain.components.store.StoreRequest;
import com.valsaro.callertunes.domain.model.billing.BillingPlanType;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.foundation.activity.BaseFragmentActivity;
import com.valsaro.callertunes.foundation.layout.RnEditText;
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;
import com.valsaro.callertunes.ui.common.DialogMessage;
import com.valsaro.callertunes.ui.common.DialogProgress;
import com.valsaro.callertunes.ui.common.DialogUpdateApp;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.ToastMsgToCloseListen;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.tmo_legacy.BrowserActivity;

import java.util.Date;

public abstract class AbstractSubscriptionActivity extends BaseFragmentActivity {

	/**
	 * Log tag passed to UiUtils.log in handleIntent.
	 */
	private static final String TAG                        = "AbstractSubscriptionActivity";

	/**
	 * Request code constant; the onActivityResult override in this class ignores every result it
	 * receives.
	 */
	protected static final int  RC_REQUEST                 = 10001;

	/**
	 * Intent extra keys read by the handleIntent readers. The phone number key is read only by
	 * readPhoneNumberFromIntentOrPhoneInfo.
	 */
	protected static final String PARAM_IS_RBT_SUBSCRIBER    = "is_rbt_subscriber";
	protected static final String PARAM_UPGRADABLE           = "upgradable";
	protected static final String PARAM_SUBSCRIPTION_AUTH_KEY= "subscriptionAuthKey";
	protected static final String PARAM_PHONE_NUMBER         = "phone_number";
	protected static final String PARAM_CARRIER              = "carrier";
	protected static final String PARAM_BILLINGPLANS         = "billing_plans";
	protected static final String PARAM_UNSCRIPTION_DATE     = "unscription_date"; // yes, it's misspelled

	/**
	 * Analytics category that every GAUtils event in this class sends. setGACategory sets it first
	 * thing in onCreate.
	 */
	protected String                      mGaCategory;
	/**
	 * requestPinCode, verifyPin and subscribe each replace this with a new dialog. Other methods
	 * show or hide whichever instance is current.
	 */
	protected DialogProgress                  mProgressDialog;
	/**
	 * Payload returned by the store's requestPayload callback in handleJoin. It is stored even
	 * when the store reports an error.
	 */
	protected String                          mPayload                  = "";
	/**
	 * Current screen state. Code sets it before calling updateLayouts so the subclass can render
	 * the matching layout.
	 */
	protected LAYOUT                          mLayout                   = LAYOUT.INTRO;
	/**
	 * Set when a PIN request succeeds. verifyPin may overwrite it with non-empty text from the
	 * phone number field.
	 */
	protected String                          mPhoneNumber;
	/**
	 * Filled only by a non-null result from requestCarrierList, after which updateCarrierSpinner
	 * is called.
	 */
	protected ICarrierList                    mCarrierList;
	/**
	 * Comes from the carrier extra or from a successful PIN request. verifyPin returns early while
	 * this is null.
	 */
	protected ICarrier                        mCarrier;
	protected String                          mCarrierId;
	protected boolean                         mIsCompanyPhoneNumber;
	protected boolean                         mIsUpgradable;
	protected boolean                         mIsRbtSubscriber;
	protected String 						  mSubscriptionAuthKey;

	/**
	 * Plan used by subscribe. It is the first STANDARD plan from the intent, or a plan fetched by
	 * getStandardBillingPlan or getCampaignBillPlan. While it is null, subscribe and the store
	 * path of handleJoin do nothing, and isFreemiumBillingPlan returns true.
	 */
	protected IBillingPlan                    mBillingPlan;
	/**
	 * Non-null only when the intent carried a non-zero date extra. isSubscribedUser is based
	 * solely on this field.
	 */
	protected Date                            mUnsubscriptionDate;
	/**
	 * Created in onCreate and registered only between onResume and onPause.
	 */
	protected SmsReceiverForVerification      mSmsReceiver;
	/** Subscriber type of the current user */
	protected USER                            mUserType                 = USER.CTPBL_USER;

	/**
	 * True from the moment verifyPin or subscribe calls the server until its callback runs.
	 */
	private boolean                       mServerRequestProgress;
	/**
	 * Set by the first Back press and cleared by a delayed runnable; see pressBackToFinish.
	 */
	private boolean                           mBackKeyPressed           = false;
	/**
	 * Holds the result of the most recent verifyPin call.
	 */
	private AuthenticationError mAuthenticationError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before any other work so the analytics category is set before anything can send an
		// event.
		setGACategory();

		// A dialog exists from creation onward, so methods such as registerAwaiter can show it
		// without a null check.
		mProgressDialog = DialogProgress.createDialogWithMessage(this, R.string.common_indicator_please_wait_msg);
		// The receiver only gets its PIN listener here; registration for SMS broadcasts happens in
		// onResume.
		initSmsReceiver();
		// Extras are read last, after the dialog and receiver exist.
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    /**
     * The category depends on whether the install is MAT-linked, giving "Subscription_MAT" or
     * "Subscription_Organic".
     */
    private void setGACategory() {
        if (IntroUtils.isMATLinked(this)) {
            mGaCategory = "Subscription_MAT";
        } else {
            mGaCategory = "Subscription_Organic";
        }
    }

	/**
	 * Screen states that subclasses render in updateLayouts. This class switches between them
	 * after server callbacks.
	 */
	protected enum LAYOUT {
		INTRO,
		VERIFY_USER,
		UNSUPPORTED_CARRIER,
		CONFIRM,
		SHOW_INTRO_ANIMATION,
		SHOW_UH_OH,
		LEGACY_UPGRADE ,
		INTRO_CONFIRM,
		LEGACY_UPGRADE_CONFIRM, MIGRATION_EULA
	}

	/**
	 * User categories. getSubscriptionUserType returns one of the last three, so CTPBL_USER
	 * appears only as the field's starting value.
	 */
	protected enum USER {
		CTPBL_USER,
		NON_RBT_USER,
		LEGACY_CT_USER,
		D2C_LISTEN_USER
	}

	/**
	 * verifyPin calls the boolean form with false after a successful PIN request and with true for
	 * the legacy confirm path. Every other transition uses the no-argument form.
	 */
	protected abstract void updateLayouts();
	protected abstract void updateLayouts(boolean isInitialLoading);
	/**
	 * Called only after a non-null carrier list has been stored in mCarrierList.
	 */
	protected abstract void updateCarrierSpinner();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Called from onCreate and onNewIntent. Most readers reset their field before reading. The
	 * carrier and the billing plan are kept when a new intent lacks those extras.
	 */
	private void handleIntent(Intent intent) {
		UiUtils.log(TAG, "handleIntent()");

		readRbtSubscriberStatusFromIntent(intent);
		readUpgradableFromIntent(intent);
		readSubscriptionAuthKeyFromIntent(intent);
		readCarrierFromIntent(intent);
		readBillingPlansAndUnsubscriptionDateFromIntent(intent);
	}

	/**
	 * Prefers the phone number extra and falls back to the device number when the extra is
	 * missing, null or empty. It returns "" when neither source has a number.
	 */
	protected String readPhoneNumberFromIntentOrPhoneInfo(Intent intent) {
		String result = "";
		if (intent != null && intent.hasExtra(PARAM_PHONE_NUMBER)) {
			result = intent.getStringExtra(PARAM_PHONE_NUMBER);
		}

		if (TextUtils.isEmpty(result)
				&& ListenApp.instance().phone() != null) {
			String fromPhone = ListenApp.instance().phone().getNumber();

			if(!TextUtils.isEmpty(fromPhone)) {
				result = fromPhone;
			}
		}

		return result;
	}

	/**
	 * The flag goes back to false before reading, so an intent without the extra clears an earlier
	 * true value.
	 */
	protected void readRbtSubscriberStatusFromIntent(Intent intent) {
		mIsRbtSubscriber = false;
		if (intent == null) return;

		if (intent.hasExtra(PARAM_IS_RBT_SUBSCRIBER)) {
			mIsRbtSubscriber = intent.getBooleanExtra(PARAM_IS_RBT_SUBSCRIBER, false);
		}
	}

	/**
	 * Same reset-then-read pattern as the subscriber flag. Together they decide
	 * isCallerTunesLegacySubscriber and getSubscriptionUserType.
	 */
	protected void readUpgradableFromIntent(Intent intent) {
		mIsUpgradable = false;
		if (intent == null) return;

		if (intent.hasExtra(PARAM_UPGRADABLE)) {
			mIsUpgradable = intent.getBooleanExtra(PARAM_UPGRADABLE, false);
		}
	}

	/**
	 * Starts from "" so later string comparisons have a value when the extra is absent.
	 */
	protected void readSubscriptionAuthKeyFromIntent(Intent intent) {
		mSubscriptionAuthKey = "";
		if (intent == null) return;

		if (intent.hasExtra(PARAM_SUBSCRIPTION_AUTH_KEY)) {
			mSubscriptionAuthKey = intent.getStringExtra(PARAM_SUBSCRIPTION_AUTH_KEY);
		}
	}

	/**
	 * The extra holds carrier JSON that the app serializer turns into an ICarrier. A null or empty
	 * string leaves mCarrier unchanged.
	 */
	protected void readCarrierFromIntent(Intent intent) {
		if (intent == null) return;
		if (!intent.hasExtra(PARAM_CARRIER)) return;

		String carrierString = intent.getStringExtra(PARAM_CARRIER);

		if (carrierString != null && carrierString.length() > 0) {
			StructuredStorageJSON storage = StructuredStorageJSON.createFromString(carrierString);
			mCarrier = ListenApp.instance().serializer().readCarrier(storage);
		}
	}

	/**
	 * Parses the plan list JSON and keeps the first STANDARD plan. A date of 0 counts as absent:
	 * with no date extra, or an extra of 0, mUnsubscriptionDate stays null and isSubscribedUser
	 * returns false.
	 */
	protected void readBillingPlansAndUnsubscriptionDateFromIntent(Intent intent) {
		IBillingPlanList billingPlans = null;
		mUnsubscriptionDate = null;

		if (intent == null) return;

		if (intent.hasExtra(PARAM_BILLINGPLANS)) {
			String startingIntentPlans = intent.getStringExtra(PARAM_BILLINGPLANS);
			IndexedStorageJSON billingPlansJson = IndexedStorageJSON.createFromString(startingIntentPlans);

			billingPlans = ListenApp.instance().serializer().readBillingPlanList(billingPlansJson);
		}

		long unsubscriptionDate = 0;

		if (intent.hasExtra(PARAM_UNSCRIPTION_DATE)) {
			unsubscriptionDate = intent.getLongExtra(PARAM_UNSCRIPTION_DATE, 0);
		}

		if (unsubscriptionDate != 0) {
			mUnsubscriptionDate = new Date(unsubscriptionDate);
		}

		// If no plan in the list is STANDARD, mBillingPlan keeps whatever value it had before.
		if (billingPlans != null) {
			for(IBillingPlan planInList : billingPlans) {
				if (planInList.getType() == BillingPlanType.STANDARD) {
					mBillingPlan = planInList;
					break;
				}
			}
		}
	}

	/**
	 * A user counts as subscribed exactly when an unsubscription date was supplied.
	 */
	protected boolean isSubscribedUser() {
		return (mUnsubscriptionDate != null);
	}

	// Handlers
	private void initSmsReceiver() {
		// The listener fills the PIN field from an incoming verification SMS. It takes only codes
		// of 1 to 4 characters, so "12345" or an empty code is ignored. It relies on the current
		// layout containing etVerifyPin.
		mSmsReceiver = new SmsReceiverForVerification();
		mSmsReceiver.setOnSmsReceiver(new SmsReceiverForVerification.OnPinCodeListener() {
			@Override
			public void onPinCodeReceived(String pinCode) {
				if (TextUtils.isEmpty(pinCode) || (pinCode.length() > 4)) {
					return;
				}

				EditText etCode = findViewById(R.id.etVerifyPin);
				etCode.setText(pinCode);
				// Moves the cursor to the end of the inserted code.
				etCode.setSelection(pinCode.length());
			}
		});
	}

	// Actions
	protected void requestPinCode(final String phoneNumber, final ICarrier carrier) {

		// Returns silently without a phone number or a carrier id, so no dialog or analytics event
		// appears.
		if (TextUtils.isEmpty(phoneNumber) || carrier == null || TextUtils.isEmpty(carrier.getId())) return;

			GAUtils.sendEventToGA(this, mGaCategory, "API", "RequestPIN", null, null);

			// Ui
			if (mProgressDialog != null) {
				mProgressDialog.hide();
			}
			mProgressDialog = DialogProgress.createDialogWithMessage(this, R.string.common_indicator_please_wait_msg);
			mProgressDialog.show();

			final Button btnGetPinCode = findViewById(R.id.btnGetPinCode);
			// Disabled to block repeat requests. Only the INVALID_MSISDN and default outcomes
			// enable it again.
			btnGetPinCode.setEnabled(false);

			final EditText etVerifyPin = findViewById(R.id.etVerifyPin);

			// request pin
			ListenApp.instance().authentication().requestPIN(
					phoneNumber, 
					carrier, 
					new IAuthenticationCallback() {

						@Override
						public void onComplete(AuthenticationError e) {
							if (mProgressDialog != null) {
								mProgressDialog.hide();
							}
							
							// The first switch only records analytics. The second switch drives
							// the UI.
							switch(e) {
							case NONE:
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this, 
										mGaCategory, "API", "RequestPIN_Rst", "Succeeded", null);
								break;
							default:
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this, 
										mGaCategory, "API", "RequestPIN_Rst", "Failed", null);
								break;
							}

							switch (e) {
							case NONE:
							// NOT_ALREADY_SUBSCRIBER is handled like success. Phone and carrier
							// are stored for verifyPin, and the PIN field is unlocked for numeric
							// entry.
							case NOT_ALREADY_SUBSCRIBER:
								Toast.makeText(
										AbstractSubscriptionActivity.this,
										R.string.membership_auth_phone_number_btn_click_toast_msg,
										Toast.LENGTH_SHORT).show();
								// These two fields are the preconditions that verifyPin checks.
								mPhoneNumber = phoneNumber;
								mCarrier = carrier;

								etVerifyPin.setEnabled(true);
								etVerifyPin.setInputType(InputType.TYPE_CLASS_NUMBER);
								etVerifyPin.requestFocus();

								updateLayouts(false);
								break;
							// The button stays disabled after a network failure.
							case CAN_NOT_CONNECT_TO_SERVER:
								NetworkErrorPopup.show(AbstractSubscriptionActivity.this);
								break;
							case INVALID_MSISDN:
								Toast.makeText(
										AbstractSubscriptionActivity.this,
										R.string.membership_auth_err_msg_invalid_msisdn,
										Toast.LENGTH_SHORT).show();
								btnGetPinCode.setEnabled(true);
								break;
							// These outcomes show nothing and leave the button disabled.
							case NOT_SUPPORTED_USER_TYPE:
								break;
							case INVALID_APP_VERSION:
								DialogUpdateApp.forceUpdate(AbstractSubscriptionActivity.this);
								break;
							case UNSUPPORTED_CARRIER:
							case PAYMENT_NOT_SUPPORTED:
							case ACCOUNT_IS_SUSPENDED:
							case AUTH_NOT_SUPPORTED_USER_ERROR:
								break;
							default:
								Toast.makeText(
										AbstractSubscriptionActivity.this,
										R.string.membership_auth_err_msg_invalid_msisdn,
										Toast.LENGTH_SHORT).show();
								btnGetPinCode.setEnabled(true);
								break;
							}
						}

						// This callback overload does nothing for PIN requests.
						@Override
						public void onComplete(AuthenticationErrorState e) {
						}
					});
	}

	/**
	 * Convenience overload that sends no auth key, marks the user not upgradable and sends no
	 * store token.
	 */
	protected void verifyPin(final String pin, final boolean automaticSubscribe) {
		verifyPin( pin,  automaticSubscribe, null, false, null);
	}

	protected void verifyPin(final String pin, final boolean automaticSubscribe, String subscriptionAuthKey, boolean isUpgradable, String playStoreAuthToken) {

		// Needs mPhoneNumber and mCarrier, which a successful requestPinCode sets, plus a
		// non-empty pin. Otherwise it returns without any UI change.
		if (TextUtils.isEmpty(mPhoneNumber) || mCarrier == null || TextUtils.isEmpty(pin)) return;

			GAUtils.sendEventToGA(this, mGaCategory, "API", "VerifyPin", null, null);

			final EditText etVerifyPin = findViewById(R.id.etVerifyPin);
			final Button btnVerify = findViewById(R.id.btnVerify);

			// Ui
			if (mProgressDialog != null) {
				mProgressDialog.hide();
			}
			
			mProgressDialog = DialogProgress.createDialogWithMessage(this, 
					R.string.common_indicator_please_wait_msg);
			mProgressDialog.show();
			btnVerify.setEnabled(false);
			UiUtils.hideKeyboard(this);
			// Cleared in the callback, before any of the switches run.
			mServerRequestProgress = true;

			// Text typed in the phone field takes precedence over the number stored when the PIN
			// was requested.
			RnEditText phoneText = findViewById(R.id.etPhoneNumber);
			if(!TextUtils.isEmpty(phoneText.getText().toString())) {
				mPhoneNumber = phoneText.getText().toString();
			}

			ListenApp.instance().authentication().verifyPIN(
					mPhoneNumber, 
					mCarrier, 
					pin,
					subscriptionAuthKey,
					isUpgradable,
					playStoreAuthToken,
					new IAuthenticationCallback() {

						@Override
						public void onComplete(AuthenticationError e) {
							// No null check is needed here because the dialog was created just
							// before the request.
							mProgressDialog.hide();

							mAuthenticationError = e;
							mServerRequestProgress = false;
							
							// Analytics labels: NONE is logged as "SubscribedUser",
							// NOT_ALREADY_SUBSCRIBER as "Succeeded", and everything else as
							// "Failed".
							switch(e) {
							case NONE:
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this, 
										mGaCategory, "API", "VerifyPIN_Rst", "SubscribedUser", null);
								break;
							case NOT_ALREADY_SUBSCRIBER:
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this, 
										mGaCategory, "API", "VerifyPIN_Rst", "Succeeded", null);
								break;
							default:
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this, 
										mGaCategory, "API", "VerifyPIN_Rst", "Failed", null);
								break;
							}

							// Second switch shows messages. The cases that break at once show
							// nothing here and rely on the third switch to change the screen.
							switch (e) {
							case NONE:
							case NOT_ALREADY_SUBSCRIBER:
							case NOT_SUPPORTED_USER_TYPE:
							case INVALID_APP_VERSION:
							case UNSUPPORTED_CARRIER:
							case PAYMENT_NOT_SUPPORTED:
							case ACCOUNT_IS_SUSPENDED:
							case AUTH_NOT_SUPPORTED_USER_ERROR:
							case D2C_LISTEN_SUBSCRIBER:
							case LEGACY_CALLER_TUNES_SUBSCRIBER:
								break;
							case CAN_NOT_CONNECT_TO_SERVER:
								NetworkErrorPopup.show(AbstractSubscriptionActivity.this);
								break;
							case INVALID_PIN:
								Toast.makeText(
										AbstractSubscriptionActivity.this,
										R.string.membership_auth_err_msg_invalid_pin,
										Toast.LENGTH_SHORT).show();
								break;
							case INVALID_MSISDN:
								IntroUtils.showSubscribeFailure(AbstractSubscriptionActivity.this);
								break;
							case PIN_REQUEST_LOCKED:
								DialogMessage.show(
										AbstractSubscriptionActivity.this, 
										R.string.error_pin_request_locked_title,
										R.string.error_pin_request_locked_msg, 
										R.string.common_btn_ok_title,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								break;
							case PIN_VERIFICATION_LOCKED:
								DialogMessage.show(
										AbstractSubscriptionActivity.this, 
										R.string.error_pin_verification_locked_title,
										R.string.error_pin_verification_locked_msg, 
										R.string.common_btn_ok_title,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										});
								break;
							case PIN_EXPIRED:
								Toast.makeText(
										AbstractSubscriptionActivity.this,
										R.string.membership_auth_err_msg_expired_pin,
										Toast.LENGTH_SHORT).show();
								break;
							case USER_AUTHENTICATION_FAILED:
								IntroUtils.showSubscribeFailure(AbstractSubscriptionActivity.this);
								break;
							case INVALID_BILLING_TOKEN:
								IntroUtils.showSubscribeFailure(AbstractSubscriptionActivity.this);
								break;
							case SUSPENDED_MSISDN:
								ExceptionCasesActivity.suspendedMsisdnException(AbstractSubscriptionActivity.this);
								break;
							default:
								IntroUtils.showSubscribeFailure(AbstractSubscriptionActivity.this);
								break;
							}

							// Third switch decides navigation. Every case not listed, including
							// INVALID_MSISDN, PIN_EXPIRED and network failure, lands on
							// VERIFY_USER.
							switch (e) {
							case NONE:
								// An account whose migration source is "LISTEN" and has no EULA
								// consent goes to MIGRATION_EULA. Any exception while reading the
								// account falls back to the intro animation.
								try {
									IAccount account = ListenApp.instance().getAccount();
									if (account.getMigrationSource().equalsIgnoreCase("LISTEN") && !account.isEulaConsent()) {
										mLayout = LAYOUT.MIGRATION_EULA;
										updateLayouts();
									} else {
										mLayout = LAYOUT.SHOW_INTRO_ANIMATION;
										updateLayouts();
									}
								} catch (Exception exp) {
									exp.printStackTrace();
									mLayout = LAYOUT.SHOW_INTRO_ANIMATION;
									updateLayouts();
								}
								break;
							// With automaticSubscribe set, a verified non-subscriber goes straight
							// to subscribe instead of back to INTRO.
							case NOT_ALREADY_SUBSCRIBER:
								if (automaticSubscribe) {
									subscribe();
								} else {
									mLayout = LAYOUT.INTRO;
									updateLayouts();
								}
								break;
							// Clears the field and disables Verify until a new code is entered.
							// The keyboard is reopened after the ListenAppConst.Time._1_SECONDS
							// delay so it appears once the error message has shown.
							case INVALID_PIN:
							case PIN_REQUEST_LOCKED:
							case PIN_VERIFICATION_LOCKED:
								etVerifyPin.setText("");
								etVerifyPin.requestFocus();
								btnVerify.setEnabled(false);
								etVerifyPin.postDelayed(new Runnable() {

									@Override
									public void run() {
										UiUtils.showKeyboard(AbstractSubscriptionActivity.this, etVerifyPin);
									}
								}, ListenAppConst.Time._1_SECONDS);
								break;
							case D2C_LISTEN_SUBSCRIBER:
								mLayout = LAYOUT.SHOW_UH_OH;
								updateLayouts();
								break;
							// When DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION is true and the webview flag
							// is false, the number is saved and BrowserActivity opens. finish()
							// does not return, so the next check still runs and sets
							// LEGACY_UPGRADE in that case. With the webview flag set, the user
							// goes to CONFIRM instead.
							case LEGACY_CALLER_TUNES_SUBSCRIBER:
								if (ListenAppConfig.Preference.DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION.getValue(false)
										&& !ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue()) {
									if(!TextUtils.isEmpty(mPhoneNumber)) {
										ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_MSISDN.setValue(mPhoneNumber);
									}
									startActivity(new Intent(AbstractSubscriptionActivity.this, BrowserActivity.class));
									finish();
								}

								if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue()) {
									// go ahead with subscribed user view
									mLayout = LAYOUT.CONFIRM;
									updateLayouts(true);
								}
								else {
									mLayout = LAYOUT.LEGACY_UPGRADE;
									updateLayouts();
								}
								break;
							default:
								mLayout = LAYOUT.VERIFY_USER;
								updateLayouts();
								break;
							}
						}
						@Override
						public void onComplete(AuthenticationErrorState e) {
						}
					});
	}

	/**
	 * RBT subscribers, and carriers whose authentication supports carrier billing, subscribe
	 * directly. Otherwise a plan is required, a store payload is requested with the phone field
	 * text, and googleInAppSubscription runs whether or not the payload request succeeded.
	 */
	protected void handleJoin() {
		if (mIsRbtSubscriber) {
			subscribe();
		}
		// Handle based on capability of authenticator
		else if (ListenApp.instance().authentication().isCarrierBillingSupported()) {
			subscribe();
		} else {
			if (mBillingPlan == null) return;

			final IStore billingManager = ListenApp.instance().store();
			EditText etPhoneNumber = findViewById(R.id.etPhoneNumber);

			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			GAUtils.sendEventToGA(this, mGaCategory, "API", "RequestPayload", null, null);
			// Assumes the layout has etPhoneNumber. String.valueOf turns its text into a string
			// even when it is empty.
			billingManager.requestPayload(PayloadType.GOOGLE_IAS,
					String.valueOf(etPhoneNumber.getText()),
					new IStoreResultCallback<String>() {

						@Override
						public void onComplete(StoreRequest request, StoreError e, String payload) {
							if (mProgressDialog != null) {
								mProgressDialog.hide();
							}
							if (e == StoreError.NONE) {
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
										mGaCategory, "API", "RequestPayload_Result", "Succeeded", null);
							} else {
								GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
										mGaCategory, "API", "RequestPayload_Result", "Failed", null);
							}
							mPayload = payload;
							googleInAppSubscription();
						}
					});
		}
	}

	/**
	 * A plan with price 0 or lower subscribes immediately. A paid plan only sends the
	 * purchase-flow event in this method. It requires mBillingPlan to be non-null.
	 */
	protected void googleInAppSubscription() {
		if (mBillingPlan.getPrice() > 0) {
			GAUtils.sendEventToGA(this, mGaCategory, "API", "GooglePurchaseFlow", null, null);
		} else {
			subscribe();
		}
	}

	/**
	 * Returns without effect when no plan is loaded. Users without an unsubscription date are
	 * flagged to pick a default ringback tone at next startup. Three other preferences are reset
	 * before the request.
	 */
	protected void subscribe() {
		if (mBillingPlan == null) return;

		GAUtils.sendEventToGA(this, mGaCategory, "API", "Subscribe", null, null);

		 final ViewGroup btnConfirmNow = findViewById(R.id.btnConfirmNow);
		 final Button btnVerify = findViewById(R.id.btnVerify);

		if (isSubscribedUser()) {
			ListenAppConfig.Preference.NEED_TO_SELECT_DEFAULT_RBT_AT_STARTUP.setValue(false);
		} else {
			ListenAppConfig.Preference.NEED_TO_SELECT_DEFAULT_RBT_AT_STARTUP.setValue(true);
		}
		// reset preference values
		 ListenAppConfig.Preference.IS_PEOPLE_RECOMMENDED.setValue(false);
		ListenAppConfig.Preference.IS_PUSH_NOTIFICATION.setValue(true);
		ListenAppConfig.Preference.IS_ALLOWED_TO_SHOW_RBT_INFO.setValue(true);

		// Confirm Now stays disabled until the callback enables it again, whatever the result.
		if (btnConfirmNow != null) {
			btnConfirmNow.setEnabled(false);
		}
		// The campaign id is the plan's music search product id when one exists and is non-empty.
		// For example, a plan without that product sends "" as the campaign.
		String campaignId;
		if (mBillingPlan.getMusicSearchProduct() != null
				&& !TextUtils.isEmpty(mBillingPlan.getMusicSearchProduct().getId())) {
			campaignId = mBillingPlan.getMusicSearchProduct().getId();
		} else {
			campaignId = "";
		}

		mProgressDialog = DialogProgress.createDialogWithMessage(this, R.string
				.common_indicator_please_wait_msg);
		mProgressDialog.show();
		mServerRequestProgress = true;

		ListenApp.instance().authentication().subscribe(mBillingPlan.getId(), campaignId,
				new IAuthenticationCallback() {
					@Override
					public void onComplete(AuthenticationError e) {
						if (mProgressDialog != null) {
							mProgressDialog.hide();
						}
						// Cleared before the switches, so an exception inside them cannot leave
						// the flag set.
						mServerRequestProgress = false;

						if (btnConfirmNow != null) {
							btnConfirmNow.setEnabled(true);
						}

                        // Any exception thrown by either switch is printed and swallowed, leaving
                        // the screen as it is.
                        try {
                            switch (e) {
                            case NONE:
                                // The success label appends the plan type's text to "Success_".
                                // The three billing errors share one "BillingFail" label.
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                        "Success_" + mBillingPlan.getType().toString(), null);
                                break;
                            case BILLING_FAILED:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                        "BillingFail", null);
                                break;
                            case BILLING_UNAVAILABLE:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                        "BillingFail", null);
                                break;
                            case BILLING_UNSUPPORTED:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                		"BillingFail", null);
                                break;
                            case NOT_SUPPORTED_USER_TYPE:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                		"NotSupportedType", null);
                                break;
                            case BLOCK_CONTENT:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                		"BlockContent", null);
                                break;
                            case CARRIER_RBT_USER:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                		"CarrierRBTUser", null);
                                break;
                            case NO_LONGER_AVAILABLE:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst",
                                		"SubscriptionNotAvailable", null);
                                break;
                            default:
                                GAUtils.sendEventToGA(AbstractSubscriptionActivity.this,
                                		mGaCategory, "API", "Subscribe_Rst", "Failed", null);
                                break;
                            }
                           // cases are AuthenticationError ordinals
                           switch (e.ordinal()) {
                                case 0:
                                    // Same migration EULA check as verifyPin. Otherwise
                                    // SHOW_INTRO_ANIMATION_DONE decides between the intro
                                    // animation (true) and closing the activity together with the
                                    // authentication process (false). The fallback after an
                                    // exception makes the same choice.
                                    try {
                                        IAccount account = ListenApp.instance().getAccount();
                                        if (account.getMigrationSource().equalsIgnoreCase("LISTEN") && !account.isEulaConsent()) {
                                            mLayout = LAYOUT.MIGRATION_EULA;
                                            updateLayouts();
                                        } else if (ListenAppConfig.Preference.SHOW_INTRO_ANIMATION_DONE.getValue()){
                                            mLayout = LAYOUT.SHOW_INTRO_ANIMATION;
                                            updateLayouts();
                                        } else {
                                            finishActivityAndAuthProcess();
                                        }
                                    } catch (Exception exp) {
                                        exp.printStackTrace();
                                        if (ListenAppConfig.Preference.SHOW_INTRO_ANIMATION_DONE.getValue()){
                                            mLayout = LAYOUT.SHOW_INTRO_ANIMATION;
                                            updateLayouts();
                                        } else {
                                            finishActivityAndAuthProcess();
                                        }
                                    }
                                    break;
                               case 43:
                                   ExceptionCasesActivity.noLongerAvailableServiceException(AbstractSubscriptionActivity.this);
                                   break;
                                case 41:
                                    break;
                                case 2:
                                    NetworkErrorPopup.show(AbstractSubscriptionActivity.this);
                                    break;
                                case 17:
                                case 18:
                                case 20:
                                case 23:
                                case 24:
                                case 44:
                                    break;
                               case 38:
                                   ExceptionCasesActivity.suspendedMsisdnException(AbstractSubscriptionActivity.this);
                                   break;
                                default:
                                    IntroUtils.showSubscribeFailure(AbstractSubscriptionActivity.this);
                                    break;
                            }
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
					}
					@Override
					public void onComplete(AuthenticationErrorState e) {
					}
				});
	}

	/**
	 * Lets the authentication component exit before the activity finishes. The null check skips
	 * the exit when no component is present.
	 */
	protected void finishActivityAndAuthProcess() {
		if(ListenApp.instance().authentication() != null) {
			ListenApp.instance().authentication().exit();
		}
		finish();
	}

	/**
	 * Finds the first occurrence of each legal-text pattern from resources in the given text. Each
	 * found occurrence gets a span that opens a fixed web page with ACTION_VIEW, plus a white
	 * color span. The index test before each block decides whether it is applied.
	 */
	protected SpannableStringBuilder addClickablePartForSubscription(String textString) {

		SpannableStringBuilder str = new SpannableStringBuilder(textString);

		final String tncPattern = getString(R.string.subscription_pattern_terms_and_condition);
		String privacyPattern = getString(R.string.subscription_pattern_privacy_policy);
		String privacyCenterPattern = getString(R.string.subscription_pattern_privacy_center);
		String doNotSellPattern = getString(R.string.subscription_pattern_do_not_sell);

		int startIndexTerm = textString.indexOf(tncPattern);
		int startIndexPolicy = textString.indexOf(privacyPattern);
		int privacyCenterIndex = textString.indexOf(privacyCenterPattern);
		int doNotSellIndex = textString.indexOf(doNotSellPattern);


		// Both spans cover the same range, from startIndexTerm up to but not including
		// startIndexTerm plus the pattern length. The last argument, 0, passes no span flags.
		if (startIndexTerm > 0) {
			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if(mCarrierId == null) {
						mCarrierId = "";
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telco.example/responsibility/legal/terms-and-conditions"));
					startActivity(intent);
				}
			}, startIndexTerm, startIndexTerm + tncPattern.length(), 0);

			str.setSpan(new ForegroundColorSpan(Color.WHITE), startIndexTerm, startIndexTerm + tncPattern.length(), 0);
		}

		// The privacy policy link uses the same range and color as the terms link.
		if (startIndexPolicy >= 0) {
			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.telco.example/responsibility/privacy/privacy-policy"));
					startActivity(intent);
				}
			}, startIndexPolicy, startIndexPolicy + privacyPattern.length(), 0);

			str.setSpan(new ForegroundColorSpan(Color.WHITE), startIndexPolicy, startIndexPolicy + privacyPattern.length(), 0);
		}

		// Privacy center link, added only when the pattern's index passes the check above.
		if (privacyCenterIndex > 0) {
			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.telco.example/privacy-center"));
					startActivity(intent);
				}
			}, privacyCenterIndex, privacyCenterIndex + privacyCenterPattern.length(), 0);

			str.setSpan(new ForegroundColorSpan(Color.WHITE),
					privacyCenterIndex,
					privacyCenterIndex + privacyCenterPattern.length(), 0);
		}
		// Do-not-sell link, added the same way as the privacy center link.
		if (doNotSellIndex > 0) {
			str.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.telco.example/dns?brand=Magenta&site=NoSell_App&origin_url=com.valsaro.callertunes"));
					startActivity(intent);
				}
			}, doNotSellIndex, doNotSellIndex + doNotSellPattern.length(), 0);

			str.setSpan(new ForegroundColorSpan(Color.WHITE),
					doNotSellIndex,
					doNotSellIndex + doNotSellPattern.length(), 0);
		}

		return str;
	}

	/**
	 * Without a region name no request is sent, so mCarrierList and the spinner stay as they were.
	 */
	protected void initCarrierList() {
		String regionName = ListenApp.instance().getRegion();

		if (!TextUtils.isEmpty(regionName)) {
			requestCarrierList(regionName);
		}
	}

	/**
	 * A null carrier list is ignored, so a failed request leaves the previous list and spinner in
	 * place.
	 */
	protected void requestCarrierList(String regionName) {

		ListenApp.instance().authentication().getCarrierList(regionName,
				new ICarrierListCallback() {
					@Override
					public void onComplete(ICarrierList carrierList) {
						if (carrierList != null) {
							mCarrierList = carrierList;
							updateCarrierSpinner();
						}
					}
				});
	}

	/**
	 * MAT-linked installs try the campaign plan first, which itself falls back to the standard
	 * plan. Other installs fetch the standard plan.
	 */
	protected void getStandardOrCampaignBillingPlan() {
		if (IntroUtils.isMATLinked(this)) {
			getCampaignBillPlan();
		} else {
			getStandardBillingPlan();
		}
	}

	/**
	 * Shows the dialog while the plan list loads and hides it in the callback, whatever the
	 * result.
	 */
	private void getStandardBillingPlan() {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}
		IntroUtils.getBillingPlanList(new IStoreResultCallback<IBillingPlanList>() {
			@Override
			public void onComplete(StoreRequest request, StoreError error,
			                       IBillingPlanList billingPlanList) {
				if (mProgressDialog != null) {
					mProgressDialog.hide();
				}

				// The list is used only for the plan-list request and only when it has a first
				// plan. Layouts update only if a STANDARD plan is found, and the formatted price
				// is saved for the insufficient-funds screen.
				if (request == StoreRequest.GET_BILLING_PLAN_LIST
						&& billingPlanList != null
						&& billingPlanList.getBillingPlan(0) != null) {

					for (IBillingPlan planInList : billingPlanList) {
						if (planInList.getType() == BillingPlanType.STANDARD) {
							mBillingPlan = planInList;

							ListenAppConfig.Preference.EXCEPTION_INSUFFICIENT_FUNDS_PRICE.setValue(
									mBillingPlan.getCurrencySymbolAndFormattedPrice());
							updateLayouts();
							break;
						}
					}
				}
			}
		});
	}

	/** Requests the campaign billing plan when a MAT campaign id is available. */
	protected void getCampaignBillPlan() {
		// With no campaign id, the screen updates with the current plan and nothing is fetched.
		if (TextUtils.isEmpty(IntroUtils.getMatCampaignId(this))) {
			updateLayouts();
			return;
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
			IntroUtils.getCampaignBillingPlan(
					IntroUtils.getMatCampaignId(this),
					IntroUtils.getMatMusicSearchTitle(this),
					IntroUtils.getMatMusicSearchArtist(this),
					new IStoreResultCallback<IBillingPlan>() {
						@Override
						public void onComplete(StoreRequest request, StoreError error,
						                       IBillingPlan billingPlan) {
							if (mProgressDialog != null) {
								mProgressDialog.hide();
							}
							// A campaign plan is used only without error and with a non-empty id.
							// Any other campaign result falls back to getStandardBillingPlan,
							// which shows the dialog again.
							if (request == StoreRequest.GET_CAMPAIGN_BILLING_PLAN) {
								if (error == StoreError.NONE && billingPlan != null && !TextUtils.isEmpty(billingPlan.getId())) {
									mBillingPlan = billingPlan;
									showToastMsgForCampaignIfNeeded(mBillingPlan.getMusicSearchMethod());
									updateLayouts();
								} else {
									//if campaign is not available. Trying to get standard billing plan.
									getStandardBillingPlan();
								}
							}
						}
					});
		}
	}

	/**
	 * Toast messages are used only for the codes "Artist" and "TopRandom". Other codes, and null
	 * or empty codes, show nothing. The format string gets the song name first and the artist
	 * second.
	 */
	protected void showToastMsgForCampaignIfNeeded(String musicSearchTypeCode) {
		if (TextUtils.isEmpty(musicSearchTypeCode)) {
			return;
		}

		String songName = IntroUtils.getMatMusicSearchTitle(this);
		String artistName = IntroUtils.getMatMusicSearchArtist(this);

		if (musicSearchTypeCode.equals("Artist")) {
			Toast.makeText(this,
					String.format(getString(R.string.subscription_campaign_notice_only_artist_matched), songName, artistName), Toast.LENGTH_LONG).show();
		} else if (musicSearchTypeCode.equals("TopRandom")) {
			Toast.makeText(this,
					String.format(getString(R.string.subscription_campaign_notice_no_matched), songName, artistName), Toast.LENGTH_LONG).show();
		}
	}

	// Subscription utilities
	protected void registerAwaiter(String email, ICarrier carrier) {

		// Returns silently without an email or carrier id. An email that fails the pattern check
		// shows a toast instead of sending a request.
		if (TextUtils.isEmpty(email) || carrier == null || TextUtils.isEmpty(carrier.getId())) return;

			if (!isValidEmail(email)) {
				Toast.makeText(this, R.string.membership_auth_invalid_email_msg,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// No null check here; this relies on onCreate having created the dialog.
			mProgressDialog.show();

			ListenApp.instance().authentication().registerAwaiter(
					email, 
					carrier, 
					new IAuthenticationCallback() {

						@Override
						public void onComplete(AuthenticationError e) {
							// A failed registration shows the error popup; the cache flush and
							// thank-you dialog follow a success.
							mProgressDialog.hide();
							if (e != AuthenticationError.NONE) {
								UiUtils.showGenericErrorDialog(AbstractSubscriptionActivity.this);
								return;
							}
							// flush cache here
							ListenApp.instance().removeCache();
							

							DialogMessage.show(
									AbstractSubscriptionActivity.this, 
									R.string.membership_auth_thank_you_popup_title,
									R.string.membership_auth_thank_you_popup_msg, 
									R.string.common_btn_ok_title,
									new DialogInterface.OnClickListener() {

										// Closing the thank-you dialog finishes the whole app. Any
										// exception from that is printed and swallowed.
										@Override
										public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                dialog.dismiss();
                                                ListenApp.instance().finish();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
										}
									});
						}
						@Override
						public void onComplete(AuthenticationErrorState e) {
						}
					});
	}

	/**
	 * Null or empty input is rejected before the Android email pattern is applied to the whole
	 * string.
	 */
	protected boolean isValidEmail(String emailStr) {
		if(TextUtils.isEmpty(emailStr)) return false;
		return Patterns.EMAIL_ADDRESS.matcher(emailStr).matches();
	}

	/** Common implementation of Back key to close Listen. */
	protected void pressBackToFinish() {
		// A second Back press within 3500 ms closes the toast, the preview play count manager and
		// the app. A first press shows the close hint toast and arms the flag, which the delayed
		// runnable clears.
		if (mBackKeyPressed) {
			ToastMsgToCloseListen.getInstance().dismiss();
			ListenApp.instance().getPreviewPlayCountManager().close();
			ListenApp.instance().finish();
		} else {
			ToastMsgToCloseListen.getInstance().show();

			Handler backKeyHandler = new Handler();
			backKeyHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBackKeyPressed = false;
				}
			}, 3500);
			mBackKeyPressed = true;
		}
	}

	/**
	 * A missing plan is treated as freemium, and so is a plan of type FREEMIUM. Every other type
	 * returns false.
	 */
	protected boolean isFreemiumBillingPlan() {
		// when we have no billing plan info, consider it freemium.
		if (mBillingPlan == null) return true;

		if (mBillingPlan.getType() == BillingPlanType.FREEMIUM) {
			return true;
		}

		return false;
	}

	protected boolean is3GNetwork() {
		IPhone phone = ListenApp.instance().phone();
		// Both the network and the authentication result must report 3G. The phone component is
		// used without a null check.
		return phone.is3GNetwork() && phone.is3GAuthResult();
	}

	/**
	 * True only when the user is both an RBT subscriber and upgradable, the same test as the
	 * LEGACY_CT_USER branch of getSubscriptionUserType.
	 */
	protected boolean isCallerTunesLegacySubscriber() {
		return mIsRbtSubscriber && mIsUpgradable;
	}

	/**
	 * This method checks the type of user.
	 * @return USER type
	 */
	protected USER getSubscriptionUserType() {
		// Also stores the result in mUserType. The auth key comparison ignores case, so a
		// subscriber who is not upgradable with key "NULL" becomes D2C_LISTEN_USER, while one with
		// key "" becomes NON_RBT_USER.
		if (mIsRbtSubscriber && mIsUpgradable) {
			// D2C Caller Tunes subscriber
			mUserType = USER.LEGACY_CT_USER;
		} else if (mIsRbtSubscriber && !mIsUpgradable
				&& mSubscriptionAuthKey.equalsIgnoreCase("null")) {
			// Subscribed existing Listen user
			mUserType = USER.D2C_LISTEN_USER;
		} else {
			// Not subscribed user
			mUserType = USER.NON_RBT_USER;
		}

		return mUserType;
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Registers for incoming SMS with the highest priority so this receiver sees
			// verification messages before lower-priority receivers. Registration exceptions are
			// printed and ignored.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			intentFilter.setPriority(Integer.MAX_VALUE);

			if (mSmsReceiver != null) {
				registerReceiver(mSmsReceiver, intentFilter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			if (mSmsReceiver != null) {
				// Unregisters before super.onPause, matching the registration in onResume. The
				// catch covers a receiver that was never registered.
				unregisterReceiver(mSmsReceiver);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity reads the new intent's extras again, using the same reset rules as at
		// creation.
		handleIntent(intent);
	}
}
