/*
 * Chooses the first real authentication step when the flow starts and moves there directly from
 * onEnter. A stored access token leads to the service-info lookup, flagged as token
 * authentication. Otherwise, the app instance, the data network, and the phone's number and
 * MCC/MNC decide between checking the user over the data network, checking the MSISDN, or waiting
 * for the user. Every other request is refused or ignored: PIN and subscribe calls report an
 * invalid request, authenticate and unauthenticate return false, and cancel, resume and restart do
 * nothing.
 */
package com.valsaro.callertunes.domain.components.authentication.impl.states;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCallback;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticator;
import com.valsaro.callertunes.domain.components.authentication.ICarrier;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenterState;
import com.valsaro.callertunes.ui.common.UiUtils;

public class STARTING_AUTHENTICATION_STATE extends AuthenticationCenterState
{
	public static final String	TAG	= "STARTING_AUTHENTICATION_STATE";	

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
		UiUtils.log(TAG, "onEnter()");
		// The branches are tried in order and each ends in one changeState call, with its log line
		// written after that call returns. With no app instance, the flow waits for the user
		// before any network or phone access is tried.
		if (isAccessTokenExist())
		{
			transitionTo_RECEIVING_SERVICE_INFO_STATE();
			UiUtils.log(TAG, "transitionTo_RECEIVING_SERVICE_INFO_STATE()");
		}
		else if (ListenApp.instance() == null) 
		{
			// wait for the user to subscribe
			transitionTo_WAITING_AUTHENTICATION_STATE();
			UiUtils.log(TAG, "transitionTo_WAITING_AUTHENTICATION_STATE()");
		}
		else if (is3GNetwork())
		{
			// This is reached only when an app instance exists; on 3G the user is checked over the
			// data network before any phone-number check.
			transitionTo_CHECKING_USER_FROM_DATA_NETWORK_STATE();
			UiUtils.log(TAG, "transitionTo_CHECKING_USER_FROM_DATA_NETWORK_STATE()");
		}
		else
		{
			
			// if has valid phone number or not
			if (isPhoneNumberAndMccmncCodeValid())
			{
				// verify MSISDN
				transitionTo_CHECKING_MSISDN_STATE();
				UiUtils.log(TAG, "transitionTo_CHECKING_MSISDN_STATE()");
			}
			else
			{
				// wait for the user to subscribe
				transitionTo_WAITING_AUTHENTICATION_STATE();
				UiUtils.log(TAG, "transitionTo_WAITING_AUTHENTICATION_STATE()");
			}
		}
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
	 * Cancel is ignored here, while RECEIVING_SERVICE_INFO_STATE turns it into USER_CANCELED.
	 */
	@Override
	public void cancel()
	{
		// nothing to do here
		doNothingInThisMethod();
	}

	@Override
	public boolean isRbtSubscriber()
	{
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
	private boolean is3GNetwork()
	{
		// Any exception from getPhone or the network check is logged and treated as not 3G, so
		// onEnter goes on to the phone-number check.
		try
		{
			return getPhone().is3GNetwork();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	private boolean isPhoneNumberAndMccmncCodeValid()
	{
		boolean valid = false;
		try
		{
			final String number = getPhone().getNumber();
			final String mccmnc = getPhone().getMCCMNC();
			// Both number and MCC/MNC must be non-null and non-empty. If either is missing or
			// reading them throws, the result is false and the flow waits for the user.
			if ((number != null && number.length() > 0) && (mccmnc != null && mccmnc.length() > 0))
			{
				valid = true;
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			valid = false;
		}

		return valid;
	}

	private void transitionTo_RECEIVING_SERVICE_INFO_STATE()
	{
		// Passing true marks the lookup as token authentication, so a successful service-info
		// answer also sends the analytics success event.
		changeState(new RECEIVING_SERVICE_INFO_STATE(true));
	}
	
	// state transitions
	private void transitionTo_WAITING_AUTHENTICATION_STATE()
	{
		changeState(new WAITING_AUTHENTICATION_STATE());
	}

	private void transitionTo_CHECKING_MSISDN_STATE()
	{
		changeState(new CHECKING_MSISDN_STATE());
	}

	private void transitionTo_CHECKING_USER_FROM_DATA_NETWORK_STATE()
	{
		changeState(new CHECKING_USER_FROM_DATA_NETWORK_STATE());
	}

}
