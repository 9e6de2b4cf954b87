/*
 * Contract for the user's statuses: the active status with its server requests and observers, plus
 * per-type device settings for ringer mode and automatic SMS texts and switches. Requests report
 * through IStatusManagerCallback.
 */
package com.valsaro.callertunes.domain.components.status_manager;

import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.RingerMode;

/**
 * The user's statuses: which one is on (kept on the server and in the data cache) and, per status
 * type, the ringer mode and the automatic SMS answers used while a status of that type is on
 * (kept on the device).
 */
public interface IStatusManager {

	/** null when no status is on. */
	IActiveStatus getActiveStatus();

	/**
	 * Adds an observer; the interface has no way to remove one.
	 */
	void registerActiveStatusObserver(IActiveStatusObserver observer);

	/** Turns the status on (for its own type); the observers hear the change. callback may be null. */
	void activateStatus(IStatus status, IStatusManagerCallback callback);

	/** Turns the active status off; the observers hear the change. callback may be null. */
	void deactivateStatus(IStatusManagerCallback callback);

	/** Fetches the statuses and the active status again. callback may be null. */
	void getStatusProfile(IStatusManagerCallback callback);

	/**
	 * Ringer mode to use while a status of this type is on.
	 */
	RingerMode getRingerMode(StatusType statusType);
	void setRingerMode(StatusType statusType, RingerMode ringerMode);

	/** Text sent back to a caller whose call was missed; null until set. */
	String getSmsReplyMsg(StatusType statusType);
	/**
	 * Stores the missed-call reply text for this status type.
	 */
	void setSmsReplyMsg(StatusType statusType, String message);
	/** Text sent back to an incoming SMS; null until set. */
	String getSmsResponseMsg(StatusType statusType);
	/**
	 * Stores the text sent back to an incoming SMS for this status type.
	 */
	void setSmsResponseMsg(StatusType statusType, String message);

	/**
	 * Whether missed callers get the reply text automatically for this type.
	 */
	boolean isEnabledAutoSmsReply(StatusType statusType);
	void enableAutoSmsReply(StatusType statusType, boolean enable);
	/**
	 * Whether incoming SMS get the response text automatically for this type.
	 */
	boolean isEnabledAutoSmsResponse(StatusType statusType);
	void enableAutoSmsResponse(StatusType statusType, boolean enable);
	boolean isEnabledAutoSmsReplyExtra(StatusType statusType);
	/**
	 * Setter paired with isEnabledAutoSmsReplyExtra, despite the spelling of its name.
	 */
	void enableAutoSmsReplayExtra(StatusType statusType, boolean enable);
	boolean isEnabledAutoSmsResponseExtra(StatusType statusType);
	void enableAutoSmsResponseExtra(StatusType statusType, boolean enable);
}
