/*
 * Runs speech synthesis through GCPTTS, using the voice selected in VoiceList and the rate and
 * pitch held in one shared AudioConfig. Both are handed to GCPTTS just before each request. GCPTTS
 * results are posted to the main-thread handler, so listener calls and preview state changes
 * happen on the main thread. A preview owns mPreviewListener from prepareSpeak until it ends,
 * fails or is stopped, and stale callbacks compare themselves against it and drop out. Playback
 * chains one MediaPlayer per clip, and each completion starts the next.
 */
package com.valsaro.callertunes.ui.tts;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.valsaro.callertunes.ui.tts.gcp.AudioConfig;
import com.valsaro.callertunes.ui.tts.gcp.GCPTTS;
import com.valsaro.callertunes.ui.tts.gcp.GCPVoice;
import com.valsaro.callertunes.ui.tts.gcp.VoiceList;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speech through the synthesis service (GCPTTS) in a voice of VoiceList's catalogue: synthesize()
 * makes one clip, for saving; prepareSpeak() synthesizes a text sentence by sentence and plays
 * the clips in turn. Listeners are called on the main thread.
 */
public class GCPTtsController {

    /**
     * Callbacks for synthesize(): onStartSynthesize runs on the caller's thread and the other two
     * run on the main thread.
     */
    public interface ISynthesizeListener {
        void onStartSynthesize();

        void onCompleteSynthesize(String base64Mp3);

        void onFailure(Exception e);
    }

    /**
     * Preview callbacks arrive in this order: start, end of preparation, then a play/complete pair
     * per clip. onStopPreview comes only from previewStop, and a preview that plays to the end
     * gets no final call.
     */
    public interface IPreviewListener {
        void onStartPreviewPrepare();

        /** The number of clips that will be played (synthesis stops past 30 s of speech). */
        void onEndPreviewPrepare(int sentenceCount);

        void onPlayPreviewSentence(String utteranceId, int sentenceIndex);

        void onCompletePreviewSentence(String utteranceId, int sentenceIndex);

        void onStopPreview();

        void onFailure(Exception e);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private VoiceList mVoiceList = new VoiceList();
    private AudioConfig mAudioConfig = new AudioConfig();
    private GCPTTS mGCPTTS;
    // The listener of the preview being prepared or played; null when none is.
    private IPreviewListener mPreviewListener;
    private MediaPlayer mPreviewPlayer;

    /** Takes an init listener like the platform engine, but needs none: the voices are ready at once. */
    public GCPTtsController(Context context, TextToSpeech.OnInitListener onInitListener) {
        mGCPTTS = new GCPTTS(context);
        mVoiceList.start();
    }

    public List<GCPVoice> getCurrentLanguageVoiceList() {
        return mVoiceList.getCurrentLanguageVoiceList();
    }

    public String getCurrentLanguageTitle() {
        return mVoiceList.getCurrentLanguageTitle();
    }

    public String getVoiceTitle(String voiceName) {
        return mVoiceList.getVoiceTitle(voiceName);
    }

    /** Selects the language by its title (TtsUtil.getLocaleTitle), with its first voice. */
    public void setLanguage(String languageTitle) {
        mVoiceList.setLanguage(languageTitle);
    }

    public void setVoice(String voiceName) {
        mVoiceList.setVoice(voiceName);
    }

    /**
     * Rate and pitch change the shared AudioConfig, so they take effect from the next synthesize
     * or prepareSpeak, not in a preview already prepared.
     */
    public void setRate(float rate) {
        mAudioConfig.setSpeakingRate(rate);
    }

    public void setPitch(float pitch) {
        mAudioConfig.setPitch(pitch);
    }

    /** Synthesizes the SSML into one base64 MP3 clip. */
    public void synthesize(String ssml, final ISynthesizeListener listener) {
        listener.onStartSynthesize();
        useCurrentVoice();
        mGCPTTS.start(ssml, new GCPTTS.ITtsListener() {
            @Override
            public void onSuccess(ArrayList<String> sentences, final ArrayList<String> mp3s) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first clip is passed on, because the whole SSML goes to start()
                        // as one request.
                        listener.onCompleteSynthesize(mp3s.get(0));
                    }
                });
            }

            @Override
            public void onFailure(String sentence, final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(e);
                    }
                });
            }
        });
    }

    public boolean isSpeaking() {
        // True from prepareSpeak until the preview fails, finishes or is stopped, so it already
        // reads true while clips are still being synthesized.
        return mPreviewListener != null;
    }

    /**
     * Stops any running preview, then synthesizes the text (split into sentences unless it is
     * SSML) and plays it.
     */
    public void prepareSpeak(String text, boolean isSsml, final IPreviewListener listener) {
        // Stopping first releases any player and sends onStopPreview to the previous listener
        // before this listener takes over.
        previewStop();
        mPreviewListener = listener;
        listener.onStartPreviewPrepare();
        ArrayList<String> sentences = new ArrayList<>();
        // SSML is sent whole as a single item and so yields one clip; plain text yields one clip
        // per sentence.
        if (isSsml) {
            sentences.add(text);
        } else {
            sentences = splitSentences(text);
        }
        useCurrentVoice();
        mGCPTTS.startWithSentences(sentences, new GCPTTS.ITtsListener() {
            @Override
            public void onSuccess(ArrayList<String> sentences, final ArrayList<String> mp3s) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A preview stopped or replaced meanwhile is dropped.
                        if (mPreviewListener != listener) {
                            return;
                        }
                        listener.onEndPreviewPrepare(mp3s.size());
                        playSentence(mp3s, 0, listener);
                    }
                });
            }

            @Override
            public void onFailure(String sentence, final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The same stale check as above applies. A current preview that fails is
                        // cleared, so isSpeaking() already reads false when the listener hears of
                        // it.
                        if (mPreviewListener != listener) {
                            return;
                        }
                        mPreviewListener = null;
                        listener.onFailure(e);
                    }
                });
            }
        });
    }

    public void previewStop() {
        if (mPreviewPlayer != null) {
            // Once the player is released its completion listener never runs, so the clip chain
            // ends here.
            mPreviewPlayer.release();
            mPreviewPlayer = null;
        }
        if (mPreviewListener != null) {
            // The field is cleared before the callback, so a listener that starts a new preview
            // from onStopPreview is not wiped out afterwards.
            IPreviewListener listener = mPreviewListener;
            mPreviewListener = null;
            listener.onStopPreview();
        }
    }

    private void useCurrentVoice() {
        mGCPTTS.setGCPVoice(mVoiceList.getCurrentGCPVoice());
        mGCPTTS.setAudioConfig(mAudioConfig);
    }

    private void playSentence(final ArrayList<String> mp3s, final int index, final IPreviewListener listener) {
        // Past the last clip the preview ends by clearing the listener only; no stop callback is
        // sent.
        if (index >= mp3s.size()) {
            mPreviewListener = null;
            return;
        }
        final String utteranceId = "preview" + index;
        MediaPlayer player = new MediaPlayer();
        try {
            // The clip reaches the player inline as a base64 data URI. prepare() is synchronous,
            // so start() can follow at once.
            player.setDataSource("data:audio/mp3;base64," + mp3s.get(index));
            player.prepare();
        } catch (Exception e) {
            player.release();
            // A clip that cannot be loaded ends the whole preview, and the later clips are not
            // tried.
            mPreviewListener = null;
            listener.onFailure(e);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mPreviewPlayer = null;
                listener.onCompletePreviewSentence(utteranceId, index);
                playSentence(mp3s, index + 1, listener);
            }
        });
        mPreviewPlayer = player;
        player.start();
        listener.onPlayPreviewSentence(utteranceId, index);
    }

    /** The text's sentences; a text without any is sent whole. */
    private static ArrayList<String> splitSentences(String text) {
        ArrayList<String> sentences = new ArrayList<>();
        // Sentence breaks follow US English rules, whatever the voice's language.
        BreakIterator iterator = BreakIterator.getSentenceInstance(Locale.US);
        iterator.setText(text);
        // Walks consecutive boundary pairs; for example, "Hi there. Bye." gives "Hi there." and
        // "Bye.".
        for (int start = iterator.first(), end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            String sentence = text.substring(start, end).trim();
            if (!sentence.isEmpty()) {
                sentences.add(sentence);
            }
        }
        // Empty or whitespace-only text has no non-empty sentence, so it is sent unchanged as one
        // item.
        if (sentences.isEmpty()) {
            sentences.add(text);
        }
        return sentences;
    }
}
