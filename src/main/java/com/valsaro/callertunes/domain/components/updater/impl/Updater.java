/*
 * Drives a periodic refresh on the main looper: start posts one delayed run of update, and each
 * run, whatever its outcome, posts the next one through scheduleNext. At most one run is ever
 * pending, because scheduleNext always removes the pending run before posting. The period counts
 * from the end of a run, so a slow fetch or load pushes later refreshes back. stop clears mStarted
 * and the pending run, and a fetch already in flight then ends without posting another.
 */
package com.valsaro.callertunes.domain.components.updater.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.data_processor.IServiceInfoProcessor;
import com.valsaro.callertunes.domain.components.data_processor.impl.ServiceInfoProcessor;
import com.valsaro.callertunes.domain.components.initializer.impl.DataLoader;
import com.valsaro.callertunes.domain.components.initializer.impl.PreloadOptions;
import com.valsaro.callertunes.domain.components.people_manager.IPeopleRecommender;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.updater.IUpdateObserver;
import com.valsaro.callertunes.domain.components.updater.IUpdater;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every period, while started and signed in: fetches the service info into the cache through a
 * ServiceInfoProcessor, runs the Initializer's DataLoader, then tells its observers. A failed
 * fetch waits for the next period. The GCM arguments are taken as ListenApp passes them; the
 * build has no push client to register with.
 */
public class Updater implements IUpdater {
    private final IListenApi mApi;
    private final IServiceInfoProcessor mProcessor;
    private final DataLoader mLoader;
    private final ListenAppConfig.Preference<String> mAccessToken;
    /**
     * Bound to the main looper, so update runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IUpdateObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Milliseconds between the end of one run and the start of the next; set by start.
     */
    private long mPeriod;
    /**
     * Checked by scheduleNext, so a run that finishes after stop does not post another.
     */
    private boolean mStarted;

    private final Runnable mUpdate = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private Updater(IListenApi api, IServiceInfoProcessor processor, DataLoader loader,
                    ListenAppConfig.Preference<String> accessToken) {
        mApi = api;
        mProcessor = processor;
        mLoader = loader;
        mAccessToken = accessToken;
    }

    public static Updater create(IDataCache dataCache, IListenApi api, ISerializer serializer, String ringRingRingTitle,
                                 ListenAppConfig.Preference<Long> lastDataCacheDate, Context context,
                                 IPeopleRecommender peopleRecommender, String gcmSenderId,
                                 ListenAppConfig.Preference<String> accessToken,
                                 ListenAppConfig.Preference<String> gcmRegistrationId,
                                 ListenAppConfig.Preference<Integer> gcmAppVersion, PreloadOptions preloadOptions) {
        return new Updater(api, ServiceInfoProcessor.create(ringRingRingTitle, lastDataCacheDate, dataCache, serializer),
                new DataLoader(dataCache, api, peopleRecommender, preloadOptions), accessToken);
    }

    @Override
    public void start(long periodMillis) {
        // The first refresh comes one period after start, not at once; for example, start(60000)
        // fetches after a minute.
        mStarted = true;
        mPeriod = periodMillis;
        // Calling start again while running restarts the wait with the new period, because
        // scheduleNext drops the pending run first.
        scheduleNext();
    }

    @Override
    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mUpdate);
    }

    @Override
    public void registerObserver(IUpdateObserver observer) {
        mObservers.add(observer);
    }

    private void scheduleNext() {
        mHandler.removeCallbacks(mUpdate);
        if (mStarted) {
            mHandler.postDelayed(mUpdate, mPeriod);
        }
    }

    private void update() {
        String accessToken = mAccessToken.getValue();
        // While signed out nothing is fetched, but the schedule keeps running, so refreshing
        // resumes once a token appears.
        if (accessToken == null) {
            scheduleNext();
            return;
        }
        mApi.getServiceInfo(accessToken, true, true, true, new IListenApiListener<JSONObject>() {
            @Override
            public void onDoneListenApi(ListenApiStatus status, JSONObject reply) {
                // The processor reports whether it accepted the reply. A rejected reply counts as
                // a failed fetch, so neither the loader nor the observers run.
                if (status != ListenApiStatus.DONE || !mProcessor.process(reply)) {
                    scheduleNext();
                    return;
                }
                mLoader.load(new DataLoader.IListener() {
                    @Override
                    public void onLoaded() {
                        // Observers are told before the next run is posted, and the copy-on-write
                        // list lets an observer register while this loop runs.
                        for (IUpdateObserver observer : mObservers) {
                            observer.onEndUpdate();
                        }
                        scheduleNext();
                    }
                });
            }
        });
    }
}
