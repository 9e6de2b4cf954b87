/*
 * Wraps one MediaRecorder per take. build fixes the context and output path. start creates and
 * starts the recorder and reports through OnStartListener. pause stops and releases it and reports
 * the file path through OnPauseListener. All results come back synchronously on the calling
 * thread.
 */
package com.valsaro.callertunes.foundation.audioRecorder;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;

/**
 * Records the microphone as AMR into one file. pause() ends the take and closes the file, which
 * is then complete and playable; a new take needs a new recorder (build).
 */
public class AudioRecorder {

    public interface OnStartListener {
        void onStarted();

        void onException(Exception e);
    }

    public interface OnPauseListener {
        void onPaused(String activeRecordFileName);

        void onException(Exception e);
    }

    private final Context mContext;
    private final String mFilePath;
    private MediaRecorder mRecorder;

    private AudioRecorder(Context context, String filePath) {
        mContext = context;
        mFilePath = filePath;
    }

    public static AudioRecorder build(Context context, String filePath) {
        return new AudioRecorder(context, filePath);
    }

    /** Starts recording on the calling thread, then reports to the listener. */
    public void start(OnStartListener listener) {
        try {
            // The Context constructor exists from API S onward; older devices use the no-argument
            // one.
            mRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(mContext) : new MediaRecorder();
            // MediaRecorder needs this order: source, then format, then encoder and output file,
            // then prepare, then start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            // Frees a recorder that failed partway, so a failed start holds no recorder. onStarted
            // is outside the try, so an exception from the listener is not reported as a start
            // failure.
            release();
            listener.onException(e);
            return;
        }
        listener.onStarted();
    }

    /** Stops the take and closes the file; the listener (may be null) gets the file path. */
    public void pause(OnPauseListener listener) {
        try {
            // With no recorder (never started, or already paused), stop is skipped and onPaused
            // still reports the path.
            if (mRecorder != null) {
                // MediaRecorder.stop throws when no audio has been captured yet, e.g. on a pause
                // right after start; that case goes to onException.
                mRecorder.stop();
            }
        } catch (Exception e) {
            release();
            if (listener != null) {
                listener.onException(e);
            }
            return;
        }
        release();
        if (listener != null) {
            listener.onPaused(mFilePath);
        }
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
