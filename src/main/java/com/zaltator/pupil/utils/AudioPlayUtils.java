/*
 * Plays audio through one MediaPlayer held by a lazily created singleton. play stops and releases
 * the current player, then makes a new one that starts itself once prepareAsync finishes.
 * Callbacks check that their player is still the current one, so late events from a replaced
 * player are dropped. isPrepared keeps queries and controls from reaching a player before
 * preparing has finished. mListener is shared across plays: play sets it, including to null, and
 * the setter and clearListener change it without touching playback.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zaltator.pupil.listener.OnAudioPlayStateChanageListener;

/**
 * One MediaPlayer for the whole app: each play replaces what was playing and reports its states to
 * the listener of that play.
 */
public class AudioPlayUtils {
    private static final String LOG_TAG = "AudioPlayUtils";
    private static AudioPlayUtils mInstance;

    private MediaPlayer mMediaPlayer;
    /**
     * Listener of the current play; stop reports to it before play replaces it.
     */
    private OnAudioPlayStateChanageListener mListener;
    /**
     * True from onPrepared until stop; a new play resets it before preparing.
     */
    private boolean isPrepared = false;

    public static synchronized AudioPlayUtils getInstance() {
        if (mInstance == null) {
            mInstance = new AudioPlayUtils();
        }
        return mInstance;
    }

    private AudioPlayUtils() {
    }

    public void play(Uri uri, Context context) {
        play(uri, context, null);
    }

    /**
     * Plays uri from its start once it is prepared. A source that can't be opened is reported to
     * the listener and thrown, so the caller can tell the user.
     */
    public void play(Uri uri, Context context, OnAudioPlayStateChanageListener listener) {
        // Stopping first means the old listener hears onMediaPlayStop before mListener is
        // replaced.
        stop();
        mListener = listener;
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        isPrepared = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Drops the event from a player that a newer play or a stop has already replaced.
                if (mp != mMediaPlayer) {
                    return;
                }
                isPrepared = true;
                // Read once, so both the prepared and the start call reach the same listener.
                OnAudioPlayStateChanageListener l = mListener;
                if (l != null) {
                    l.onMediaPlayPrepared();
                }
                mp.start();
                if (l != null) {
                    l.onMediaPlayStart();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mMediaPlayer && mListener != null) {
                    mListener.onCompleteListener();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                FileLogUtils.i(LOG_TAG, "onError what = " + what + ", extra = " + extra);
                if (mp == mMediaPlayer && mListener != null) {
                    mListener.onMediaPlayError(what, extra);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion.
                return true;
            }
        });
        // If setDataSource or prepareAsync throws, e.g. for a missing file, the new player is
        // released and mMediaPlayer left null, so later calls do nothing. The listener gets
        // MEDIA_ERROR_UNKNOWN with extra 0, and the exception is rethrown unchecked. The old
        // player was already stopped.
        try {
            player.setDataSource(context, uri);
            player.prepareAsync();
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "play " + uri + " : " + e.getMessage());
            mMediaPlayer = null;
            player.release();
            if (listener != null) {
                listener.onMediaPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            throw new IllegalStateException("can't play " + uri, e);
        }
    }

    /**
     * Goes on with the paused sound from position (ms); a position of 0 or less keeps where it is.
     * The second argument is the count of the resume, which the service passes as 1.
     */
    public void continuePlay(int position, int count) {
        if (mMediaPlayer != null && isPrepared) {
            // A position above 0 seeks first, e.g. 15000 to 15 s; otherwise playback resumes where
            // it paused.
            if (position > 0) {
                mMediaPlayer.seekTo(position);
            }
            // start runs without an isPlaying check, so the listener hears
            // onMediaPlayContinueStart even for a sound that was not paused.
            mMediaPlayer.start();
            if (mListener != null) {
                mListener.onMediaPlayContinueStart();
            }
        }
    }

    public int getDuration() {
        // Returns 0 until the player is prepared, and after stop.
        return mMediaPlayer != null && isPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentProgress() {
        return mMediaPlayer != null && isPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        // isPlaying on a player in an error state throws IllegalStateException; that case reads as
        // not playing.
        try {
            return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void pause() {
        // Only a sound that is playing is paused and reported.
        if (isPlaying()) {
            mMediaPlayer.pause();
            if (mListener != null) {
                mListener.onMediaPlayPause();
            }
        }
    }

    /**
     * Stops and frees the current player; its listener hears onMediaPlayStop.
     */
    public void stop() {
        MediaPlayer player = mMediaPlayer;
        if (player != null) {
            // Cleared first, so this player's callbacks, which compare against mMediaPlayer,
            // ignore anything it still sends.
            mMediaPlayer = null;
            try {
                // An unprepared player is only released, not stopped. A stop that throws is
                // logged, and release still runs.
                if (isPrepared) {
                    player.stop();
                }
            } catch (IllegalStateException e) {
                FileLogUtils.i(LOG_TAG, "stop " + e.getMessage());
            }
            player.release();
            isPrepared = false;
            // The listener is kept after stop; only release and clearListener drop it.
            if (mListener != null) {
                mListener.onMediaPlayStop();
            }
        }
    }

    public void release() {
        stop();
        // Dropping the listener after stop means it still hears onMediaPlayStop, but no later stop
        // reaches it.
        mListener = null;
    }

    public void seekTo(int position) {
        // Before preparing, a seek is ignored rather than kept for later.
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.seekTo(position);
        }
    }

    public void setPlayStateChanageListener(OnAudioPlayStateChanageListener listener) {
        // Replaces the listener of the current play without restarting it.
        mListener = listener;
    }

    public void clearListener() {
        mListener = null;
    }
}
