/*
 * Fetches service info for the stored access token when this state is entered, then moves
 * authentication to the state the answer calls for. onEnter calls getServiceInfo, whose
 * asynchronous callback checks the transport status, then the JSON error, then the account's
 * suspension and billing type. Every path through the callback ends in one transition call. Most
 * public requests are refused here: PIN and subscribe calls report an invalid request,
 * authenticate and unauthenticate return false, and cancel moves to the error state as a user
 * cancellation. The three include flags are passed to the API unchanged, and isTokenAuth only
 * decides whether a success event goes to analytics.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.AuthenticationError;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.ApiStatusParser;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.domain.components.authentication.impl.JSONResultParser;
import com.valsaro.callertunes.domain.model.billing.UserBillingType;
import com.valsaro.callertunes.ui.common.GAUtils;

import org.json.JSONObject;

public class RECEIVING_SERVICE_INFO_STATE extends AuthenticationCenterState
{
	/**
	 * Each of these flags is passed to getAuthApi().getServiceInfo and defaults to false through
	 * DO_NOT_CARE_THIS_PARAMETER. That constant can be used here even though it is declared below,
	 * because it is static final.
	 */
	private boolean	includeSpecialStoreInfo = DO_NOT_CARE_THIS_PARAMETER;
	private boolean	includeGenericInfo = DO_NOT_CARE_THIS_PARAMETER;
	private boolean	includeUserInfo = DO_NOT_CARE_THIS_PARAMETER;

	public static final String	 TAG	= "RECEIVING_SERVICE_INFO_STATE";
	/**
	 * This is true only when the Boolean constructor receives true; a successful lookup then also
	 * sends an "Auth_Token_Result" event.
	 */
	private boolean isTokenAuth;
	private static final boolean DO_NOT_CARE_THIS_PARAMETER	= false;

	public RECEIVING_SERVICE_INFO_STATE()
	{
		this.includeGenericInfo = DO_NOT_CARE_THIS_PARAMETER;
		this.includeSpecialStoreInfo = DO_NOT_CARE_THIS_PARAMETER;
		this.includeUserInfo = DO_NOT_CARE_THIS_PARAMETER;
		this.isTokenAuth = false;
	}

	public RECEIVING_SERVICE_INFO_STATE(final boolean includeGenericInfo, final boolean includeSpecialStoreInfo,
			final boolean includeUserInfo)
	{
		this.includeGenericInfo = includeGenericInfo;
		this.includeSpecialStoreInfo = includeSpecialStoreInfo;
		this.includeUserInfo = includeUserInfo;
		this.isTokenAuth = false;
	}
	
	// Used for token authentication, to differentiate it from normal authentication
	public RECEIVING_SERVICE_INFO_STATE(Boolean isTokenAuth)
	{
		this.includeGenericInfo = DO_NOT_CARE_THIS_PARAMETER;
		this.includeSpecialStoreInfo = DO_NOT_CARE_THIS_PARAMETER;
		this.includeUserInfo = DO_NOT_CARE_THIS_PARAMETER;
		// The Boolean argument is unboxed here, so it must not be null; the include flags stay
		// false.
		this.isTokenAuth = isTokenAuth;
	}

	/** Overridden from AuthenticationCenterState */
	@Override
	public String getTag()
	{
		return TAG;
	}

	@Override
	public boolean isAuthenticating()
	{
		return true;
	}

	@Override
	public boolean isAuthenticated()
	{
		return false;
	}

	@Override
	public void onEnter()
	{
		// Get service info
		getServiceInfo();
	}

	@Override
	public void onExit()
	{
		// Nothing for the moment
		doNothingInThisMethod();
	}

	@Override
	public void subscribe(final String billingPlanId, final String campaignId, final IAuthenticationCallback caller)
	{
		// Not supported
		notifyCallerThatThisIsInvalidRequest(caller);
	}

	@Override
	public void resume()
	{
		// there is nothing to do
		doNothingInThisMethod();
	}

	@Override
	public void getPIN(final String phoneNumber, final ICarrier carrier, final IAuthenticationCallback caller)
	{
		// Not supported
		notifyCallerThatThisIsInvalidRequest(caller);
	}

	@Override
	public void verifyPIN(final String phoneNumber, final ICarrier carrier, final String pin, final String subscriptionAuthKey,
			final boolean isUpgradable, final String playStoreAuthToken, final IAuthenticationCallback caller)
	{
		// Not supported
		notifyCallerThatThisIsInvalidRequest(caller);
	}

	/**
	 * Unlike the refused requests, cancel leaves this state at once with USER_CANCELED.
	 */
	@Override
	public void cancel()
	{
		// Transition to ERROR_STATE with USER_CANCELED error
		transitionTo_ERROR_STATE(AuthenticationError.USER_CANCELED);
	}

	@Override
	public boolean isRbtSubscriber()
	{
		// No decision by the moment
		return false;
	}

	@Override
	public void restart(final boolean clear)
	{
		// There is nothing to do in this state
		doNothingInThisMethod();
	}

	@Override
	public boolean authenticate(final IAuthenticator listener)
	{
		// Not supported
		return false;
	}

	@Override
	public boolean unauthenticate()
	{
		// Not supported
		return false;
	}

	/** END of Overridden from AuthenticationCenterState */

	/**
	 * Retrieve service info for the current subscriber and move to the state
	 * matching the result.
	 */
	private void getServiceInfo()
	{
		// The token comes from the base state and is passed on as is, with no check here.
		final String accessToken = getAccessToken();

		getAuthApi().getServiceInfo(accessToken, includeGenericInfo, includeSpecialStoreInfo, includeUserInfo,
				new IListenApiListener<JSONObject>()
				{
					@Override
					public void onDoneListenApi(final ListenApiStatus status, final JSONObject response)
					{

						// Transport failures are turned into an AuthenticationError first; any
						// value other than NONE ends in ERROR_STATE before the body is read.
						AuthenticationError error = ApiStatusParser.parseApiStatus(status);
						if (error != AuthenticationError.NONE)
						{
							transitionTo_ERROR_STATE(error);
							return;
						}

						// The JSON body is checked for a server-side error only after the call
						// itself succeeded, and that error picks one of the three routes below.
						error = JSONResultParser.parseError(response);
						switch (error)
						{
						case NONE:
						{
							// A NONE result with no stored account cannot be judged, so it becomes
							// UNKNOWN.
							final IAccount account = getAccount();
							if (account == null)
							{
								transitionTo_ERROR_STATE(AuthenticationError.UNKNOWN);
								break;
							}
							// The event is sent before the suspension checks, so a token login is
							// counted as "Success" even when it then ends in a suspension error.
							if(isTokenAuth){
								GAUtils.sendEventToGA(ListenApp.instance().context(), "Auth_Token_Result", "", "Success", null, null);
							}
							// The checks run in this order and the first match wins: IAP
							// suspension, trial suspension, general suspension, then METROPCS
							// billing. The first two pass the account along to ERROR_STATE; the
							// last two pass only the error.
							if (isIAPSuspended(account))
							{
								transitionTo_ERROR_STATE(AuthenticationError.IAP_SUSPENDED, account);
								break;
							}
							else if (isTrialSuspended(account))
							{
								transitionTo_ERROR_STATE(AuthenticationError.TRIAL_SUSPENDED, account);
								break;
							}
							else if (isSuspended(account))
							{
								transitionTo_ERROR_STATE(AuthenticationError.ACCOUNT_IS_SUSPENDED);
								break;
							}
							else if (account.getUserBillingType() == UserBillingType.METROPCS)
							{
								transitionTo_ERROR_STATE(AuthenticationError.AUTH_NOT_SUPPORTED_USER_ERROR);
								break;
							}							
						
							// here because the user is authenticated
							setExistingUser(true);
							// This is reached only after every check above has passed, and
							// setExistingUser runs before the state change.
							transitionTo_AUTHENTICATED_STATE();
							break;
						}
						case INVALID_APP_VERSION:
						{
							transitionTo_ERROR_STATE(AuthenticationError.INVALID_APP_VERSION);
							break;
						}
						// Any other server error is treated as the user not being logged in rather
						// than as a failure, and it falls back to the network and phone-number
						// checks.
						default:
						{
							handleUnauthenticatedState();
							break;
						}
						}
					}
				});
	}

	private void handleUnauthenticatedState()
	{
		// The cache is cleared before the next state is picked, so every unauthenticated route
		// starts without cached data.
		ListenApp.instance().removeCache();
		
		// A 3G connection is tried first. Otherwise, a usable phone number and MCC/MNC lead to the
		// MSISDN check, and without them the flow waits for the user.
		if (is3GNetwork())
		{
			transitionTo_CHECKING_USER_FROM_DATA_NETWORK_STATE();
		}
		else
		{
			// if has valid phone number or not
			if (isPhoneNumberAndMccmncCodeValid())
			{
				// verify MSISDN
				transitionTo_CHECKING_MSISDN_STATE();
			}
			else
			{
				// wait for the user to subscribe
				transitionTo_WAITING_AUTHENTICATION_STATE();
			}
		}

	}

	private boolean is3GNetwork()
	{
		// Unlike isPhoneNumberAndMccmncCodeValid, this does not catch exceptions, so an exception
		// from getPhone reaches the API callback.
		return getPhone().is3GNetwork();
	}

	private boolean isPhoneNumberAndMccmncCodeValid()
	{
		boolean valid = false;
		try
		{
			final String number = getPhone().getNumber();
			final String mccmnc = getPhone().getMCCMNC();
			// Both values must be non-null and non-empty; for example, a number together with an
			// empty MCC/MNC string gives false.
			if ((number != null && number.length() > 0) && (mccmnc != null && mccmnc.length() > 0))
			{
				valid = true;
			}
		}
		catch (final Exception e)
		{
			// Any failure while reading the phone is logged and counts as invalid, so the caller
			// falls back to WAITING_AUTHENTICATION_STATE.
			e.printStackTrace();
			valid = false;
		}
		return valid;
	}

	// state transitions
	private void transitionTo_AUTHENTICATED_STATE()
	{
		changeState(new AUTHENTICATED_STATE());
	}

	private void transitionTo_WAITING_AUTHENTICATION_STATE()
	{
		changeState(new WAITING_AUTHENTICATION_STATE());
	}

	private void transitionTo_CHECKING_MSISDN_STATE()
	{
		changeState(new CHECKING_MSISDN_STATE());
	}

	private void transitionTo_ERROR_STATE(final AuthenticationError error)
	{
		changeState(new ERROR_STATE(error));
	}

	/**
	 * This overload is used for IAP and trial suspension, so ERROR_STATE receives the account as
	 * well as the error.
	 */
	private void transitionTo_ERROR_STATE(final AuthenticationError error, final Object object)
	{
		changeState(new ERROR_STATE(error, object));
	}

	private void transitionTo_CHECKING_USER_FROM_DATA_NETWORK_STATE()
	{
		changeState(new CHECKING_USER_FROM_DATA_NETWORK_STATE());
	}
}
