/*
 * Authentication state that tries to identify the user from the mobile data network before falling
 * back to a phone-number check. On entry it records the network operator name and picks a request
 * flow from the default server address. For an "https" address it sends a fresh random seed,
 * decrypts the Triple-DES-encrypted MSISDN returned with that seed, and then asks for the network
 * user info with that number and the carrier ids. Otherwise it asks for the network user info with
 * no number at all. Each response is reduced to one AuthenticationError, which decides the move to
 * the authenticated, waiting-subscription, error or MSISDN-checking state.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import android.text.TextUtils;
import android.util.Base64;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.ApiStatusParser;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationErrorState;
import com.valsaro.callertunes.domain.components.authentication.impl.JSONResultParser;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;
import com.valsaro.callertunes.ui.common.GAUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;

public class CHECKING_USER_FROM_DATA_NETWORK_STATE extends AuthenticationCenterState {

	public static final String TAG = "CHECKING_USER_FROM_DATA_NETWORK_STATE";
	/**
	 * Filled in onEnter from the phone's operator name, before any request is sent; it is attached
	 * to the error state only when the server answers NOT_SUPPORTED_USER_TYPE.
	 */
	private String mCarrierName;
	/**
	 * Appended to the per-request seed to form the decryption key for the encrypted MSISDN.
	 */
	private static final String RESERVED_SEED_ADDITIONAL_KEY = "LISTENSERVICE";
	/**
	 * Passed as the third argument of every getNetworkUserInfo call in this state.
	 */
	private static final boolean DO_NOT_CARE_THIS_PARAMETER = false;

	/**
	 * Written just before checkNetworkUserInfo is sent and read again in its callback to rebuild
	 * the key, so the seed in the request and the one used to decrypt are the same string.
	 */
	private String mSeed;

	private void readPhoneInfo() {
		mCarrierName = getPhone().getNetworkOperatorName();
	}

	private void checkUserInfoFromDataNetwork() {
		String serverAddress = ListenApp.instance().getDefaultServerAddress();
		// Only the https flow carries the seed and the encrypted MSISDN; the other flow sends null
		// number and carrier ids and relies on the server alone.
		if (serverAddress.startsWith("https")) {
			requestCheckAndGetNetworkUserInfo();
		} else {
			requestGetNetworkUserInfo();
		}
	}

	/**
	 * Two chained asynchronous calls: the first returns the encrypted MSISDN and carrier ids, and
	 * the second, sent from inside the first callback, returns the account outcome. Any failure in
	 * the first step goes straight to the MSISDN check.
	 */
	private void requestCheckAndGetNetworkUserInfo() {
		mSeed = getRandomSeed();
		getAuthApi().checkNetworkUserInfo(mSeed, new IListenApiListener<JSONObject>() {
			@Override
			public void onDoneListenApi(ListenApiStatus apiStatus,
					JSONObject jsonObject) {
				AuthenticationErrorState errorState = new AuthenticationErrorState();
				errorState.setAuthenticationError(ApiStatusParser.parseApiStatus(apiStatus));
				// The transport status is checked first; only when it reports NONE is the JSON
				// body parsed for an error detail, and the parser's result replaces the error
				// state object.
				errorState = errorState.getAuthenticationError() == AuthenticationError.NONE ? JSONResultParser.parseErrorDetail(jsonObject) : errorState;
				if (errorState.getAuthenticationError() == AuthenticationError.NONE) {
					String encryptedMsisdn = JSONResultParser.getEncryptedMsisdn(jsonObject);
					List<String> carrierIds = JSONResultParser.getCarrierIds(jsonObject);

					// For example, a 24-character seed plus the 13-character constant gives a
					// 37-character key, which decodeTripleDES hashes down to key bytes.
					String key = mSeed + RESERVED_SEED_ADDITIONAL_KEY;
					String decryptedMsisdn = decodeTripleDES(encryptedMsisdn, key);

					// A null from decodeTripleDES (empty input, empty key or any decryption
					// failure) and a missing carrier id list both lead to the MSISDN check rather
					// than an error.
					if (carrierIds == null || TextUtils.isEmpty(decryptedMsisdn)) {
						transitionTo_CHECKING_MSISDN_STATE();
					} else {
						getAuthApi().getNetworkUserInfo(decryptedMsisdn, carrierIds, DO_NOT_CARE_THIS_PARAMETER, new IListenApiListener<JSONObject>() {
							@Override
							public void onDoneListenApi(ListenApiStatus apiStatus,
									JSONObject jsonObject) {

								AuthenticationErrorState errorState = new AuthenticationErrorState();
								errorState.setAuthenticationError(ApiStatusParser.parseApiStatus(apiStatus));
								errorState = errorState.getAuthenticationError() == AuthenticationError.NONE ? JSONResultParser.parseErrorDetail(jsonObject) : errorState;
								// Recorded before the switch, so the carrier-billing flag is
								// stored whatever outcome the response has.
								setCarrierBillingSupported(JSONResultParser.isCarrierBillingSupported(jsonObject));

								switch(errorState.getAuthenticationError()) {
								case NONE:
									boolean hasResult = JSONResultParser.hasResultInResponse(jsonObject);
									String accessToken = JSONResultParser.parseAccessToken(jsonObject);
									saveAccessToken(accessToken);
									String deviceNotificationId = JSONResultParser.parseDeviceNotiId(jsonObject);
									saveDeviceNotiIdAndCheckWhetherDefaultRbtSettingPopupShows(deviceNotificationId);
									ICarrier detectedCarrier = JSONResultParser.parseDetectedCarrier(jsonObject, getSerializer());
									IAccount account = getAccount();

									// An access token is saved even when empty, but only a
									// response with both a result and a non-empty token goes on to
									// the account checks. The checks run in a fixed order: a
									// missing account, then IAP suspension, then trial suspension,
									// then general suspension, then the METROPCS billing type, and
									// the first match wins.
									if (hasResult && !TextUtils.isEmpty(accessToken)) {
										if(account == null) {
											transitionTo_ERROR_STATE(AuthenticationError.UNKNOWN);
										}
										else if(isIAPSuspended(account)) {
											transitionTo_ERROR_STATE(AuthenticationError.IAP_SUSPENDED, account);
										}
										else if(isTrialSuspended(account)) {
											transitionTo_ERROR_STATE(AuthenticationError.TRIAL_SUSPENDED, account);
										}
										else if(isSuspended(account)) {
											transitionTo_ERROR_STATE(AuthenticationError.ACCOUNT_IS_SUSPENDED);
										}
										else if(account.getUserBillingType() == UserBillingType.METROPCS) {
											transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
										}
										else {
											//Success, save the auth infos
											setExistingUser(true);
											// Unlike the non-https flow, detectedCarrier is passed
											// here without a null check.
											saveRegionCode(detectedCarrier);
											transitionTo_AUTHENTICATED_STATE();
										}
										// Set after the account checks, so a user sent to an error
										// state above is still marked as a 3G user.
										ListenAppConfig.Preference.AUTH_IS_3G_USER.setValue(true);

									} else {
										// SIM authentication succeeded but the response has no result: fall back to the MSISDN check
										transitionTo_CHECKING_MSISDN_STATE();
									}
									GAUtils.sendEventToGA(ListenApp.instance().context(), "PhoneNumberAuth", "SIMAuth", "Success", "Subscribed", 1L);
									GAUtils.sendEventToGA(ListenApp
											.instance()
											.context(), "Auth_3G_Result", "",
											"Subscribe", null, null);
									break;

								case D2C_LISTEN_SUBSCRIBER:
								case LEGACY_CALLER_TUNES_SUBSCRIBER:
								case NOT_ALREADY_SUBSCRIBER:
									String subscriptionAuthKey = JSONResultParser.parseSubscriptionAuthKey(jsonObject);
									boolean isRingbackToneSubscribed = JSONResultParser.parseRbtSubscriptionStatus(jsonObject);
									boolean isUpgrade = JSONResultParser.parseUpgradable(jsonObject);
									String phoneNumber = JSONResultParser.parseDetectedPhoneNumber(jsonObject);
									ICarrier detectedCarrier2 = JSONResultParser.parseDetectedCarrier(jsonObject, getSerializer());
									String carrierName = detectedCarrier2 != null ? detectedCarrier2.getName() : "";
									IBillingPlanList billingPlanList = JSONResultParser.parseBillingPlanList(jsonObject, getSerializer());
									Date unsubscriptionDateTime = JSONResultParser.parseUnsubscriptionDate(jsonObject, getSerializer());
									Date trialSubscriptionDateTime = JSONResultParser.parseTrialEndDate(jsonObject, getSerializer());
									String billingType = JSONResultParser.parseUserBillingType(jsonObject);

									// A METROPCS billing type ends the flow before the 3G-user
									// flag is set and before any analytics event is sent, because
									// the break leaves the switch.
									if(billingType.equalsIgnoreCase(UserBillingType.METROPCS.toString())) {
										transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
										break;
									}
									else {

										ListenAppConfig.Preference.AUTH_IS_3G_USER.setValue(true);
										// In this flow the upgrade flag is not consulted, so any
										// RBT subscriber without a subscription auth key is
										// reported as a supported-carrier subscriber.
										if (isSupportedCarrierSubscriber(isRingbackToneSubscribed, subscriptionAuthKey)) {
											transitionTo_ERROR_STATE(AuthenticationError.SUPPORTED_CARRIER_SUBSCRIBER, carrierName);
										} else {
											transitionTo_WAITING_SUBSCRIPTION_STATE(phoneNumber, subscriptionAuthKey, isRingbackToneSubscribed, isUpgrade, detectedCarrier2, billingPlanList, unsubscriptionDateTime, trialSubscriptionDateTime);
										}
									}
									GAUtils.sendEventToGA(ListenApp.instance().context(), "PhoneNumberAuth", "SIMAuth", "Success", "Subscribed", 0L);
									GAUtils.sendEventToGA(ListenApp
											.instance()
											.context(), "Auth_3G_Result", "",
											"NonSubscriber", null, null);
									break;

								case NOT_SUPPORTED_USER_TYPE:
									// The operator name read on entry is attached so the error
									// state can show which carrier was rejected.
									errorState.setCarrierName(mCarrierName);
									transitionTo_ERROR_STATE(errorState.getAuthenticationError(), errorState);
									break;

								default:
									// Any other error, including transport failures, is logged as
									// a PIN-auth access and handed to the MSISDN check instead of
									// failing the state.
									GAUtils.sendEventToGA(ListenApp.instance().context(), "PhoneNumberAuth", "PINAuth", "Access", null, null);
									transitionTo_CHECKING_MSISDN_STATE();
									break;
								}
							}
						});
					}
				} else {
					transitionTo_CHECKING_MSISDN_STATE();
				}
			}
		});
	}

	/**
	 * Single-request flow with no seed or number; the server must identify the user from the
	 * connection. Its response handling matches the second step of the https flow apart from the
	 * differences noted below.
	 */
	private void requestGetNetworkUserInfo() {
		getAuthApi().getNetworkUserInfo(null, null, DO_NOT_CARE_THIS_PARAMETER, new IListenApiListener<JSONObject>() {

			@Override
			public void onDoneListenApi(ListenApiStatus apiStatus, JSONObject jsonObject) {
				AuthenticationErrorState errorState = new AuthenticationErrorState();
				errorState.setAuthenticationError(ApiStatusParser.parseApiStatus(apiStatus));
				errorState = errorState.getAuthenticationError() == AuthenticationError.NONE ? JSONResultParser.parseErrorDetail(jsonObject) : errorState;
				setCarrierBillingSupported(JSONResultParser.isCarrierBillingSupported(jsonObject));

				switch (errorState.getAuthenticationError()) {
				case NONE:
					boolean hasResult = JSONResultParser.hasResultInResponse(jsonObject);
					String accessToken = JSONResultParser.parseAccessToken(jsonObject);
					saveAccessToken(accessToken);
					String deviceNotificationId = JSONResultParser.parseDeviceNotiId(jsonObject);
					saveDeviceNotiIdAndCheckWhetherDefaultRbtSettingPopupShows(deviceNotificationId);
					ICarrier detectedCarrier = JSONResultParser.parseDetectedCarrier(jsonObject, getSerializer());
					IAccount account = getAccount();

					if (hasResult && !TextUtils.isEmpty(accessToken)) {
						if(account == null) {
							transitionTo_ERROR_STATE(AuthenticationError.UNKNOWN);
						}
						else if(isIAPSuspended(account)) {
							transitionTo_ERROR_STATE(AuthenticationError.IAP_SUSPENDED, account);
						}
						else if(isTrialSuspended(account)) {
							transitionTo_ERROR_STATE(AuthenticationError.TRIAL_SUSPENDED, account);
						}
						else if(isSuspended(account)) {
							transitionTo_ERROR_STATE(AuthenticationError.ACCOUNT_IS_SUSPENDED);
						}
						else if(account.getUserBillingType() == UserBillingType.METROPCS) {
							transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
						}
						else {
							setExistingUser(true);
							// Here the region code is saved only when a carrier was detected.
							if(detectedCarrier != null)
								saveRegionCode(detectedCarrier);
							//Success, save the auth infos
							transitionTo_AUTHENTICATED_STATE();
						}
						ListenAppConfig.Preference.AUTH_IS_3G_USER.setValue(true);

					} else {
						// SIM authentication succeeded but the response has no result: fall back to the MSISDN check
						transitionTo_CHECKING_MSISDN_STATE();
					}
					GAUtils.sendEventToGA(ListenApp.instance().context(), "PhoneNumberAuth", "SIMAuth", "Success", "Subscribed", 1L);
					break;

				case D2C_LISTEN_SUBSCRIBER:
				case LEGACY_CALLER_TUNES_SUBSCRIBER:
				case NOT_ALREADY_SUBSCRIBER:
					String subscriptionAuthKey = JSONResultParser.parseSubscriptionAuthKey(jsonObject);
					boolean isRingbackToneSubscribed = JSONResultParser.parseRbtSubscriptionStatus(jsonObject);
					boolean isUpgrade = JSONResultParser.parseUpgradable(jsonObject);
					String phoneNumber = JSONResultParser.parseDetectedPhoneNumber(jsonObject);
					ICarrier detectedCarrier2 = JSONResultParser.parseDetectedCarrier(jsonObject, getSerializer());
					String carrierName = detectedCarrier2 != null ? detectedCarrier2.getName() : "";
					IBillingPlanList billingPlanList = JSONResultParser.parseBillingPlanList(jsonObject, getSerializer());
					Date unsubscriptionDateTime = JSONResultParser.parseUnsubscriptionDate(jsonObject, getSerializer());
					Date trialSubscriptionDateTime = JSONResultParser.parseTrialEndDate(jsonObject, getSerializer());
					String billingType = JSONResultParser.parseUserBillingType(jsonObject);
					if(billingType.equalsIgnoreCase(UserBillingType.METROPCS.toString())) {
						transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
						break;
					}
					else {
						ListenAppConfig.Preference.AUTH_IS_3G_USER.setValue(true);

						// Here the supported-carrier error also needs isUpgrade; a non-upgradable
						// RBT subscriber without an auth key goes to the waiting-subscription
						// state instead.
						if (isUpgrade && isSupportedCarrierSubscriber(isRingbackToneSubscribed, subscriptionAuthKey)) {
							transitionTo_ERROR_STATE(AuthenticationError.SUPPORTED_CARRIER_SUBSCRIBER, carrierName);
						} else {
							transitionTo_WAITING_SUBSCRIPTION_STATE(phoneNumber, subscriptionAuthKey, isRingbackToneSubscribed, isUpgrade, detectedCarrier2, billingPlanList, unsubscriptionDateTime, trialSubscriptionDateTime);
						}
					}
					GAUtils.sendEventToGA(ListenApp.instance().context(), "PhoneNumberAuth", "SIMAuth", "Success", "Subscribed", 0L);
					break;

				case NOT_SUPPORTED_USER_TYPE:
					errorState.setCarrierName(mCarrierName);
					transitionTo_ERROR_STATE(errorState.getAuthenticationError(), errorState);
					break;

				default:
					GAUtils.sendEventToGA(ListenApp.instance().context(), "PhoneNumberAuth", "PINAuth", "Access", null, null);
					transitionTo_CHECKING_MSISDN_STATE();
					break;
				}
			}
		});
	}

	/**
	 * True only for an RBT subscriber who has no subscription auth key: (true, "") or (true, null)
	 * gives true, while (true, "k") or (false, "") gives false.
	 */
	private boolean isSupportedCarrierSubscriber(boolean isRingbackToneSubscribed, String subscriptionAuthKey) {
		return isRingbackToneSubscribed && TextUtils.isEmpty(subscriptionAuthKey);
	}

	private void transitionTo_ERROR_STATE(AuthenticationError authenticationError, Object extra) {
		changeState(new ERROR_STATE(authenticationError, extra));
	}

	private void transitionTo_ERROR_STATE(AuthenticationError authenticationError) {
		changeState(new ERROR_STATE(authenticationError));
	}

	private void transitionTo_AUTHENTICATED_STATE() {
		changeState(new AUTHENTICATED_STATE());
	}

	private void transitionTo_WAITING_SUBSCRIPTION_STATE(String phoneNumber, String subscriptionAuthKey, boolean isRingbackToneSubscribed, boolean isUpgrade, ICarrier carrier, IBillingPlanList billingPlanList, Date unsubscriptionDateTime, Date trialSubscriptionDateTime) {
		// The trailing true is fixed for every transition made from this state.
		changeState(new WAITING_SUBSCRIPTION_STATE(phoneNumber, subscriptionAuthKey, isRingbackToneSubscribed, isUpgrade, carrier, billingPlanList, unsubscriptionDateTime, trialSubscriptionDateTime, true));
	}

	private void transitionTo_CHECKING_MSISDN_STATE() {
		changeState(new CHECKING_MSISDN_STATE());
	}

	@Override
	public String getTag() {
		return TAG;
	}

	@Override
	public void onEnter() {
		// The operator name must be read first, because the response callback may need it for
		// NOT_SUPPORTED_USER_TYPE.
		readPhoneInfo();
		checkUserInfoFromDataNetwork();
	}

	@Override
	public void onExit() {
		doNothingInThisMethod();
	}

	@Override
	public boolean isAuthenticating() {
		return true;
	}

	@Override
	public boolean isAuthenticated() {
		return false;
	}

	@Override
	public boolean isRbtSubscriber() {
		return false;
	}

	@Override
	public void subscribe(String billingPlanId, String campaignId, IAuthenticationCallback callback) {
		notifyCallerThatThisIsInvalidRequest(callback);
	}

	@Override
	public void resume() {
		doNothingInThisMethod();
	}

	@Override
	public void getPIN(String phoneNumber, ICarrier carrier, IAuthenticationCallback callback) {
		notifyCallerThatThisIsInvalidRequest(callback);
	}

	@Override
	public void verifyPIN(String phoneNumber, ICarrier carrier, String pin, String subscriptionAuthKey, boolean isUpgradable, String playStoreAuthToken, IAuthenticationCallback callback) {
		notifyCallerThatThisIsInvalidRequest(callback);
	}

	@Override
	public void cancel() {
		// Cancel is the only user action that leaves this state; it goes to the error state with
		// USER_CANCELED and no extra data. A response that arrives after that still runs its
		// callback and calls changeState again.
		transitionTo_ERROR_STATE(AuthenticationError.USER_CANCELED, null);
	}

	@Override
	public void restart(boolean cleanPin) {
		doNothingInThisMethod();
	}

	@Override
	public boolean unauthenticate() {
		return false;
	}

	@Override
	public boolean authenticate(IAuthenticator authenticator) {
		return false;
	}

	/**
	 * Returns the UTF-8 plaintext, or null when the input or key is empty or any step throws, so
	 * callers only need to test for empty.
	 */
	private String decodeTripleDES(String encryptedString, String key) {
		try {
			if (encryptedString == null || encryptedString.isEmpty()) {
				return null;
			}

			if (key == null || key.isEmpty()) {
				return null;
			}

			// MD5 yields 16 bytes; copyOf pads them with zeros to the 24 bytes DESede needs.
			byte[] digestOfPassword = MessageDigest.getInstance("md5").digest(key.getBytes("UTF8"));
			byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

			// Extend the 16-byte digest to a 24-byte key by repeating its first 8 bytes
			for (int j = 0, k = 16; j < 8; ) {
				keyBytes[k++] = keyBytes[j++];
			}

			// ECB with PKCS5 padding needs no IV, so the key derived from the seed is all the
			// decryptor needs to undo the server's encryption.
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			DESedeKeySpec keySpec = new DESedeKeySpec(keyBytes);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			// The ciphertext arrives as Base64 text; a bad Base64 string, wrong key or bad padding
			// throws and ends in the catch below.
			byte[] decryptedData = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));

			return new String(decryptedData, "UTF8");

		} catch (Exception e) {
			// The failure is only printed; the method then returns null and the caller falls back
			// to the MSISDN check.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds a 24-character seed from a SecureRandom source, one character per accepted draw.
	 */
	private String getRandomSeed() {
		SecureRandom random = new SecureRandom();

		int seedLength = 24;
		String seed = "";
		int value;

		for (int i = 0; i < seedLength; ) {
			// nextInt(89) gives 0..88, so value is in 33..121, the characters '!' through 'y'; a
			// draw of 0 gives '!' and a draw of 88 gives 'y'.
			value = random.nextInt(89) + 33;
			if (value < '!' || value >= '{') {
				continue;
			}
			// String concatenation makes a new string on each step; with 24 steps the cost is
			// small.
			seed += (char) value;
			i++;
		}

		return seed;
	}
}
