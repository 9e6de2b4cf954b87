/*
 * Shows a floating overlay card during a phone call, naming the caller tune that plays for the
 * calling number, and only for subscribed users. processCall checks the subscription and the tune,
 * and removes any existing popup at once. It then inflates the layout, attaches it as an overlay
 * window, spins the album image, starts a delayed slide-in bounce and schedules a faded close.
 * mPopupView is the shared state: it holds the attached view and is cleared as soon as a close
 * starts, so later closes and new popups skip a view that is already fading out. processHangUp
 * fades the popup and can open the app's splash screen for the number. All delayed work runs
 * through the Handler created in the constructor.
 */
package com.valsaro.callertunes.services.call_screen_popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import androidx.core.view.ViewCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConst;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.domain.model.status.IActiveStatus;
import com.valsaro.callertunes.foundation.time.Time;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.UiUtils;
import com.valsaro.callertunes.ui.intro.SplashActivity;

public class PopupService {
    private static final String TAG = "PopupService";

    /**
     * Extra keys that launchListen puts on the intent that starts the splash screen.
     */
    public static final String PARAM_PHONE_NUMBER = "phone_number";
    public static final String PARAM_POPUP_SERVICE = "popup_service";

    private Context mContext = null;
    private WindowManager mWindowManager = null;
    private LayoutInflater mInflater = null;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the close timer and the
     * delayed animations run on that thread.
     */
    private Handler mHandler = null;
    /**
     * The attached overlay root, or null when there is none. It is set to null as soon as any
     * close starts, before a faded view is actually removed.
     */
    private View mPopupView = null;
    /**
     * The number from the last processCall. processHangUp falls back to it when the hang-up gives
     * no number.
     */
    private String mPhoneNumber = null;
    private View mAnimationView = null;
    /**
     * Reset to false each time a popup is inflated. Hang-up opens the app only while this is true.
     */
    private boolean mNeedLaunchListen = false;

    /**
     * Kept as one instance so that removeCallbacks can cancel a pending timed close.
     */
    private Runnable mPopupCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closePopupView(true);
        }
    };

    private Context getContext() {
        return mContext;
    }

    @Override
    protected void finalize() throws Throwable {
        mHandler.removeCallbacks(mPopupCloseRunnable);
        closePopupView(false);
    }

    public PopupService() {
        super();

        mContext = ListenApp.instance().context();
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The handler needs a Looper on the thread that builds this object.
        mHandler = new Handler();
    }

    /**
     * Any exception, including a failed overlay attach, is caught and printed, so a call event
     * never throws out of this method.
     */
    public void processCall(String strPhoneNumber, boolean isActiveCall) {
        try {
            mPhoneNumber = strPhoneNumber;

            // Non-subscribers never see a popup, but mPhoneNumber is already stored for the
            // hang-up.
            if (isSubscribedUser() == false) {
                return;
            }

            IRbt rbt = ListenApp.instance().findRbtThatIsPlayingFor(strPhoneNumber);
            // Nothing is shown when there is no tune or its id is empty.
            if (rbt == null || TextUtils.isEmpty(rbt.getId())) {
                return;
            }

            // An older popup is removed at once, without a fade, before the new one is attached.
            closePopupView(false);
            showPopupView(rbt);

            GAUtils.sendEventToGA(mContext, "General", "CallScreen", "Popup", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback number stored by processCall may itself be null if no call was processed.
     */
    public void processHangUp(String strPhoneNumber) {
        // Remove the popup first, then launch listen if needed.
        closePopupView(true);

        if (needLaunchListen() == false) {
            return;
        }

        GAUtils.sendEventToGA(mContext, "General", "CallScreen", "PopupCheck", null, null);

        if (TextUtils.isEmpty(strPhoneNumber) == false) {
            launchListen(strPhoneNumber);
        } else {
            launchListen(mPhoneNumber);
        }
    }

    private boolean needLaunchListen() {
        return mNeedLaunchListen;
    }

    private void launchListen(String strPhoneNumber) {
        Intent intent = new Intent(getContext(), SplashActivity.class);
        // NEW_TASK is needed because startActivity is called on a context that is not an activity.
        // CLEAR_TOP drops any activities above an existing splash screen in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PARAM_PHONE_NUMBER, strPhoneNumber);
        intent.putExtra(PARAM_POPUP_SERVICE, true);

        getContext().startActivity(intent);
    }

    private void scheduleCloseOfPopup() {
        // Timed from showing: the bounce starts at 2 s and ends at 2.5 s, the fade starts at 7.5 s
        // and the window is removed at 9.5 s. An earlier popup's timer is dropped first.
        mHandler.removeCallbacks(mPopupCloseRunnable);
        mHandler.postDelayed(mPopupCloseRunnable, 7500/* 7.5 seconds */);
    }

    /**
     * With animate false, the window is removed at once. Otherwise the root fades out and the
     * window is removed _2_SECONDS later by a posted task.
     */
    private void closePopupView(boolean animate) {
        if (mPopupView == null) {
            return;
        }

        // Captured locally because mPopupView is cleared below, while the fade and the delayed
        // removal still need this view.
        final View popupView = mPopupView;

        if (animate == false) {
            mWindowManager.removeView(popupView);
            mPopupView = null;
            return;
        }

        View targetView = popupView.findViewById(R.id.root);

        final Animation animation = new AlphaAnimation(1.0f /* fromAlpha */, 0.0f /* toAlpha */);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(ListenAppConst.Time._2_SECONDS);
        // Fill-after keeps the view transparent once the fade ends, so it does not reappear before
        // the window is removed.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);

        // Removal is timed by the handler rather than by onAnimationEnd, so the window goes away
        // after the delay either way.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWindowManager.removeView(popupView);
            }
        }, ListenAppConst.Time._2_SECONDS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                UiUtils.log(TAG, "Close popup animation is started...");
                ViewCompat.postInvalidateOnAnimation(popupView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        targetView.clearAnimation();
        targetView.startAnimation(animation);

        // Cleared now so a new popup or another close will not act on the view that is fading out.
        mPopupView = null;
    }

    /**
     * Called for a touch outside the popup. The pending timed close later finds mPopupView null
     * and returns.
     */
    private void closeImmediatelyPopupView() {
        if (mPopupView == null) {
            return;
        }

        mWindowManager.removeView(mPopupView);
        mPopupView = null;
    }

    private void inflatePopupView(IRbt rbt) {
        mNeedLaunchListen = false;

        // Inflated without a parent, because the view becomes the root of its own overlay window.
        mPopupView = mInflater.inflate(R.layout.layout_popup, null);

        mAnimationView = mPopupView.findViewById(R.id.root);

        ImageView albumImage = mPopupView.findViewById(R.id.albumImage);
        // processCall never passes null here. With null, the default icon is shown and the text
        // views keep their layout values.
        if(rbt != null) {
            rbt.drawAlbumImage(albumImage, false);
        } else {
            albumImage.setImageResource(R.drawable.icon_everybody_default);
        }
        if(rbt!=null) {
            ((TextView) mPopupView.findViewById(R.id.rbtDesc)).setText(rbt.getTitle());

            TextView rbtTitle = mPopupView.findViewById(R.id.rbtTitle);
            // For the tune of the current active status, the subtitle shows the remaining time;
            // for any other tune it shows the artist.
            if (isActiveStatusRbt(rbt) == true) {
                String strRemainingStatusTime = getRemainingTimeOfActiveStatusWithFormat("H'h':mm'm'");
                rbtTitle.setText(String.format(getContext().getString(R.string.call_popup_status_remains_msg), strRemainingStatusTime));
            } else {
                rbtTitle.setText(rbt.getArtist());
            }
        }

        mPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because makePopupAsRootView sets
                // FLAG_WATCH_OUTSIDE_TOUCH.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    closeImmediatelyPopupView();
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });
    }

    /**
     * Returns true only when the tune of the cached active status equals rbt. A missing status, a
     * null tune or any exception gives false.
     */
    private boolean isActiveStatusRbt(IRbt rbt) {
        if (rbt == null) {
            return false;
        }

        try {
            IActiveStatus activeStatus = ListenApp.instance().dataCache().getActiveStatus();
            if (activeStatus == null) {
                return false;
            }

            IRbt activeRbt = activeStatus.getStatus().getRbt();
            if (activeRbt == null) {
                return false;
            }

            return activeRbt.isEqual(rbt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Needs both an app instance and a cached account that reports itself subscribed.
     */
    private boolean isSubscribedUser() {
        if (ListenApp.instance() == null) {
            return false;
        }

        IAccount account = ListenApp.instance().dataCache().getAccount();
        if (account == null) {
            return false;
        } else if (account.isSubscribed()) {
            return true;
        }

        return false;
    }

    /**
     * Returns an empty string instead of null for any missing value or exception, so String.format
     * always receives text.
     */
    private String getRemainingTimeOfActiveStatusWithFormat(String strFormat) {
        try {
            if (strFormat == null) {
                return "";
            }

            IActiveStatus activeStatus = ListenApp.instance().dataCache().getActiveStatus();
            if (activeStatus == null) {
                return "";
            }

            Time remainingTime = activeStatus.getRemainingTime();
            if (remainingTime == null) {
                return "";
            }

            String strRet = remainingTime.format(strFormat);
            if (strRet == null) {
                return "";
            }

            return strRet;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private void makePopupAsRootView() {
        int layoutFlag = 0;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so
        // TYPE_PHONE is used only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutFlag = WindowManager.LayoutParams.TYPE_PHONE; // takes touches, unlike TYPE_SYSTEM_OVERLAY
        } else {
            layoutFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with the call screen, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside reach the windows behind. FLAG_WATCH_OUTSIDE_TOUCH reports those touches
        // as ACTION_OUTSIDE. The last three flags show the popup over the lock screen and wake the
        // display.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                flags,
                PixelFormat.TRANSLUCENT);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The window is centred and then raised by 70 dp, since a negative y moves a centred
        // window up. Example: at density 3.0 this is -210 px.
        params.y = (int) -TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                70,
                metrics);

        try {
            mWindowManager.addView(mPopupView, params);
        } catch (RuntimeException e) {
            // Not attached: nothing is left for hang-up to remove.
            mPopupView = null;
            throw e;
        }
    }

    /**
     * Starts at show time, before the delayed bounce begins.
     */
    private void makeAlbumImageRotateToMakeItLooksLikeRecordPlate() {
        final ImageView albumImage = mPopupView.findViewById(R.id.albumImage);
        startRotationAnimation(albumImage);
    }

    private void makePopupBouncing() {
        startTranslateAnimation(mAnimationView);
    }

    /**
     * The root stays hidden until the delayed bounce makes it visible, so the card does not sit
     * still for the first _2_SECONDS.
     */
    private void prepareForAnimation() {
        ((ViewGroup)mPopupView).setAnimationCacheEnabled(false);
        mAnimationView.setVisibility(View.INVISIBLE);
    }

    private void showPopupWithAnimation() {
        prepareForAnimation();
        makePopupBouncing();
        makeAlbumImageRotateToMakeItLooksLikeRecordPlate();
    }

    /**
     * Order matters: the view must exist before it is attached, and it must be attached before the
     * animations and the close timer act on it.
     */
    private void showPopupView(IRbt rbt) {
        inflatePopupView(rbt);
        makePopupAsRootView();
        showPopupWithAnimation();
        scheduleCloseOfPopup();
    }

    /**
     * Turns the view a full circle around its centre every _2_SECONDS at constant speed. It
     * repeats until the view is removed.
     */
    private void startRotationAnimation(final View view) {
        RotateAnimation rotateAnim = new RotateAnimation(
                0.0f, 360.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(ListenAppConst.Time._2_SECONDS);
        rotateAnim.setFillAfter(true);
        rotateAnim.setFillEnabled(true);
        rotateAnim.setRepeatCount(Animation.INFINITE);

        view.startAnimation(rotateAnim);
    }

    private void startTranslateAnimation(final View view) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displaymetrics);

        // The start offset is 90% of the screen width to the left. Example: a 1080 px wide screen
        // gives pos 972, so the card slides from -972 px to 1 px and bounces into place.
        final int pos = (int)(displaymetrics.widthPixels * 0.9f);

        // Runs after _2_SECONDS on the handler, using the view captured when it was scheduled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier animation and makes the view visible, so the slide is drawn
                // from its first frame.
                view.clearAnimation();
                view.bringToFront();
                view.setVisibility(View.VISIBLE);
                view.setDrawingCacheEnabled(false);
                view.requestLayout();

                final Animation translate = new TranslateAnimation(-pos, 1.0f, 0.0f, 0.0f);
                translate.setInterpolator(new BounceInterpolator());
                translate.setDuration(ListenAppConst.Time._500_MILLI_SECONDS);
                translate.setFillAfter(true);
                // Fill-before places the view at the left offset before the first frame, and
                // fill-after holds it at the end position.
                translate.setFillBefore(true);
                translate.setFillEnabled(true);
                translate.setZAdjustment(Animation.ZORDER_TOP);
                translate.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ViewCompat.postInvalidateOnAnimation(view);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the animation at the end drops the 1 px end offset and leaves
                        // the view at its laid-out position.
                        view.clearAnimation();
                    }
                });

                view.setAnimation(translate);
                view.invalidate();

                // Starting the animation in a later handler pass lets the layout requested above
                // run first.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.startAnimation(translate);
                    }
                });
            }
        }, ListenAppConst.Time._2_SECONDS);
    }
}
