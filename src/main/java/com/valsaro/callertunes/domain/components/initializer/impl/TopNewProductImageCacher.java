/*
 * Both product requests share one listener, which appends the image URLs of each successful reply.
 * On the second answer, whether or not it succeeded, the listener hands the collected URLs to
 * DataLoader.cacheImages. The class lock guards sRunning, the URL list and the answer counter,
 * since the two replies may arrive on different threads. sRunning stays set until cacheImages
 * reports done, so start refuses new runs until every download has answered.
 */
package com.valsaro.callertunes.domain.components.initializer.impl;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.rbt.RbtType;
import com.valsaro.callertunes.foundation.persistent.json.StructuredStorageJSON;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the first page of the top and of the new music products and downloads their images
 * into ImageFileCache.
 */
public class TopNewProductImageCacher {
    private static final int PAGE_SIZE = 30;
    private static boolean sRunning;

    /**
     * False, doing nothing, while an earlier run goes on.
     */
    public static synchronized boolean start(final IListenApi api, final ISerializer serializer) {
        if (sRunning) {
            return false;
        }
        sRunning = true;
        final List<String> urls = new ArrayList<>();
        // A one-element array so the anonymous listener can count answers.
        final int[] answers = {0};
        IListenApiListener<JSONObject> listener = new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject reply) {
                synchronized (TopNewProductImageCacher.class) {
                    if (status == ListenApiStatus.DONE && reply != null) {
                        addImageUrls(urls, reply, serializer);
                    }
                    // The first answer returns here and only the second goes on, so cacheImages
                    // runs once per start.
                    if (++answers[0] < 2) {
                        return;
                    }
                }
                // Called outside the lock, because no reply is left to change urls; cacheImages
                // drops duplicates, nulls and URLs already cached.
                DataLoader.cacheImages(api, urls, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TopNewProductImageCacher.class) {
                            sRunning = false;
                        }
                    }
                });
            }
        };
        // The token and region are read once, at the moment start is called.
        String accessToken = ListenAppConfig.Preference.ACCESS_TOKEN.getValue();
        String region = ListenApp.instance().getRegion();
        api.getTopToneProductList(accessToken, RbtType.Music.name(), 0, PAGE_SIZE, region, false, listener);
        api.getToneProductList(accessToken, RbtType.Music.name(), 0, PAGE_SIZE, region, false, listener);
        return true;
    }

    private static void addImageUrls(List<String> urls, JSONObject reply, ISerializer serializer) {
        // The reply is reparsed from its text into StructuredStorageJSON and its "rbts" array is
        // handed to the serializer; a null list adds nothing.
        IRbtList rbts = serializer.readRbtList(StructuredStorageJSON.createFromString(reply.toString()).getIndexed("rbts"));
        if (rbts == null) {
            return;
        }
        for (IRbt rbt : rbts) {
            urls.add(rbt.getImageUrl());
        }
    }
}
