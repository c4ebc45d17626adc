package com.zaltator.pupil.listener;

/**
 * Every callback is a no-op by default, so subclasses override only the playback events they need.
 */
public class OnAudioPlayStateChanageListener {
    //播放结束
    public void onCompleteListener(){}

    //mediaplay prepared 可用播放进度显示UI
    public void onMediaPlayPrepared(){}
    //mediaplay Error
    public void onMediaPlayError(int what,int extra){}
    //mediaplay开始播放
    public void onMediaPlayStart(){}
    //mediaplay暂停状态
    public void onMediaPlayPause(){}
    //mediaplay继续播放
    public void onMediaPlayContinueStart(){}
    //mediaplay Stop
    public void onMediaPlayStop() {}
}
