/*
 * Walks a user with no token from the splash screen through the PIN sign-in on
 * SubscriptionActivity, against a local ServiceServer whose data file decides what each phone
 * number is. setUp starts the server, points the app's default server address at it, re-runs the
 * application's onCreate, and runs the splash until it starts the sign-in screen, which is then
 * built from that exact intent. Each test types a number, fetches the PIN the server generated
 * through its /test paths, types it in, and then checks which panel or activity follows.
 * Asynchronous steps are waited on by await, which advances the paused main looper's clock in 50
 * ms steps.
 */
package com.valsaro.callertunes.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.ui.main.MainActivity;
import com.valsaro.callertunes.ui.tmo_legacy.BrowserActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ServiceServer;

/** A new user (no token) from the launcher through the sign-in screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * stubs/server/data/service.txt: a subscriber, a suspended subscriber, a caller-tunes subscriber who may upgrade, one who
     * may not (D2C), a subscriber migrating from LISTEN; unlisted numbers are non-subscribers.
     */
    private static final String SUBSCRIBER = "2065550100";
    private static final String SUSPENDED = "2065550102";
    private static final String LEGACY_UPGRADABLE = "2065550103";
    private static final String D2C_LISTEN = "2065550104";
    private static final String MIGRATING = "2065550105";
    /**
     * Any number not in the data file counts as a non-subscriber.
     */
    private static final String NON_SUBSCRIBER = "2065550199";

    private ServiceServer mServer;
    /**
     * The splash is kept for the whole test so that later steps can read the intents it starts or
     * bring it back to the front.
     */
    private ActivityController<SplashActivity> mSplash;
    private SubscriptionActivity mPinScreen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; address() reports the one actually used.
        mServer = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        // The preference must hold this server's address before the onCreate call below, or the
        // app would keep its configured address.
        ListenAppConfig.Preference.DEFAULT_SERVER_ADDR.setValue(mServer.address());
        RuntimeEnvironment.getApplication().onCreate(); // ListenApp reads the address on create
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent signIn = next(mSplash.get(), SubscriptionActivity.class);
        // The splash is paused and stopped, not destroyed, so tests can later restart it or look
        // up the activities it routes to.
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

        // A five-digit number is too short and gets the invalid-number toast.
        requestPin("20655");
        assertEquals(text(R.string.membership_auth_err_msg_invalid_msisdn), awaitToast());

        requestPin(SUBSCRIBER);
        assertEquals(text(R.string.membership_auth_phone_number_btn_click_toast_msg), awaitToast());
        // Picks a PIN that cannot match the server's: 1111 if the real PIN is 0000, and 0000
        // otherwise.
        verify(pinOf(SUBSCRIBER).equals("0000") ? "1111" : "0000");
        assertEquals(text(R.string.membership_auth_err_msg_invalid_pin), awaitToast());
        assertTrue(shown(R.id.llPinCode));
        // A wrong PIN leaves the PIN panel open and clears its field for another try.
        assertEquals("", ((EditText) mPinScreen.findViewById(R.id.etVerifyPin)).getText().toString());
    }

    @Test
    public void pinRequestGoesWithTheChosenCarrierAndTheServerKeywordOpensNothing() throws Exception {
        Spinner carriers = (Spinner) mPinScreen.findViewById(R.id.spCarriers);
        await(() -> carriers.getAdapter().getCount() > 1);
        requestPin("changeserverurl");
        assertEquals(text(R.string.membership_auth_err_msg_invalid_msisdn), awaitToast()); // not a debuggable build
        // The keyword starts no activity, so getNextStartedActivity finds nothing.
        assertNull(shadowOf(mPinScreen).getNextStartedActivity());

        carriers.setSelection(2); // the second carrier
        requestPin(NON_SUBSCRIBER);
        awaitToast();
        // The test reads mCarrier directly from the activity. Spinner position 2 (after the hint)
        // is the carrier whose id is "ouk".
        assertEquals("ouk", mPinScreen.mCarrier.getId());
    }

    @Test
    public void unsupportedCarrierOpensItsOwnScreen() throws Exception {
        await(() -> ((Spinner) mPinScreen.findViewById(R.id.spCarriers)).getAdapter().getCount() > 1);
        // This calls requestPinCode directly with carrier 2 from mCarrierList, bypassing the
        // spinner.
        mPinScreen.requestPinCode(NON_SUBSCRIBER, mPinScreen.mCarrierList.getCarrier(2)); // out of service

        // next polls the splash's recorded intents until one for ExceptionCasesActivity shows up,
        // and discards any others it meets on the way.
        Intent routed = next(mSplash.get(), ExceptionCasesActivity.class);
        Activity screen = Robolectric.buildActivity(ExceptionCasesActivity.class, routed).setup().get();
        assertEquals(text(R.string.exception_cases_msg_unsupported_carrier),
                ((TextView) screen.findViewById(R.id.tvSigninMessage)).getText().toString());
    }

    @Test
    public void subscriberSignsInWithThePinAndGoesOnToMain() throws Exception {
        pinSignIn(SUBSCRIBER);
        await(() -> shown(R.id.llIntroAnimation));

        // The intro ViewPager is the first child of llIntroAnimation.
        ViewPager pager = (ViewPager) ((ViewGroup) mPinScreen.findViewById(R.id.llIntroAnimation)).getChildAt(0);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // swiped past the last page
        assertTrue(mPinScreen.isFinishing());
        // AUTHENTICATED_STATE is the tag the app's authentication reports once sign-in has
        // completed.
        assertEquals("AUTHENTICATED_STATE", ListenApp.instance().authentication().getStateTag());

        // Bringing the stopped splash back to the front makes it route again; now that the user is
        // signed in, it must start MainActivity, or next fails on timeout.
        mSplash.restart().start().resume();
        next(mSplash.get(), MainActivity.class);
    }

    @Test
    public void nonSubscriberGetsTheOfferAndConfirmingSubscribes() throws Exception {
        pinSignIn(NON_SUBSCRIBER);
        await(() -> shown(R.id.llGetYourFreeSong));
        await(() -> ((TextView) mPinScreen.findViewById(R.id.tvIntroPriceButton)).length() > 0); // plan loaded

        mPinScreen.findViewById(R.id.btnGetYourFree).performClick();
        assertTrue(shown(R.id.llIntroConfirm));
        // Confirming the free-song offer subscribes the user and finishes the screen, which the
        // next lines wait for.
        mPinScreen.findViewById(R.id.btnIntroConfirm).performClick();

        await(mPinScreen::isFinishing);
        assertEquals("AUTHENTICATED_STATE", ListenApp.instance().authentication().getStateTag());
    }

    @Test
    public void suspendedAccountOpensTheSuspendedScreen() throws Exception {
        pinSignIn(SUSPENDED);

        Intent routed = next(mSplash.get(), ExceptionCasesActivity.class);
        Activity screen = Robolectric.buildActivity(ExceptionCasesActivity.class, routed).setup().get();
        assertEquals(text(R.string.exception_cases_msg_suspended_customer),
                ((TextView) screen.findViewById(R.id.tvSigninMessage)).getText().toString());
        // A suspended account finishes the splash as well as opening the exception screen.
        assertTrue(mSplash.get().isFinishing());
    }

    @Test
    public void legacyCallerTunesSubscriberUpgradesThroughTheConfirmScreen() throws Exception {
        pinSignIn(LEGACY_UPGRADABLE);
        await(() -> shown(R.id.llLegacyCTLayout));
        await(() -> ((TextView) mPinScreen.findViewById(R.id.tvLegacyUpgradePrice)).length() > 0); // plan loaded

        mPinScreen.findViewById(R.id.btnLegacyUpgrade).performClick();
        assertTrue(shown(R.id.llLegacyUpgradeConfirm));
        mPinScreen.findViewById(R.id.btnLegacyUpgradeConfirm).performClick();
        // The upgrade flag is already set when the confirm click returns, before the server call
        // has completed.
        assertTrue(ListenAppConfig.Preference.D2C_LISTEN_IS_UPGRADING.getValue());

        await(mPinScreen::isFinishing);
        assertEquals("AUTHENTICATED_STATE", ListenApp.instance().authentication().getStateTag());
        // The server's own account state, read through its /test/account path, confirms the
        // upgrade.
        assertEquals("Subscribed", account(LEGACY_UPGRADABLE).getString("subscriptionStatus"));
    }

    @Test
    public void legacyCallerTunesSubscriberWhoDeclinesGoesToTheBrowserWithTheNumber() throws Exception {
        pinSignIn(LEGACY_UPGRADABLE);
        await(() -> shown(R.id.llLegacyCTLayout));
        // The do-not-show box is ticked before declining, so the preference asserted below is
        // stored.
        mPinScreen.findViewById(R.id.llDoNotShowLegacyUserSubscription).performClick();
        mPinScreen.findViewById(R.id.tvNoThanks).performClick();

        assertTrue(ListenAppConfig.Preference.DO_NOT_SHOW_LEGACY_CT_SUBSCRIPTION.getValue());
        assertTrue(mPinScreen.isFinishing());
        // The browser is started from the PIN screen, and its WebView is the only child of the
        // content view.
        Activity browser = Robolectric.buildActivity(BrowserActivity.class, next(mPinScreen, BrowserActivity.class)).setup().get();
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The loaded URL carries the signed-in number as its last parameter.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("msisdn=" + LEGACY_UPGRADABLE));
    }

    @Test
    public void d2cListenSubscriberGetsTheUhOhScreen() throws Exception {
        pinSignIn(D2C_LISTEN);
        await(() -> shown(R.id.llD2CListenLayout)); // its OK button exits the app
        assertFalse(shown(R.id.llGetYourFreeSong));
        // A D2C user is never authenticated and stays in the waiting state.
        assertEquals("WAITING_SUBSCRIPTION_STATE", ListenApp.instance().authentication().getStateTag());
    }

    @Test
    public void migratingSubscriberAcceptsTheEulaAndSeesTheIntro() throws Exception {
        pinSignIn(MIGRATING);
        await(() -> shown(R.id.llMigrationEula));
        // Before the user accepts, the server records no EULA consent. Accepting sets the consent
        // and moves on to the intro.
        assertFalse(account(MIGRATING).getBoolean("eulaConsent"));

        mPinScreen.findViewById(R.id.btnMigrationAccept).performClick();
        await(() -> shown(R.id.llIntroAnimation));
        assertTrue(account(MIGRATING).getBoolean("eulaConsent"));
    }

    @Test
    public void migratingSubscriberWhoSaysNoThanksUnsubscribesOnlyOnConfirm() throws Exception {
        pinSignIn(MIGRATING);
        await(() -> shown(R.id.llMigrationEula));

        mPinScreen.findViewById(R.id.tvNoThanksUnSubscribe).performClick();
        // The test runs two rounds on the same confirm dialog: cancelling first must change
        // nothing on the server, and confirming second must unsubscribe.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSame(confirm, ShadowDialog.getLatestDialog()); // no progress: nothing sent
        assertEquals("Subscribed", account(MIGRATING).getString("subscriptionStatus"));

        mPinScreen.findViewById(R.id.tvNoThanksUnSubscribe).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bye popup appears only after the server replies, so the test waits for its message
        // instead of asserting it at once.
        await(() -> text(R.string.popup_bye_msg).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Unsubscribed", account(MIGRATING).getString("subscriptionStatus"));
    }

    /** Requests a PIN for the number once the carriers are there, and verifies the one the stand-in made. */
    private void pinSignIn(String number) throws Exception {
        await(() -> ((Spinner) mPinScreen.findViewById(R.id.spCarriers)).getAdapter().getCount() > 1);
        requestPin(number);
        // Waiting for the toast makes sure the PIN request has returned before the PIN is fetched
        // and typed.
        awaitToast();
        verify(pinOf(number));
    }

    private void requestPin(String number) {
        // Toasts are cleared first so awaitToast sees only the toast this request produces;
        // otherwise an earlier toast would satisfy it at once.
        ShadowToast.reset();
        ((EditText) mPinScreen.findViewById(R.id.etPhoneNumber)).setText(number);
        mPinScreen.findViewById(R.id.btnGetPinCode).performClick();
    }

    private void verify(String pin) {
        // Toasts are cleared here for the same reason, so the next awaitToast reflects only the
        // verify result.
        ShadowToast.reset();
        ((EditText) mPinScreen.findViewById(R.id.etVerifyPin)).setText(pin);
        Button verify = (Button) mPinScreen.findViewById(R.id.btnVerify);
        // performClick fires the listener even on a disabled view, so this assertion is what
        // checks that the typed PIN enabled the button.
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
        // A one-element array lets the lambda store the match, because captured local variables
        // must be effectively final.
        Intent[] found = new Intent[1];
        await(() -> {
            // Every poll consumes one started intent, and intents for other classes are thrown
            // away, so a caller cannot look them up afterwards.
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
        return testPath("pin", msisdn).getString("pin");
    }

    /** The number's account in the stand-in's state. */
    private JSONObject account(String msisdn) throws Exception {
        return testPath("account", msisdn);
    }

    private JSONObject testPath(String what, String msisdn) throws Exception {
        // The server answers GET /test/<what>?msisdn=<number> with a JSON object; pinOf reads its
        // "pin" field, and account returns the whole object.
        try (InputStream in = new URL(mServer.address() + "/test/" + what + "?msisdn=" + msisdn).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper (and its clock, for the splash's minimum time) until done. */
    private static void await(BooleanSupplier done) {
        // The wait is capped at 10 s of wall time. Each round advances the looper's clock by 50
        // ms, so delayed messages are also delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is checked once more after the loop, so a condition met on the last round
        // passes and a miss fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }
}
