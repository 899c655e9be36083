package com.shuyu.gsyvideoplayer.listener;

/**
 * Stand-in for GSYVideoPlayer's playback callback (GSYVideoPlayer is not served). The objects
 * passed are the title and the player.
 */
public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
