/*
 * Plays one video at a time through a lazily made singleton. playVideo releases any earlier
 * player, makes a new one and prepares it asynchronously; the prepared callback marks it ready,
 * seeks and starts. Every control method checks isPrepared, so calls made before preparing
 * finishes, or after releaseRes, do nothing and the getters return 0.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zaltator.pupil.widget.ExamSurfaceView;

/**
 * One MediaPlayer for video: it shows on the given ExamSurfaceView (sound only without one) and
 * starts from the given position once prepared.
 */
public class VideoPlayUtils {
    private static VideoPlayUtils mInstance;

    private MediaPlayer mMediaPlayer;
    private boolean isPrepared = false;

    public static synchronized VideoPlayUtils getInstance() {
        if (mInstance == null) {
            mInstance = new VideoPlayUtils();
        }
        return mInstance;
    }

    private VideoPlayUtils() {
    }

    public void playVideo(final Uri uri, ExamSurfaceView surfaceView, Context context, final int startPosi,
                          final VideoPlayListener listener) throws Exception {
        // Releasing first keeps at most one player alive; the old player's pending callbacks are
        // then dropped by the identity checks below.
        releaseRes();
        final MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        // The holder must exist before setDisplay; without it the video plays as sound only.
        if (surfaceView != null && surfaceView.holderWasCreated()) {
            player.setDisplay(surfaceView.getHolder());
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A callback from a player that playVideo has since replaced is dropped, so it
                // cannot start playing in the background.
                if (mp != mMediaPlayer) {
                    return;
                }
                isPrepared = true;
                if (startPosi > 0) {
                    mp.seekTo(startPosi);
                }
                mp.start();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mMediaPlayer && listener != null) {
                    listener.playError(uri, new IllegalStateException("media error " + what + ", " + extra));
                }
                // Returning true marks the error handled, so MediaPlayer does not also call an
                // OnCompletionListener.
                return true;
            }
        });
        // If this throws, mMediaPlayer already holds the new unprepared player, so the controls
        // stay no-ops until the next playVideo or releaseRes.
        player.setDataSource(context, uri);
        player.prepareAsync();
    }

    public void stopPlay() {
        if (mMediaPlayer != null && isPrepared) {
            try {
                mMediaPlayer.pause();
                // Stopping keeps the player prepared and rewinds it, so continuePlay starts again
                // from the beginning; a player in a bad state is ignored.
                mMediaPlayer.seekTo(0);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void pausePlay() {
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void continuePlay() {
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.start();
        }
    }

    public void continuePlay(int position) {
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.seekTo(position);
            mMediaPlayer.start();
        }
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.seekTo(position);
        }
    }

    public int getDuration() {
        return mMediaPlayer != null && isPrepared ? mMediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mMediaPlayer != null && isPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && isPrepared && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public void releaseRes() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
    }

    public interface VideoPlayListener {
        void playError(Uri uri, Exception e);
    }
}
