/*
 * Notifies a listener when playback starts, pauses or finishes.
 */
package cn.calsavia.easyfm.listener;

public interface PlaybackListener {
    void onStart();

    void onPause();

    void onFinish();
}
