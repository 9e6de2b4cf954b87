/*
 * Exercises the Create tab end to end as a signed-in user: granting permissions, recording and
 * previewing a greeting with background music, naming and uploading it into My Library, the
 * five-greeting limit, and the text-to-speech preview and save. Each test starts a StandInSession.
 * Every MediaPlayer the app creates is captured in mPlayers with a fixed 2 s duration, so
 * isPlaying can tell which sources are playing. Each started activity is built from its intent,
 * and results are fed back with receiveResult. Asynchronous steps are waited on by idling the main
 * looper in await.
 */
package com.valsaro.callertunes.ui.main.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.R;
import com.valsaro.callertunes.StandInSession;
import com.valsaro.callertunes.domain.components.store.StoreError;
import com.valsaro.callertunes.domain.model.rbt.IPurchasedRbt;
import com.valsaro.callertunes.ui.main.MainActivity;
import com.valsaro.callertunes.ui.sub.MyLibraryActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The Create tab as a signed-in user uses it, against the stand-in service server and its
 * text-to-speech endpoint (espeak-ng and sox).
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGreetingTest {
    private StandInSession mSession;
    /**
     * The create listener adds one shadow for each MediaPlayer that is built. The list is never
     * cleared during a test, so isPlaying also scans players from earlier steps.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mSession = new StandInSession();
        mSession.start();
        // The device plays any clip it is given; here each lasts 2 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    @After
    public void tearDown() {
        mSession.stop();
    }

    @Test
    public void createTabShowsItsMenuOnceThePermissionsAreGranted() {
        // No permissions have been granted yet, so the info panel shows instead of the menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlCreateInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llCreateMenu).getVisibility());

        main.findViewById(R.id.btnCreateNow).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1110, request.requestCode);
        grantPermissions();
        // The permissions are granted in the shadow app and three zeros (PERMISSION_GRANTED) are
        // delivered under the same request code, as if the user had accepted. idle then runs the
        // UI work this posts.
        main.onRequestPermissionsResult(1110, request.requestedPermissions, new int[]{0, 0, 0});
        idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.llCreateMenu).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlCreateInfo).getVisibility());
    }

    @Test
    public void recordPreviewPickMusicNameAndSaveIntoMyLibrary() throws Exception {
        grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlCreateGreetingRecord).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3001, started.requestCode);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, started.intent).setup().get();

        // Record: the device's microphone leaves its clip where the recorder writes.
        record.findViewById(R.id.btnAction).performClick();
        assertEquals(RecordActivity.RecStatus.RECORDING, record.getRecStatus());
        // The clip is copied to the path the recorder writes to, so stopping the recording finds a
        // real AMR file.
        File clip = new File(record.getFilesDir(), "Listen/Record/micOn.amr");
        Files.copy(getClass().getResourceAsStream("greeting.amr"), clip.toPath());
        record.findViewById(R.id.btnAction).performClick();
        // Advancing the clock 600 ms lets the work posted after stopping run, which enables
        // Continue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(record.findViewById(R.id.btnContinue).isEnabled());

        // Preview plays the clip; a second tap stops it.
        record.findViewById(R.id.btnAction).performClick();
        assertEquals(RecordActivity.RecStatus.PREVIEW_PLAYING, record.getRecStatus());
        assertTrue(isPlaying(clip.getPath()));
        record.findViewById(R.id.btnAction).performClick();
        assertEquals(RecordActivity.RecStatus.STOP_PREVIEW, record.getRecStatus());

        // Background music from the picker.
        record.findViewById(R.id.rlBgmSetting).performClick();
        // Picker row 1 is the music that the next asserts name and identify.
        Intent picked = pickRow(record, SelectBgmDialogActivity.class, 1);
        assertEquals("Soft Piano", ((TextView) record.findViewById(R.id.tvSelectedBgmTitle)).getText().toString());
        assertEquals("bgm1", picked.getStringExtra("paramSelectedItemId"));
        record.findViewById(R.id.btnAction).performClick(); // the preview plays the music under the voice
        // The music comes from the server's /media/bgm1.wav, so the voice and the music must both
        // be STARTED at the same time.
        await(() -> isPlaying(clip.getPath()) && isPlaying(mSession.server.address() + "/media/bgm1.wav"));
        record.findViewById(R.id.btnAction).performClick();

        // A clip that can't be read shows the error, and the preview stays stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("unreadable"));
        record.findViewById(R.id.btnAction).performClick();
        assertEquals(RecordActivity.RecStatus.STOP_PREVIEW, record.getRecStatus());
        assertEquals(record.getString(R.string.common_error_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // An empty name takes the hint; Save mixes and uploads the greeting.
        record.findViewById(R.id.btnContinue).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        String hint = ((EditText) naming.findViewById(R.id.etInput)).getHint().toString();
        naming.findViewById(R.id.btnDialogOk).performClick();
        // Saving mixes and uploads asynchronously, so the test waits until the latest dialog is
        // the success popup.
        await(() -> record.getString(R.string.recording_success_popup_title).equals(titleOf(ShadowDialog.getLatestDialog())));
        assertTrue(ugcTitles().contains(hint));
        // upload.mp3 is the mixed file; a non-empty file shows that the mix ran.
        assertTrue(new File(record.getFilesDir(), "Listen/Record/upload.mp3").length() > 0);

        // A name already used gets the warning and the name popup stays open.
        record.findViewById(R.id.btnContinue).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.etInput)).setText(" " + hint + " ");
        again.findViewById(R.id.btnDialogOk).performClick();
        assertEquals(record.getString(R.string.recording_duplicate_ugc_name_popup_title), titleOf(ShadowDialog.getLatestDialog()));
        assertTrue(again.isShowing());

        // My Library opens on the user's recordings, which hold the new greeting.
        main.findViewById(R.id.llMoveToMyLib).performClick();
        MyLibraryActivity library = Robolectric.buildActivity(MyLibraryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView groups = library.findViewById(R.id.elvMyLibrary);
        // Group 2 holds the user's recordings. It opens expanded, and its first child's "title" is
        // the new greeting.
        assertTrue(groups.isGroupExpanded(2));
        assertEquals(hint, ((Map<?, ?>) groups.getExpandableListAdapter().getChild(2, 0)).get("title"));
    }

    @Test
    public void recordScreenClosedWithoutBackStopsItsTimer() throws Exception {
        grantPermissions();
        ActivityController<RecordActivity> screen = Robolectric.buildActivity(RecordActivity.class).setup();
        screen.get().findViewById(R.id.btnAction).performClick();
        assertEquals(RecordActivity.RecStatus.RECORDING, screen.get().getRecStatus());
        screen.pause().stop().destroy(); // as when rotated

        Thread.sleep(500); // the screen times the recording by the wall clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a further second of looper time the duration still reads 0.0, so no timer tick
        // reached the destroyed screen.
        assertEquals("0.0", ((TextView) screen.get().findViewById(R.id.tvDuration)).getText().toString());
    }

    @Test
    public void fiveGreetingsBlockAnotherAndOfferMyLibrary() throws Exception {
        grantPermissions();
        // The same clip is uploaded five times straight through the store, without the UI, to fill
        // every slot.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "greeting.amr");
        Files.copy(getClass().getResourceAsStream("greeting.amr"), clip.toPath());
        for (int i = 1; i <= 5; i++) {
            StoreError[] result = new StoreError[1];
            // The callback stores its error; await polls until it is set, and StoreError.NONE
            // means the upload succeeded.
            ListenApp.instance().store().uploadStudioUgcRbt(clip.getPath(), "Greeting " + i, (request, error, text) -> result[0] = error);
            await(() -> result[0] != null);
            assertEquals(StoreError.NONE, result[0]);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.rlCreateGreetingTts).performClick();

        // At the limit no text-to-speech screen starts; the limit popup shows instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog limit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.greeting_maximum_slot_limit_title), titleOf(limit));
        // Cancelling the popup opens My Library. getIntExtra defaults to 0, so a missing page
        // extra fails the check for 2.
        limit.findViewById(R.id.btnDialogCancel).performClick();
        Intent library = shadowOf(main).getNextStartedActivity();
        assertEquals(MyLibraryActivity.class.getName(), library.getComponent().getClassName());
        assertEquals(2, library.getIntExtra("KEY_DEFAULT_PAGE", 0));
    }

    @Test
    public void ttsScreenSpeaksTheTypedTextInTheChosenVoiceAndSavesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grantPermissions();
        main.findViewById(R.id.rlCreateGreetingTts).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3003, started.requestCode);
        GCPTtsActivity tts = Robolectric.buildActivity(GCPTtsActivity.class, started.intent).setup().get();
        ((EditText) tts.findViewById(R.id.etTtsText)).setText("Hello, I will call you back.");

        // Voice Option 6 of English (United States) is Mike, en-US-Standard-D.
        tts.findViewById(R.id.btnTtsVoice).performClick();
        pickRow(tts, SelectGCPVoiceDialogActivity.class, 5);
        assertTrue(((TextView) tts.findViewById(R.id.btnTtsVoice)).getText().toString().contains("Voice Option 6"));

        // The preview plays what the service says for the text in that voice.
        String spoken = synthesize("Hello, I will call you back.", "en-US-Standard-D", "MALE");
        tts.findViewById(R.id.btnTtsPreview).performClick();
        // The app plays the MP3 as a base64 data URI, which must match the server's audioContent
        // exactly.
        await(() -> isPlaying("data:audio/mp3;base64," + spoken));

        tts.findViewById(R.id.btnTtsSave).performClick();
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.etInput)).setText("Call back");
        naming.findViewById(R.id.btnDialogOk).performClick();
        await(() -> tts.getString(R.string.recording_success_popup_title).equals(titleOf(ShadowDialog.getLatestDialog())));
        assertTrue(ugcTitles().contains("Call back"));

        // The saved tts.mp3 must equal the decoded audio byte for byte. Flag 0 is Base64.DEFAULT.
        assertArrayEquals(Base64.decode(spoken, 0), Files.readAllBytes(new File(tts.getFilesDir(), "tts.mp3").toPath()));
    }

    /** Opens the picker the screen just started, taps the row and OK, and hands the result back. */
    private static Intent pickRow(Activity screen, Class<? extends Activity> picker, int row) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(picker, started.intent).setup().get();
        RecyclerView list = dialog.findViewById(R.id.rvGroupList);
        // Scrolling and then idling lays out the row, so findViewHolderForAdapterPosition returns
        // its holder instead of null.
        list.scrollToPosition(row);
        idle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rlItemSelectable).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        Intent result = shadowOf(dialog).getResultIntent();
        // receiveResult hands the picker's result code and intent to the screen's
        // onActivityResult, as if the picker had finished.
        shadowOf(screen).receiveResult(started.intent, shadowOf(dialog).getResultCode(), result);
        return result;
    }

    private boolean isPlaying(String source) {
        for (ShadowMediaPlayer player : mPlayers) {
            // The check compares DataSource values, so a file path and a URL are matched the same
            // way setDataSource recorded them.
            if (player.getState() == ShadowMediaPlayer.State.STARTED && player.getDataSource().equals(DataSource.toDataSource(source))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> ugcTitles() {
        List<String> titles = new ArrayList<>();
        for (IPurchasedRbt rbt : ListenApp.instance().store().getUgcRbts()) {
            titles.add(rbt.getRbt().getTitle());
        }
        return titles;
    }

    /** The title of a popup of UiUtils; null for another dialog. */
    private static String titleOf(Dialog dialog) {
        // Dialogs without tvTitle return null, so an await comparing titles keeps polling instead
        // of throwing.
        TextView title = dialog.findViewById(R.id.tvTitle);
        return title == null ? null : title.getText().toString();
    }

    private static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /** What the stand-in's text-to-speech service says for the text in the voice (base64 MP3). */
    private String synthesize(String text, String voice, String gender) throws Exception {
        // The JSON holds the text as SSML inside a speak element, the voice name and gender, and
        // MP3 output at 24000 Hz.
        String body = "{\"input\":{\"ssml\":\"<speak>" + text + "</speak>\"},\"voice\":{\"languageCode\":\"en-US\",\"name\":\"" + voice
                + "\",\"ssmlGender\":\"" + gender + "\"},\"audioConfig\":{\"audioEncoding\":\"MP3\",\"speakingRate\":\"1.0\",\"pitch\":\"0.0\",\"sampleRateHertz\":\"24000\"}}";
        HttpURLConnection c = (HttpURLConnection) new URL(mSession.server.address() + "/v1beta1/text:synthesize").openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST once the output stream is written.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // audioContent holds the synthesized MP3 encoded as base64.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("audioContent");
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) {
        // The wait is capped at 30 s of wall time. Unlike the 50 ms stepping in SignInTest, idle
        // runs only the tasks already due and never moves the looper's clock.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
