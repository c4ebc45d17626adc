/*
 * Plays video files through a bound VideoService from one shared instance. getInstance binds and
 * starts the service the first time and again after release. Until onServiceConnected delivers the
 * binder, play only records its arguments and sets a flag, and the connection callback then
 * replays the call. stop saves the current position so continuePlay can resume from it, and the
 * query methods return defaults while no binder is held.
 */
package com.zaltator.pupil.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.zaltator.pupil.service.VideoService;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.LogUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VideoPlayUtils;
import com.zaltator.pupil.widget.ExamSurfaceView;

import java.io.File;

public class VideoPlayHelper {
    public final String LOG_TAG = "VideoPlayHelper";
    private static VideoPlayHelper mVideoPlayHelper;

    /**
     * Set on connect and cleared on disconnect. Every method checks it for null except
     * continuePlay.
     */
    private VideoService.VideoServiceBinder mVideoPlayBind;
    private VideoPlayUtils.VideoPlayListener mVideoPlayListener;
    /**
     * Resume position. It is written by stop and by a deferred play, and read by continuePlay and
     * by the deferred replay.
     */
    private int mStartPosi;
    private File mVideoFile;
    private ExamSurfaceView mExamSurfaceView;
    /**
     * Set when play arrives before the binder. onServiceConnected replays the stored call only
     * while this is true.
     */
    private boolean isConnSuccessAutoPlay;
    private VideoServiceConn mVideoServiceConn;

    private VideoPlayHelper() {
    }

    public static VideoPlayHelper getInstance() {
        if (mVideoPlayHelper == null) {
            synchronized (VideoPlayHelper.class) {
                if (mVideoPlayHelper == null) {
                    mVideoPlayHelper = new VideoPlayHelper();
                }
            }
        }
        // Runs on every call, but binds only while no connection is held.
        mVideoPlayHelper.init();
        return mVideoPlayHelper;
    }

    /**
     * Returns early while a connection object exists, so repeated getInstance calls bind only
     * once. Starting the service as well as binding keeps it running after unbinding until release
     * stops it.
     */
    private void init() {
        if (mVideoServiceConn != null) {
            return;
        }
        Context context = UIUtils.getContext();
        Intent intent = new Intent(context, VideoService.class);
        mVideoServiceConn = new VideoServiceConn();
        context.bindService(intent, mVideoServiceConn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
        isConnSuccessAutoPlay = false;
    }

    public void play(File videoFile, final ExamSurfaceView exampleSurfaceView, int startPosi, VideoPlayUtils.VideoPlayListener listener) {
        mVideoFile = videoFile;
        mExamSurfaceView = exampleSurfaceView;
        mVideoPlayListener = listener;
        Uri sourceUri = Uri.fromFile(mVideoFile);
        try {
            if (mVideoPlayBind != null) {
                isConnSuccessAutoPlay = false;
                // Clearing the flag stops a later onServiceConnected from replaying an older
                // deferred call.
                mVideoPlayBind.play(sourceUri, exampleSurfaceView, startPosi, listener);
            } else {
                // 服务未连接，连接成功后自动播放
                mStartPosi = startPosi;
                isConnSuccessAutoPlay = true;
            }
        } catch (Exception e) {
            // Exceptions from the binder reach the listener as playError, carrying the same Uri.
            LogUtils.e(LOG_TAG, "play[" + videoFile.getAbsolutePath() + ";]");
            if (listener != null) {
                listener.playError(sourceUri, e);
            }
        }
    }

    public void stop() {
        if (mVideoPlayBind != null) {
            // The position is saved before stopping, so continuePlay resumes where playback
            // stopped.
            mStartPosi = mVideoPlayBind.getCurrPosi();
            mVideoPlayBind.stop();
        }
    }

    public int getDuring() {
        if (mVideoPlayBind != null) {
            return mVideoPlayBind.getDuring();
        } else {
            return 0;
        }
    }

    public void continuePlay() {
        try {
            // Any exception is only logged, including the one raised when no binder is held yet.
            mVideoPlayBind.continuePlay(mStartPosi);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mVideoFile.getAbsolutePath() + ";" + mStartPosi + "]");
        }
    }

    public void seekTo(int seekPosi){
        if (mVideoPlayBind != null) {
            mVideoPlayBind.seekTo(seekPosi);
        }
    }

    public void play(File videoFile, int startPosi, VideoPlayUtils.VideoPlayListener listener) {
        play(videoFile, null, startPosi, listener);
    }

    private class VideoServiceConn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mVideoPlayBind = (VideoService.VideoServiceBinder) service;
            if (isConnSuccessAutoPlay) {
                // This replays with the stored file, view, position and listener. play now finds
                // the binder and clears the flag.
                play(mVideoFile, mExamSurfaceView, mStartPosi, mVideoPlayListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mVideoPlayBind = null;
        }
    }

    public boolean isPlaying() {
        if (mVideoPlayBind != null) {
            return mVideoPlayBind.isPlaying();
        } else {
            return false;
        }
    }

    public void release() {
        Context context = UIUtils.getContext();
        if (mVideoServiceConn != null) {
            try {
                context.unbindService(mVideoServiceConn);
                // Cleared only after a successful unbind, which lets the next getInstance bind
                // again.
                mVideoServiceConn = null;
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "release " + e.getMessage());
            }
        }
        context.stopService(new Intent(context, VideoService.class));
    }
}
