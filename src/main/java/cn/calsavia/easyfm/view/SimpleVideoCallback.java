/*
 * Gives onPrepared and onQuitFullscreen of VideoAllCallBack empty bodies, so subclasses override
 * only the events they use.
 */
package cn.calsavia.easyfm.view;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

/**
 * A video callback that does nothing, for callers to override only the events they need.
 */
public class SimpleVideoCallback implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
