/*
 * Contract for the user's tones and the service's offers. Getters return lists taken from the data
 * cache. The remaining methods fetch billing plans, request payloads, and upload studio recordings
 * and greetings, delivering their results through callbacks.
 */
package com.valsaro.callertunes.domain.components.store;

import com.valsaro.callertunes.domain.components.api.PayloadType;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.studioBackgroundMusic.IStudioBackgroundMusicList;

/**
 * The user's tones and the service's offers. The lists come from the data cache and are never
 * null; the requests go to the server and answer on the main thread.
 */
public interface IStore {

	/** Purchased music tones followed by purchased jukebox tones. */
	IPurchasedRbtList getMergedPurchasedMusicAndJukeboxRbts();

	/** Purchased status tones followed by the user's own (UGC) tones. */
	IPurchasedRbtList getPurchasedStatusRbts();

	/** The user's own recorded (UGC) tones. */
	IPurchasedRbtList getUgcRbts();

	/**
	 * Background music for the studio, taken from the data cache.
	 */
	IStudioBackgroundMusicList getStudioBackgroundMusicList();

	/**
	 * Fetches the billing plans from the server and hands them to the callback.
	 */
	void getBillingPlanList(IStoreResultCallback<IBillingPlanList> callback);

	/** The campaign's plan, offered with the tone best matching the song title and artist. */
	void getCampaignBillingPlan(String campaignId, String songTitle, String artistName, IStoreResultCallback<IBillingPlan> callback);

	/**
	 * Asks the server for the payload of the given type for one product; the result is that
	 * payload as text.
	 */
	void requestPayload(PayloadType payloadType, String productId, IStoreResultCallback<String> callback);

	/** Uploads a recording; the result is the URL the server keeps it at. */
	void uploadStudioTempUgcFile(String filePath, IStoreResultCallback<String> callback);

	/** Saves the mixed greeting as the user's tone under title; the result is the new tone's id. */
	void uploadStudioUgcRbt(String filePath, String title, IStoreCallback callback);
}
