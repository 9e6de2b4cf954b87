/*
 * Keeps one MediaPlayer, with its id, prepared flag and listener, in static fields. play always
 * stops the previous preview first. Completion, errors and setDataSource failures all end in stop,
 * which releases the player and notifies the listener.
 */
package com.valsaro.callertunes.ui.common;

import android.media.MediaPlayer;

/**
 * The app-wide preview player: one preview at a time, streamed from its URL and known by its id.
 * The listener given with a preview is told when that preview starts sounding and when it ends
 * (finished, failed, stopped or replaced).
 */
public class SimpleMediaPayer {

    public interface OnStateChanged {
        void onStateChanged();
    }

    private static MediaPlayer sPlayer;
    private static String sId;
    private static boolean sPrepared;
    private static OnStateChanged sListener;

    public static void play(String url, String id, OnStateChanged listener) {
        // The old listener hears its preview end before the new one is stored.
        stop();
        sId = id;
        sListener = listener;
        final MediaPlayer player = new MediaPlayer();
        sPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before notifying, so the listener already sees isSounding true.
                sPrepared = true;
                mp.start();
                notifyListener(sListener);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                // Returning true marks the error as handled, so the completion listener does not
                // also run.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // Returns at once; onPrepared starts playback once enough of the stream is ready.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    public static void stop() {
        if (sPlayer == null) {
            return;
        }
        sPlayer.release();
        sPlayer = null;
        sId = null;
        sPrepared = false;
        // Fields are cleared before notifying, so the listener sees isPlaying false; taking and
        // nulling the listener first means it is told only once.
        OnStateChanged listener = sListener;
        sListener = null;
        notifyListener(listener);
    }

    /** True from play() until the preview ends. */
    public static boolean isPlaying(String id) {
        return sPlayer != null && id != null && id.equals(sId);
    }

    /** True while the preview is sounding. */
    public static boolean isSounding(String id) {
        return isPlaying(id) && sPrepared;
    }

    private static void notifyListener(OnStateChanged listener) {
        if (listener != null) {
            listener.onStateChanged();
        }
    }
}
