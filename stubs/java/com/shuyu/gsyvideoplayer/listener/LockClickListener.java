package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/**
 * Stand-in for GSYVideoPlayer's lock button listener (GSYVideoPlayer is not served): lock is true
 * once the full-screen controls are locked.
 */
public interface LockClickListener {

    void onClick(View view, boolean lock);
}
