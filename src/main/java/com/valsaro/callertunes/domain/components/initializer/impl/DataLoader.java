/*
 * A load moves across threads in hops: the recommendation runs on the single static worker, then
 * the result is stored and the image URLs are collected on the main thread. Each finished download
 * is written to the file cache back on the worker, and the listener is called on the main thread.
 * mProgress marks these hops. TopNewProductImageCacher also calls cacheImages directly, so both
 * use the same worker and handler.
 */
package com.valsaro.callertunes.domain.components.initializer.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.IListenApiListener;
import com.valsaro.callertunes.domain.components.api.ListenApiStatus;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.url.ImageFileCache;
import com.valsaro.callertunes.domain.components.people_manager.IPeopleRecommender;
import com.valsaro.callertunes.domain.model.avatar.IAvatarList;
import com.valsaro.callertunes.domain.model.notice.INoticeList;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbtList;
import com.valsaro.callertunes.domain.model.rbt.IRbtList;
import com.valsaro.callertunes.domain.model.status.IStatusList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The load the Initializer and the Updater share, run once the service info is in the cache: the
 * people recommended from the phone's contacts and call log, then the images of the cached lists,
 * as many as the PreloadOptions ask, into ImageFileCache. Reports on the main thread.
 */
public class DataLoader {
    /**
     * onLoaded comes on the main thread once per load call, after every image request of that load
     * has answered.
     */
    public interface IListener {
        void onLoaded();
    }

    /**
     * Static and single-threaded, so recommendations and cache writes from every loader and from
     * TopNewProductImageCacher run one at a time, in the order submitted.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final IDataCache mDataCache;
    private final IListenApi mApi;
    private final IPeopleRecommender mPeopleRecommender;
    private final PreloadOptions mOptions;
    /**
     * Written by load and by the main-thread steps and read by getProgress from any thread;
     * volatile makes each write visible to that reader.
     */
    private volatile float mProgress;

    public DataLoader(IDataCache dataCache, IListenApi api, IPeopleRecommender peopleRecommender, PreloadOptions options) {
        mDataCache = dataCache;
        mApi = api;
        mPeopleRecommender = peopleRecommender;
        mOptions = options;
    }

    /**
     * 0 at the start of a load, 0.5 once the people are recommended, 1 at its end.
     */
    public float getProgress() {
        return mProgress;
    }

    public void load(final IListener listener) {
        // Reset before any work is queued, so a reading taken right after load never shows the
        // previous run's 1.
        mProgress = 0f;
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                // The recommender reads contacts and the call log, so this blocking step stays on
                // the worker.
                final IPeopleList people = recommendPeople();
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves the cache's earlier recommended list in place, and
                        // collectImageUrls then uses that list.
                        if (people != null) {
                            mDataCache.setRecommendedPeoples(people);
                        }
                        mProgress = 0.5f;
                        // Runs after setRecommendedPeoples so the fresh list's photos are among
                        // the URLs; the collection happens on the main thread and the downloads go
                        // through mApi.
                        cacheImages(mApi, collectImageUrls(), new Runnable() {
                            @Override
                            public void run() {
                                mProgress = 1f;
                                listener.onLoaded();
                            }
                        });
                    }
                });
            }
        });
    }

    private IPeopleList recommendPeople() {
        // When there is no recommender, the people step is skipped but the image step still runs.
        if (mPeopleRecommender == null) {
            return null;
        }
        try {
            return mPeopleRecommender.recommend();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URLs come in a fixed order: recommended people, top music, new music, free statuses,
     * banners, avatars, then purchased items. Each list is cut to its first countOf(size,
     * threshold, flag) entries, and a null list adds nothing. Nulls, non-http values and
     * duplicates may be added here; cacheImages drops them.
     */
    private List<String> collectImageUrls() {
        List<String> urls = new ArrayList<>();
        IPeopleList people = mDataCache.getRecommendedPeoples();
        if (people != null) {
            int count = PreloadOptions.countOf(people.getPeopleCount(), mOptions.peopleImageCacheThreshold, mOptions.peopleImageCacheThresholdIsPercentage);
            for (int i = 0; i < count; i++) {
                urls.add(people.getPeople(i).getPhotoUri());
            }
        }
        addRbtImages(urls, mDataCache.getTopMusics(), mOptions.topMusicImageCacheThreshold, mOptions.topMusicImageCacheThresholdIsPercentage);
        addRbtImages(urls, mDataCache.getNewMusics(), mOptions.newMusicImageCacheThreshold, mOptions.newMusicImageCacheThresholdIsPercentage);
        IStatusList freeStatuses = mDataCache.getFreeStatuses();
        if (freeStatuses != null) {
            int count = PreloadOptions.countOf(freeStatuses.getStatusCount(), mOptions.freeStatusImageCacheThreshold, mOptions.freeStatusImageCacheThresholdIsPercentage);
            for (int i = 0; i < count; i++) {
                urls.add(freeStatuses.getStatus(i).getImageUrl());
            }
        }
        INoticeList banners = mDataCache.getBanners();
        if (banners != null) {
            int count = PreloadOptions.countOf(banners.getNoticeCount(), mOptions.bannerImageCacheThreshold, mOptions.bannerImageCacheThresholdIsPercentage);
            for (int i = 0; i < count; i++) {
                urls.add(banners.getNotice(i).getImageUrl());
            }
        }
        IAvatarList avatars = mDataCache.getAvatars();
        if (avatars != null) {
            int count = PreloadOptions.countOf(avatars.getAvatarCount(), mOptions.avatarImageCacheThreshold, mOptions.avatarImageCacheThresholdIsPercentage);
            for (int i = 0; i < count; i++) {
                urls.add(avatars.getAvatarImageUrl(i));
            }
        }
        // The four purchased lists are pooled before the cut, so the threshold applies to their
        // total and is filled from the music list first. Example: 10 music and 5 status items at
        // 20 percent gives ceil(15 × 20 / 100) = 3, all three from music.
        List<String> purchased = new ArrayList<>();
        addPurchasedImages(purchased, mDataCache.getPurchasedMusicRbts());
        addPurchasedImages(purchased, mDataCache.getPurchasedStatusRbts());
        addPurchasedImages(purchased, mDataCache.getPurchasedUgcRbts());
        addPurchasedImages(purchased, mDataCache.getPurchasedJukeboxRbts());
        int count = PreloadOptions.countOf(purchased.size(), mOptions.purchasedRbtImageCacheThreshold, mOptions.purchasedRbtImageCacheThresholdIsPercentage);
        // countOf never exceeds purchased.size(), so subList stays in range.
        urls.addAll(purchased.subList(0, count));
        return urls;
    }

    private static void addRbtImages(List<String> urls, IRbtList rbts, float threshold, boolean isPercentage) {
        if (rbts == null) {
            return;
        }
        int count = PreloadOptions.countOf(rbts.getCount(), threshold, isPercentage);
        for (int i = 0; i < count; i++) {
            urls.add(rbts.getRbt(i).getImageUrl());
        }
    }

    private static void addPurchasedImages(List<String> urls, IPurchasedRbtList rbts) {
        if (rbts == null) {
            return;
        }
        for (IPurchasedRbt rbt : rbts) {
            urls.add(rbt.getRbt().getImageUrl());
        }
    }

    /**
     * Downloads the http(s) images not yet in ImageFileCache and stores them there; a failed one
     * is skipped. onDone runs on the main thread once every download has answered.
     */
    static void cacheImages(IListenApi api, List<String> urls, final Runnable onDone) {
        List<String> missing = new ArrayList<>();
        for (String url : urls) {
            // A URL is kept only when it is non-null, starts with http (so both http and https),
            // is not already queued in this batch and is not already in the file cache. The
            // duplicate check is a linear scan of missing.
            if (url != null && url.startsWith("http") && !missing.contains(url) && !ImageFileCache.contains(url)) {
                missing.add(url);
            }
        }
        if (missing.isEmpty()) {
            // Posted rather than run directly, so onDone always arrives later on the main thread,
            // just as in the download case.
            sMainHandler.post(onDone);
            return;
        }
        // Counts the answers still outstanding; whichever answer brings it to zero posts onDone,
        // so onDone runs once.
        final AtomicInteger remaining = new AtomicInteger(missing.size());
        for (final String url : missing) {
            api.getImage(url, new IListenApiListener<Bitmap>() {
                @Override
                public void onDoneListenApi(final ListenApiStatus status, final Bitmap bitmap) {
                    // The PNG compression and file write move to the worker, off the thread that
                    // delivered the answer, and queue behind other writes.
                    sWorker.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A failed or empty answer writes nothing but still counts toward
                            // remaining.
                            if (status == ListenApiStatus.DONE && bitmap != null) {
                                ImageFileCache.put(url, bitmap);
                            }
                            if (remaining.decrementAndGet() == 0) {
                                sMainHandler.post(onDone);
                            }
                        }
                    });
                }
            });
        }
    }
}
