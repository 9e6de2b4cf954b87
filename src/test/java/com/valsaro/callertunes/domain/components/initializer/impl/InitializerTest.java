/*
 * Checks that starting a StandInSession drives ListenApp's initializer to the end. An observer
 * registered beforehand must hear begin and then end. Afterwards the app must report itself
 * initialized with status 1. The data cache must hold the seeded subscriber's account, the
 * recommendations and the top tones. The slot manager must report the same slot for others as the
 * cache. Each test gets a new session in setUp, which is stopped in tearDown.
 */
package com.valsaro.callertunes.domain.components.initializer.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valsaro.callertunes.IListenApp;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.StandInSession;
import com.valsaro.callertunes.domain.components.data_cache.IDataCache;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.url.ImageFileCache;
import com.valsaro.callertunes.domain.components.initializer.IInitializationObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The initializer as ListenApp wires it, against the stand-in service server. */
@RunWith(RobolectricTestRunner.class)
public class InitializerTest {
    private StandInSession mSession;

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void afterAuthenticationTheDataIsLoadedAndTheObserversHearTheEnd() {
        IListenApp app = ListenApp.instance();
        final List<String> heard = new ArrayList<>();
        // The observer is registered before mSession.start(), and the assertion comes right after
        // start, so both callbacks must have run by the time start returns.
        app.registerObserver(new IInitializationObserver() {
            @Override
            public void onBeginInitialization() {
                heard.add("begin");
            }

            @Override
            public void onEndInitialization() {
                heard.add("end");
            }
        });

        mSession.start();

        assertEquals(Arrays.asList("begin", "end"), heard);
        assertTrue(app.isInitialized());
        // A status of exactly 1 (delta 0) is what a finished initialization reports.
        assertEquals(1f, app.getStatus(), 0f);
        IDataCache cache = app.dataCache();
        assertEquals(StandInSession.SUBSCRIBER, cache.getAccount().getPhoneNumber());
        assertNotNull(cache.getRecommendedPeoples());
        // The first top tone's image must already be in ImageFileCache, so initialization also
        // fetches images, not only data.
        assertTrue(ImageFileCache.contains(cache.getTopMusics().getRbt(0).getImageUrl()));
        // the managers got the loaded data
        assertEquals(cache.getSlotForOthers().getId(), app.slotManager().getSlotForOthers().getId());
    }
}
