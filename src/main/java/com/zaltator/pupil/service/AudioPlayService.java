/*
 * A bound service that gives clients audio playback through its binder, and each binder method
 * passes the work to the shared AudioPlayUtils instance. That instance is fetched lazily, either
 * in onStartCommand or in the first play or continuePlay call, so a client that only binds still
 * gets a player once it starts playback. While no instance has been fetched, the query methods
 * return 0 or false and the control methods do nothing. onDestroy stops and releases the player
 * and clears the reference, so a later play call fetches it again through getInstance.
 */
package com.zaltator.pupil.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.pupil.listener.OnAudioPlayStateChanageListener;
import com.zaltator.pupil.utils.AudioPlayUtils;

/**
 *音频播放Service
 */

public class AudioPlayService extends Service{

    /**
     * Shared by every binder that onBind returns; it is null until first fetched and again after
     * onDestroy.
     */
    private AudioPlayUtils mAudioPlayUtils;
    private OnAudioPlayStateChanageListener mOnAudioPlayStateChanageListener;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mAudioPlayUtils==null){
            mAudioPlayUtils = AudioPlayUtils.getInstance();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, but all of them read and write the same outer field.
        return new MusicPlayBind();
    }

    public class MusicPlayBind extends Binder{

        //播放语音
        public void play(Uri uri){
            if(mAudioPlayUtils==null){
                mAudioPlayUtils = AudioPlayUtils.getInstance();
            }
            // The service's base context is handed to the player along with the URI.
            mAudioPlayUtils.play(uri,getBaseContext());
        }

        //继续播放语音
        public void continuePlay(int curPosi){
            if(mAudioPlayUtils==null){
                mAudioPlayUtils = AudioPlayUtils.getInstance();
            }
            // Like play, this fetches the player first, so it works before any earlier call;
            // pause, seekTo and the getters skip that step.
            mAudioPlayUtils.continuePlay(curPosi,1);
        }

        //获得时长
        public int getDuring(){
            // Returns 0 when no player exists yet, so a caller can't tell this apart from a
            // zero-length clip.
            return mAudioPlayUtils!=null?mAudioPlayUtils.getDuration():0;
        }

        //获得当前进度
        public int getCurrPosition(){
            return mAudioPlayUtils!=null?mAudioPlayUtils.getCurrentProgress():0;
        }

        //是否播放
        public boolean isPlaying(){
            return mAudioPlayUtils!=null&&mAudioPlayUtils.isPlaying();
        }

        //暂停
        public void pause(){
            if(mAudioPlayUtils!=null){
                mAudioPlayUtils.pause();
            }
        }

        //释放
        public void release(){
            if(mAudioPlayUtils!=null){
                mAudioPlayUtils.release();
            }
        }

        //停止
        public void stop(){
            if(mAudioPlayUtils!=null){
                mAudioPlayUtils.stop();
            }
        }

        //跳转到指定位置
        public void seekTo(int posi){
            if(mAudioPlayUtils!=null){
                mAudioPlayUtils.seekTo(posi);
            }
        }

        //设置监听
        public void setListener(OnAudioPlayStateChanageListener audioPlayStateChanageListener){
            // The listener is dropped silently if no player has been fetched; the two-argument
            // play attaches one and creates the player in the same call.
            if(mAudioPlayUtils!=null){
                mAudioPlayUtils.setPlayStateChanageListener(audioPlayStateChanageListener);
            }
        }

        //清除监听数据
        public void clearListener(){
            if(mAudioPlayUtils!=null){
                mAudioPlayUtils.clearListener();
            }
        }

        //播放语音并设置监听
        public void play(Uri uri,OnAudioPlayStateChanageListener audioPlayStateChanageListener){
            if(mAudioPlayUtils==null){
                mAudioPlayUtils = AudioPlayUtils.getInstance();
            }
            mAudioPlayUtils.play(uri, getBaseContext(),audioPlayStateChanageListener);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop runs before release, and the reference is cleared so a later play fetches the
        // instance again through getInstance.
        if(mAudioPlayUtils!=null){
            mAudioPlayUtils.stop();
            mAudioPlayUtils.release();
            mAudioPlayUtils = null;
        }
    }
}
