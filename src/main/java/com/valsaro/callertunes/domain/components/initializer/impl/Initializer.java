/*
 * Wraps a DataLoader run with begin and end callbacks to observers. mRunning blocks a second load
 * while one is in progress. mInitialized is cleared at the start and set only in onLoaded, which
 * DataLoader calls on the main thread. getStatus combines both flags with the loader's progress.
 */
package com.valsaro.callertunes.domain.components.initializer.impl;

import android.content.Context;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.initializer.IInitializationObserver;
import com.valsaro.callertunes.domain.components.initializer.IInitializer;
import com.valsaro.callertunes.domain.components.people_manager.IPeopleRecommender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the user's data once authentication has put the service info into the cache (see
 * DataLoader). Initialized when the load ended with a stored access token and an account in the
 * cache. The GCM arguments are taken as ListenApp passes them; the build has no push client to
 * register with.
 */
public class Initializer implements IInitializer {
    private final IDataCache mDataCache;
    private final ListenAppConfig.Preference<String> mAccessToken;
    private final DataLoader mLoader;
    /**
     * Copy-on-write, so an observer may register or unregister from inside a callback while the
     * loops below iterate.
     */
    private final List<IInitializationObserver> mObservers = new CopyOnWriteArrayList<>();
    private boolean mInitialized;
    private boolean mRunning;

    private Initializer(IDataCache dataCache, ListenAppConfig.Preference<String> accessToken, DataLoader loader) {
        mDataCache = dataCache;
        mAccessToken = accessToken;
        mLoader = loader;
    }

    public static Initializer create(Context context, IDataCache dataCache, IListenApi api, IPeopleRecommender peopleRecommender,
                                     String gcmSenderId, ListenAppConfig.Preference<String> accessToken,
                                     ListenAppConfig.Preference<String> gcmRegistrationId,
                                     ListenAppConfig.Preference<Integer> gcmAppVersion, PreloadOptions preloadOptions) {
        return new Initializer(dataCache, accessToken, new DataLoader(dataCache, api, peopleRecommender, preloadOptions));
    }

    /**
     * Ignored while a load runs.
     */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        // Cleared here so that during the run isInitialized is false and getStatus follows the
        // loader.
        mInitialized = false;
        for (IInitializationObserver observer : mObservers) {
            observer.onBeginInitialization();
        }
        mLoader.load(new DataLoader.IListener() {
            @Override
            public void onLoaded() {
                mRunning = false;
                // Checked when the load ends, not when it starts, so a token or account that
                // appeared during the load still counts.
                mInitialized = mAccessToken.getValue() != null && mDataCache.getAccount() != null;
                for (IInitializationObserver observer : mObservers) {
                    observer.onEndInitialization();
                }
            }
        });
    }

    /**
     * After sign-out the data is gone.
     */
    public void reset() {
        // Does not stop a running load; when that load ends, onLoaded sets mInitialized again from
        // the token and account.
        mInitialized = false;
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public float getStatus() {
        // Example: 0 before any start; 0, then 0.5, then 1 while running; 1 after a load that
        // ended initialized; 0 after one that did not.
        if (mInitialized) {
            return 1f;
        }
        return mRunning ? mLoader.getProgress() : 0f;
    }

    @Override
    public boolean registerObserver(IInitializationObserver observer) {
        // The contains check keeps an observer from being added twice, and a second registration
        // returns false.
        return !mObservers.contains(observer) && mObservers.add(observer);
    }

    @Override
    public boolean unregisterObserver(IInitializationObserver observer) {
        return mObservers.remove(observer);
    }
}
