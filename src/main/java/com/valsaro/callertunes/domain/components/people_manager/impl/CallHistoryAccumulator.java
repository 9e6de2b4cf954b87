/*
 * Wraps CallLogProvider: the provider fetches the recent incoming numbers, and this class only
 * counts and orders them.
 */
package com.valsaro.callertunes.domain.components.people_manager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Counts the incoming calls per number over the last maxCountOfCalls calls.
 */
public class CallHistoryAccumulator {
    private final CallLogProvider mProvider;
    private final int mMaxCountOfCalls;

    private CallHistoryAccumulator(CallLogProvider provider, int maxCountOfCalls) {
        mProvider = provider;
        mMaxCountOfCalls = maxCountOfCalls;
    }

    public static CallHistoryAccumulator create(CallLogProvider provider, int maxCountOfCalls) {
        return new CallHistoryAccumulator(provider, maxCountOfCalls);
    }

    /**
     * Numbers that called since fromMillis with their call counts, the most frequent first.
     */
    public List<Map.Entry<String, Integer>> getIncomingCallCounts(long fromMillis) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        // Numbers are keyed by their exact string, so two spellings of one number are counted
        // apart. LinkedHashMap keeps first-seen order, which is newest call first.
        for (String number : mProvider.getIncomingCallNumbers(fromMillis, mMaxCountOfCalls)) {
            Integer count = counts.get(number);
            counts.put(number, count == null ? 1 : count + 1);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        // Collections.sort is stable, so equal counts stay in order of their most recent call.
        // Example: A, B, A, C, A, B gives A=3, B=2, C=1.
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                return b.getValue() - a.getValue();
            }
        });
        return entries;
    }
}
