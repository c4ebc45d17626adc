/*
 * Singleton that binds and starts AudioPlayService, then sends play, stop, seek and duration calls
 * to its MusicPlayBind binder. Binding finishes asynchronously, so File-based play and
 * continuePlay made before then are stored in mConnectionSuccessAction and replayed by
 * AudioPlayServiceConn once the binder arrives. release unbinds and stops the service, then drops
 * the singleton, so the next getInstance builds a new helper and binds again.
 */
package com.zaltator.pupil.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.zaltator.pupil.listener.OnAudioPlayStateChanageListener;
import com.zaltator.pupil.service.AudioPlayService;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.LogUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.io.File;

public class AudioPlayHelper {
    public final String LOG_TAG = "AudioPlayHelper";
    /**
     * Set to null by release, so that getInstance creates and binds a fresh helper afterwards.
     */
    public static AudioPlayHelper mAudioPlayHelper = null;

    /**
     * Position passed to the binder's continuePlay.
     */
    private int mStartPosi;
    private File mAudioFile;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected; every public
     * forwarding method checks it before use.
     */
    public AudioPlayService.MusicPlayBind mMusicPlayBind;
    private AudioPlayServiceConn mAudioPlayServiceConn;
    /**
     * Holds the pending request: -1 for none, PLAY_AUDIO or CONTINUE_PLAY_AUDIO. Only one is kept,
     * so a later request made before connecting overwrites an earlier one.
     */
    private int mConnectionSuccessAction = -1;
    public static final int PLAY_AUDIO = 1;
    public static final int CONTINUE_PLAY_AUDIO = 2;
    private OnAudioPlayStateChanageListener mOnAudioPlayStateChanageListener;

    /**
     * Creating the helper also binds and starts the service.
     */
    public static AudioPlayHelper getInstance() {
        if (mAudioPlayHelper == null) {
            synchronized (AudioPlayHelper.class) {
                if (mAudioPlayHelper == null) {
                    mAudioPlayHelper = new AudioPlayHelper();
                }
            }
        }

        return mAudioPlayHelper;
    }

    /**
     * 单例初始化方法
     */
    private AudioPlayHelper() {
        startService();
    }

    private void startService() {
        Context context = UIUtils.getContext();
        Intent intent = new Intent(context, AudioPlayService.class);
        mAudioPlayServiceConn = new AudioPlayServiceConn();
        // The binder comes later, through AudioPlayServiceConn. Starting the service as well keeps
        // it running apart from the binding until release calls stopService.
        context.bindService(intent, mAudioPlayServiceConn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    //播放
    public void play(final File audioFile) {
        // The file is stored before the binding check so a deferred play() in onServiceConnected
        // can read it; it also replays with a listener left over from an earlier call.
        mAudioFile = audioFile;
        if (mMusicPlayBind != null) {
            play();
        } else {
            mConnectionSuccessAction = PLAY_AUDIO;
        }
    }

    public void play(File audioFile, OnAudioPlayStateChanageListener onAudioPlayStateChanageListener) {
        mAudioFile = audioFile;
        // The listener stays in the field after this call, so later deferred PLAY_AUDIO replays
        // use it too, including those queued through play(File).
        mOnAudioPlayStateChanageListener = onAudioPlayStateChanageListener;
        if (mMusicPlayBind != null) {
            play(onAudioPlayStateChanageListener);
        } else {
            mConnectionSuccessAction = PLAY_AUDIO;
        }
    }

    public void play(Uri uri) {
        play(uri, null);
    }

    public void play(Uri uri, OnAudioPlayStateChanageListener onAudioPlayStateChanageListener) {
        // Unlike the File overloads, nothing is queued while unbound; the request is dropped.
        // Binder exceptions are logged and shown as a toast.
        if (mMusicPlayBind != null) {
            try {
                mMusicPlayBind.play(uri, onAudioPlayStateChanageListener);
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "play[" + uri + ";" + "]");
                UIUtils.showShortToast("远程录音文件不存在.");
            }
        }
    }

    public boolean isPlaying() {
        // Returns false while unbound.
        return mMusicPlayBind != null ? mMusicPlayBind.isPlaying() : false;
    }

    /**
     * Needs a bound mMusicPlayBind and a set mAudioFile. Callers check the binding first, and
     * onServiceConnected sets the binder before calling this.
     */
    private void play() {
        Uri uri = Uri.fromFile(mAudioFile);
        try {
            mMusicPlayBind.play(uri);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mAudioFile.getAbsolutePath() + ";" + "]");
        }
    }

    private void play(OnAudioPlayStateChanageListener onAudioPlayStateChanageListener) {
        Uri uri = Uri.fromFile(mAudioFile);
        try {
            mMusicPlayBind.play(uri, onAudioPlayStateChanageListener);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mAudioFile.getAbsolutePath() + ";" + "]");
        }
    }

    public void stop() {
        if (mMusicPlayBind != null) {
            mMusicPlayBind.stop();
        }
    }

    public int getDuring() {
        // Returns the binder's duration, or 5 while unbound.
        return mMusicPlayBind != null ? mMusicPlayBind.getDuring() : 5;
    }

    public void continuePlay() {
        try {
            // When unbound, the request is queued. The replay in onServiceConnected calls this
            // method again once the binder is set, so it takes the else branch.
            if (mMusicPlayBind == null) {
                mConnectionSuccessAction = CONTINUE_PLAY_AUDIO;
            } else {
                mMusicPlayBind.continuePlay(mStartPosi);
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "play[" + mAudioFile.getAbsolutePath() + ";" + mStartPosi + "]");
        }
    }

    public void seekTo(int seekPosi) {
        if (mMusicPlayBind != null) {
            mMusicPlayBind.seekTo(seekPosi);
        }
    }

    /**
     * Order: unbind, stop the service, then clear the singleton. If unbinding throws, the
     * exception is logged and the connection field stays set.
     */
    public void release() {
        Context context = UIUtils.getContext();
        if (mAudioPlayServiceConn != null) {
            try {
                context.unbindService(mAudioPlayServiceConn);
                mAudioPlayServiceConn = null;
            } catch (Exception e) {
                FileLogUtils.i("AudioPlayHelper", "release " + e.getMessage());
            }

        }
        Intent intent = new Intent(context, AudioPlayService.class);
        context.stopService(intent);
        mAudioPlayHelper = null;
    }


    private class AudioPlayServiceConn implements ServiceConnection {

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the IBinder straight to MusicPlayBind, so the service must return that type
            // from its binding.
            mMusicPlayBind = (AudioPlayService.MusicPlayBind) service;
            // 执行连接成功前挂起的播放请求
            if (mConnectionSuccessAction != -1) {
                if (mConnectionSuccessAction == PLAY_AUDIO) {
                    if (mOnAudioPlayStateChanageListener == null) {
                        play();
                    } else {
                        play(mOnAudioPlayStateChanageListener);
                    }
                } else if (mConnectionSuccessAction == CONTINUE_PLAY_AUDIO) {
                    continuePlay();
                }
                // Reset so that a later reconnection does not replay the same request.
                mConnectionSuccessAction = -1;
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // From here on, File-based play requests are queued again until the next connection.
            mMusicPlayBind = null;
        }

    }
}
