/*
 * A bound service that gives clients video playback through VideoServiceBinder, and each binder
 * method goes to the VideoPlayUtils instance fetched in onCreate. play draws into a surface that
 * the caller supplies, starts at startPosi, reports through the listener, and can throw back to
 * the caller. The other binder methods control or query that same player. onDestroy calls
 * releaseRes so the player's resources end along with the service.
 */
package com.zaltator.pupil.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.zaltator.pupil.utils.VideoPlayUtils;
import com.zaltator.pupil.widget.ExamSurfaceView;

public class VideoService extends Service {

    /**
     * Set in onCreate, which Android runs before onBind, so the binder methods use it with no null
     * check.
     */
    private VideoPlayUtils mVideoPlayUtils;

    public VideoService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(mVideoPlayUtils==null){
            mVideoPlayUtils = VideoPlayUtils.getInstance();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new VideoServiceBinder();
    }

    public class VideoServiceBinder extends Binder{

        //开始播放
        public void play(Uri uri, ExamSurfaceView examSurfaceView,int startPosi, VideoPlayUtils.VideoPlayListener videoPlayListener) throws Exception {
            // Any exception from setting up playback reaches the caller through the throws clause,
            // and nothing here catches it.
            mVideoPlayUtils.playVideo(uri,examSurfaceView,getBaseContext(),startPosi,videoPlayListener);
        }

        //停止播放
        public void stop(){
            mVideoPlayUtils.stopPlay();
        }

        //暂停
        public void pause(){
            mVideoPlayUtils.pausePlay();
        }

        //继续播放
        public void continuePlay(){
            mVideoPlayUtils.continuePlay();
        }

        /**
         * This overload passes a position to the player, while the one above takes no argument.
         */
        public void continuePlay(int posi){
            mVideoPlayUtils.continuePlay(posi);
        }

        //跳转到指定播放位置
        public void seekTo(int posi){
            mVideoPlayUtils.seekTo(posi);
        }

        // 获取视频时长
        public int getDuring(){
            return mVideoPlayUtils.getDuration();
        }

        //获取当前播放位置
        public int getCurrPosi(){
            return mVideoPlayUtils.getCurrentPosition();
        }

        // 是否在播放
        public boolean isPlaying(){
            return mVideoPlayUtils.isPlaying();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mVideoPlayUtils!=null){
            // Only releaseRes runs here; the binder's stop is not called first.
            mVideoPlayUtils.releaseRes();
        }
    }
}
