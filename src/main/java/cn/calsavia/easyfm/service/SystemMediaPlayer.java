/*
 * Implements PlayerControl on Android's MediaPlayer. Setting a URL resets the player and prepares
 * it synchronously on the calling thread. setListener registers four MediaPlayer callbacks that
 * forward prepare, error, completion and buffering events to a PlayerListener, so it must be
 * called before any events reach the caller. Playback speed requests are ignored.
 */
package cn.calsavia.easyfm.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import cn.calsavia.easyfm.http.HostInterceptor;
import cn.calsavia.easyfm.listener.PlayerListener;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class SystemMediaPlayer implements PlayerControl {

    private MediaPlayer mediaPlayer;
    private Context context;
    private String path = "";
    private int currentState;
    private boolean isPreparing;
    private boolean error;
    private boolean seeking;

    private boolean isLive;

    private MediaSource mediaSource;

    public SystemMediaPlayer(Context context) {
        this.context = context;
        this.isPreparing = true;
        this.isLive = false;
        this.mediaPlayer = new MediaPlayer();
        // The stream type is chosen before any data source is set, since MediaPlayer needs it
        // before prepare.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setDataSource(String url) {
        if (mediaPlayer != null) {
            // reset returns the player to idle so a new source can be set, even after playback or
            // an error.
            mediaPlayer.reset();
            try {
                // path and isLive change only if setDataSource and prepare don't throw. prepare
                // catches its own IOException, so a URL that fails only during preparation is
                // still recorded.
                mediaPlayer.setDataSource(HostInterceptor.resolve(url));
                prepare();
                path = url;
                isLive = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLiveDataSource(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            try {
                // Same steps as setDataSource, except isLive becomes true.
                mediaPlayer.setDataSource(HostInterceptor.resolve(url));
                prepare();
                path = url;
                isLive = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getDataSource() {
        return path;
    }

    @Override
    public void setListener(PlayerListener playerListener) {
        // Each callback uses the listener captured here, and calling setListener again replaces
        // all four.
        mediaPlayer.setOnPreparedListener(mp -> SystemMediaPlayer.this.onPrepared(playerListener, mp));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> SystemMediaPlayer.this.onError(playerListener, mp, what, extra));
        mediaPlayer.setOnCompletionListener(mp -> SystemMediaPlayer.this.onCompletion(playerListener, mp));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> SystemMediaPlayer.this.onInfo(playerListener, mp, what, extra));
    }

    private void onPrepared(PlayerListener playerListener, MediaPlayer mediaPlayer) {
        playerListener.onBuffering(true);
        isPreparing = true;
    }

    private static boolean onError(PlayerListener playerListener, MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false makes MediaPlayer also call the completion listener, so onFinish follows
        // onError.
        playerListener.onError(what + " " + extra);
        return false;
    }

    private static void onCompletion(PlayerListener playerListener, MediaPlayer mediaPlayer) {
        playerListener.onFinish();
    }

    private static boolean onInfo(PlayerListener playerListener, MediaPlayer mediaPlayer, int what, int extra) {
        // Only buffering start and end map to mute changes. Returning false tells MediaPlayer the
        // info was not handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                playerListener.onMuteChanged(true);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                playerListener.onMuteChanged(false);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean isError() {
        return error;
    }

    @Override
    public void prepare() {
        try {
            // Blocks the calling thread until the stream is ready. An IOException is only printed,
            // leaving the player unprepared.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPreparing(boolean preparing) {
        isPreparing = preparing;
    }

    @Override
    public boolean isPreparing() {
        // Returns false whatever setPreparing or onPrepared stored.
        return false;
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
    }

    @Override
    public void play() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void seekTo(long time) {
        // MediaPlayer.seekTo takes an int, so positions up to Integer.MAX_VALUE milliseconds pass
        // through unchanged.
        int position = (int) time;
        mediaPlayer.seekTo(position);
    }

    @Override
    public long getDuration() {
        // Duration is in milliseconds, and MediaPlayer reports -1 when none is available, such as
        // for a live stream.
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // True only while actually playing, unlike ExoMediaPlayer, which reports playWhenReady.
        return mediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // stop is called only while playing; release frees the player in either case.
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

}
