package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GSYVideoPlayer's manager (GSYVideoPlayer is not served): knows the players that
 * have started, to release them all, and takes a full-window player out of an activity.
 */
public class GSYVideoManager {
    private static final List<WeakReference<GSYVideoPlayer>> players = new ArrayList<>();

    public static void register(GSYVideoPlayer player) {
        for (WeakReference<GSYVideoPlayer> ref : players) {
            if (ref.get() == player) {
                return;
            }
        }
        players.add(new WeakReference<>(player));
    }

    public static void releaseAllVideos() {
        List<WeakReference<GSYVideoPlayer>> all = new ArrayList<>(players);
        players.clear();
        for (WeakReference<GSYVideoPlayer> ref : all) {
            GSYVideoPlayer player = ref.get();
            if (player != null) {
                player.release();
            }
        }
    }

    /**
     * @return whether a full-window player was showing and has been taken out
     */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYVideoPlayer && ((GSYVideoPlayer) child).isFullWindow()) {
                ((GSYVideoPlayer) child).backFromFull();
                return true;
            }
        }
        return false;
    }

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
