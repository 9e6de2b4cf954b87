/*
 * Supplies a two-page pager for a new-feature dialog, inflating one layout per page, adding it to
 * the container and using the view itself as the page key. The second page holds a call-popup
 * toggle. loadFragment2 sets the toggle's selected state from the user's stored preference,
 * adjusted for the overlay permission on API 23 and later. The shared click listener flips both
 * the preference and the toggle and logs the choice to analytics. When the overlay permission is
 * missing, it instead logs a permission event and opens the system screen to grant it.
 */
package com.valsaro.callertunes.ui.common.newFeatureDialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.user.IUser;
import com.valsaro.callertunes.domain.model.user.impl.User;
import com.valsaro.callertunes.ui.common.GAUtils;

public class NewFeaturePageAdapter extends PagerAdapter {

    Context mContext;
    /**
     * Set from the position on each instantiateItem call. Because it is a field, it keeps the last
     * value assigned.
     */
    int resId = 0;
    SparseArray<Fragment> registeredFragments = new SparseArray<>();

    @Override
    public int getCount() {
        // Fixed at two pages, so instantiateItem is only asked for positions 0 and 1.
        return 2;
    }

    public NewFeaturePageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated layout as the page key, so an identity comparison
        // matches a page view to its key.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);

        switch (position) {
            case 0:
                resId = R.layout.layout_new_feature_fragment_1;
                break;
            case 1:
                resId = R.layout.layout_new_feature_fragment_2;
        }

        // Inflated with attachToRoot false so the container's layout params apply, while the view
        // is added to the container explicitly below.
        ViewGroup layout = (ViewGroup) inflater.inflate(resId, container, false);
        switch (position) {
            case 0:

                break;

            case 1:
                // Only the second page has behaviour to wire up; the first page is static.
                loadFragment2(layout);
                break;
        }
        container.addView(layout);
        return layout;
    }

    public void loadFragment2(ViewGroup parent) {
        IUser user = User.getInstance();
        ToggleButton btnCallPopupOnOff = parent.findViewById(R.id.btnCallPopupOnOff);

        // The stored preference that the toggle shows whenever overlays are allowed.
        boolean allowToShowRbtInfo = user.isAllowedToShowRbtInfo();

        // Without overlay permission the call popup is shown as off
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(mContext);
            if(canDrawOverlays) {
                btnCallPopupOnOff.setSelected(allowToShowRbtInfo);
            } else{
                btnCallPopupOnOff.setSelected(false);
            }
        } else{
            btnCallPopupOnOff.setSelected(allowToShowRbtInfo);
        }

        // The listener is a single field, so every second page created by this adapter shares the
        // same handler.
        btnCallPopupOnOff.setOnClickListener(callPopupOnOffClickListener);
    }

    /**
     * Each click takes the toggle's current selected state as the old value, stores the opposite
     * in the user preference and then selects the opposite on the view. For example, a selected
     * toggle becomes unselected, stores false and logs Off.
     */
    final View.OnClickListener callPopupOnOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IUser user = User.getInstance();
            // Returns without touching the toggle when no user instance is available.
            if(user == null) {
                return;
            }

            boolean isSelected = v.isSelected();
            String keyAction = null;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean success = Settings.canDrawOverlays(mContext);
                if(success) {
                    if(v.isSelected()) {
                        user.setAllowToShowRbtInfo(false);
                    } else {
                        user.setAllowToShowRbtInfo(true);
                    }

                    isSelected = !v.isSelected();
                    v.setSelected(isSelected);
                    keyAction = (!isSelected) ? "Off" : "On";

                    GAUtils.sendEventToGAWithStringValue(mContext, "NewFeaturePopup", "CallPopup",
                            "Click", null, keyAction);

                } else {
                    // Leaves both the toggle and the preference unchanged and sends the user to
                    // the overlay permission screen for this package.
                    GAUtils.sendEventToGA(mContext, "NewFeaturePopup", "CallPopup"
                            , "GetPermission", null, null);
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                    mContext.startActivity(intent);
                }
            } else {
                // Before API 23 there is no runtime overlay check, so the toggle flips directly.
                if(v.isSelected()) {
                    user.setAllowToShowRbtInfo(false);
                } else {
                    user.setAllowToShowRbtInfo(true);
                }

                isSelected = !v.isSelected();
                v.setSelected(isSelected);
                keyAction = (!isSelected) ? "Off" : "On";

                GAUtils.sendEventToGAWithStringValue(mContext, "NewFeaturePopup", "CallPopup",
                        "Click", null, keyAction);
            }
        }
    };
}
