/*
 * Talks to the server for the active status and keeps the data cache given to reload() in step
 * with its replies. activateStatus, deactivateStatus and getStatusProfile all send the access
 * token and share one listener built by reply(). That listener maps the transport status and
 * errorCode to a StatusManagerError, writes the returned status lists and active status into the
 * cache on success, notifies observers, then calls the callback. The per-type ringer mode and SMS
 * settings bypass the server and cache entirely. They are read and written in PreferencesImpl
 * under keys built by key().
 */
package com.valsaro.callertunes.domain.components.status_manager.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.status_manager.IActiveStatusObserver;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManagerCallback;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerError;
import com.valsaro.callertunes.domain.components.status_manager.StatusManagerRequest;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.domain.model.status.IStatus;
import com.valsaro.callertunes.domain.model.status.RingerMode;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;
import com.valsaro.callertunes.foundation.preference.impl.PreferencesImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on the data cache handed to reload() (by the initializer and updater connectors); before
 * that no status is on. The per-type settings are kept in the preferences under
 * "STATUS_<type>_<setting>".
 */
public class StatusManager implements IStatusManager {

	private final IListenApi mApi;
	private final ISerializer mSerializer;
	private final ListenAppConfig.Preference<String> mAccessToken;
	private final List<IActiveStatusObserver> mObservers = new ArrayList<IActiveStatusObserver>();
	/**
	 * Null until reload; while null, replies update nothing and getActiveStatus returns null.
	 */
	private IDataCache mDataCache;

	public static StatusManager create(IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken) {
		return new StatusManager(api, serializer, accessToken);
	}

	private StatusManager(IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken) {
		mApi = api;
		mSerializer = serializer;
		mAccessToken = accessToken;
	}

	/**
	 * Takes the statuses and the active status from the cache, which this manager keeps in step
	 * from then on, and tells the observers.
	 */
	public void reload(IDataCache dataCache) {
		mDataCache = dataCache;
		notifyObservers();
	}

	@Override
	public IActiveStatus getActiveStatus() {
		// Always reads through to the cache, so it reflects the latest reply written there.
		return mDataCache != null ? mDataCache.getActiveStatus() : null;
	}

	@Override
	public void registerActiveStatusObserver(IActiveStatusObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public void activateStatus(IStatus status, IStatusManagerCallback callback) {
		// The status's own type and id select it; the reply refreshes the cache and observers
		// through reply().
		mApi.updateStatus(mAccessToken.getValue(), status.getType(), status.getId(), false, 0,
				reply(StatusManagerRequest.ACTIVATE_STATUS, callback));
	}

	@Override
	public void deactivateStatus(IStatusManagerCallback callback) {
		IActiveStatus active = getActiveStatus();
		// With nothing on, it still sends a request, using StatusType.Manual and a null id.
		mApi.updateStatus(mAccessToken.getValue(), active != null ? active.getStatusType() : StatusType.Manual, null, false, 0,
				reply(StatusManagerRequest.DEACTIVATE_STATUS, callback));
	}

	@Override
	public void getStatusProfile(IStatusManagerCallback callback) {
		mApi.getStatusProfile(mAccessToken.getValue(), reply(StatusManagerRequest.GET_STATUS_PROFILE, callback));
	}

	/**
	 * The one reply path. On NONE the reply's status lists (those it holds) and its active status
	 * (absent = none on) go to the cache and the observers hear of it; then the callback.
	 */
	private IListenApiListener<JSONObject> reply(final StatusManagerRequest request, final IStatusManagerCallback callback) {
		return new IListenApiListener<JSONObject>() {
			@Override
			public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
				StatusManagerError error = errorOf(status, response);
				// Without a cache, a successful reply is dropped, yet the callback below still
				// runs with NONE.
				if (error == StatusManagerError.NONE && mDataCache != null) {
					// Reparses the reply through its string form, so the structured storage works
					// on its own copy.
					StructuredStorageJSON s = StructuredStorageJSON.createFromString(response.toString());
					// A list missing from the reply keeps its cached value, while the active
					// status below is always overwritten.
					if (s.has("statuses")) mDataCache.setStatuses(mSerializer.readStatusList(s.getIndexed("statuses")));
					if (s.has("calendarStatuses")) mDataCache.setCalendarStatuses(mSerializer.readStatusList(s.getIndexed("calendarStatuses")));
					if (s.has("recurringStatuses")) mDataCache.setRecurringStatuses(mSerializer.readStatusList(s.getIndexed("recurringStatuses")));
					if (s.has("locationStatuses")) mDataCache.setLocationStatuses(mSerializer.readStatusList(s.getIndexed("locationStatuses")));
					mDataCache.setActiveStatus(mSerializer.readActiveStatus(s.getStructured("activeStatus")));
					// Observers are notified only when the cache was actually written.
					notifyObservers();
				}
				if (callback != null) {
					// Runs after the observers, whatever the outcome.
					callback.onComplete(request, error);
				}
			}
		};
	}

	/**
	 * Example: DONE with errorCode "INVALID_TOKEN" gives INVALID_TOKEN. DONE without errorCode
	 * gives an empty code, and any other non-network status gives SERVER_ERROR.
	 */
	private static StatusManagerError errorOf(ListenApiStatus status, JSONObject response) {
		// A network failure wins without looking at the response, which may be null then.
		if (status == ListenApiStatus.ERROR_NETWORK) {
			return StatusManagerError.NETWORK_ERROR;
		}
		// The response is read only for DONE and non-null replies; otherwise the empty code falls
		// through to SERVER_ERROR.
		String code = status == ListenApiStatus.DONE && response != null ? response.optString("errorCode") : "";
		if (code.equals("NONE")) {
			return StatusManagerError.NONE;
		}
		return code.equals("INVALID_TOKEN") ? StatusManagerError.INVALID_TOKEN : StatusManagerError.SERVER_ERROR;
	}

	private void notifyObservers() {
		// Iterates over a copy, so observers may register others while being notified.
		for (IActiveStatusObserver observer : new ArrayList<IActiveStatusObserver>(mObservers)) {
			observer.onActiveStatusChanged();
		}
	}

	@Override
	public RingerMode getRingerMode(StatusType statusType) {
		// Sound is used when nothing is stored; valueOf throws IllegalArgumentException if the
		// stored text is not a RingerMode name.
		return RingerMode.valueOf(PreferencesImpl.read(key(statusType, "RINGER_MODE"), String.class, RingerMode.Sound.name()));
	}

	@Override
	public void setRingerMode(StatusType statusType, RingerMode ringerMode) {
		PreferencesImpl.write(key(statusType, "RINGER_MODE"), ringerMode.name());
	}

	@Override
	public String getSmsReplyMsg(StatusType statusType) {
		// null when the message was never set.
		return PreferencesImpl.read(key(statusType, "SMS_REPLY_MSG"), String.class, null);
	}

	@Override
	public void setSmsReplyMsg(StatusType statusType, String message) {
		PreferencesImpl.write(key(statusType, "SMS_REPLY_MSG"), message);
	}

	@Override
	public String getSmsResponseMsg(StatusType statusType) {
		return PreferencesImpl.read(key(statusType, "SMS_RESPONSE_MSG"), String.class, null);
	}

	@Override
	public void setSmsResponseMsg(StatusType statusType, String message) {
		PreferencesImpl.write(key(statusType, "SMS_RESPONSE_MSG"), message);
	}

	@Override
	public boolean isEnabledAutoSmsReply(StatusType statusType) {
		return isOn(statusType, "AUTO_SMS_REPLY");
	}

	@Override
	public void enableAutoSmsReply(StatusType statusType, boolean enable) {
		PreferencesImpl.write(key(statusType, "AUTO_SMS_REPLY"), enable);
	}

	@Override
	public boolean isEnabledAutoSmsResponse(StatusType statusType) {
		return isOn(statusType, "AUTO_SMS_RESPONSE");
	}

	@Override
	public void enableAutoSmsResponse(StatusType statusType, boolean enable) {
		PreferencesImpl.write(key(statusType, "AUTO_SMS_RESPONSE"), enable);
	}

	@Override
	public boolean isEnabledAutoSmsReplyExtra(StatusType statusType) {
		return isOn(statusType, "AUTO_SMS_REPLY_EXTRA");
	}

	@Override
	public void enableAutoSmsReplayExtra(StatusType statusType, boolean enable) {
		PreferencesImpl.write(key(statusType, "AUTO_SMS_REPLY_EXTRA"), enable);
	}

	@Override
	public boolean isEnabledAutoSmsResponseExtra(StatusType statusType) {
		return isOn(statusType, "AUTO_SMS_RESPONSE_EXTRA");
	}

	@Override
	public void enableAutoSmsResponseExtra(StatusType statusType, boolean enable) {
		PreferencesImpl.write(key(statusType, "AUTO_SMS_RESPONSE_EXTRA"), enable);
	}

	private static boolean isOn(StatusType statusType, String setting) {
		// Every switch defaults to off until written.
		return PreferencesImpl.read(key(statusType, setting), Boolean.class, false);
	}

	private static String key(StatusType statusType, String setting) {
		// Example: key(Manual, "RINGER_MODE") gives "STATUS_Manual_RINGER_MODE", one preference
		// per type and setting.
		return "STATUS_" + statusType.name() + "_" + setting;
	}
}
