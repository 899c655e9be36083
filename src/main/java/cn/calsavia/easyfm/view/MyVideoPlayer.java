/*
 * A StandardGSYVideoPlayer whose seekTo does nothing while seeking is off. cloneParams copies that
 * flag into the target player along with the parameters the base class copies.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

/**
 * The app's video player, which can turn seeking off (live streams cannot seek). Its full-screen
 * player keeps the same setting.
 */
public class MyVideoPlayer extends StandardGSYVideoPlayer {
    private boolean seekEnabled = true;

    public MyVideoPlayer(Context context) {
        super(context);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekEnabled(boolean seekEnabled) {
        this.seekEnabled = seekEnabled;
    }

    @Override
    protected void seekTo(long position) {
        // With seeking off, every seek request is dropped rather than clamped.
        if (seekEnabled) {
            super.seekTo(position);
        }
    }

    @Override
    protected void cloneParams(GSYVideoPlayer to) {
        // The base copy runs first, and the flag is then set only when the target is also a
        // MyVideoPlayer.
        super.cloneParams(to);
        if (to instanceof MyVideoPlayer) {
            ((MyVideoPlayer) to).seekEnabled = seekEnabled;
        }
    }
}
