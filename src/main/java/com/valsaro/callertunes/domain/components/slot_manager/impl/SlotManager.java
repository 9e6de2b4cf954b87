/*
 * Keeps the current slot list and slot for others, replaces them in reload() and tells every
 * registered observer. updateSlot turns a slot's enabled status types into a JSON array, sends it
 * with the access token and, on success, swaps the answered slot in by id and calls reload(). As a
 * result, observers are notified both for external reloads and for accepted updates, always before
 * the update's callback runs.
 */
package com.valsaro.callertunes.domain.components.slot_manager.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.api.StatusType;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotListObserver;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManager;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManagerCallback;
import com.valsaro.callertunes.domain.model.slot.ISlot;
import com.valsaro.callertunes.domain.model.slot.ISlotList;
import com.valsaro.callertunes.domain.model.slot.impl.SlotList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the slots handed to reload() (by the initializer and updater connectors, which also write
 * them back to the data cache whenever the observers hear of a change).
 */
public class SlotManager implements ISlotManager {

	private final IListenApi mApi;
	private final ListenAppConfig.Preference<String> mAccessToken;
	private final List<ISlotListObserver> mObservers = new ArrayList<ISlotListObserver>();
	/**
	 * Starts as an empty list, so getSlots never returns null even before the first reload.
	 */
	private ISlotList mSlots = new SlotList(new ArrayList<ISlot>());
	/**
	 * Stays null until reload hands over a slot for others.
	 */
	private ISlot mSlotForOthers;

	public static SlotManager create(IListenApi api, ListenAppConfig.Preference<String> accessToken) {
		return new SlotManager(api, accessToken);
	}

	private SlotManager(IListenApi api, ListenAppConfig.Preference<String> accessToken) {
		mApi = api;
		mAccessToken = accessToken;
	}

	/**
	 * Replaces the held slots and tells the observers.
	 */
	public void reload(ISlotList slots, ISlot slotForOthers) {
		// A null list becomes an empty one, which keeps the getSlots promise.
		mSlots = slots != null ? slots : new SlotList(new ArrayList<ISlot>());
		mSlotForOthers = slotForOthers;
		// Iterates over a copy, so an observer that registers another observer while being
		// notified does not break the loop.
		for (ISlotListObserver observer : new ArrayList<ISlotListObserver>(mObservers)) {
			observer.onSlotListChanged();
		}
	}

	@Override
	public ISlotList getSlots() {
		return mSlots;
	}

	@Override
	public ISlot getSlotForOthers() {
		return mSlotForOthers;
	}

	@Override
	public void registerSlotListObserver(ISlotListObserver observer) {
		mObservers.add(observer);
	}

	/**
	 * Once the server accepts the change, the slot given takes the place of the held slot with
	 * its id and the observers hear of it.
	 */
	@Override
	public void updateSlot(final ISlot slot, final ISlotManagerCallback callback) {
		// Collects the names of the enabled types in StatusType order; for example, with only
		// Manual enabled the string sent is ["Manual"], and with none enabled it is [].
		JSONArray statusPlay = new JSONArray();
		for (StatusType type : StatusType.values()) {
			if (slot.isStatusPlayEnabled(type)) {
				statusPlay.put(type.name());
			}
		}
		// Only the token, the slot id and the status-play JSON are filled; every other argument is
		// passed as null.
		mApi.updateSlot(mAccessToken.getValue(), slot.getId(), null, null, null, null, null, null, null, null, null, null, null,
				statusPlay.toString(), null, null, new IListenApiListener<JSONObject>() {
					@Override
					public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
						// The && stops the response from being read unless the status is DONE;
						// optString gives an empty string when errorCode is absent, so such a
						// reply counts as failed.
						boolean succeeded = status == ListenApiStatus.DONE && "NONE".equals(response.optString("errorCode"));
						if (succeeded) {
							List<ISlot> slots = new ArrayList<ISlot>();
							// Builds a new list rather than changing the held one, keeping order
							// and every slot whose id differs.
							for (ISlot held : mSlots) {
								slots.add(slot.getId().equals(held.getId()) ? slot : held);
							}
							// The slot for others is replaced only when its id matches the updated
							// slot; a null slot for others stays null.
							reload(new SlotList(slots), mSlotForOthers != null && slot.getId().equals(mSlotForOthers.getId()) ? slot : mSlotForOthers);
						}
						// The callback runs after reload, so observers already see the new slot
						// when it is told of success.
						if (callback != null) {
							callback.onComplete(succeeded);
						}
					}
				});
	}
}
