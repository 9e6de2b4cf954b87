/*
 * Declares the store server calls: notices, billing plans, tone product lists, categories, search,
 * credit and billing-plan purchase checks, and preview play counts. Most calls carry the phone
 * number and region, and list calls are paged by pageIndex and pageSize. Each answers
 * asynchronously through an IListenApiListener with a status and a JSONObject.
 */
package com.valsaro.callertunes.domain.components.api;

import com.valsaro.callertunes.domain.model.billing.BillingPlanType;

import java.util.List;

import org.json.JSONObject;

public interface IListenApiStore {
    // store
    void getNoticeList (int pageIndex, int pageSize, IListenApiListener<JSONObject> listener);
    void getSpecialStoreInfo (String region, IListenApiListener<JSONObject> listener);
    void getBillingPlanList (String msisdn, String fieldFlag, String region, IListenApiListener<JSONObject> listener);
    /**
     * renewTemplateLinkId is passed in the same position on every tone listing and search call.
     */
    void getToneProductList (String msisdn, String toneType, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener);
    void getCategory (String msisdn, String type, String region, IListenApiListener<JSONObject> listener);
    void search (String msisdn, String type, String text, int pageIndex, int pageSize,String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener);
    void getOriginalDefaultBillingPlan (String msisdn, String region, IListenApiListener<JSONObject> listener);
    void getTopToneProductList (String msisdn, String toneType, int pageIndex, int pageSize, String region, boolean renewTemplateLinkId, IListenApiListener<JSONObject> listener);
    /**
     * Each MusicMeta carries one title and artist pair to search by.
     */
    void searchByMusicMeta (String msisdn, String region, List<MusicMeta> metaList, IListenApiListener<JSONObject> listener);
    void getCampaignBillingPlan (String msisdn, String fieldFlag, String region, String cid, String msid, IListenApiListener<JSONObject> listener);
    void product (String msisdn, String region, IListenApiListener<JSONObject> listener);
    void verifyPurchasedCredit (String msisdn, String region, String transactionId, IListenApiListener<JSONObject> listener);
    /**
     * BillingPlanType tells the server which kind of plan the transaction bought.
     */
    void verifyPurchasedMrcBillingPlan (String msisdn, String region, BillingPlanType planType, String transactionId, IListenApiListener<JSONObject> listener);
    void getGenericInfo (IListenApiListener<JSONObject> listener);

    /**
     * The counts are sent as a batch, one PreviewPlayCountPair per product.
     */
    void addPreviewPlayCount (List<PreviewPlayCountPair> playCountList, IListenApiListener<JSONObject> listener);

}
