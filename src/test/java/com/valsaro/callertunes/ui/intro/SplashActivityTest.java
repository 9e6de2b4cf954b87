/*
 * Checks where the splash screen routes on launch: to MainActivity with the session's token, and
 * to SubscriptionActivity once the stored token has been removed. A StandInSession is created
 * before each test and stopped after it. launch builds the splash, advances the main looper 100 ms
 * at a time until the splash has started an activity, and returns that intent.
 */
package com.valsaro.callertunes.ui.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.StandInSession;
import com.valsaro.callertunes.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the clock moves too, past the splash's minimum showing time
        StandInSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // peek leaves the intent in place, so getNextStartedActivity below can still take it.
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void aKnownTokenReachesMainActivity() {
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void noTokenDoesNotReachMainActivity() {
        // onCreate is run again after removing the token, so the app starts over from the emptied
        // preference.
        ListenAppConfig.Preference.ACCESS_TOKEN.remove();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(SubscriptionActivity.class.getName(), launch().getComponent().getClassName());
    }
}
