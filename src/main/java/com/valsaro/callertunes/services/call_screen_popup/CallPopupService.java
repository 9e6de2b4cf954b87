/*
 * Shows a floating overlay window with the title, artist and album art of the ringback tone that
 * is playing for an incoming caller, but only for subscribed accounts. processCall checks the
 * subscription, looks up the tone for the number, removes any popup already on screen, inflates
 * and adds the new window, then sends an analytics event. The window is removed by hang-up, by its
 * close button or by finalize. It can be dragged up and down, and its vertical offset is saved
 * when it closes so the next popup opens in the same place.
 */
package com.valsaro.callertunes.services.call_screen_popup;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.components.authentication.IAccount;
import com.valsaro.callertunes.domain.model.rbt.IRbt;
import com.valsaro.callertunes.ui.common.GAUtils;
import com.valsaro.callertunes.ui.common.UiUtils;

public class CallPopupService implements View.OnTouchListener {

    private static final String TAG = "CallPopupService";

    /**
     * Holds the window currently added to the WindowManager, or null when no popup is showing;
     * closePopupView uses it to decide whether there is anything to remove.
     */
    private View mPopupView = null;

    private WindowManager mWindowManager;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Layout of the current popup window, rebuilt on each show. The drag handler changes its y
     * value, and closePopupView saves that value.
     */
    private WindowManager.LayoutParams mParams;

    /**
     * Offset between the window's y and the finger's raw y, captured on ACTION_DOWN so that the
     * window does not jump when the drag starts.
     */
    private int gap;
    private String mPhoneNumber;

    public static final String PARAM_PHONE_NUMBER = "phone_number";

    public CallPopupService() {
        // Uses the application context from ListenApp, so ListenApp must already exist when this
        // class is constructed.
        mContext = ListenApp.instance().context();
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Context getContext() {
        return mContext;
    }

    @Override
    protected void finalize() throws Throwable {
        closePopupView();
    }

    public void processCall(String phoneNumber) {
        // Any failure is printed and swallowed, so the broadcast receiver that calls this method
        // never sees an exception.
        try {
            this.mPhoneNumber = phoneNumber;

            if (!isSubscribedUser()) {
                return;
            }

            // Only a tone with a non-empty id produces a popup; callers with no assigned tone get
            // nothing.
            IRbt rbt = ListenApp.instance().findRbtThatIsPlayingFor(this.mPhoneNumber);
            if (rbt == null || TextUtils.isEmpty(rbt.getId())) {
                return;
            }

            // Removing the old window first means a repeated ringing broadcast replaces the popup
            // instead of stacking a second window.
            closePopupView();
            showPopupView(rbt);

            GAUtils.sendEventToGA(mContext, "General", "CallScreen", "Popup", null, null);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void processHangUp(String phoneNumber) {
        closePopupView();
    }

    private void closePopupView() {
        if (mPopupView == null)
            return;

        mWindowManager.removeView(mPopupView);
        // Saves the last dragged offset so the next makePopupAsRootView restores it. This relies
        // on mParams having been set when the popup was shown.
        ListenAppConfig.Preference.CALL_POPUP_POSITION_Y.setValue(this.mParams.y);

        mPopupView = null;
    }

    private boolean isSubscribedUser() {
        if (ListenApp.instance() == null) {
            return false;
        }

        IAccount account = ListenApp.instance().dataCache().getAccount();
        if (account == null)
            return false;

        if (account.isSubscribed())
            return true;

        return false;
    }

    private void showPopupView(IRbt rbt) {
        inflatePopupView(rbt);
        makePopupAsRootView();
    }

    private void inflatePopupView(IRbt rbt) {
        // Inflated with no parent because the view becomes the root of its own window, added later
        // in makePopupAsRootView.
        mPopupView = mInflater.inflate(R.layout.layout_call_popup, null);

        ImageView imageView = mPopupView.findViewById(R.id.albumImage);
        // With no tone, the default icon is shown and the title and artist keep the layout's text.
        if(rbt != null) {
            rbt.drawAlbumImage(imageView, false);
        } else {
            imageView.setImageResource(R.drawable.icon_everybody_default);
        }

        // display rbt info
        if (rbt != null) {
            TextView rbtTitle = mPopupView.findViewById(R.id.rbtTitle);
            rbtTitle.setText(rbt.getTitle());

            TextView rbtArtist = mPopupView.findViewById(R.id.rbtArtist);
            rbtArtist.setText(rbt.getArtist());
        }

        // setup close button
        Button btnClose = mPopupView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupView();
            }
        });
    }

    private void makePopupAsRootView() {
        mPopupView.setOnTouchListener(this);

        if (mPopupView != null) {

            int windowType;
            // From Android O onward, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over
            // other apps; older releases use TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_PHONE;
            }

            // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the call screen
            // underneath, and the lock-screen and screen-on flags keep the popup visible during an
            // incoming call on a locked device.
            this.mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);

            this.mParams.gravity = Gravity.CENTER_HORIZONTAL;

            // Falls back to an offset of -100 when no position has been saved.
            this.mParams.y = ListenAppConfig.Preference.CALL_POPUP_POSITION_Y.getValue(-100);

            UiUtils.log(TAG, "mWindowManager.addView");
            mWindowManager.addView(mPopupView, this.mParams);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Raw coordinates are screen-based, so they do not shift as the window itself moves. For
        // example, with y = -100 and a touch at 500, gap becomes -600; moving the finger to 550
        // then sets y to -50.
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "Y : " + this.mParams.y);
                gap = this.mParams.y - y;
                return true;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "Y : " + this.mParams.y);
                this.mParams.y = y + gap;

                if (mPopupView != null) {
                    try {
                        // A layout update can fail if the window is removed mid-drag; the failure
                        // is ignored so touch handling continues.
                        mWindowManager.updateViewLayout(mPopupView, this.mParams);
                    } catch (Exception exception) {
                        // ignore
                    }
                }
        }
        // Every event is consumed, including ACTION_UP, so the drag gesture stays with this view.
        return true;
    }
}
