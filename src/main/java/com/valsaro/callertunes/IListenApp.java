/*
 * Defines the application-wide facade, itself an IInitializer, that hands out the app's component
 * interfaces, the Android Context, region and server-address settings, text-to-speech controllers
 * and message dialogs. Callers reach the authentication, phone, contact, cache, serializer,
 * status, store, group and slot components through these accessors and never through their
 * concrete classes. Start-up goes through start, whose outcome comes back through a callback
 * rather than a return value.
 */
package com.valsaro.callertunes;

import android.app.Activity;
import android.content.Context;

import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.components.authentication.IAuthenticationCenter;
import com.valsaro.callertunes.domain.components.authentication.IPhone;
import com.valsaro.callertunes.domain.components.authentication.LatestAppVersion;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.group_manager.IGroupManager;
import com.valsaro.callertunes.domain.components.image_cache.IImagePainter;
import com.valsaro.callertunes.domain.components.image_cache.ImageCache;
import com.valsaro.callertunes.domain.components.initializer.IInitializer;
import com.valsaro.callertunes.domain.components.people_manager.impl.IContactFinder;
import com.valsaro.callertunes.domain.components.preview_play_count.PreviewPlayCountManager;
import com.valsaro.callertunes.domain.components.serializer.ISerializer;
import com.valsaro.callertunes.domain.components.slot_manager.ISlotManager;
import com.valsaro.callertunes.domain.components.starter.IStarterCallback;
import com.valsaro.callertunes.domain.components.status_manager.IStatusManager;
import com.valsaro.callertunes.domain.components.store.IStore;
import com.valsaro.callertunes.domain.model.avatar.IAvatarList;
import com.valsaro.callertunes.domain.model.people.IPeopleList;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.ui.tts.AndroidTtsController;
import com.valsaro.callertunes.ui.tts.GCPTtsController;

public interface IListenApp extends IInitializer {
    IAuthenticationCenter authentication ();
    IPhone phone ();
    IContactFinder contactFinder ();
    IDataCache dataCache ();
    ISerializer serializer ();
    IStatusManager statusManager ();
    IStore store ();
    IGroupManager groupManager ();
    ISlotManager slotManager ();
    LatestAppVersion latestAppVersion();

    Context context ();
    
    boolean isOfficialVersion ();
    int versionCode ();
    void setRegion(String region);
    String getRegion ();
    
    /**
     * The method returns void and reports through IStarterCallback, so work that needs start-up to
     * have run belongs in that callback.
     */
    void start (IStarterCallback iCallback);
    void initTts ();
    
    void finish ();
    IAccount getAccount ();
    /**
     * Two separate text-to-speech controllers are exposed, one per controller class, next to the
     * initTts call above.
     */
    AndroidTtsController getTtsController();
    GCPTtsController getGCPTtsController();
    IRbt getShuffle();

    void removeCache();

    /**
     * check if there're unread message.
     */
    void showConfirmDialogIfUnreadMessageIsExist(long delayTime);
    /**
     * Unlike the delay-based variant above, this takes the Activity the dialog is shown on.
     */
    void showHaveNewMessageDialog(Activity activity);

    /**
     * Callers can ask this before making server calls, since the region and the server address are
     * configured separately.
     */
    boolean isRegionCodeAndServerAddressReady();
    /**
     * The new address is always given together with a region; getAllServerAddressList returns the
     * available addresses as an array.
     */
    void changeDefaultServerAddress(String newAddress, String region);
    String getDefaultServerAddress();
    boolean isAccessProductionServer ();
    String[] getAllServerAddressList();

    String getUgcUploadUrl ();
    String getStudioTtsDefaultMessage ();
    String getStudioUgcTitleMessage ();
    /**
     * Looks up a tone by caller phone number and returns it as an IRbt.
     */
    IRbt findRbtThatIsPlayingFor(String phoneNumber);
    IRbt getRingRingRing ();

    ImageCache getImageCache();
    IImagePainter getImagePainter();
    IPeopleList getRecommendedPeoples();

    /**
     * The boolean lets the caller ask for a refreshed URL instead of the current one.
     */
    String getLegacyHtmlUrl (boolean refresh);

    // check if caching top and new music images are successful or not
    boolean cacheTopAndNewMusicImages();
    // return avatars object
    IAvatarList getAvatars();
    PreviewPlayCountManager getPreviewPlayCountManager();
}
