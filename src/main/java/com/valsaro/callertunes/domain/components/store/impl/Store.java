/*
 * Serves the user's purchased tones and studio background music from the data cache, and runs the
 * billing, payload and studio upload requests against the listen API. Every request builds its API
 * listener with reply(), which turns the API status and the reply's errorCode into a StoreError
 * through errorOf() and reads the typed result with a small Reader. The campaign plan request
 * chains two API calls, with the first reply's tone id feeding the second. Only a successful UGC
 * upload writes to the cache, and the registered observers are told of it before the caller's
 * callback runs.
 */
package com.valsaro.callertunes.domain.components.store.impl;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.api.MusicMeta;
import com.valsaro.callertunes.domain.components.api.PayloadType;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.store.IStore;
import com.valsaro.callertunes.domain.components.store.IStoreCallback;
import com.valsaro.callertunes.domain.components.store.IStoreObserver;
import com.valsaro.callertunes.domain.components.store.IStoreResultCallback;
import com.valsaro.callertunes.domain.components.store.StoreError;
import com.valsaro.callertunes.domain.components.store.StoreRequest;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.impl.PurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.impl.PurchasedRbtList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusic;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusicList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.impl.StudioBackgroundMusicList;
import com.valsaro.callertunes.foundation.persistent.json.IndexedStorageJSON;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Store implements IStore {

	private final IDataCache mDataCache;
	private final IListenApi mApi;
	private final ISerializer mSerializer;
	private final ListenAppConfig.Preference<String> mAccessToken;
	/**
	 * Told by uploadStudioUgcRbt. Entries are never removed, and an observer registered twice is
	 * told twice.
	 */
	private final List<IStoreObserver> mObservers = new ArrayList<IStoreObserver>();

	public static Store create(IDataCache dataCache, IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken) {
		return new Store(dataCache, api, serializer, accessToken);
	}

	private Store(IDataCache dataCache, IListenApi api, ISerializer serializer, ListenAppConfig.Preference<String> accessToken) {
		mDataCache = dataCache;
		mApi = api;
		mSerializer = serializer;
		mAccessToken = accessToken;
	}

	public void registerObserver(IStoreObserver observer) {
		mObservers.add(observer);
	}

	@Override
	public IPurchasedRbtList getMergedPurchasedMusicAndJukeboxRbts() {
		// Builds a new list on each call: the music tones first, then the jukebox tones. Either
		// cache list may be null.
		return merge(mDataCache.getPurchasedMusicRbts(), mDataCache.getPurchasedJukeboxRbts());
	}

	@Override
	public IPurchasedRbtList getPurchasedStatusRbts() {
		// Status tones followed by the UGC tones, so an uploaded recording shows up among the
		// status choices.
		return merge(mDataCache.getPurchasedStatusRbts(), mDataCache.getPurchasedUgcRbts());
	}

	@Override
	public IPurchasedRbtList getUgcRbts() {
		// Merging with null yields a fresh copy, so callers can add to it without touching the
		// cache until they store it back, as uploadStudioUgcRbt does.
		return merge(mDataCache.getPurchasedUgcRbts(), null);
	}

	@Override
	public IStudioBackgroundMusicList getStudioBackgroundMusicList() {
		IStudioBackgroundMusicList musics = mDataCache.getStudioBackgroundMusicList();
		// Falls back to an empty list with null extra fields when the cache holds none, so callers
		// never have to test for null.
		return musics != null ? musics : new StudioBackgroundMusicList(new ArrayList<IStudioBackgroundMusic>(), null, null);
	}

	@Override
	public void getBillingPlanList(IStoreResultCallback<IBillingPlanList> callback) {
		// The region is read from the app at call time, and the serializer reads the plans from
		// the reply's billingPlans array.
		mApi.getBillingPlanList(token(), null, ListenApp.instance().getRegion(),
				reply(StoreRequest.GET_BILLING_PLAN_LIST, callback, new Reader<IBillingPlanList>() {
					public IBillingPlanList read(StructuredStorageJSON reply) {
						return mSerializer.readBillingPlanList(reply.getIndexed("billingPlans"));
					}
				}));
	}

	/**
	 * First finds the tone for the song (its id is the campaign's msid; none when nothing
	 * matches), then asks for the campaign's plan with it.
	 */
	@Override
	public void getCampaignBillingPlan(final String campaignId, String songTitle, String artistName, final IStoreResultCallback<IBillingPlan> callback) {
		// Kept final so the second request uses the same region as the search, even if the app's
		// region changes in between.
		final String region = ListenApp.instance().getRegion();
		mApi.searchByMusicMeta(token(), region, Collections.singletonList(MusicMeta.create(songTitle, artistName)),
				reply(StoreRequest.GET_CAMPAIGN_BILLING_PLAN, new IStoreResultCallback<String>() {
					public void onComplete(StoreRequest request, StoreError error, String msid) {
						// A failed search ends the request with the search's error, so the plan
						// lookup never runs.
						if (error != StoreError.NONE) {
							callback.onComplete(request, error, null);
							return;
						}
						// The tone id may be null when the search found no tone, and the plan
						// request is still sent. Its reply is reported under the same request
						// value.
						mApi.getCampaignBillingPlan(token(), null, region, campaignId, msid, reply(request, callback, new Reader<IBillingPlan>() {
							public IBillingPlan read(StructuredStorageJSON reply) {
								IBillingPlanList plans = mSerializer.readBillingPlanList(reply.getIndexed("billingPlans"));
								// Only the first plan of the list is used. A missing plan list
								// gives a null result together with error NONE.
								return plans != null ? plans.getBillingPlan(0) : null;
							}
						}));
					}
				}, new Reader<String>() {
					public String read(StructuredStorageJSON reply) {
						IndexedStorageJSON rbts = reply.getIndexed("rbts");
						// Takes the id of the first tone found. A missing or empty rbts array
						// yields null rather than an error.
						return rbts != null && rbts.size() > 0 ? rbts.getStructured(0).getString("id") : null;
					}
				}));
	}

	@Override
	public void requestPayload(PayloadType payloadType, String productId, IStoreResultCallback<String> callback) {
		// Sent without the access token; the result is the reply's payload string.
		mApi.requestPayload(payloadType, productId, reply(StoreRequest.REQUEST_PAYLOAD, callback, new Reader<String>() {
			public String read(StructuredStorageJSON reply) {
				return reply.getString("payload");
			}
		}));
	}

	@Override
	public void uploadStudioTempUgcFile(String filePath, IStoreResultCallback<String> callback) {
		// The result is the server-side name of the uploaded file, read from uploadFileName.
		mApi.uploadStudioTempUgcFile(token(), filePath, reply(StoreRequest.UPLOAD_STUDIO_TEMP_UGC_FILE, callback, new Reader<String>() {
			public String read(StructuredStorageJSON reply) {
				return reply.getString("uploadFileName");
			}
		}));
	}

	/**
	 * The server answers the new tone, which is added to the cached UGC tones before the
	 * observers and the callback hear of it.
	 */
	@Override
	public void uploadStudioUgcRbt(String filePath, String title, final IStoreCallback callback) {
		mApi.uploadStudioUgcRbt(token(), filePath, title, reply(StoreRequest.UPLOAD_STUDIO_UGC_RBT, new IStoreResultCallback<IRbt>() {
			public void onComplete(StoreRequest request, StoreError error, IRbt rbt) {
				// A successful reply without a readable tone is reported as SERVER_ERROR. Because
				// reply() hands over a null result on any error, a tone is present only when the
				// upload succeeded.
				if (error == StoreError.NONE && rbt == null) {
					error = StoreError.SERVER_ERROR;
				} else if (rbt != null) {
					// getUgcRbts returns a new list, so the cache changes only once the grown list
					// is stored back.
					IPurchasedRbtList ugcs = getUgcRbts();
					ugcs.addPurchasedRbt(new PurchasedRbt(rbt));
					mDataCache.setPurchasedUgcRbts(ugcs);
					// Iterates over a copy, so an observer that registers another observer while
					// being told does not break the loop.
					for (IStoreObserver observer : new ArrayList<IStoreObserver>(mObservers)) {
						observer.onPurchasedRbtListChanged();
					}
				}
				// The caller gets the new tone's id, or null alongside any error.
				if (callback != null) {
					callback.onComplete(request, error, rbt != null ? rbt.getId() : null);
				}
			}
		}, new Reader<IRbt>() {
			public IRbt read(StructuredStorageJSON reply) {
				return mSerializer.readRbt(reply.getStructured("rbt"));
			}
		}));
	}

	private String token() {
		// Read on every request, so a token changed after sign-in is picked up without rebuilding
		// the store.
		return mAccessToken.getValue();
	}

	/** A new list holding the tones of both lists (either may be null). */
	private static IPurchasedRbtList merge(IPurchasedRbtList first, IPurchasedRbtList second) {
		IPurchasedRbtList merged = new PurchasedRbtList();
		// Tones are copied in order, first list then second, and this loop makes no check for
		// duplicates.
		for (IPurchasedRbtList list : new IPurchasedRbtList[]{first, second}) {
			if (list != null) {
				for (IPurchasedRbt rbt : list) {
					merged.addPurchasedRbt(rbt);
				}
			}
		}
		return merged;
	}

	/**
	 * Pulls one request's typed result out of a successful reply. An exception it throws becomes
	 * SERVER_ERROR in reply().
	 */
	private interface Reader<T> {
		T read(StructuredStorageJSON reply);
	}

	/**
	 * The one reply path: maps the API status and the reply's errorCode to a StoreError, reads
	 * the result on NONE (an unreadable reply is a SERVER_ERROR) and hands both to the callback.
	 */
	private static <T> IListenApiListener<JSONObject> reply(final StoreRequest request, final IStoreResultCallback<T> callback, final Reader<T> reader) {
		return new IListenApiListener<JSONObject>() {
			@Override
			public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
				StoreError error = errorOf(status, response);
				T result = null;
				if (error == StoreError.NONE) {
					try {
						// The JSONObject is turned into text and parsed again as a
						// StructuredStorageJSON, the form the readers and the serializer work on.
						// The response is never null here, because a null response makes errorOf
						// return SERVER_ERROR.
						result = reader.read(StructuredStorageJSON.createFromString(response.toString()));
					} catch (RuntimeException e) {
						error = StoreError.SERVER_ERROR;
					}
				}
				// A null callback lets a caller fire a request and ignore its outcome.
				if (callback != null) {
					callback.onComplete(request, error, result);
				}
			}
		};
	}

	private static StoreError errorOf(ListenApiStatus status, JSONObject response) {
		// A network failure wins over whatever the response holds.
		if (status == ListenApiStatus.ERROR_NETWORK) {
			return StoreError.NETWORK_ERROR;
		}
		// Any status other than DONE, or a missing response, gives an empty code. A reply without
		// errorCode also reads as empty through optString, and both cases end as SERVER_ERROR.
		String code = status == ListenApiStatus.DONE && response != null ? response.optString("errorCode") : "";
		switch (code) {
			case "NONE":
				return StoreError.NONE;
			case "INVALID_TOKEN":
				return StoreError.INVALID_TOKEN;
			// For example, errorCode ACCOUNT_IS_SUSPENDED with status DONE yields
			// INVALID_SUBSCRIPTION_STATUS, and so does NOT_ALREADY_SUBSCRIBER.
			case "NOT_ALREADY_SUBSCRIBER":
			case "ACCOUNT_IS_SUSPENDED":
				return StoreError.INVALID_SUBSCRIPTION_STATUS;
			// Any other code, recognised or not, maps to SERVER_ERROR.
			default:
				return StoreError.SERVER_ERROR;
		}
	}
}
