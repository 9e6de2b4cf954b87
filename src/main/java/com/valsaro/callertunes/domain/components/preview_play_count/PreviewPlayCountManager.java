/*
 * Tallies preview plays per product in memory. On close(), it turns the tallies into one batch
 * sent through a new ListenApiImpl and empties the tally. Both methods lock the same object, so a
 * close() cannot run in the middle of an increment.
 */
package com.valsaro.callertunes.domain.components.preview_play_count;

import android.util.Log;

import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.api.PreviewPlayCountPair;
import com.valsaro.callertunes.domain.components.api.impl.ListenApiImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the previews played per product and sends all counts in one addPreviewPlayCount call
 * on close(). IListenApp gives no API, so close() uses its own ListenApiImpl.
 */
public class PreviewPlayCountManager {
    private static final String TAG = "PreviewPlayCountManager";

    /**
     * Maps each product id to its play count. LinkedHashMap keeps the order of each id's first
     * play, and that becomes the order of the pairs sent.
     */
    private final Map<String, Integer> mPlayCounts = new LinkedHashMap<>();

    public synchronized void addPlayCount(String productId) {
        Integer count = mPlayCounts.get(productId);
        // The first play stores 1 and later plays add 1. For example, playing "a" twice and "b"
        // once gives a=2, b=1.
        mPlayCounts.put(productId, count == null ? 1 : count + 1);
    }

    public synchronized void close() {
        if (mPlayCounts.isEmpty()) {
            return;
        }
        List<PreviewPlayCountPair> pairs = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : mPlayCounts.entrySet()) {
            pairs.add(new PreviewPlayCountPair(entry.getValue(), entry.getKey()));
        }
        // The map is cleared before the send, so plays counted after close() start a new batch.
        // The reply is only logged.
        mPlayCounts.clear();
        new ListenApiImpl().addPreviewPlayCount(pairs, new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject responseObj) {
                Log.d(TAG, "addPreviewPlayCount: " + status);
            }
        });
    }
}
