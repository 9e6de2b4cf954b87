/*
 * Static entry points for the subscription screens. Campaign values are read from stored
 * preferences, and billing plan lookups are passed straight to the app's store component. No state
 * is kept here: every call reads the preference again or forwards to the store, and plan results
 * come back only through the given callback.
 */
package com.valsaro.callertunes.ui.intro;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.store.IStoreResultCallback;
import com.valsaro.callertunes.domain.model.billing.IBillingPlan;
import com.valsaro.callertunes.domain.model.billing.IBillingPlanList;
import com.valsaro.callertunes.ui.common.DialogMessage;

/**
 * Helpers of the subscription screens. The campaign (MAT) values are the referral data stored in
 * the MAT_REF_* preferences; the campaign id is the referral transaction id, as GAUtils reads it.
 */
public class IntroUtils {

    /** True when the install came through a campaign link, that is when a campaign id is stored. */
    public static boolean isMATLinked(Context context) {
        // A null and an empty campaign id both count as not linked, since TextUtils.isEmpty covers
        // both.
        return !TextUtils.isEmpty(getMatCampaignId(context));
    }

    /**
     * The context is not used; the value comes from the stored preference alone.
     */
    public static String getMatCampaignId(Context context) {
        return ListenAppConfig.Preference.MAT_REF_TRANSACTION_ID_GA.getValue();
    }

    public static String getMatMusicSearchTitle(Context context) {
        return ListenAppConfig.Preference.MAT_REF_TONE_MEDIA_SONG_TITLE_GA.getValue();
    }

    public static String getMatMusicSearchArtist(Context context) {
        return ListenAppConfig.Preference.MAT_REF_TONE_MEDIA_ARTIST_NAME_GA.getValue();
    }

    public static void getBillingPlanList(IStoreResultCallback<IBillingPlanList> callback) {
        // Asynchronous: the plan list arrives later through the callback, not as a return value.
        ListenApp.instance().store().getBillingPlanList(callback);
    }

    /** The campaign's plan, with the song the campaign names (title and artist) to search for. */
    public static void getCampaignBillingPlan(String campaignId, String songTitle, String artistName,
                                              IStoreResultCallback<IBillingPlan> callback) {
        ListenApp.instance().store().getCampaignBillingPlan(campaignId, songTitle, artistName, callback);
    }

    public static void showSubscribeFailure(Activity activity) {
        // With a null listener, OK only closes the dialog.
        DialogMessage.show(activity, R.string.subscribe_failure_title, R.string.subscribe_failure_msg,
                R.string.common_btn_ok_title, null);
    }
}
