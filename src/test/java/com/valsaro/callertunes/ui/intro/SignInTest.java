package com.valsaro.callertunes.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.main.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.ServiceServer;

/** A new user (no token) from the launcher through the sign-in screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** stubs/server/data/service.txt: a subscriber, a suspended subscriber; unlisted numbers are non-subscribers. */
    private static final String SUBSCRIBER = "2065550100";
    private static final String SUSPENDED = "2065550102";
    private static final String NON_SUBSCRIBER = "2065550199";

    private ServiceServer mServer;
    private ActivityController<SplashActivity> mSplash;
    private SubscriptionActivity mPinScreen;

    @Before
    public void setUp() throws Exception {
        mServer = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(mServer.address());
        RuntimeEnvironment.getApplication().onCreate(); // ListenApp reads the address on create
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent signIn = next(mSplash.get(), SubscriptionActivity.class);
        mSplash.pause().stop();
        mPinScreen = Robolectric.buildActivity(SubscriptionActivity.class, signIn).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void pinScreenListsCarriersChecksTheNumberAndRejectsAWrongPin() throws Exception {
        Spinner carriers = (Spinner) mPinScreen.findViewById(R.id.spCarriers);
        await(() -> carriers.getAdapter().getCount() == 4); // hint + the three carriers
        assertEquals("T-Mobile", carriers.getAdapter().getItem(1));
        assertTrue(shown(R.id.llPinCode));
        assertFalse(mPinScreen.findViewById(R.id.btnGetPinCode).isEnabled()); // empty number

        requestPin("20655");
        assertEquals(text(R.string.membership_auth_err_msg_invalid_msisdn), awaitToast());

        requestPin(SUBSCRIBER);
        assertEquals(text(R.string.membership_auth_phone_number_btn_click_toast_msg), awaitToast());
        verify(pinOf(SUBSCRIBER).equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.membership_auth_err_msg_invalid_pin), awaitToast());
        assertTrue(shown(R.id.llPinCode));
        assertEquals("", ((EditText) mPinScreen.findViewById(R.id.etVerifyPin)).getText().toString());
    }

    @Test
    public void subscriberSignsInWithThePinAndGoesOnToMain() throws Exception {
        await(() -> ((Spinner) mPinScreen.findViewById(R.id.spCarriers)).getAdapter().getCount() > 1);
        requestPin(SUBSCRIBER);
        awaitToast();
        verify(pinOf(SUBSCRIBER));
        await(() -> shown(R.id.llIntroAnimation));

        ViewPager pager = (ViewPager) ((ViewGroup) mPinScreen.findViewById(R.id.llIntroAnimation)).getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // swiped past the last page
        assertTrue(mPinScreen.isFinishing());
        assertEquals("AUTHENTICATED_STATE", ListenApp.instance().authentication().getStateTag());

        mSplash.restart().start().resume();
        next(mSplash.get(), MainActivity.class);
    }

    @Test
    public void nonSubscriberGetsTheOfferAndConfirmingSubscribes() throws Exception {
        await(() -> ((Spinner) mPinScreen.findViewById(R.id.spCarriers)).getAdapter().getCount() > 1);
        requestPin(NON_SUBSCRIBER);
        awaitToast();
        verify(pinOf(NON_SUBSCRIBER));
        await(() -> shown(R.id.llGetYourFreeSong));
        await(() -> ((TextView) mPinScreen.findViewById(R.id.tvIntroPriceButton)).length() > 0); // plan loaded

        mPinScreen.findViewById(R.id.btnGetYourFree).performClick();
        assertTrue(shown(R.id.llIntroConfirm));
        mPinScreen.findViewById(R.id.btnIntroConfirm).performClick();

        await(mPinScreen::isFinishing);
        assertEquals("AUTHENTICATED_STATE", ListenApp.instance().authentication().getStateTag());
    }

    @Test
    public void suspendedAccountOpensTheSuspendedScreen() throws Exception {
        await(() -> ((Spinner) mPinScreen.findViewById(R.id.spCarriers)).getAdapter().getCount() > 1);
        requestPin(SUSPENDED);
        awaitToast();
        verify(pinOf(SUSPENDED));

        Intent routed = next(mSplash.get(), ExceptionCasesActivity.class);
        Activity screen = Robolectric.buildActivity(ExceptionCasesActivity.class, routed).setup().get();
        assertEquals(text(R.string.exception_cases_msg_suspended_customer),
                ((TextView) screen.findViewById(R.id.tvSigninMessage)).getText().toString());
        assertTrue(mSplash.get().isFinishing());
    }

    private void requestPin(String number) {
        ShadowToast.reset();
        ((EditText) mPinScreen.findViewById(R.id.etPhoneNumber)).setText(number);
        mPinScreen.findViewById(R.id.btnGetPinCode).performClick();
    }

    private void verify(String pin) {
        ShadowToast.reset();
        ((EditText) mPinScreen.findViewById(R.id.etVerifyPin)).setText(pin);
        Button verify = (Button) mPinScreen.findViewById(R.id.btnVerify);
        assertTrue(verify.isEnabled());
        verify.performClick();
    }

    private boolean shown(int id) {
        return mPinScreen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return mPinScreen.getString(id);
    }

    private static String awaitToast() {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen of that class the activity started. */
    private static Intent next(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && screen.getName().equals(started.getComponent().getClassName())) {
                found[0] = started;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The PIN the stand-in made for the number (its path in place of the SMS). */
    private String pinOf(String msisdn) throws Exception {
        try (InputStream in = new URL(mServer.address() + "/test/pin?msisdn=" + msisdn).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("pin");
        }
    }

    /** Runs the main looper (and its clock, for the splash's minimum time) until done. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
