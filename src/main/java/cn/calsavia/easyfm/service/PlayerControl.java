/*
 * Playback operations shared by ExoMediaPlayer and SystemMediaPlayer, so callers can drive either
 * engine by URL and receive events through a PlayerListener.
 */
package cn.calsavia.easyfm.service;

import cn.calsavia.easyfm.listener.PlayerListener;

public interface PlayerControl {

    void setDataSource(String dataSource);

    void setLiveDataSource(String dataSource);

    void setListener(PlayerListener listener);

    void setPreparing(boolean preparing);

    boolean isPreparing();

    String getDataSource();

    boolean isError();

    void prepare();

    void release();

    void setPlaybackSpeed(float playbackSpeed);

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    void seekTo(long time);

    long getDuration();

    long getCurrentPosition();

}
