/*
 * Turns one sentence or a list of sentences into MP3 clips by posting each one in turn to a
 * text:synthesize endpoint, then reports the base64 clips to a listener. start builds a
 * VoiceMessage from the sentence plus the voice and audio config set beforehand, and runnableSend
 * posts it through OkHttp from a new thread. The response callback passes audioContent to
 * ttsSuccessWithAudioString, which measures the clip with the shared MediaPlayer and then requests
 * the next sentence. setGCPVoice and setAudioConfig must be called before start, and exit releases
 * the player.
 */
package com.valsaro.callertunes.ui.tts.gcp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.valsaro.callertunes.ListenApp;
import com.valsaro.callertunes.ListenAppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GCPTTS {
    private Context mContext;
    private static final String TAG = GCPTTS.class.getName();
    private VoiceMessage mVoiceMessage;
    private GCPVoice mGCPVoice;
    private AudioConfig mAudioConfig;
    private ITtsListener mTtsListener;
    private MediaPlayer mMediaPlayer;
    private int mVoiceLength = -1;
    private ArrayList<String> mSentences;
    private ArrayList<String> mTtsResult;
    /**
     * Index of the sentence whose request is in flight; each successful clip advances it by one.
     */
    private int mSentenceIndex = 0;
    /**
     * Running total of clip durations in milliseconds, checked against the 30-second cap.
     */
    private int mAccDuration = 0;

    public GCPTTS(Context context) {
        mContext = context;
        mTtsResult = new ArrayList<>();
        mMediaPlayer = new MediaPlayer();
    }


    public void setGCPVoice(GCPVoice gcpVoice) {
        mGCPVoice = gcpVoice;
    }

    public void setAudioConfig(AudioConfig audioConfig) {
        mAudioConfig = audioConfig;
    }


    public void start(String sentence, ITtsListener ttsListener) {
        // A null listener keeps the one from an earlier call.
        if(ttsListener != null) {
            mTtsListener = ttsListener;
        }

        // Wrapping the single sentence in a list lets the same chaining code handle both entry
        // points.
        mSentences = new ArrayList<>();
        mSentences.add(sentence);

        mSentenceIndex = 0;
        mAccDuration = 0;
        mTtsResult.clear();
        if(mSentences != null && mSentences.size() >0) {
            start(mSentences.get(mSentenceIndex));
        }
    }


    public void startWithSentences(ArrayList<String> sentences, ITtsListener ttsListener) {
        if(ttsListener != null) {
            mTtsListener = ttsListener;
        }

        mSentences = sentences;
        mSentenceIndex = 0;
        mAccDuration = 0;
        mTtsResult.clear();
        // A null or empty list starts no request and fires no callback.
        if(mSentences != null && mSentences.size() >0) {
            start(mSentences.get(mSentenceIndex));
        }
    }

    public void start(String sentence) {

        // A blank sentence is replaced by SSML for a 300 ms pause, so it still yields a clip and
        // the chain keeps moving.
        if(sentence.trim().length() == 0) {
            sentence = "<speak><break time=\"300ms\"/></speak>";
        }

        // Without both settings the failure is reported at once, on the caller's thread.
        if(mGCPVoice != null && mAudioConfig != null) {
            mVoiceMessage = new VoiceMessage
                    .Builder()
                    .addParameter(new Input(sentence, true))
                    .addParameter(mGCPVoice)
                    .addParameter(mAudioConfig)
                    .build();

            // The network call must stay off the calling thread; callbacks then arrive on OkHttp's
            // thread.
            new Thread(runnableSend).start();
        } else {
            ttsFail(sentence, new NullPointerException("GcpVoice or AudioConfig does not setting"));
        }
    }

    private void ttsSuccessWithAudioString(String audio) {

        try {
            // The clip goes to MediaPlayer as a data URI, so its duration can be read without
            // writing a file.
            String audioUri = "data:audio/mp3;base64," +audio;
            mMediaPlayer.setDataSource(audioUri);
            // prepare is synchronous, so getDuration below is valid straight away.
            mMediaPlayer.prepare();
            int duration = mMediaPlayer.getDuration();
            mAccDuration += duration;
            mTtsResult.add(audio);
            // reset returns the player to idle so setDataSource can accept the next clip.
            mMediaPlayer.reset();
            Log.d(TAG, "TTS duration : " + duration + ", " + mAccDuration);

            // Stops early once more than 30,000 ms has built up. For example, clips of 12000,
            // 11000 and 9000 ms total 32000, so success is reported with three clips even if more
            // sentences remain. The clip that crosses the limit is kept.
            if ( mAccDuration > 30000 ) {
                ttsSuccess(mSentences, mTtsResult);
                return;
            }


            // With three sentences and index 2, 3 > 3 is false, so the last clip ends the run with
            // success.
            if ( mSentences.size() > mSentenceIndex +1) {
                mSentenceIndex++;
                start(mSentences.get(mSentenceIndex));
            } else {
                ttsSuccess(mSentences, mTtsResult);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The player goes back to idle so the next clip can still be measured.
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
            }
            // No further sentences are requested after a failure. After exit the player is null,
            // so a late clip fails here instead.
            ttsFail(" ", e);
        }
    }

    public void exit() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    private Runnable runnableSend = new Runnable() {
        @Override
        public void run() {
            // The message is read when the thread runs, so it is the one the most recent start
            // call built.
            Log.d(TAG, "Message: " + mVoiceMessage.toString());

            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(10, TimeUnit.SECONDS);
            client.setReadTimeout(15, TimeUnit.SECONDS);
            client.setWriteTimeout(15, TimeUnit.SECONDS);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, mVoiceMessage.toString());
            // Uses the server address preference, falls back to the app's default address, and
            // appends the synthesize path.
            String url = ListenAppConfig.Preference.TTS_SERVER_ADDR.getValue(ListenApp.instance().getDefaultServerAddress()) + "/v1beta1/text:synthesize";
            String api_key = ListenAppConfig.Preference.TTS_API_KEY.getValue();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-Goog-Api-Key", api_key)
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .post(body)
                    .build();

            // enqueue is asynchronous, so the thread started in start ends right after this call.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // The whole request body is passed as the sentence on a network failure.
                    ttsFail(mVoiceMessage.toString(),e);
                    Log.e(TAG, "onFailure error : " + e.getMessage());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response != null) {
                        Log.i(TAG, "onResponse code = " + response.code() );
                        if(response.code() == 200) {
                            String res = null;
                            if(response.body() != null) {
                                res = response.body().string();
                            } else {
                                ttsFail("res body is null",
                                        new NullPointerException("get response fail"));
                                return;
                            }

                            JsonElement jelement = new JsonParser().parse(res);
                            JsonObject  jobject = jelement.getAsJsonObject();
                            if(jobject != null) {
                                // toString on the element keeps the JSON quotes, and replace
                                // strips them to leave the raw base64 text.
                                String audio = jobject.get("audioContent")
                                        .toString().replace("\"", "");
                                ttsSuccessWithAudioString(audio);
                                return;
                            }
                        }
                    }

                    // Reached for any response code other than 200; its body is closed unread.
                    if (response != null) {
                        response.body().close();
                    }
                    ttsFail("onResponse fail",
                            new NullPointerException("get response fail"));

                }
            });
        }
    };


    /**
     * The full sentence list is passed even after the 30-second cutoff, so the clip list can be
     * shorter than it.
     */
    private void ttsSuccess(ArrayList<String> sentence, ArrayList<String> mp3) {
        mTtsListener.onSuccess(sentence, mp3);
    }

    private void ttsFail(String sentence, Exception e) {
        mTtsListener.onFailure(sentence, e);
    }




    /**
     * onSuccess gets the sentences and their base64 clips in request order. Both callbacks usually
     * run on OkHttp's callback thread.
     */
    public interface ITtsListener {

        /**
         * 성공 콜백
         *
         * @param sentence
         */
        void onSuccess(ArrayList<String> sentence, ArrayList<String> mp3);

        /**
         * 실패 콜백
         *
         * @param sentence
         * @param e
         */
        void onFailure(String sentence, Exception e);
    }



}
