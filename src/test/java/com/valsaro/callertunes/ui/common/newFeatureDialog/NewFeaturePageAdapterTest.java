/*
 * Drives NewFeaturePageAdapter inside a real ViewPager under Robolectric and checks how the
 * call-popup toggle on its pages reacts to the overlay permission and to the user's stored choice.
 * The User singleton is set to allow the info popup and the shadow settings deny overlay drawing
 * before the activity is built. The pager is then measured and laid out so that it creates its
 * pages. Taps on the toggle are checked first while the permission is missing and then again after
 * it is granted.
 */
package com.valsaro.callertunes.ui.common.newFeatureDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.domain.model.user.IUser;
import com.valsaro.callertunes.domain.model.user.impl.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@Config(application = ListenApp.class)
public class NewFeaturePageAdapterTest {

    @Test
    public void callPopupPageAsksForOverlayPermissionThenTogglesTheSetting() {
        // User.getInstance() returns one shared object, so the later asserts read the same flag
        // that the toggle taps change.
        IUser user = User.getInstance();
        user.setAllowToShowRbtInfo(true);
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new NewFeaturePageAdapter(activity));
        activity.setContentView(pager);
        // A fixed 480x800 measure and layout makes the pager build its page views; without it,
        // findViewById below could not reach the toggle.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);

        // With ViewPager's default offscreen limit of one, only the first page and its neighbour
        // are attached.
        assertEquals(2, pager.getChildCount());
        ToggleButton toggle = pager.findViewById(R.id.btnCallPopupOnOff);
        // without the permission the popup shows as off, and a tap opens the app's overlay setting
        assertFalse(toggle.isSelected());
        toggle.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.valsaro.callertunes", settings.getDataString());
        // The tap only sends the user to the setting, so the stored preference stays true even
        // though the toggle shows off.
        assertTrue(user.isAllowedToShowRbtInfo());

        // Once overlays are allowed, the first tap turns the toggle on and keeps the preference.
        // The second tap turns both off.
        ShadowSettings.setCanDrawOverlays(true);
        toggle.performClick();
        assertTrue(toggle.isSelected());
        assertTrue(user.isAllowedToShowRbtInfo());
        toggle.performClick();
        assertFalse(toggle.isSelected());
        assertFalse(user.isAllowedToShowRbtInfo());
    }
}
