/*
 * Decorates an IAuthenticationApi: each method forwards its arguments unchanged to the wrapped API
 * and adds no request of its own. Four methods swap the caller's listener for one built by
 * processingFirst, which feeds DONE replies to the processor and then calls the caller's listener.
 * The remaining methods hand the caller's listener straight through, so their replies never reach
 * the processor.
 */
package com.valsaro.callertunes.domain.connectors.authapi;

import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationApi;
import com.valsaro.callertunes.domain.components.data_processor.IServiceInfoProcessor;

import org.json.JSONObject;

import java.util.List;

/**
 * The API the authentication center uses: every call goes to the wrapped API, and the replies
 * that can carry service info (getServiceInfo, verifyPIN, getNetworkUserInfo, subscribe) pass
 * through the processor into the data cache before the caller's listener runs.
 */
public class ConnectorAuthApiWithServiceInfoProcessor implements IAuthenticationApi {
    private final IAuthenticationApi mApi;
    private final IServiceInfoProcessor mProcessor;

    /**
     * Private, so instances come only from connect.
     */
    private ConnectorAuthApiWithServiceInfoProcessor(IAuthenticationApi api, IServiceInfoProcessor processor) {
        mApi = api;
        mProcessor = processor;
    }

    public static ConnectorAuthApiWithServiceInfoProcessor connect(IAuthenticationApi api, IServiceInfoProcessor processor) {
        return new ConnectorAuthApiWithServiceInfoProcessor(api, processor);
    }

    /**
     * The returned listener calls the processor and then the caller's listener in the same call,
     * on whatever thread the wrapped API calls back on.
     */
    private IListenApiListener<JSONObject> processingFirst(final IListenApiListener<JSONObject> listener) {
        return new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject response) {
                // Only a DONE reply is processed; other statuses reach the caller untouched. The
                // processor's boolean result is ignored, so the caller is told even when the
                // processor rejected the reply.
                if (status == ListenApiStatus.DONE) {
                    mProcessor.process(response);
                }
                // Runs for every status, so the caller hears back once for each reply.
                listener.onDoneListenApi(status, response);
            }
        };
    }

    @Override
    public void getServiceInfo(String msisdn, boolean includeTone, boolean includeCredit, boolean includeMusicCreditDetail,
                               IListenApiListener<JSONObject> listener) {
        // For example, a DONE reply to getServiceInfo updates the cache and then reaches listener
        // as the same response object.
        mApi.getServiceInfo(msisdn, includeTone, includeCredit, includeMusicCreditDetail, processingFirst(listener));
    }

    @Override
    public void verifyPIN(String msisdn, String pin, boolean isTrialEligible, IListenApiListener<JSONObject> listener) {
        mApi.verifyPIN(msisdn, pin, isTrialEligible, processingFirst(listener));
    }

    @Override
    public void getNetworkUserInfo(String msisdn, List<String> fieldList, boolean autoDeleteFailedApiKey,
                                   IListenApiListener<JSONObject> listener) {
        mApi.getNetworkUserInfo(msisdn, fieldList, autoDeleteFailedApiKey, processingFirst(listener));
    }

    @Override
    public void subscribe(String purchaseToken, String purchaseDeviceId, String signature, String orderId, boolean isAmazon,
                          boolean isGoogleIAS, IListenApiListener<JSONObject> listener) {
        mApi.subscribe(purchaseToken, purchaseDeviceId, signature, orderId, isAmazon, isGoogleIAS, processingFirst(listener));
    }

    @Override
    public void checkNetworkUserInfo(String msisdn, IListenApiListener<JSONObject> listener) {
        // Passed straight through, because this reply is not handed to the processor.
        mApi.checkNetworkUserInfo(msisdn, listener);
    }

    @Override
    public void requestPIN(String msisdn, String toneDevice, IListenApiListener<JSONObject> listener) {
        mApi.requestPIN(msisdn, toneDevice, listener);
    }

    @Override
    public void checkMSISDN(String msisdn, String carrierType, boolean isTrialEligibleByAward, IListenApiListener<JSONObject> listener) {
        mApi.checkMSISDN(msisdn, carrierType, isTrialEligibleByAward, listener);
    }

    @Override
    public void getCarrierList(String region, String carrierType, IListenApiListener<JSONObject> listener) {
        mApi.getCarrierList(region, carrierType, listener);
    }

    @Override
    public void registerAwaiter(String msisdn, String email, String firstName, String lastName, String zipcode,
                                IListenApiListener<JSONObject> listener) {
        mApi.registerAwaiter(msisdn, email, firstName, lastName, zipcode, listener);
    }

    @Override
    public void setMrcConsented(String msisdn, Boolean isMrcConsented, IListenApiListener<JSONObject> listener) {
        mApi.setMrcConsented(msisdn, isMrcConsented, listener);
    }

    @Override
    public void unsubscribe(String msisdn, IListenApiListener<JSONObject> listener) {
        mApi.unsubscribe(msisdn, listener);
    }
}
