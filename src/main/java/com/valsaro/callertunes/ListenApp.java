/*
 * Builds the app's domain components once when the process starts and hands them to the rest of
 * the app through the IListenApp getters and the static instance(). onCreate works in a fixed
 * order: support SDK setup, the static instance, image helpers, preferences, server address,
 * supporting modules, component assembly and widget observers. Assembly creates serializers, the
 * preference-backed data cache, the API, authentication, initializer, updater and managers, and
 * connector classes link them so each can reach the others. A Handler-driven loop polls support
 * tickets and sends a local broadcast when the first ticket has an update; resuming the app
 * restarts the poll. Widgets are refreshed by broadcasts whenever slots, authentication,
 * initialization or the active status change.
 */
package com.valsaro.callertunes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.google.android.gms.analytics.Tracker;
import com.valsaro.callertunes.domain.components.api.IListenApi;
import com.valsaro.callertunes.domain.components.api.impl.ListenApiImpl;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationApi;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationObserver;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.authentication.LatestAppVersion;
import com.valsaro.callertunes.domain.components.authentication.impl.AuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.impl.Phone;
import com.valsaro.callertunes.domain.components.authentication.impl.states.AUTHENTICATED_STATE;
import com.valsaro.callertunes.domain.components.current_rbt_detector.ICurrentRbtDetector;
import com.valsaro.callertunes.domain.components.current_rbt_detector.impl.CurrentRbtDetector;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.data_cache.impl.DataCacheUsingPreference;
import com.valsaro.callertunes.domain.components.data_processor.IServiceInfoProcessor;
import com.valsaro.callertunes.domain.components.data_processor.impl.ServiceInfoProcessor;
import com.valsaro.callertunes.domain.components.group_manager.IGroupManager;
import com.valsaro.callertunes.domain.components.group_manager.impl.GroupManager;
import com.valsaro.callertunes.domain.components.image_cache.IImagePainter;
import com.valsaro.callertunes.domain.components.image_cache.ImageCache;
import com.valsaro.callertunes.domain.components.image_cache.ImagePainter;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.contact.ImageSourceFromContact;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.resource.ImageSourceFromResource;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.uri.ImageSourceFromUri;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.url.ImageFileCache;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.url.ImageSourceFromUrl;
import com.valsaro.callertunes.domain.components.initializer.IInitializationObserver;
import com.valsaro.callertunes.domain.components.initializer.IInitializer;
import com.valsaro.callertunes.domain.components.initializer.impl.Initializer;
import com.valsaro.callertunes.domain.components.initializer.impl.PreloadOptions;
import com.valsaro.callertunes.domain.components.initializer.impl.TopNewProductImageCacher;
import com.valsaro.callertunes.domain.components.people_manager.IPeopleRecommender;
import com.valsaro.callertunes.domain.components.people_manager.impl.CallHistoryAccumulator;
import com.valsaro.callertunes.domain.components.people_manager.impl.CallLogProvider;
import com.valsaro.callertunes.domain.components.people_manager.impl.ContactFinder;
import com.valsaro.callertunes.domain.components.people_manager.impl.IContactFinder;
import com.valsaro.callertunes.domain.components.people_manager.impl.PeopleRecommenderByFavouriteContactsAndHighIncomingCallCount;
import com.valsaro.callertunes.domain.components.preview_play_count.PreviewPlayCountManager;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.serializer.impl.CacheDataSerializer;
import com.valsaro.callertunes.domain.components.serializer.impl.ServerDataSerializer;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotListObserver;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManager;
import com.valsaro.callertunes.domain.components.slot_manager.impl.SlotManager;
import com.valsaro.callertunes.domain.components.starter.IStarterCallback;
import com.valsaro.callertunes.domain.components.starter.impl.Starter;
import com.valsaro.callertunes.domain.components.status_manager.IActiveStatusObserver;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.status_manager.impl.StatusManager;
import com.valsaro.callertunes.domain.components.store.IStore;
import com.valsaro.callertunes.domain.components.store.impl.Store;
import com.valsaro.callertunes.domain.components.updater.IUpdater;
import com.valsaro.callertunes.domain.components.updater.impl.Updater;
import com.valsaro.callertunes.domain.connectors.authapi.ConnectorAuthApiWithServiceInfoProcessor;
import com.valsaro.callertunes.domain.connectors.authentication.ConnectorAuthCenterWithInitializer;
import com.valsaro.callertunes.domain.connectors.initializer.ConnectorInitializerWithManagers;
import com.valsaro.callertunes.domain.connectors.initializer.ConnectorInitializerWithUpdater;
import com.valsaro.callertunes.domain.connectors.store.ConnectorStoreWithSlotManager;
import com.valsaro.callertunes.domain.connectors.store.ConnectorStoreWithStatusManager;
import com.valsaro.callertunes.domain.connectors.updater.ConnectorUpdaterWithManagers;
import com.valsaro.callertunes.domain.model.avatar.IAvatarList;
import com.valsaro.callertunes.domain.model.avatar.impl.AvatarList;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.people.impl.PeopleList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.foundation.activity.Activities;
import com.valsaro.callertunes.foundation.activity.ActivityLifecycleHandler;
import com.valsaro.callertunes.foundation.preference.impl.PreferencesImpl;
import com.valsaro.callertunes.foundation.unit.Unit;
import com.valsaro.callertunes.services.network_state_receiver.NetworkStateReceiver;
import com.valsaro.callertunes.ui.common.DialogMessage;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.NotificationOnGoing;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.intro.SplashActivity;
import com.valsaro.callertunes.ui.tts.AndroidTtsController;
import com.valsaro.callertunes.ui.tts.GCPTtsController;
import com.valsaro.callertunes.ui.widget.Widget_4x2;
import com.valsaro.callertunes.ui.widget.Widget_4x3;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Request;
import zendesk.support.RequestProvider;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;

/**
 * Implements IListenApp so other code reaches every component through instance(), and
 * LifecycleListener so ActivityLifecycleHandler, registered at the end of onCreate, can report
 * app-wide resume, pause, start and stop.
 */
public class ListenApp extends Application implements IListenApp, ActivityLifecycleHandler.LifecycleListener {
    private static final String TAG = "ListenApp";
    /**
     * The component fields stay null until assembleComponents fills them. Assembly exceptions are
     * caught and only printed, so a failed step leaves later fields null and their getters return
     * null.
     */
    private IContactFinder mContactFinder = null;
    /**
     * Two serializers are built over one contact finder: this one backs the data cache and is
     * returned by serializer(), while the server one is handed to the processor, authentication,
     * updater, managers and image cacher.
     */
    private ISerializer mCacheDataSerializer = null;
    private ISerializer mServerDataSerializer = null;
    private IDataCache mDataCache = null;
    private ISlotManager mSlotManager = null;
    private IStatusManager mStatusManager = null;
    private IGroupManager mGroupManager = null;
    private IStore mStore = null;
    private IAuthenticationCenter mAuthenticationCenter = null;
    private IInitializer mInitializer = null;
    private IPhone mPhone = null;
    /**
     * Holds the same ListenApiImpl object as mAuthApi, so API calls and authentication calls go
     * through one instance.
     */
    private IListenApi mListenApi;
    private IServiceInfoProcessor mServiceInfoProcessor = null;
    private ICurrentRbtDetector mCurrentRbtDetector = null;
    private IUpdater mUpdater = null;
    private PreviewPlayCountManager mPreviewPlayCountManager = null;

    private IAuthenticationApi mAuthApi = null;

    /**
     * Created in initializeSupportingModules during onCreate and bound to the main thread's
     * Looper; the widget update timer posts to it.
     */
    private Handler mHandler;
    private Tracker mTracker;

    /**
     * Comes from the DEFAULT_SERVER_ADDR preference, or from the first configured server when that
     * preference is empty. The URL getters compare it with the production address to choose
     * between production and staging URLs.
     */
    private String mServerAddress = null;

    private String mRegion = null;

    private AndroidTtsController mAndroidTtsController;
    private GCPTtsController mGCPTtsController;

    private boolean mOfficialRelease;

    /**
     * These URL pairs are loaded from string resources in initializeRegionAndServerAddress, and
     * getLegacyHtmlUrl and getUgcUploadUrl choose between production and staging.
     */
    private String mProductionLegacyHtmlUrl = null;

    private String mStagingLegacyHtmlUrl = null;

    private String mProductionLegacyHtmlRefreshUrl = null;

    private String mStagingLegacyHtmlRefreshUrl = null;

    private String mProductionUgcUploadUrl = null;

    private String mStagingUgcUploadUrl = null;

    /**
     * Becomes true only as the last step of initializeRegionAndServerAddress. If an earlier step
     * in that method throws, it stays false. Being atomic, it can be read from any thread.
     */
    private AtomicBoolean mRegionCodeAndServerAddressReady = new AtomicBoolean();

    /**
     * Replaced on every scheduling call, so through this field at most one checkNewMessage run is
     * pending at a time.
     */
    private Handler mHandlerForZendesk;
    private ImageCache imageCache;
    private IImagePainter imagePainter;

    /**
     * Assigned in onCreate right after initZendesk. If initZendesk throws, the assignment is
     * skipped and instance() keeps returning null.
     */
    private static ListenApp gInstance;

    public ListenApp() {
        super();
        Log.d(TAG, "ListenApp Initializing...");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");

        try {
            // Runs first, so a failure here also prevents the static instance and every later step
            // from being set up.
            initZendesk();

            //To take context through out application.
            setInstance(this);

            imageCache = new ImageCache(getApplicationContext());
            imagePainter = ImagePainter.create(getApplicationContext());

            // Preference
            PreferencesImpl.initialize(this.context());

            // Reads DEFAULT_SERVER_ADDR, so it must follow PreferencesImpl.initialize. It also
            // creates mPhone, which the authentication center needs later.
            initializeRegionAndServerAddress();

            initializeSupportingModules();

            assembleComponents();

            // Must follow assembleComponents, because the observers are registered on the slot
            // manager, status manager, authentication center and initializer it creates.
            initAppWidgetUpdateObserver();
            // The connectivity receiver is registered at runtime on the application context and is
            // never unregistered here, so it stays active for the life of the process.
            registerReceiver(new NetworkStateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            //Log App Launch Event
            GAUtils.sendEventToGA(this, "General", "Listen", "Launch", null, null);

            // Clears this flag at every launch, so a true value lasts at most until the process
            // restarts.
            if (ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.getValue()) {
                ListenAppConfig.Preference.LEGACY_CT_SUBSCRIPTION_FROM_WEBVIEW.setValue(false);
            }

            // Registered last, so if any earlier step throws, the lifecycle callbacks are never
            // installed and onApplicationResumed never restarts the ticket poll.
            registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AndroidTtsController getTtsController() {
        return mAndroidTtsController;
    }

    @Override
    public GCPTtsController getGCPTtsController() {
        return mGCPTtsController;
    }

    @Override
    public void initTts() {
        // Each call builds fresh controllers that replace earlier ones. getTtsController and
        // getGCPTtsController return null until this has run once.
        mAndroidTtsController = new AndroidTtsController(this, null);
        mGCPTtsController = new GCPTtsController(this, null);
    }

    //Initialize Zendesk info
    public void initZendesk(){
        // The SDK URL, app id and OAuth client id come from string resources. The support module
        // is set up after the core with Zendesk.INSTANCE, so the core must be initialized first.
        Zendesk.INSTANCE.init(this, getResources().getString(R.string.zd_url),
                getResources().getString(R.string.zd_appid),
                getResources().getString(R.string.zd_oauth));
        Identity identity = new AnonymousIdentity.Builder().withNameIdentifier("Example App Android User").build();
        Zendesk.INSTANCE.setIdentity(identity);

        // Initialize Zendesk support sdk
        Support.INSTANCE.init(Zendesk.INSTANCE);
    }

    /**
     * One polling pass: make sure an identity exists, fetch all requests, then fetch updates for
     * this device. When there are no updates, or either call fails, the pass reschedules itself
     * one minute later. When updates exist, checkUnreadMessagesAndShowNewMessageDialog decides
     * whether to broadcast or reschedule.
     */
    Runnable checkNewMessage = new Runnable() {
        public void run() {
            try {
                // Restores the same anonymous identity used by initZendesk if it has been cleared,
                // because the request provider calls below need one.
                if (Zendesk.INSTANCE.getIdentity() == null) {
                    Identity identity = new AnonymousIdentity.Builder().withNameIdentifier("Example App Android User").build();
                    Zendesk.INSTANCE.setIdentity(identity);
                }

                final RequestProvider provider = Support.INSTANCE.provider().requestProvider();
                provider.getAllRequests(new ZendeskCallback<List<Request>>() {
                    @Override
                    public void onSuccess(final List<Request> requests) {
                        provider.getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
                            @Override
                            public void onSuccess(final RequestUpdates result) {
                                if (result.hasUpdatedRequests()) {
                                    checkUnreadMessagesAndShowNewMessageDialog(requests, result.getRequestUpdates());
                                } else {
                                    showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                                }
                            }

                            @Override
                            public void onError(final ErrorResponse errorResponse) {
                                showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                            }
                        });
                    }

                    @Override
                    public void onError(final ErrorResponse errorResponse) {
                        showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void showConfirmDialogIfUnreadMessageIsExist(long delayTime) {
        if (mHandlerForZendesk != null) {
            mHandlerForZendesk.removeCallbacks(checkNewMessage);
            mHandlerForZendesk = null;
        }
        mHandlerForZendesk = new Handler();
        mHandlerForZendesk.postDelayed(checkNewMessage, delayTime);
    }

    /**
     * Looks up only the first request's id in requestUpdates. For example, with requests [A, B]
     * and updates only for B, the lookup for A returns null, so nothing is broadcast and the next
     * poll is set for one minute later. An empty request list also reschedules.
     */
    private void checkUnreadMessagesAndShowNewMessageDialog(List<Request> requestList, Map requestUpdates) {
        // only the first request is checked for an update
        Iterator<Request> iterator = requestList.iterator();
        if (iterator.hasNext()) {
            Object requestUpdate = requestUpdates.get(iterator.next().getId());
            // A missing entry means the first request has no update. Nothing is broadcast, and the
            // next check is scheduled as when there are no updates.
            if (requestUpdate == null) {
                showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                return;
            }
            //notify that a new message is available
            Intent intent = new Intent("action_show_new_message_for_ticket");
            // After this broadcast the loop is not rescheduled. Polling resumes only when
            // something calls showConfirmDialogIfUnreadMessageIsExist again, such as a button in
            // showHaveNewMessageDialog or an app resume.
            LocalBroadcastManager.getInstance(context()).sendBroadcast(intent);
        } else {
            showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
        }
    }

    @Override
    public void showHaveNewMessageDialog(final Activity activity) {

       DialogMessage.show(activity,
                R.string.unread_message_notice_title,
                R.string.unread_message_notice_message,
                R.string.common_btn_ok_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The reschedule sits inside the same try as openRequestList, so if
                        // opening the list throws, the next poll is not scheduled from this
                        // button.
                        try {
                            UiUtils.openRequestList(activity);
                            showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, R.string.common_btn_cancel_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Runs for every key event, including both down and up. Each one
                        // reschedules, but every call cancels the previous pending poll, so only
                        // one remains. Returning false lets the dialog handle the key normally,
                        // for example closing on back.
                        showConfirmDialogIfUnreadMessageIsExist(DateUtils.MINUTE_IN_MILLIS);
                        return false;
                    }
                });
    }

    @Override
    public ImageCache getImageCache() {
        return imageCache;
    }
    @Override
    public IImagePainter getImagePainter() {
        return imagePainter;
    }

    /**
     * mPhone is created here rather than in assembleComponents. The region is set to "US". A null
     * or empty preference falls back to the first configured server. For example, on a fresh
     * install with no stored address, entry 0 of SERVER_ADDR_LIST is used, and an empty list would
     * throw and end onCreate's remaining steps.
     */
    private void initializeRegionAndServerAddress() {
        mPhone = Phone.create(this.getApplicationContext());
        setRegion("US");//setting default country
        mServerAddress = ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.getValue();

        if (mServerAddress == null || mServerAddress.length() == 0) {
            mServerAddress = getAllServerAddressList()[0];
        }

        Log.d(TAG, "Server Address : " + mServerAddress);

        mProductionLegacyHtmlUrl = getString(R.string.production_home_page_wifi);
        mProductionLegacyHtmlRefreshUrl = getString(R.string.production_home_page_refresh);

        mStagingLegacyHtmlUrl = getString(R.string.staging_home_page_wifi);
        mStagingLegacyHtmlRefreshUrl = getString(R.string.staging_home_page_refresh);

        mProductionUgcUploadUrl = getString(R.string.production_record_upload);
        mStagingUgcUploadUrl = getString(R.string.staging_record_upload);

        mRegionCodeAndServerAddressReady.set(true);
    }

    @Override
    public String getLegacyHtmlUrl(boolean refresh) {
        if ("https://api.tunes-provider.example/service-api".equalsIgnoreCase(mServerAddress)) {
            return refresh ? mProductionLegacyHtmlRefreshUrl : mProductionLegacyHtmlUrl;
        } else {
            return refresh ? mStagingLegacyHtmlRefreshUrl : mStagingLegacyHtmlUrl;
        }
    }

    @Override
    public String getUgcUploadUrl() {

        if ("https://api.tunes-provider.example/service-api".equalsIgnoreCase(mServerAddress)) {
            return mProductionUgcUploadUrl;
        } else {
            return mStagingUgcUploadUrl;
        }
    }

    @Override
    public void onTerminate() {
        logoutAppWidget(this);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private static void setInstance(ListenApp instance) {
        gInstance = instance;
    }

    /**
     * Returns null until onCreate has run setInstance, and stays null if initZendesk throws.
     */
    public static IListenApp instance() {
        return gInstance;
    }

    // IListenApp Interface Functions
    @Override
    public Context context() {
        return this.getApplicationContext();
    }

    @Override
    public IPhone phone() {
        return this.mPhone;
    }

    @Override
    public int versionCode() {
        int version = 0;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    @Override
    public LatestAppVersion latestAppVersion() {
        return mDataCache.getLatestAppVersion();
    }

    @Override
    public String[] getAllServerAddressList() {
        return ListenAppConfig.WebServers.SERVER_ADDR_LIST;
    }

    @Override
    public String getDefaultServerAddress() {
        return mServerAddress;
    }

    @Override
    public void changeDefaultServerAddress(String strServer, String strRegion) {
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(strServer);
        removeCache();
        restart();
    }

    @Override
    public boolean isAccessProductionServer() {
        // Calls equalsIgnoreCase on the stored address itself, so a null address would throw here
        // instead of returning false.
        String serverUrl = getDefaultServerAddress();
        if (serverUrl.equalsIgnoreCase("https://api.tunes-provider.example/service-api"))
            return true;

        return false;
    }

    @Override
    public void setRegion(String region) {
        // Null or empty input is ignored and the previous value is kept.
        if (!TextUtils.isEmpty(region))
            mRegion = region;
    }

    @Override
    public String getRegion() {
        //returning default country
        return "US";
    }

    @Override
    public ISlotManager slotManager() {
        return mSlotManager;
    }

    @Override
    public IStatusManager statusManager() {
        return mStatusManager;
    }

    @Override
    public IGroupManager groupManager() {
        return mGroupManager;
    }

    @Override
    public IStore store() {
        return mStore;
    }

    @Override
    public IAuthenticationCenter authentication() {
        return mAuthenticationCenter;
    }

    @Override
    public IContactFinder contactFinder() {
        return mContactFinder;
    }

    @Override
    public IDataCache dataCache() {
        return mDataCache;
    }

    @Override
    public ISerializer serializer() {
        return mCacheDataSerializer;
    }

    @Override
    public IAccount getAccount() {
        return mDataCache.getAccount();
    }

    @Override
    public IPeopleList getRecommendedPeoples() {
        //to prevent null pointer exception
        IPeopleList recommendedPeople = mDataCache.getRecommendedPeoples();
        return recommendedPeople == null ? new PeopleList() : recommendedPeople;
    }

    @Override
    public IAvatarList getAvatars() {
        //to prevent null pointer exception
        return mDataCache.getAvatars() == null ? new AvatarList() : mDataCache.getAvatars().clone();
    }

    @Override
    public IRbt getRingRingRing() {
        return mDataCache.getRingRingRing();
    }

    @Override
    public String getStudioTtsDefaultMessage() {
        return mDataCache.getStudioTtsDefaultMessage();
    }

    @Override
    public String getStudioUgcTitleMessage() {
        return mDataCache.getStudioUgcTitleMessage();
    }

    @Override
    public IRbt getShuffle() {
        return mDataCache.getRingRingRing();
    }

    @Override
    public IRbt findRbtThatIsPlayingFor(String phoneNumber) {
        return mCurrentRbtDetector.findCurrentRbtByPhoneNumber(phoneNumber);
    }

    @Override
    public PreviewPlayCountManager getPreviewPlayCountManager() {
        return mPreviewPlayCountManager;
    }

    @Override
    public boolean isOfficialVersion() {
        return mOfficialRelease;
    }

    @Override
    public boolean isRegionCodeAndServerAddressReady() {
        return mRegionCodeAndServerAddressReady.get();
    }

    @Override
    public boolean cacheTopAndNewMusicImages() {
        return TopNewProductImageCacher.start(mListenApi, mServerDataSerializer);
    }

    @Override
    public void start(IStarterCallback callback) {
        Starter.start(mAuthenticationCenter, mInitializer, callback);
    }

    @Override
    public void finish() {
        Log.d(TAG, "finish()..........");
        Activities.instance().closeAll();
        System.exit(0);
    }

    @Override
    public void removeCache() {
        Log.d(TAG, "removeCache()..........");

        try {
            ListenAppConfig.Preference.ACCESS_TOKEN.remove();
            ListenAppConfig.Preference.LAST_DATA_CACHE_DATE.remove();
            ListenAppConfig.Preference.TERMS_SKT_AGREED.remove();
            // clear data cached
            dataCache().removePersonalInfoCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets an alarm to open SplashActivity 100 ms later, then exits the process through finish().
     * The pending intent outlives the process, so a fresh process starts and onCreate runs again.
     * RTC uses wall-clock time and does not wake a sleeping device.
     */
    public void restart() {
        Intent intent = new Intent(instance().context(), SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(instance().context(),
                11110004, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        AlarmManager alarmManager = (AlarmManager) instance().context().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

        instance().finish();
    }

    /**
     * Sets up the image sources, the image file cache, Unit and the ongoing notification with the
     * application context, then creates the main-thread handler. One try covers all of it, so a
     * failure early on leaves mHandler null.
     */
    private void initializeSupportingModules() {

        try {
            ImageSourceFromContact.initialize(this.context());
            ImageSourceFromResource.initialize(this.context());
            ImageSourceFromUri.initialize(this.context());
            ImageSourceFromUrl.initialize(this.context());
            ImageFileCache.initialize(this.context());
            Unit.initialize(this.context());
            NotificationOnGoing.initialize(this.context());

            mHandler = new Handler();

            // Reset to false at every launch.
            ListenAppConfig.Preference.NEED_TO_SHOW_DEFAULT_RBT_AGAIN.setValue(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order follows the dependencies. The cache needs the cache serializer. The processor
     * needs the cache. The authentication center needs the API and the processor. The initializer
     * is connected to the authentication center. The updater is connected to the initializer. The
     * managers are connected to both. A failure stops assembly at that step.
     */
    private void assembleComponents() {

        try {
            assembleSerializerComponent();
            assembleCacheComponent();
            assembleServiceInfoProcessorComponent();
            assembleListenApiComponent();
            assembleAuthenticationCenterComponent();
            assembleInitializerComponent();
            assembleUpdaterComponent();

            assembleManagerComponent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void assembleSerializerComponent() {
        // One contact finder is shared by both serializers. createPeopleRecommender builds its own
        // separately.
        this.mContactFinder = ContactFinder.create(this.context());
        this.mCacheDataSerializer = CacheDataSerializer.create(mContactFinder);
        this.mServerDataSerializer = ServerDataSerializer.create(mContactFinder);
    }

    private void assembleCacheComponent() {
        // Each kind of cached data gets its own preference entry, including account, slots,
        // statuses, music lists, purchases, avatars, categories, app version, widget order and
        // group info. The cache reads and writes them with the cache serializer.
        this.mDataCache = DataCacheUsingPreference.create(
                mCacheDataSerializer,
                ListenAppConfig.Preference.ACCOUNT_CACHE,
                ListenAppConfig.Preference.SLOT_FOR_OTHERS_CACHE,
                ListenAppConfig.Preference.SLOT_CACHE,
                ListenAppConfig.Preference.STATUS_CACHE,
                ListenAppConfig.Preference.CALENDAR_STATUS_CACHE,
                ListenAppConfig.Preference.RECURRING_STATUS_CACHE,
                ListenAppConfig.Preference.LOCATION_STATUS_CACHE,
                ListenAppConfig.Preference.ACTIVE_STATUS_CACHE,
                ListenAppConfig.Preference.TOP_MUSIC_CACHE,
                ListenAppConfig.Preference.NEW_MUSIC_CACHE,
                ListenAppConfig.Preference.FREE_STATUS_CACHE,
                ListenAppConfig.Preference.BANNER_CACHE,
                ListenAppConfig.Preference.RECOMMENDED_PEOPLE_CACHE,
                ListenAppConfig.Preference.CREDIT_PRODUCT_CACHE,
                ListenAppConfig.Preference.STUDIO_BACKGROUND_MUSIC_CACHE,
                ListenAppConfig.Preference.PURCHASED_MUSIC_RBT_CACHE,
                ListenAppConfig.Preference.PURCHASED_STATUS_RBT_CACHE,
                ListenAppConfig.Preference.PURCHASED_UGC_RBT_CACHE,
                ListenAppConfig.Preference.PURCHASED_JUKEBOX_RBT_CACHE,
                ListenAppConfig.Preference.HOLIDAY_CACHE,
                ListenAppConfig.Preference.AVATAR_CACHE,
                ListenAppConfig.Preference.MUSIC_CATEGORY_CACHE,
                ListenAppConfig.Preference.STATUS_CATEGORY_CACHE,
                ListenAppConfig.Preference.SYSTEM_RBT_CACHE,
                ListenAppConfig.Preference.TOP_ONE_IMAGE_CACHE,
                ListenAppConfig.Preference.LATEST_APP_VERSION_CACHE,
                ListenAppConfig.Preference.WIDGET_ORDER_FOR_4BY2,
                ListenAppConfig.Preference.WIDGET_ORDER_FOR_4BY3,
                ListenAppConfig.Preference.GROUP_INFO_CACHE);
    }

    private void assembleServiceInfoProcessorComponent() {
        // The processor gets the ring-ring-ring title string, the last-cache-date preference, the
        // data cache and the server serializer.
        this.mServiceInfoProcessor = ServiceInfoProcessor.create(context().getString(R.string.ring_ring_ring_title), ListenAppConfig.Preference.LAST_DATA_CACHE_DATE, mDataCache, mServerDataSerializer);
    }

    private void assembleListenApiComponent() {
        ListenApiImpl listenApi = new ListenApiImpl();
        this.mListenApi = listenApi;
        this.mAuthApi = listenApi;
    }

    private void assembleAuthenticationCenterComponent() {
        // The authentication center receives the connector that wraps mAuthApi with
        // mServiceInfoProcessor, not the raw API, along with the token and slot-cache preferences,
        // the phone and the server serializer.
        ConnectorAuthApiWithServiceInfoProcessor wrappedAuthApi = ConnectorAuthApiWithServiceInfoProcessor.connect(mAuthApi, mServiceInfoProcessor);
        this.mAuthenticationCenter = AuthenticationCenter.create(mDataCache, ListenAppConfig.Preference.ACCESS_TOKEN, ListenAppConfig.Preference.SLOT_CACHE, mPhone, wrappedAuthApi, mServerDataSerializer);
    }

    /**
     * Each call builds a new recommender with its own ContactFinder and call-log accumulator,
     * using 100 as the maximum call count and -28 as fromDate, both passed as they are. If
     * creation throws, null is returned and passed on to whoever called.
     */
    private IPeopleRecommender createPeopleRecommender() {
        ContactFinder contactFinder = null;
        IPeopleRecommender peopleRecommender = null;

        try {
            contactFinder = ContactFinder.create(this);
            final int maxCountOfCalls = 100;
            CallHistoryAccumulator accumulator = CallHistoryAccumulator.create(CallLogProvider.create(this), maxCountOfCalls);
            final int fromDate = -28;
            peopleRecommender = PeopleRecommenderByFavouriteContactsAndHighIncomingCallCount.create(this, accumulator, contactFinder, fromDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return peopleRecommender;
    }

    private void assembleInitializerComponent() {
        // This recommender and these preload options are separate from the ones the updater gets,
        // because createPeopleRecommender and buildImagePreloadOptions return new objects on each
        // call.
        IPeopleRecommender peopleRecommender = createPeopleRecommender();
        PreloadOptions imageCacheOptions = buildImagePreloadOptions();
        Initializer initializer = Initializer.create(context(), mDataCache, mListenApi, peopleRecommender,
                "YOUR_GCM_SENDER_ID", ListenAppConfig.Preference.ACCESS_TOKEN,
                ListenAppConfig.Preference.GCM_REGISTRATION_ID, ListenAppConfig.Preference.GCM_APP_VERSION,
                imageCacheOptions);

        // Connected to the authentication center before being stored, which is why
        // assembleAuthenticationCenterComponent must run first.
        ConnectorAuthCenterWithInitializer.connect(this.mAuthenticationCenter, initializer);
        this.mInitializer = initializer;

    }

    private void assembleUpdaterComponent() {
        IPeopleRecommender peopleRecommender = createPeopleRecommender();
        String ringRingRingTitle = context().getString(R.string.ring_ring_ring_title);
        PreloadOptions imageCacheOptions = buildImagePreloadOptions();
        Updater updater = Updater.create(mDataCache, this.mListenApi, mServerDataSerializer,
                ringRingRingTitle, ListenAppConfig.Preference.LAST_DATA_CACHE_DATE, context(),
                peopleRecommender, "YOUR_GCM_SENDER_ID", ListenAppConfig.Preference.ACCESS_TOKEN,
                ListenAppConfig.Preference.GCM_REGISTRATION_ID, ListenAppConfig.Preference.GCM_APP_VERSION,
                imageCacheOptions);

        // Reads mInitializer, so this must follow assembleInitializerComponent. The updater is
        // linked with the configured UPDATE_TIME.
        ConnectorInitializerWithUpdater.connect(this.mInitializer, updater, ListenAppConfig.Updater.UPDATE_TIME);

        this.mUpdater = updater;
    }

    private void assembleManagerComponent() {
        // The slot, status and group managers and the store all use the shared API and the
        // access-token preference. All except the slot manager also get the server serializer, and
        // the group manager and store get the data cache too.
        SlotManager slotManager = SlotManager.create(this.mListenApi, ListenAppConfig.Preference.ACCESS_TOKEN);
        StatusManager statusManager = StatusManager.create(this.mListenApi, mServerDataSerializer, ListenAppConfig.Preference.ACCESS_TOKEN);
        GroupManager groupManager = GroupManager.create(this.mListenApi, mServerDataSerializer, ListenAppConfig.Preference.ACCESS_TOKEN, mDataCache);
        Store store = Store.create(this.mDataCache, this.mListenApi, mServerDataSerializer, ListenAppConfig.Preference.ACCESS_TOKEN);

        // The managers are connected to the initializer, the updater and each other before the
        // fields are assigned, so if a connect call throws, the getters for these managers return
        // null.
        ConnectorInitializerWithManagers.connect(this.mInitializer, slotManager, statusManager, store, mDataCache);
        ConnectorUpdaterWithManagers.connect(this.mUpdater, slotManager, statusManager, store, mDataCache);

        ConnectorStoreWithStatusManager.connect(store, statusManager);
        ConnectorStoreWithSlotManager.connect(store, slotManager);

        this.mCurrentRbtDetector = CurrentRbtDetector.create(mDataCache);

        this.mSlotManager = slotManager;
        this.mStatusManager = statusManager;
        this.mGroupManager = groupManager;
        this.mStore = store;

        this.mPreviewPlayCountManager = new PreviewPlayCountManager();
    }

    private PreloadOptions buildImagePreloadOptions() {
        // Five categories get a threshold of 100 treated as a percentage. Avatars get 0 as an
        // absolute value, and purchased RBTs get 0 as a percentage. A new object is built on each
        // call.
        PreloadOptions imageCacheOptions = new PreloadOptions();
        imageCacheOptions.peopleImageCacheThreshold = 100.0F;
        imageCacheOptions.peopleImageCacheThresholdIsPercentage = true;
        imageCacheOptions.topMusicImageCacheThreshold = 100.0F;
        imageCacheOptions.topMusicImageCacheThresholdIsPercentage = true;
        imageCacheOptions.newMusicImageCacheThreshold = 100.0F;
        imageCacheOptions.newMusicImageCacheThresholdIsPercentage = true;
        imageCacheOptions.freeStatusImageCacheThreshold = 100.0F;
        imageCacheOptions.freeStatusImageCacheThresholdIsPercentage = true;
        imageCacheOptions.bannerImageCacheThreshold = 100.0F;
        imageCacheOptions.bannerImageCacheThresholdIsPercentage = true;
        imageCacheOptions.avatarImageCacheThreshold = 0.0F;
        imageCacheOptions.avatarImageCacheThresholdIsPercentage = false;
        imageCacheOptions.purchasedRbtImageCacheThreshold = 0.0F;
        imageCacheOptions.purchasedRbtImageCacheThresholdIsPercentage = true;
        return imageCacheOptions;
    }

    @Override
    public boolean isInitialized() {
        // These four methods delegate to the initializer. makeUpdateWidgetWhenInitialized
        // registers through registerObserver here to refresh widgets when initialization ends.
        return mInitializer.isInitialized();
    }

    @Override
    public float getStatus() {
        return mInitializer.getStatus();
    }

    @Override
    public boolean registerObserver(IInitializationObserver observer) {
        return mInitializer.registerObserver(observer);
    }

    @Override
    public boolean unregisterObserver(IInitializationObserver observer) {
        return mInitializer.unregisterObserver(observer);
    }

    private void makeUpdateWidgetIfSlotListIsChanged() {

        try {
            // Reaches the slot manager through instance(), so this needs gInstance, which onCreate
            // sets first. Every slot list change refreshes both widget sizes.
            ListenApp.instance().slotManager().registerSlotListObserver(new ISlotListObserver() {
                @Override
                public void onSlotListChanged() {
                    ListenApp.updateAppWidget(ListenApp.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeUpdateWidgetIfAuthenticationStatusChanged() {

        try {
            // Both authenticated and unauthenticated transitions refresh the widgets, while
            // ready-to-authenticate does nothing.
            instance().authentication().registerObserver(new IAuthenticationObserver() {
                @Override
                public void onAuthenticated() {
                    updateAppWidget(ListenApp.this);
                }

                @Override
                public void onUnAuthenticated() {
                    updateAppWidget(ListenApp.this);
                }

                @Override
                public void onReadyToAuthenticate() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeUpdateWidgetWhenInitialized() {

        try {
            instance().registerObserver(new IInitializationObserver() {
                @Override
                public void onEndInitialization() {
                    updateAppWidget(ListenApp.this);
                }

                @Override
                public void onBeginInitialization() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initAppWidgetUpdateObserver() {

        try {
            makeUpdateWidgetIfSlotListIsChanged();
            makeUpdateWidgetIfAuthenticationStatusChanged();
            makeUpdateWidgetWhenInitialized();

            ListenApp.instance().statusManager().registerActiveStatusObserver(new IActiveStatusObserver() {
                @Override
                public void onActiveStatusChanged() {

                    try {
                        updateAppWidget(ListenApp.this);
                        if (isStatusOn()) {
                            startWidgetUpdateTimer();
                            showOngoingNotification();
                            UiUtils.setRingerModeOnDevice();
                            UiUtils.clearAutoSmsHistoryWithout10Mins();
                        } else {
                            hideOngoingNotification();
                            UiUtils.clearAutoSmsHistoryWithout10Mins();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isStatusOn() {
        // A status counts as on only when the active status, its inner status and a non-empty id
        // all exist. For example, an inner status with id "" counts as off.
        IActiveStatus status = instance().statusManager().getActiveStatus();
        return status != null && status.getStatus() != null && !TextUtils.isEmpty(status.getStatus().getId());
    }

    private void showOngoingNotification() {

        try {
            // Hides first so a new title replaces the old notification. The notification text
            // comes from the on_going_message format string, with the status title put into it.
            hideOngoingNotification();
            IActiveStatus status = instance().statusManager().getActiveStatus();
            if (status == null || status.getStatus() == null)
                return;

            String title = status.getStatus().getTitle();
            NotificationOnGoing.show(String.format(getString(R.string.on_going_message), title));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideOngoingNotification() {

        try {
            NotificationOnGoing.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startWidgetUpdateTimer() {

        try {
            Log.d("@@@@", "\n\n\n\n timer is on............\n\n\n");
            // The first refresh comes after 60000 ms, and the runnable then reposts itself every
            // 60 s. The chain stops when getActiveStatus() returns null or an exception is caught.
            // Each call to this method posts its own chain.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    try {
                        updateAppWidget(ListenApp.this);
                        Log.d("@@@@", "\n\n\n\n timer again on............\n\n\n");

                        IActiveStatus status = instance().statusManager().getActiveStatus();
                        if (status == null)
                            return;

                        mHandler.postDelayed(this, 60 * 1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE directly to both widget provider classes. Being static, it
     * works with any Context, including before instance() is set.
     */
    public static void updateAppWidget(Context context) {

        try {
            Intent intent1 = new Intent(context, Widget_4x2.class);
            intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(intent1);

            Intent intent2 = new Intent(context, Widget_4x3.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The 4x2 provider gets a custom LOGOUT action, while the 4x3 provider gets the standard
     * update action.
     */
    public static void logoutAppWidget(Context context) {

        try {
            Intent intent1 = new Intent(context, Widget_4x2.class);
            intent1.setAction("com.realnetworks.listen.ui.widget.LOGOUT");
            context.sendBroadcast(intent1);

            Intent intent2 = new Intent(context, Widget_4x3.class);
            intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            context.sendBroadcast(intent2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onApplicationResumed() {
        if (instance().authentication().getStateTag().equals(AUTHENTICATED_STATE.TAG)) {
            showConfirmDialogIfUnreadMessageIsExist(0);
        }
    }

    @Override
    public void onApplicationPaused() {
    }

    @Override
    public void onApplicationStarted() {

    }

    @Override
    public void onApplicationStopped() {

    }
}
