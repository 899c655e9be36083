package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Stand-in for GSYVideoPlayer's player view (GSYVideoPlayer is not served). It plays a URL through
 * Android's VideoView (MediaPlayer) with a title bar (back button, title), a play/pause button, a
 * seek bar and a full-screen button. Tapping shows or hides the controls; with touch gestures on, a
 * horizontal swipe seeks. Full screen is a second player of the same class laid over the
 * activity's content, which takes over at the same position and hands it back when it quits.
 */
public class GSYVideoPlayer extends FrameLayout {
    private final VideoView videoView;
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final ImageView backButton;
    private final TextView titleTextView;
    private final ImageView startButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private final SeekBar seekBar;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;

    protected String url;
    protected String title;
    protected VideoAllCallBack videoAllCallBack;
    protected LockClickListener lockClickListener;
    protected boolean isTouchWiget = true;
    protected boolean isTouchWigetFull = true;
    protected boolean showFullAnimation = true;
    protected boolean startAfterPrepared = true;

    private boolean prepared;
    private boolean pausedByLifecycle;
    private int videoWidth;
    private int videoHeight;
    private long seekOnPrepared;
    private boolean fullWindow;
    private boolean locked;
    private GSYVideoPlayer fullWindowPlayer;
    private GSYVideoPlayer parentPlayer;
    private float downX;
    private long downPosition;
    private boolean swiping;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (prepared) {
                int duration = videoView.getDuration();
                if (duration > 0) {
                    seekBar.setProgress((int) (1000L * videoView.getCurrentPosition() / duration));
                }
                startButton.setImageResource(videoView.isPlaying()
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
            handler.postDelayed(this, 500);
        }
    };

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        topBar = new LinearLayout(context);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        topBar.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setSingleLine();
        titleTextView.setVisibility(GONE);
        topBar.addView(titleTextView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> togglePlay());
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_lock);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(v -> toggleLock());
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        bottomBar = new LinearLayout(context);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (prepared) {
                    seekTo((long) videoView.getDuration() * bar.getProgress() / 1000);
                }
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreenButton.setOnClickListener(v -> {
            if (fullWindow) {
                backFromFull();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        bottomBar.addView(fullscreenButton);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        videoView.setOnPreparedListener(mp -> {
            prepared = true;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (seekOnPrepared > 0) {
                videoView.seekTo((int) seekOnPrepared);
                seekOnPrepared = 0;
            }
            if (videoAllCallBack != null) {
                videoAllCallBack.onPrepared(url, title, this);
            }
        });
        videoView.setOnCompletionListener(mp -> startButton.setImageResource(android.R.drawable.ic_media_play));
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
        prepared = false;
        return true;
    }

    public void startPlayLogic() {
        if (url == null) {
            return;
        }
        GSYVideoManager.register(this);
        prepared = false;
        videoView.setVideoURI(Uri.parse(url));
        if (startAfterPrepared) {
            videoView.start();
        }
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
    }

    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else if (prepared) {
            videoView.start();
        } else {
            startPlayLogic();
            videoView.start();
        }
    }

    private void toggleLock() {
        locked = !locked;
        lockButton.setImageResource(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
        setControlsVisible(!locked);
        lockButton.setVisibility(VISIBLE);
        if (lockClickListener != null) {
            lockClickListener.onClick(lockButton, locked);
        }
    }

    protected void seekTo(long position) {
        if (prepared) {
            videoView.seekTo((int) position);
        }
    }

    public void onVideoPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            pausedByLifecycle = true;
        }
    }

    public void onVideoResume() {
        if (pausedByLifecycle) {
            pausedByLifecycle = false;
            videoView.start();
        }
    }

    public void release() {
        handler.removeCallbacks(progressUpdater);
        videoView.stopPlayback();
        prepared = false;
        pausedByLifecycle = false;
        startButton.setImageResource(android.R.drawable.ic_media_play);
    }

    public long getCurrentPositionWhenPlaying() {
        return prepared ? videoView.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? videoView.getDuration() : 0;
    }

    public boolean isVerticalVideo() {
        return videoHeight > videoWidth;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return fullWindowPlayer;
    }

    public boolean isFullWindow() {
        return fullWindow;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        this.isTouchWiget = isTouchWiget;
    }

    public void setIsTouchWigetFull(boolean isTouchWigetFull) {
        this.isTouchWigetFull = isTouchWigetFull;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    /**
     * Copies the settings a full-window player takes over from this one.
     */
    protected void cloneParams(GSYVideoPlayer to) {
        to.url = url;
        to.title = title;
        to.titleTextView.setText(title);
        to.videoAllCallBack = videoAllCallBack;
        to.lockClickListener = lockClickListener;
        to.isTouchWiget = isTouchWiget;
        to.isTouchWigetFull = isTouchWigetFull;
        to.showFullAnimation = showFullAnimation;
        to.startAfterPrepared = startAfterPrepared;
    }

    /**
     * Lays a new player of this class over the activity's content, playing on from this one's
     * position; hides the action bar and the status bar when asked.
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = GSYVideoManager.findActivity(context);
        if (activity == null || fullWindowPlayer != null) {
            return fullWindowPlayer;
        }
        GSYVideoPlayer full = newPlayer(activity);
        cloneParams(full);
        full.fullWindow = true;
        full.parentPlayer = this;
        full.backButton.setVisibility(VISIBLE);
        full.backButton.setOnClickListener(v -> full.backFromFull());
        full.titleTextView.setVisibility(VISIBLE);
        full.lockButton.setVisibility(lockClickListener != null ? VISIBLE : GONE);
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.hide();
            }
        }
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (showFullAnimation) {
            full.setAlpha(0f);
            full.animate().alpha(1f).setDuration(300).start();
        }
        boolean wasPlaying = videoView.isPlaying();
        full.seekOnPrepared = getCurrentPositionWhenPlaying();
        videoView.pause();
        fullWindowPlayer = full;
        if (wasPlaying || !prepared) {
            full.startPlayLogic();
        }
        return full;
    }

    private GSYVideoPlayer newPlayer(Activity activity) {
        try {
            return getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            return new GSYVideoPlayer(activity);
        }
    }

    /**
     * Takes this full-window player out and lets the player it came from play on from here.
     */
    public void backFromFull() {
        if (!fullWindow || parentPlayer == null) {
            return;
        }
        long position = getCurrentPositionWhenPlaying();
        boolean wasPlaying = videoView.isPlaying();
        release();
        Activity activity = GSYVideoManager.findActivity(getContext());
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
                ((AppCompatActivity) activity).getSupportActionBar().show();
            }
        }
        GSYVideoPlayer parent = parentPlayer;
        parentPlayer = null;
        parent.fullWindowPlayer = null;
        if (position > 0) {
            parent.seekTo(position);
        }
        if (wasPlaying) {
            parent.videoView.start();
        }
        if (videoAllCallBack != null) {
            videoAllCallBack.onQuitFullscreen(url, title, this);
        }
    }

    /**
     * Turning to landscape opens full screen, turning back to portrait leaves it.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (fullWindowPlayer == null) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (fullWindowPlayer != null) {
            fullWindowPlayer.backFromFull();
        }
    }

    private void setControlsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        startButton.setVisibility(visibility);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return locked || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touchWiget = fullWindow ? isTouchWigetFull : isTouchWiget;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downPosition = getCurrentPositionWhenPlaying();
                swiping = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!locked && touchWiget && prepared && Math.abs(event.getX() - downX) > touchSlop) {
                    swiping = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    long delta = (long) ((event.getX() - downX) * getDuration() / Math.max(getWidth(), 1));
                    seekTo(Math.max(0, Math.min(getDuration(), downPosition + delta)));
                } else if (locked) {
                    lockButton.setVisibility(lockButton.getVisibility() == VISIBLE ? GONE : VISIBLE);
                } else {
                    setControlsVisible(startButton.getVisibility() != VISIBLE);
                }
                swiping = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(progressUpdater);
    }
}
