/*
 * Checks the store's two-step upload of user-made tones. After StatusManagerTest.signInAndStart, a
 * small recording is first sent as a temporary file, which must yield a URL on the same server. It
 * is then saved as a tone titled "My greeting". Afterwards the UGC tone list must be one entry
 * longer and contain that title. Each step waits for its callback by pumping the main looper.
 */
package com.valsaro.callertunes.domain.components.store.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.domain.components.status_manager.impl.StatusManagerTest;
import com.valsaro.callertunes.domain.components.store.IStore;
import com.valsaro.callertunes.domain.components.store.StoreError;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServiceServer;

/** The store as ListenApp wires it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ListenApp.class)
public class StoreTest {
    private ServiceServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = ServiceServer.start(0, Paths.get("stubs/server/data/service.txt"));
        StatusManagerTest.signInAndStart(mServer);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void ugcUploadAddsTheToneToTheUgcTones() throws Exception {
        IStore store = ListenApp.instance().store();
        // The count is taken before uploading, so the later check is relative to whatever the
        // seeded data already holds.
        int before = store.getUgcRbts().getPurchasedRbtCount();
        File recording = File.createTempFile("micOn", ".amr");
        // The file holds only six bytes; the test looks at the store's bookkeeping, not at the
        // audio.
        Files.write(recording.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        AtomicReference<StoreError> tempError = new AtomicReference<>();
        AtomicReference<String> tempUrl = new AtomicReference<>();
        AtomicReference<StoreError> saveError = new AtomicReference<>();

        store.uploadStudioTempUgcFile(recording.getPath(), (request, error, url) -> {
            tempError.set(error);
            tempUrl.set(url);
        });
        // The save starts only after the temporary upload has called back, which keeps the two
        // requests in order.
        StatusManagerTest.idleUntil(() -> tempError.get() != null);
        store.uploadStudioUgcRbt(recording.getPath(), "My greeting", (request, error, id) -> saveError.set(error));
        StatusManagerTest.idleUntil(() -> saveError.get() != null);

        assertEquals(StoreError.NONE, tempError.get());
        // The URL is the assertion message, so a failure shows where the file went.
        assertTrue(tempUrl.get(), tempUrl.get().startsWith(mServer.address()));
        assertEquals(StoreError.NONE, saveError.get());
        assertEquals(before + 1, store.getUgcRbts().getPurchasedRbtCount());
        boolean found = false;
        for (IPurchasedRbt rbt : store.getUgcRbts()) {
            // Using |= means any one matching entry sets found, and a later non-matching entry
            // cannot clear it.
            found |= rbt.getRbt().getTitle().equals("My greeting");
        }
        assertTrue(found);
    }
}
