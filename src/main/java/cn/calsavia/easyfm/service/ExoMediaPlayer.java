/*
 * Wraps a SimpleExoPlayer behind PlayerControl and turns its callbacks into PlayerListener calls.
 * The player is built with BufferLoadControl and an adaptive track selector. setDataSource picks
 * an HLS source when the URL contains m3u8 and a progressive HTTP source otherwise, sends requests
 * to the address returned by HostInterceptor.resolve, and prepares at once. The error, seeking and
 * preparing flags are shared between the control methods and the event listener. seekTo sets
 * seeking, and READY or an error clears it. isPreparing is cleared by the first READY or by an
 * error, and set again when playback ends.
 */
package cn.calsavia.easyfm.service;

import android.content.Context;
import android.net.Uri;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.http.HostInterceptor;
import cn.calsavia.easyfm.listener.PlayerListener;
import cn.calsavia.easyfm.utils.NetworkUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public class ExoMediaPlayer implements PlayerControl {

    private SimpleExoPlayer exoPlayer;
    private MediaSource mediaSource;
    private Context context;
    /**
     * Last playback state seen by a listener. It starts at 0, which matches no player state, so
     * the first reported state always counts as a change.
     */
    private int currentState;
    /**
     * Set by seekTo and cleared by setDataSource, a player error or the next READY. It lets
     * onPlayerStateChanged tell the READY that ends a seek from a plain one.
     */
    private boolean seeking;
    private String dataSource = "";
    private PlayerListener listener;
    /**
     * Set on a player error and cleared on the next READY; isError reports it.
     */
    private boolean error;
    /**
     * Chosen in setDataSource by whether the URL contains m3u8; play reads it to restart HLS
     * streams from 0.
     */
    private boolean isHls;
    /**
     * True from construction, and again after playback ends, until the next READY; a player error
     * also clears it.
     */
    private boolean isPreparing = true;

    /**
     * Reports to the listener only when the playback state changes. The exception is STATE_IDLE
     * after a player error, which reports a network error on every callback while idle; an idle
     * state from stop() is not an error.
     */
    private Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // An error ends any seek or preparation, so the next READY is handled as a fresh one.
            // The listener gets the message with the current URL appended.
            ExoMediaPlayer.this.error = true;
            seeking = false;
            isPreparing = false;
            if (listener != null) {
                listener.onError(error.getMessage() + ",URL:" + getDataSource());
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The block runs only when the state differs from the stored one, so repeated
            // callbacks with the same state send nothing. onSeek receives playWhenReady, and
            // onMuteChanged first reports whether the new state is BUFFERING.
            if (currentState != playbackState && listener != null) {
                listener.onSeek(exoPlayer.getPlayWhenReady());
                listener.onMuteChanged(playbackState == Player.STATE_BUFFERING);
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        listener.onMuteChanged(true);
                        break;
                    case Player.STATE_ENDED:
                        listener.onFinish();
                        // After ENDED, the next READY counts as the end of a new preparation.
                        isPreparing = true;
                        break;
                    case Player.STATE_READY:
                        error = false;
                        // A READY that ends a seek reports onBuffering(true) while playWhenReady
                        // is set. When paused, it only unmutes and breaks early, leaving
                        // isPreparing as it was. A READY without a seek reports
                        // onBuffering(false).
                        if (seeking) {
                            seeking = false;
                            if (!isPlaying()) {
                                listener.onMuteChanged(false);
                                break;
                            }
                            listener.onBuffering(true);
                        } else {
                            listener.onBuffering(false);
                        }
                        listener.onMuteChanged(false);
                        if (isPreparing) {
                            isPreparing = false;
                        }
                        break;
                    default:
                        break;
                }
            }
            // Stored even when no listener is set, so a listener set later is compared against the
            // real current state.
            currentState = playbackState;
            if ((currentState == Player.STATE_IDLE) && listener != null && exoPlayer.getPlayerError() != null) {
                listener.onError("Poor Network, URL：" + getDataSource());
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

    };

    public ExoMediaPlayer(Context context) {
        this.context = context;
        // The player exists from construction, so control methods use exoPlayer without a null
        // check. isHls stays false until setDataSource chooses a source type.
        initPlayer();
        isHls = false;
    }

    private void initPlayer() {
        DefaultRenderersFactory factory = new DefaultRenderersFactory(context);
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // The no-argument constructor supplies the DEFAULT_* durations and a DefaultAllocator that
        // trims on reset.
        BufferLoadControl loadControl = new BufferLoadControl();
        exoPlayer = new SimpleExoPlayer.Builder(context, factory)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        // Stays attached for the player's lifetime. prepareAndAddListener adds further listeners
        // alongside it.
        exoPlayer.addListener(playerListener);
    }

    @Override
    public void setDataSource(String dataSource) {
        // Stops only when playWhenReady is set. A paused player is prepared again without stop.
        if (isPlaying()) {
            exoPlayer.stop();
        }
        // A URL containing m3u8 anywhere, including in its query, is treated as HLS.
        if (dataSource.contains("m3u8")) {
            seeking = false;
            isHls = true;
            this.dataSource = dataSource;
            // The supplier receives each load's data type, so createHttpDataSource can add the
            // Referer to media loads only. LoadRetryPolicy decides retries and blacklisting for
            // failed HLS loads. Chunkless preparation lets track formats come from the playlist
            // where it declares them.
            mediaSource = new HlsMediaSource.Factory(this::createHttpDataSource)
                    .setLoadErrorHandlingPolicy(new LoadRetryPolicy())
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(Uri.parse(HostInterceptor.resolve(dataSource)));
        } else {
            seeking = false;
            isHls = false;
            this.dataSource = dataSource;
            // Connect and read timeouts are both 8000 ms, and true allows redirects between HTTP
            // and HTTPS. The Referer string is read once here and kept for this source, while HLS
            // reads it again for each new data source.
            String userAgent = Util.getUserAgent(context, "ezfm");
            DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(
                    userAgent, null,
                    8000,
                    8000, true);
            httpFactory.getDefaultRequestProperties().set("Referer", EZFMApplication.getInstance().getTempData().getReferer());
            DefaultDataSourceFactory defaultHttpDataSourceFactory;
            // With a null listener, DefaultDataSourceFactory wraps the HTTP factory, so file,
            // asset and content URIs also load while http(s) goes through httpFactory.
            defaultHttpDataSourceFactory = new DefaultDataSourceFactory(context, null, httpFactory);
            mediaSource = new ProgressiveMediaSource.Factory(defaultHttpDataSourceFactory).createMediaSource(Uri.parse(HostInterceptor.resolve(dataSource)));
        }
        // Prepares immediately; sound starts only after play sets playWhenReady.
        prepare();
    }

    /**
     * Called by the HLS source for its loads. Each call builds a new DefaultHttpDataSource with
     * default timeouts.
     */
    private DataSource createHttpDataSource(int dataType) {
        HttpDataSource httpDataSource = new DefaultHttpDataSource(Util.getUserAgent(context, "ezfm"));
        // Only media data (data type 1) carries the Referer header. Other HLS requests are sent
        // without it.
        if (dataType == C.DATA_TYPE_MEDIA) {
            httpDataSource.setRequestProperty("Referer", EZFMApplication.getInstance().getTempData().getReferer());
        }
        return httpDataSource;
    }

    @Override
    public void setLiveDataSource(String dataSource) {
        // Live and on-demand URLs take the same path, and the source type still comes only from
        // the URL.
        setDataSource(dataSource);
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Only replaces the stored source. It takes effect on the next prepare, prepareWithReset or
     * prepareAndAddListener, and setDataSource overwrites it.
     */
    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }


    @Override
    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    @Override
    public void prepare() {
        exoPlayer.prepare(mediaSource);
    }

    public void prepareWithReset(boolean resetPosition, boolean resetState) {
        // Passes resetPosition and resetState to ExoPlayer's three-argument prepare.
        exoPlayer.prepare(mediaSource, resetPosition, resetState);
    }

    public void prepareAndAddListener() {
        exoPlayer.prepare(mediaSource);
        // Each call attaches one more listener on top of the main one, and both read and write the
        // shared currentState.
        exoPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Reports the bare message without the URL, and leaves the error, seeking and
                // preparing flags unchanged.
                if (listener != null) {
                    listener.onError(error.getMessage());
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (currentState != playbackState && listener != null) {
                    listener.onSeek(exoPlayer.getPlayWhenReady());
                    listener.onMuteChanged(playbackState == Player.STATE_BUFFERING);
                }
                currentState = playbackState;
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

        });

    }

    @Override
    public void setPreparing(boolean preparing) {
        isPreparing = preparing;
    }

    @Override
    public boolean isPreparing() {
        return isPreparing;
    }

    @Override
    public void release() {
        // Releases the single SimpleExoPlayer built in the constructor; this wrapper never builds
        // another.
        exoPlayer.release();
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed) {
        // Changes speed only; this constructor leaves pitch at 1.
        PlaybackParameters playbackParameters = new PlaybackParameters(playbackSpeed);
        exoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void play() {
        // Playback starts once the state is READY, or at once if it already is.
        exoPlayer.setPlayWhenReady(true);
        // For HLS with a network connection, each play restarts at position 0 instead of resuming.
        // A seek to where the player already is was skipped by the ExoPlayer this was written for;
        // this one reports it as buffering and ready again, which would come back here.
        if (isHls && NetworkUtils.isNetworkAvailable(context) && exoPlayer.getCurrentPosition() != 0) {
            exoPlayer.seekTo(0);
        }
    }

    @Override
    public void pause() {
        // Clears playWhenReady only; the source stays prepared and its buffer is kept.
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void stop() {
        // Leaves the player IDLE without a player error, so the IDLE check in the listener reports
        // nothing.
        exoPlayer.stop();
    }

    @Override
    public void seekTo(long time) {
        // seeking is set before the seek, so the BUFFERING and READY callbacks that follow are
        // read as the seek's.
        seeking = true;
        exoPlayer.seekTo(time);
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public long getDuration() {
        // An unknown duration (C.TIME_UNSET) is -1, as the system MediaPlayer reports it.
        long duration = exoPlayer.getDuration();
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public long getCurrentPosition() {
        // Positions up to Integer.MAX_VALUE milliseconds, about 24.8 days, pass through the int
        // cast unchanged.
        return (int) exoPlayer.getCurrentPosition();
    }

    public void setPlaybackSpeedAndPitch(float speed, float pitch) {
        // Sets speed and pitch together, whereas setPlaybackSpeed leaves pitch at 1.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, pitch);
        exoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public boolean isPlaying() {
        // Reports the intent to play rather than actual output. It is true while buffering, or
        // before READY, once play was called.
        return exoPlayer.getPlayWhenReady();
    }

}
