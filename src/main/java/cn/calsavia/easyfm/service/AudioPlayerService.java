/*
 * Runs audio playback as a bound Android service around one PlayerControl, picked in onCreate from
 * a stored preference, and keeps the foreground notification, the lock-screen RemoteControlClient,
 * audio focus, phone-call state and headphone unplugging in step with it. Clients bind through
 * LocalBinder, then start live streams with playLive or on-demand queues with playList; both copy
 * the item's metadata into service fields that the notification, saveCurrentState and the getters
 * read. Player events then drive the rest: onBuffering starts playback and restores saved
 * progress, onFinish loops or advances the queue, and onError opens a short retry run. While
 * playing, a once-per-second handler message runs onProgressTick, which reports progress, saves
 * on-demand progress every ten ticks and enforces the sleep timer.
 */
package cn.calsavia.easyfm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.dao.AlarmDao;
import cn.calsavia.easyfm.dao.AudioProgressDao;
import cn.calsavia.easyfm.dao.ErrorLogDao;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.dao.LiveHistoryDao;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.AlarmBean;
import cn.calsavia.easyfm.entity.AudioProgressBean;
import cn.calsavia.easyfm.entity.ErrorInfo;
import cn.calsavia.easyfm.entity.HistoryEntity;
import cn.calsavia.easyfm.entity.LiveDetailEntity;
import cn.calsavia.easyfm.entity.MoreBean;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.entity.OnAirDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.PlayerListener;
import cn.calsavia.easyfm.utils.AlarmScheduler;
import cn.calsavia.easyfm.utils.ImageCropper;
import cn.calsavia.easyfm.utils.LiveDetailConverter;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StatisticsUtils;
import cn.calsavia.easyfm.utils.TimeUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class AudioPlayerService extends Service {
    /**
     * Action strings carried by the notification buttons' broadcast PendingIntents and dispatched
     * by controlReceiver; the intents built in setupNotification contain nothing but these
     * actions.
     */
    public static final String ACTION_PLAY = "N_PLAY";
    public static final String ACTION_CLOSE = "N_CLOSE";
    public static final String ACTION_NEXT = "N_NEXT";
    public static final String ACTION_PREVIOUS = "N_PRE";
    private static final int NOTIFICATION_ID = 100;
    /**
     * Length of an error retry run, measured on SystemClock.uptimeMillis from the run's first
     * error; startErrorRetry reschedules prepare() only while a run is inside this window.
     */
    private static final long ERROR_WINDOW_MS = 400L;
    /**
     * Counted in onProgressTick ticks, which are queued about one second apart, and reset to 0 by
     * playAt so each new item waits a full interval before its first save.
     */
    private static final int PROGRESS_SAVE_INTERVAL = 10; // save progress every 10 seconds

    /**
     * Holds the saved queue, or one live entry, written by saveCurrentState; prepareEntity reads
     * it back on its first call to restore the previous session.
     */
    private LiveHistoryDao liveListStore;
    private MoreDetailDao moreDetailStore;
    private AlarmDao alarmStore;
    /**
     * Current on-demand queue, null while a live item plays; position indexes into it. playAt
     * stores the caller's list object itself, so loadHistoryPage additions, appendPlayList and
     * playAt's removal of missing files all change that same list.
     */
    private List<LiveDetailEntity> playList;

    /**
     * A retry run: isErrorRetrying marks it active and errorRetryDeadline is the uptime after
     * which further errors no longer schedule a prepare().
     */
    private boolean isErrorRetrying;
    private long errorRetryDeadline;

    private PlayerControl player;
    private NotificationManager notificationManager;
    private RemoteViews notificationViews;
    private RemoteViews compactNotificationViews;
    private DownloadStateCallback playbackCallback;
    private boolean isBuffering;
    private Notification notification;
    private RemoteControlClient remoteControlClient;
    private RemoteControlClient.MetadataEditor metadataEditor;
    private AudioManager audioManager;

    private boolean pausedForCall;
    private PhoneCallListener phoneCallListener;
    private TelephonyManager telephonyManager;
    private ErrorLogDao errorReporter;

    private AudioProgressDao progressStore;
    private int progressTicks;

    private String title;
    private String time;
    private String programId = "";
    private String programTitle = "";
    private String picUrl = "";
    private int position;
    private String info = "";
    private String detail = "";
    /**
     * Default "0"; playLive does not change it, while prepareEntity and playAt take it from the
     * item's play id.
     */
    private String id = "0";
    private String mType;

    /**
     * Set by playAt so the next onBuffering on a source without m3u8 seeks back to the saved
     * position once; onBuffering clears it before scheduling the restore.
     */
    private boolean needsSeekRestore;
    /**
     * Source URL restored from storage by prepareEntity; playAt keeps bookmarked only when the
     * item it starts has this same URL.
     */
    private String lastRadioUrl = "";
    private boolean showMusicRecognize = true;
    private String isFavorite = "0";
    private String favoriteId;
    private boolean hasDocument = false;

    /**
     * Sort order for history paging; loadHistoryPage sends 0 when true and 1 when false.
     */
    private boolean ascending = true;
    /**
     * Non-empty only after setHistoryParams. playAt pages in more history when it is set, and
     * playLive, playList and prepareEntity all reset it to "".
     */
    private String baseId;
    /**
     * True until the first prepareEntity call, which alone takes the branch that restores the
     * stored queue.
     */
    private boolean first;

    /**
     * 0 for the system player, 1 for ExoPlayer; set in onCreate and returned by getPreferPlayer.
     */
    private int preferPlayer = 1;

    /**
     * Seconds counted by onProgressTick since the last report; reportListening submits and resets
     * it only once it exceeds 30.
     */
    private long listenedSeconds = 0;
    /**
     * Wall-clock time of the last network-error report; reportNetworkError allows one report per
     * 10 s window.
     */
    private long lastPingTime = 0;

    private int programType = 0;
    private int historyPage = 1;
    private float playbackSpeed = 1.0f;
    /**
     * Starts true so the first progress restore that finds MainActivity pushes the saved recognize
     * flag to it; later restores in this service's life skip that step.
     */
    private boolean recognizeNotified;

    /**
     * Message what 0 is the once-per-second progress tick; retryRunnable is posted on this same
     * handler, so onDestroy clears both here.
     */
    private Handler handler = new ServiceHandler(this);
    /**
     * Posted by startErrorRetry; each run calls player.prepare() again.
     */
    private PrepareRunnable retryRunnable = new PrepareRunnable();
    private final Binder binder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        first = true;
        recognizeNotified = true;
        liveListStore = new LiveHistoryDao(this);
        moreDetailStore = new MoreDetailDao(this);
        alarmStore = new AlarmDao(this);
        errorReporter = new ErrorLogDao(this);
        progressStore = new AudioProgressDao(EZFMApplication.getInstance());

        // One receiver serves the four notification actions plus the screen-off broadcast; it must
        // be unregistered in onDestroy together with noisyReceiver.
        IntentFilter intentFilter = new IntentFilter(ACTION_PLAY);
        intentFilter.addAction(ACTION_CLOSE);
        intentFilter.addAction(ACTION_NEXT);
        intentFilter.addAction(ACTION_PREVIOUS);
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(controlReceiver, intentFilter);
        registerNoisyReceiver();

        preferPlayer = PreferenceUtils.getIntOrDefault(this, "KEY_PREFER_PLAYER", 1);

        // 0 selects the system player; any other value selects ExoPlayer and is stored as 1 for
        // getPreferPlayer().
        if (preferPlayer == 0) {
            player = new SystemMediaPlayer(this);
            preferPlayer = 0;
        } else {
            player = new ExoMediaPlayer(this);
            preferPlayer = 1;
        }
        // Only onBuffering, onMuteChanged, onFinish and onError act on player events; the other
        // callbacks do nothing here.
        player.setListener(new PlayerListener() {
            @Override
            public void onPrepared() {
            }

            @Override
            public void onBuffering(boolean buffering) {
                // Buffering ending closes any retry run, then liveStream is recomputed from the
                // source URL: a URL containing m3u8 counts as live, anything else as on-demand.
                stopErrorRetry();
                isBuffering = false;
                liveStream = player.getDataSource().contains("m3u8");
                if (needsSeekRestore && !liveStream) {
                    needsSeekRestore = false;
                    // The restore runs 100 ms later on a new Handler for the current thread's
                    // looper, after startPlayback below has already been called; the flag was
                    // cleared first so it happens once per item.
                    new Handler().postDelayed(this::restoreSavedProgress, 100);
                }
                startPlayback();
                if (playbackCallback != null) {
                    // Code 2 goes to the download-state callback each time buffering ends, after
                    // playback has been started.
                    playbackCallback.onCallBack(2);
                }
                if (progressListener != null) {
                    progressListener.onPrepared();
                }
            }

            private void restoreSavedProgress() {
                // Looks up the saved entry by the player's current URL; no entry or a finished one
                // means playback starts from where the player already is.
                AudioProgressBean bean = progressStore.findByUrl(getDataSource());
                if (bean == null || bean.isFinish()) return;
                // A zero percentage falls back to the stored absolute position; otherwise the
                // fraction is scaled to the current duration, e.g. 0.25 of a 3,600,000 ms item
                // seeks to 900,000 ms.
                if (bean.getProgressPercentage() == 0.0f) {
                    player.seekTo((int) bean.getCurrent());
                } else {
                    player.seekTo((int) (bean.getProgressPercentage() * getDuration()));
                }
                // The saved recognize flag reaches MainActivity at most once per service lifetime,
                // and only when the activity exists at restore time.
                if (EZFMApplication.getInstance().getMainActivity() != null && recognizeNotified) {
                    recognizeNotified = false;
                    EZFMApplication.getInstance().getMainActivity().setHasSongList(bean.isShowRecognize());
                }
            }

            @Override
            public void onMuteChanged(boolean muted) {
                // Muting marks the player as buffering and reports code 5; unmuting reports code 6
                // and leaves isBuffering as it is.
                if (muted) {
                    isBuffering = true;
                    if (playbackCallback != null) playbackCallback.onCallBack(5);
                } else {
                    if (playbackCallback != null) playbackCallback.onCallBack(6);
                }
            }

            @Override
            public void onSeek(boolean seeking) {
            }

            @Override
            public void onFinish() {
                if (notificationViews != null) {
                    notificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_play);
                }
                if (compactNotificationViews != null) {
                    compactNotificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_play);
                }
                if (notificationManager != null && notification != null) {
                    // RemoteViews edits only reach the shade when the notification is posted
                    // again, so each icon change in this class is followed by startForeground.
                    startForeground(111, notification);
                }
                // Live streams reload their own URL and return early, so they never send callback
                // 3. On-demand items loop, move on, or rewind and pause when the list has one
                // entry or there is none.
                player.setPreparing(true);
                if (isLiveStream()) {
                    player.setLiveDataSource(player.getDataSource());
                    return;
                } else {
                    if (loopCurrent) {
                        player.seekTo(0L);
                        player.play();
                    } else {
                        // Marks this URL finished so restoreSavedProgress will not seek into it
                        // the next time it is played.
                        progressStore.updateFinish(getDataSource(), true);
                        if (playList != null && playList.size() > 1) {
                            // playAt wraps an index past the end to 0, so finishing the last item
                            // of a multi-item queue starts the queue again from the top.
                            playAt(playList, ++position);
                        } else {
                            player.seekTo(0L);
                            player.pause();
                        }
                    }
                }
                if (playbackCallback != null) {
                    playbackCallback.onCallBack(3);
                }
            }

            @Override
            public void onTimeUpdate(long progress, long duration) {
            }

            @Override
            public void onError(String errorMessage) {
                // BehindLiveWindowException errors are only reported, never retried; every other
                // error opens or extends a retry run.
                if (!errorMessage.contains("BehindLiveWindowException")) {
                    startErrorRetry();
                }
                // Every error is passed on for reporting, but reportNetworkError lets through at
                // most one per 10 s.
                reportNetworkError(errorMessage);
            }

            @Override
            public void onClose() {
            }
        });

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        initMediaButton();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // setReferenceCounted(false) makes a single release() undo any number of acquire() calls;
        // onDestroy releases it.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.setReferenceCounted(false);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // Call-state changes let PhoneCallListener pause on ringing and resume afterwards;
        // onDestroy stops listening with LISTEN_NONE.
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Expanded and compact notification layouts; every UI change in this class is applied to
        // both and shows only after the notification is posted again.
        notificationViews = new RemoteViews(getPackageName(), R.layout.layout_notification);
        compactNotificationViews = new RemoteViews(getPackageName(), R.layout.layout_notification_small);

        // Must run after the RemoteViews exist, because it attaches the click PendingIntents to
        // them and builds the single Notification the service reposts.
        setupNotification();
    }

    // ==================== Progress update callback ====================
    private void onProgressTick() {
        // Runs for each message 0 and queues the next one at the end, so the tick keeps going
        // until pause() or onDestroy removes message 0. Every tick adds one second to the app's
        // record time and to listenedSeconds, whether live or on-demand.
        EZFMApplication.getInstance().getTempData().addRecordTimeSecond(1);
        listenedSeconds += 1;
        if (isLiveStream()) {
            try {
                // For type "4" live items the program-end timer value 1 is ignored; only a clock
                // timer that has already passed, compared in whole seconds, pauses playback.
                if ("4".equals(getType())) {
                    long nowMs = System.currentTimeMillis();
                    int timerType = PreferenceUtils.getInt2(getApplicationContext(), "timmer");
                    long timerMs = TimeUtils.getTimerMillis(getApplicationContext(), timerType);
                    if (timerMs != 0 && timerMs != 1L && nowMs / 1000 > timerMs / 1000) {
                        pause();
                        // Resetting the timer preference to 0 makes each timer fire once.
                        PreferenceUtils.putInt2(getApplicationContext(), "timmer", 0);
                    }
                } else {
                    // A live item's time is expected as "HH:mm - HH:mm"; e.g. "23:00 - 01:00"
                    // gives a start after its end, so the end is taken on tomorrow's date. A
                    // string that does not split or parse throws, and the catch below skips this
                    // tick's progress and timer check.
                    String[] playTimeParts = getTime().split(" - ");
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    long nowMs = System.currentTimeMillis();
                    String todayStr = dateFmt.format(new Date());
                    SimpleDateFormat fullFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    long startMs = fullFmt.parse(todayStr + " " + playTimeParts[0]).getTime();
                    long endMs = fullFmt.parse(todayStr + " " + playTimeParts[1]).getTime();
                    if (startMs > endMs) {
                        // program spans midnight
                        endMs = fullFmt.parse(getNextDayString() + " " + playTimeParts[1]).getTime();
                    }
                    // Total is the program length and elapsed the time since it started, e.g.
                    // "10:00 - 11:00" at 10:15 reports 3,600,000 and 900,000 ms.
                    long totalMs = endMs - startMs;
                    long elapsedMs = nowMs - startMs;
                    if (progressListener != null) {
                        progressListener.onProgress(totalMs, elapsedMs);
                    }

                    int timerType = PreferenceUtils.getInt2(getApplicationContext(), "timmer");
                    long timerMs = TimeUtils.getTimerMillis(getApplicationContext(), timerType);
                    // A timer value of 0 means no timer is set, so nothing is checked.
                    if (timerMs != 0) {
                        if (timerMs == 1L) {
                            // program end
                            if (nowMs / 1000 > endMs / 1000) {
                                pause();
                                PreferenceUtils.putInt2(getApplicationContext(), "timmer", 0);
                            }
                        } else {
                            // user-specified end time
                            if (nowMs / 1000 > timerMs / 1000) {
                                pause();
                                PreferenceUtils.putInt2(getApplicationContext(), "timmer", 0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On-demand progress is reported straight from the player as duration and current
            // position in ms.
            if (progressListener != null) {
                progressListener.onProgress(getDuration(), getCurrentPosition());
            }
            progressTicks++;
            // Every tenth tick writes a progress snapshot keyed by URL, which restoreSavedProgress
            // reads the next time that URL buffers.
            if (progressTicks >= PROGRESS_SAVE_INTERVAL) {
                progressTicks = 0;
                AudioProgressBean bean = new AudioProgressBean();
                bean.setCurrent(getCurrentPosition());
                bean.setDuration(getDuration());
                bean.setUrl(getDataSource());
                // Stored as a fraction so the restore still lands at the same relative point if
                // the reported duration differs on the next play.
                bean.setProgressPercentage((float) getCurrentPosition() / getDuration());
                bean.setFinish(false);
                bean.setTime(System.currentTimeMillis());
                bean.setShowRecognize(showMusicRecognize);
                progressStore.save(bean);

                // Logged-in users also get a history row with the same position and the item's
                // metadata, written through a new HistoryDao each time.
                if (EZFMApplication.getInstance().getTempData().isLogin()) {
                    HistoryDao historyDao = new HistoryDao(getApplicationContext());
                    HistoryEntity entity = new HistoryEntity();
                    entity.setTitle(title);
                    entity.setEpisodeId(id);
                    entity.setType(mType);
                    entity.setProgramTitle(programTitle);
                    entity.setPlayMs(getCurrentPosition());
                    entity.setDuration(getDuration());
                    entity.setInfo(detail);
                    entity.setImageUrl(picUrl);
                    entity.setProgramId(programId);
                    entity.setMediaType(0);
                    entity.setHasDocument(hasDocument ? 1 : 0);
                    entity.setRecordTime(System.currentTimeMillis());
                    historyDao.save(entity);
                }
            }

            int timerType = PreferenceUtils.getInt2(getApplicationContext(), "timmer");
            long timerMs = TimeUtils.getTimerMillis(getApplicationContext(), timerType);
            if (timerMs != 0) {
                if (timerMs == 1L) {
                    // For on-demand items the program-end timer fires when the whole-second
                    // position is one below the whole-second duration, e.g. a 180,500 ms item
                    // pauses at any position from 179,000 to 179,999 ms.
                    if (getDuration() / 1000 - 1 == getCurrentPosition() / 1000) {
                        pause();
                        PreferenceUtils.putInt2(getApplicationContext(), "timmer", 0);
                    }
                } else {
                    if (System.currentTimeMillis() / 1000 > timerMs / 1000) {
                        pause();
                        PreferenceUtils.putInt2(getApplicationContext(), "timmer", 0);
                    }
                }
            }
        }
        // Queued after the try/catch so an exception in the live branch still keeps the tick
        // running.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Receives progress for the UI: onPrepared each time buffering ends, onProgress on each tick
     * as total and current in ms, which for live items are the program length and the time elapsed
     * in it.
     */
    public interface ProgressListener {
        void onPrepared();

        void onProgress(long total, long current);
    }

    private ProgressListener progressListener;

    public void setProgressListener(ProgressListener l) {
        this.progressListener = l;
    }

    /**
     * Tomorrow's date as yyyy-MM-dd; Calendar is lenient by default, so setting day 32 rolls over
     * into the next month.
     */
    public static String getNextDayString() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /**
     * Drives most branching: live sources are stopped on pause and restarted by reloading their
     * URL, while on-demand sources seek, loop, save progress and move through the queue.
     */
    private boolean liveStream = true;
    /**
     * Set when prepareEntity restores a saved queue; playAt clears it when the new item's URL
     * differs from lastRadioUrl, and setBookmarked lets callers change it.
     */
    private boolean bookmarked = false;
    /**
     * True unless the current queue item's can-download value is "0"; set only by prepareEntity's
     * restore branch and by playAt.
     */
    private boolean downloadable = false;

    public void setOnAirDetail(OnAirDetailBean bean) {
        // Updates only these four identity fields; the notification text and the saved state keep
        // their old values until the next item is loaded.
        this.title = bean.getTitle();
        this.programId = bean.getProgramId();
        this.programTitle = bean.getProgramTitle();
        this.id = bean.getId();
    }

    public void setShowMusicRecognize(boolean show) {
        this.showMusicRecognize = show;
    }

    // ==================== Live playback ====================
    public void playLive(LiveDetailEntity entity) {
        // Statistics for the previous item are reported before any field is overwritten; an empty
        // URL then shows an error toast and returns, with only loop mode and baseId already
        // cleared.
        loopCurrent = false;
        baseId = "";
        reportListening();
        if (TextUtils.isEmpty(entity.getRadioUrl())) {
            ToastUtils.showToast(this, getString(R.string.error_play));
            return;
        }
        // A live item replaces the queue, so next and previous have no list to move through and
        // isLast() reports true.
        playList = null;
        liveStream = true;
        title = entity.getTitle();
        time = entity.getPlayTime();
        detail = entity.getInfo();
        programId = entity.getProgramId();
        programTitle = entity.getProgramTitle();
        picUrl = entity.getAlbumUrl();
        mType = entity.getType();
        info = entity.getHosts();
        isFavorite = entity.getIsFavorate();
        favoriteId = entity.getFavorateId();
        hasDocument = entity.isHasDocument();
        showMusicRecognize = entity.isShowMusicRecognize();
        // Live streams always play at normal speed, whatever speed the previous item used.
        setPlaybackSpeed(1.0f);
        StatisticsUtils.recordProgramPlay(this, title, programId, id, mType, "1");
        try {
            // If the URL or its downloaded copy is already the player's source, it is prepared
            // again only when it is not already playing; a different URL is loaded with
            // setLiveDataSource, whose buffering then starts playback.
            if (isSameSource(entity.getRadioUrl(), id, mType)) {
                if (!isCurrentStream(entity.getRadioUrl(), id, mType)) {
                    prepareAndPlay();
                }
            } else {
                player.setLiveDataSource(entity.getRadioUrl());
            }
            updateNotification(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playbackCallback != null) {
            // Code 7 is sent after every live or queue item is loaded, including when loading
            // threw and the exception was printed.
            playbackCallback.onCallBack(7);
        }
        // Persists the single live entry so the next prepareEntity call after a restart can
        // restore it.
        saveCurrentState();
    }

    /**
     * Sets up the current item without necessarily playing it. On the first call it restores the
     * queue written by saveCurrentState, or falls back to the given entity when nothing was
     * stored, and plays only when the "auto" preference is true; later calls just load the
     * entity's metadata as a live item and refresh the notification. Code 8 is reported at the end
     * unless an empty URL returned early.
     */
    public void prepareEntity(LiveDetailEntity entity) {
        baseId = "";
        if (first) {
            first = false;
            playList = liveListStore.getAll();
            if (playList != null && playList.size() != 0) {
                // The last entry with a non-zero saved position becomes current; saveCurrentState
                // writes a position onto the current entry only, so normally one entry matches. If
                // none does, position keeps its existing value.
                for (int i = 0; i < playList.size(); i++) {
                    if (playList.get(i).getCurrent() != 0) {
                        position = i;
                    }
                }
                // Guards against a position left over from an earlier, longer queue.
                if (position >= playList.size()) {
                    position = 0;
                }
                bookmarked = true;
                title = playList.get(position).getTitle();
                time = playList.get(position).getPlayTime();
                programId = playList.get(position).getProgramId();
                picUrl = playList.get(position).getAlbumUrl();
                programTitle = playList.get(position).getProgramTitle();
                detail = playList.get(position).getInfo();
                mType = playList.get(position).getType();
                info = playList.get(position).getHosts();
                isFavorite = playList.get(position).getIsFavorate();
                favoriteId = playList.get(position).getFavorateId();
                lastRadioUrl = playList.get(position).getRadioUrl();
                hasDocument = playList.get(position).isHasDocument();
                showMusicRecognize = playList.get(position).isShowMusicRecognize();
                // The id comes from the passed entity, not from the restored queue entry.
                id = entity.getPlayId();
                downloadable = !"0".equals(playList.get(position).getCanDownload());
            } else {
                playList = null;
                if (TextUtils.isEmpty(entity.getRadioUrl())) {
                    return;
                }
                title = entity.getTitle();
                time = entity.getPlayTime();
                programId = entity.getProgramId();
                picUrl = entity.getAlbumUrl();
                programTitle = entity.getProgramTitle();
                detail = entity.getInfo();
                mType = entity.getType();
                info = entity.getHosts();
                isFavorite = entity.getIsFavorate();
                favoriteId = entity.getFavorateId();
                id = entity.getPlayId();
                showMusicRecognize = entity.isShowMusicRecognize();
                hasDocument = entity.isHasDocument();
            }
            // liveStream follows the passed entity's URL even when a stored queue was restored.
            liveStream = entity.getRadioUrl().contains("m3u8");
            if (PreferenceUtils.getBoolean2(this, "auto", false)) {
                // The source is set only when the player has none, so an already loaded item is
                // kept and simply started.
                if (TextUtils.isEmpty(player.getDataSource())) {
                    player.setDataSource(entity.getRadioUrl());
                }
                startPlayback();
            }
        } else {
            playList = null;
            liveStream = true;
            if (TextUtils.isEmpty(entity.getRadioUrl())) {
                return;
            }
            title = entity.getTitle();
            time = entity.getPlayTime();
            programId = entity.getProgramId();
            picUrl = entity.getAlbumUrl();
            detail = entity.getInfo();
            mType = entity.getType();
            info = entity.getHosts();
            programTitle = entity.getProgramTitle();
            hasDocument = entity.isHasDocument();
            isFavorite = entity.getIsFavorate();
            showMusicRecognize = entity.isShowMusicRecognize();
            id = entity.getPlayId() + "";
            favoriteId = entity.getFavorateId();
            // Live layout: back and forward are hidden, and the title and hosts text are
            // refreshed.
            updateNotification(true);
        }
        if (playbackCallback != null) {
            playbackCallback.onCallBack(8);
        }
    }

    public String getInfo() {
        return info;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isShowMusicRecognize() {
        return showMusicRecognize;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void replayCurrent() {
        // Restarts the item at position through the same path as any other queue start, including
        // the missing-file handling.
        playAt(playList, position);
    }

    public void playList(List<LiveDetailEntity> list, int index) {
        // Clears baseId, so any history paging set earlier by setHistoryParams is switched off;
        // callers that want paging must call setHistoryParams after this.
        baseId = "";
        playAt(list, index);
    }

    /**
     * When true, onFinish rewinds and replays the same item instead of advancing; playLive and
     * playAt reset it for each new item.
     */
    private boolean loopCurrent = false;

    /**
     * Shared path for every on-demand start: checks the index, copies the item's metadata into the
     * service fields, swaps in a downloaded file when one exists, loads or re-prepares the source
     * and refreshes the notification. A null or empty list or a negative index returns after only
     * reporting statistics and clearing the loop and on-demand flags; an index past the end wraps
     * to 0.
     */
    private void playAt(List<LiveDetailEntity> list, int index) {
        reportListening();
        loopCurrent = false;
        onDemand = false;
        if (list == null) return;
        if (list.size() == 0) return;
        if (index < 0) return;
        if (index > list.size() - 1) index = 0;
        if (TextUtils.isEmpty(list.get(index).getRadioUrl())) {
            ToastUtils.showToast(this, getString(R.string.error_play));
            return;
        }
        // The next buffering end will seek to this item's saved progress, and the save counter
        // starts over.
        needsSeekRestore = true;
        progressTicks = 0;
        playList = list;
        liveStream = false;
        position = index;
        // bookmarked only survives a restart of the same URL that prepareEntity restored.
        if (!lastRadioUrl.equals(list.get(index).getRadioUrl())) {
            bookmarked = false;
        }
        title = list.get(index).getTitle();
        time = list.get(index).getPlayTime();
        id = list.get(index).getPlayId();
        programId = list.get(index).getProgramId();
        downloadable = !"0".equals(list.get(index).getCanDownload());
        programTitle = list.get(index).getProgramTitle();
        picUrl = list.get(index).getAlbumUrl();
        mType = list.get(index).getType();
        info = list.get(index).getHosts();
        detail = list.get(index).getInfo();
        isFavorite = list.get(index).getIsFavorate();
        favoriteId = list.get(index).getFavorateId();
        hasDocument = list.get(index).isHasDocument();
        showMusicRecognize = list.get(index).isShowMusicRecognize();
        // Items without a type and items of type "3" are not recorded here.
        if (!TextUtils.isEmpty(mType) && !mType.equals("3")) {
            StatisticsUtils.recordProgramPlay(this, title, programId, id, mType, "1");
        }
        // http URLs are network sources: if the store holds a downloaded copy with a media URL,
        // the item's URL is replaced in the list itself, so every later play of it uses the local
        // copy. Any other URL is treated as a file path.
        if (list.get(index).getRadioUrl().startsWith("http")) {
            if (moreDetailStore.isDownloaded(list.get(index).getRadioUrl(), id, mType)) {
                if (!TextUtils.isEmpty(moreDetailStore.findByDownloadIdOrProgram(list.get(index).getRadioUrl(), id, mType).getMediaUrl())) {
                    list.get(index).setRadioUrl(moreDetailStore.findByDownloadIdOrProgram(list.get(index).getRadioUrl(), id, mType).getMediaUrl());
                }
            }
        } else {
            if (!new File(list.get(index).getRadioUrl()).exists()) {
                //file not exists
                if (index == 0) {
                    pause();
                    return;
                } else {
                    playNext();
                    if (index < list.size()) {
                        list.remove(index);
                        if (position > index) position--;
                    }
                    return;
                }
            }
        }
        try {
            // The same URL is re-prepared, or just started if it is still preparing, rather than
            // loaded again.
            if (list.get(index).getRadioUrl().equals(getDataSource())) {
                prepareAndPlay();
            } else {
                player.setDataSource(list.get(index).getRadioUrl());
            }
            // The queue layout shows back and forward, greyed according to where position sits in
            // the queue.
            updateNotification(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (playbackCallback != null) {
            playbackCallback.onCallBack(7);
        }

        // The next history page is requested when the second-to-last item starts, so the queue
        // grows before its end is reached; this needs a non-empty baseId from setHistoryParams.
        if (!TextUtils.isEmpty(baseId) && index == list.size() - 2) {
            loadHistoryPage(historyPage + 1);
        }
    }

    private void prepareAndPlay() {
        // While the player is still preparing, starting it is enough; otherwise prepare() runs
        // again and onBuffering starts playback once it is ready.
        if (player.isPreparing()) {
            startPlayback();
        } else {
            player.prepare();
        }
    }

    public boolean isFirst() {
        // Also true when there is no queue and position is 0.
        return position == 0;
    }

    public boolean isLast() {
        // No queue counts as the last item, as does the final index of the queue.
        return null == playList || position == playList.size() - 1;
    }

    public boolean isSinglePlaylist() {
        // A one-item queue greys out both arrows in the notification.
        return null != playList && playList.size() == 1;
    }

    public boolean isLiveStream() {
        return liveStream;
    }

    public int getPlayPosition() {
        return position;
    }

    public String getProgramId() {
        return programId;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    // ==================== Album art loading ====================
    private void loadAlbumArt() {
        // Loads picUrl asynchronously; the title and hosts written to the lock screen are whatever
        // the fields hold when the image arrives, not when the load started.
        Glide.with(EZFMApplication.getInstance())
                .asBitmap()
                .load(picUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        // A 350 px square goes to the lock screen and a 200 px square to the
                        // notification; a null thumbnail leaves that target unchanged.
                        Bitmap thumbnail = ImageCropper.squareThumbnail(resource, 350);
                        if (thumbnail != null) {
                            // editMetadata(true) starts from empty metadata, so values from the
                            // previous item are dropped.
                            metadataEditor = remoteControlClient.editMetadata(true);
                            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);
                            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, info);
                            metadataEditor.putBitmap(100, thumbnail);
                            metadataEditor.apply();
                        }

                        Bitmap smallThumbnail = ImageCropper.squareThumbnail(resource, 200);
                        if (notificationViews != null && smallThumbnail != null) {
                            notificationViews.setImageViewBitmap(R.id.iv_album, smallThumbnail);
                        }
                        if (compactNotificationViews != null && smallThumbnail != null) {
                            compactNotificationViews.setImageViewBitmap(R.id.iv_album, smallThumbnail);
                        }
                        if (notificationManager != null && notification != null) {
                            // Posting again shows the new artwork, as with every RemoteViews
                            // change here.
                            startForeground(111, notification);
                        }
                    }
                });
    }

    public void setPlaybackCallback(DownloadStateCallback callback) {
        this.playbackCallback = callback;
    }

    // ==================== Notification UI ====================
    private void updateNotification(boolean isLive) {
        // Live items hide back and forward. For queues, a one-item list greys out both, the last
        // item greys out forward only and the first greys out back only; middle items show both
        // active. This method does not post the notification itself: the Glide callback in
        // loadAlbumArt does that once the image loads.
        if (isLive) {
            notificationViews.setViewVisibility(R.id.iv_forward, View.GONE);
            compactNotificationViews.setViewVisibility(R.id.iv_forward, View.GONE);
            notificationViews.setViewVisibility(R.id.iv_back, View.GONE);
            compactNotificationViews.setViewVisibility(R.id.iv_back, View.GONE);
        } else {
            notificationViews.setViewVisibility(R.id.iv_forward, View.VISIBLE);
            compactNotificationViews.setViewVisibility(R.id.iv_forward, View.VISIBLE);
            notificationViews.setViewVisibility(R.id.iv_back, View.VISIBLE);
            compactNotificationViews.setViewVisibility(R.id.iv_back, View.VISIBLE);
            if (playList != null && playList.size() == 1) {
                notificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward_no);
                compactNotificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward_no);
                notificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back_no);
                compactNotificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back_no);
            } else {
                if (isLast()) {
                    notificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward_no);
                    compactNotificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward_no);
                    notificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back);
                    compactNotificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back);
                } else if (isFirst()) {
                    notificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward);
                    compactNotificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward);
                    notificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back_no);
                    compactNotificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back_no);
                } else {
                    notificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward);
                    compactNotificationViews.setImageViewResource(R.id.iv_forward, R.mipmap.notification_forward);
                    notificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back);
                    compactNotificationViews.setImageViewResource(R.id.iv_back, R.mipmap.notification_back);
                }
            }
        }
        notificationViews.setTextViewText(R.id.tv_channal, title);
        notificationViews.setTextViewText(R.id.tv_title, info);
        compactNotificationViews.setTextViewText(R.id.tv_channal, title);
        compactNotificationViews.setTextViewText(R.id.tv_title, info);

        // The play button shows pause while the player is playing and play otherwise.
        if (player.isPlaying()) {
            if (notificationViews != null)
                notificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_pause);
            if (compactNotificationViews != null)
                compactNotificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_pause);
        } else {
            if (notificationViews != null)
                notificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_play);
            if (compactNotificationViews != null)
                compactNotificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_play);
        }
        loadAlbumArt();
    }

    public void pause() {
        // Live streams are also stopped, since play() restarts them by reloading the URL rather
        // than resuming.
        player.pause();
        if (liveStream)
            player.stop();
        if (notificationViews != null)
            notificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_play);
        if (compactNotificationViews != null)
            compactNotificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_play);
        if (notificationManager != null && notification != null) {
            startForeground(111, notification);
        }

        if (playbackCallback != null) {
            playbackCallback.onCallBack(0);
        }
        // Removing message 0 stops the progress tick, so progress saving, statistics and the sleep
        // timer all halt while paused.
        handler.removeMessages(0);
        remoteControlClient.setPlaybackState((RemoteControlClient.PLAYSTATE_PAUSED));
    }

    public void play() {
        // A player in error gets a fresh retry run instead of playing; otherwise live items reload
        // their URL and on-demand items resume. Then audio focus is requested, the icons flip, the
        // notification is reposted, code 1 is reported, the tick restarts and the lock screen is
        // told it is playing.
        if (player.isError()) {
            // Stopping first resets the deadline, so the new run gets the full 400 ms window.
            stopErrorRetry();
            startErrorRetry();
            return;
        }
        if (liveStream) {
            player.setLiveDataSource(player.getDataSource());
        } else {
            player.play();
        }
        requestAudioFocus();
        if (notificationViews != null)
            notificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_pause);
        if (compactNotificationViews != null)
            compactNotificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_pause);
        if (notificationManager != null && notification != null) {
            startForeground(111, notification);
        }
        if (playbackCallback != null) {
            playbackCallback.onCallBack(1);
        }
        // Removing before sending keeps a single tick chain even when play is called while already
        // playing.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        remoteControlClient.setPlaybackState((RemoteControlClient.PLAYSTATE_PLAYING));
        // Clears the unread markers of the current program's stored entry in the background.
        markDownloaded();
    }

    /**
     * Same steps as play() but always resumes the player directly, with no error check and no live
     * reload; onBuffering and prepareEntity use it once a source is ready.
     */
    public void startPlayback() {
        player.play();
        requestAudioFocus();
        if (notificationViews != null)
            notificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_pause);
        if (compactNotificationViews != null)
            compactNotificationViews.setImageViewResource(R.id.iv_play, R.mipmap.icon_history_pause);
        if (notificationManager != null && notification != null) {
            startForeground(111, notification);
        }
        if (playbackCallback != null) {
            playbackCallback.onCallBack(1);
        }
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
        remoteControlClient.setPlaybackState(
                (RemoteControlClient.PLAYSTATE_PLAYING));
        markDownloaded();
    }

    public void playNext() {
        // No bounds check here: playAt wraps an index past the end to 0 and returns at once when
        // there is no queue.
        position = position + 1;
        playAt(playList, position);
    }

    public void playPrevious() {
        // Nothing happens at the first item; there is no wrap to the end going backwards.
        if (position == 0) return;
        position = position - 1;
        playAt(playList, position);
    }

    /**
     * Set through setOnDemand and cleared by every playAt; reportListening uses it to report under
     * type "4".
     */
    private boolean onDemand = false;

    public void seekTo(int position) {
        // Seeking is ignored for live streams; position here is the seek target in ms, not the
        // queue index field.
        if (isLiveStream()) return;
        player.seekTo(position);
    }

    public String getTime() {
        // Live items return the "HH:mm - HH:mm" schedule parsed by onProgressTick; on-demand items
        // return the hosts text instead.
        if (liveStream) {
            return time;
        } else {
            return info;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return mType;
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * True once the player holds a source, that is, an item it can play or resume.
     */
    public boolean isPlayerReady() {
        return !TextUtils.isEmpty(player.getDataSource());
    }

    /**
     * A downloaded copy's media URL is resolved first. True only while playing and either URL
     * equals the player's source, or while playing and programId equals the current id.
     */
    public boolean isCurrentStream(String url, String programId, String channelType) {
        if (url == null) return false;
        String msg = url;
        if (moreDetailStore.isDownloaded(url, programId, channelType)) {
            msg = moreDetailStore.findByDownloadIdOrProgram(url, programId, channelType).getMediaUrl();
        }
        if (msg == null) return false;
        if (isPlaying() && (msg.equals(getDataSource()) || url.equals(getDataSource()))) {
            return true;
        } else return isPlaying() && programId.equals(getCurrentId());
    }

    /**
     * Like isCurrentStream but ignores the playing state and the id: true when the URL or its
     * downloaded copy is the player's current source.
     */
    public boolean isSameSource(String url, String programId, String channelType) {
        if (url == null) return false;
        String msg = url;
        if (moreDetailStore.isDownloaded(url, programId, channelType)) {
            msg = moreDetailStore.findByDownloadIdOrProgram(url, programId, channelType).getMediaUrl();
        }
        return msg.equals(getDataSource()) || url.equals(getDataSource());
    }

    public String getDataSource() {
        // Returns "" when no player exists yet, so callers can compare without a null check.
        if (player != null) {
            return player.getDataSource();
        }
        return "";
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(String isFavorite) {
        // The flag is also written into the current queue entry so saveCurrentState persists it;
        // an out-of-range position throws and the catch ignores it.
        this.isFavorite = isFavorite;
        try {
            if (null != getPlayList() && getPlayList().size() > 0) {
                getPlayList().get(getPlayPosition()).setIsFavorate(isFavorite);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(String favoriteId) {
        // Kept in step with the current queue entry the same way as setIsFavorite.
        this.favoriteId = favoriteId;
        try {
            if (null != getPlayList() && getPlayList().size() > 0) {
                getPlayList().get(getPlayPosition()).setFavorateId(favoriteId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public void setOnDemand(boolean onDemand) {
        // playAt clears this again, so callers set it after starting an item.
        this.onDemand = onDemand;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Clients call getService() on the binder from onBind to reach this service directly in the
     * same process.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Opens a retry run only when none is active and the player is not playing.
     */
    private class RetryRunnable implements Runnable {
        @Override
        public void run() {
            if (!isErrorRetrying && !player.isPlaying()) {
                startErrorRetry();
            }
        }
    }

    /**
     * Holds the service weakly, so queued messages do not keep the service reachable; each message
     * that reaches handleMessage runs one progress tick.
     */
    private static class ServiceHandler extends Handler {
        private final WeakReference<AudioPlayerService> serviceRef;

        private ServiceHandler(AudioPlayerService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            AudioPlayerService ch = serviceRef.get();
            if (ch != null) {
                ch.onProgressTick();
            }
        }
    }

    /**
     * Re-prepares the current source; a successful prepare ends in onBuffering, which closes the
     * retry run and starts playback.
     */
    private class PrepareRunnable implements Runnable {
        @Override
        public void run() {
            player.prepare();
        }
    }

    /**
     * The deadline is set only when a retry run starts, so repeated errors do not push it later.
     * Each call replaces any pending retry with one 100 ms later, so a burst of errors causes a
     * single prepare(). Errors after the deadline are not retried; the run ends when playback is
     * ready again or play() starts a new one.
     */
    private void startErrorRetry() {
        if (!isErrorRetrying) {
            isErrorRetrying = true;
            // E.g. a first error at uptime 10,000 ms sets the deadline to 10,400; an error at
            // 10,300 moves the single pending prepare to 10,400, and one at 10,450 is ignored.
            errorRetryDeadline = SystemClock.uptimeMillis() + ERROR_WINDOW_MS;
        } else if (!isErrorRetryOpen()) {
            return;
        }
        handler.removeCallbacks(retryRunnable);
        handler.postDelayed(retryRunnable, 100);
    }

    /**
     * Called when buffering ends and before play() opens a new run; clears the flag, the deadline
     * and any pending prepare.
     */
    private void stopErrorRetry() {
        isErrorRetrying = false;
        errorRetryDeadline = 0;
        handler.removeCallbacks(retryRunnable);
    }

    private boolean isErrorRetryOpen() {
        // A window counts as open when no run is active or the deadline has not yet passed.
        if (!isErrorRetrying) {
            return true;
        }
        return SystemClock.uptimeMillis() < errorRetryDeadline;
    }

    /**
     * Built once in onCreate, so the content intent's extras carry the title and id of that
     * moment, a null title and the id "0" at first; later items do not update them.
     */
    private void setupNotification() {
        Intent notifyIntent;
        if (TextUtils.isEmpty(id)) {
            notifyIntent = new Intent(this, MainActivity.class);
        } else {
            notifyIntent = new Intent(this, MainActivity.class);
            notifyIntent.putExtra("RadioName", title);
            notifyIntent.putExtra("RadioId", id);
        }
        // Each PendingIntent uses its own request code (5, 1, 3, 2, 4), and FLAG_UPDATE_CURRENT
        // replaces the extras of an existing matching intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 5, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.ll_notification, pendingIntent);
        compactNotificationViews.setOnClickPendingIntent(R.id.ll_notification, pendingIntent);

        Intent closeIntent = new Intent();
        closeIntent.setAction(ACTION_CLOSE);
        PendingIntent pendingClose = PendingIntent.getBroadcast(this, 1, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.ll_close, pendingClose);
        compactNotificationViews.setOnClickPendingIntent(R.id.ll_close, pendingClose);

        Intent nextIntent = new Intent();
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent pendingNext = PendingIntent.getBroadcast(this, 3, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.iv_forward, pendingNext);
        compactNotificationViews.setOnClickPendingIntent(R.id.iv_forward, pendingNext);

        Intent playIntent = new Intent();
        playIntent.setAction(ACTION_PLAY);
        PendingIntent pendingPlay = PendingIntent.getBroadcast(this, 2, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.iv_play, pendingPlay);
        compactNotificationViews.setOnClickPendingIntent(R.id.iv_play, pendingPlay);

        Intent previousIntent = new Intent();
        previousIntent.setAction(ACTION_PREVIOUS);
        PendingIntent pendingPrevious = PendingIntent.getBroadcast(this, 4, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationViews.setOnClickPendingIntent(R.id.iv_back, pendingPrevious);
        compactNotificationViews.setOnClickPendingIntent(R.id.iv_back, pendingPrevious);

        String CHANNEL_ID = "ezfm_player_controller_channel";
        // Notification channels exist from Android O; IMPORTANCE_MIN with sound, vibration and
        // lights off keeps the player notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelName,
                    NotificationManager.IMPORTANCE_MIN);
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setCustomBigContentView(notificationViews);
        builder.setCustomContentView(compactNotificationViews);
        builder.setSmallIcon(R.mipmap.ez_little);
        // The same Notification object, holding both RemoteViews, is reposted by every
        // startForeground call in this class.
        notification = builder.build();
        // Assigning flags replaces whatever flags the builder set with FLAG_ONGOING_EVENT alone,
        // which keeps the notification from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
        // stopForeground(true) also removes the foreground notification the service posted.
        stopForeground(true);
    }

    public String getCurrentId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<LiveDetailEntity> getPlayList() {
        return playList;
    }

    public void setPlayList(List<LiveDetailEntity> list) {
        // Replaces the queue without touching position or the current item.
        this.playList = list;
    }

    public void appendPlayList(List<LiveDetailEntity> list) {
        // Requires an existing queue; it adds to the same list object that playAt was given.
        this.playList.addAll(list);
    }

    public boolean isHasDocument() {
        return hasDocument;
    }

    public boolean isLoopCurrent() {
        return loopCurrent;
    }

    public void setLoopCurrent(boolean loopCurrent) {
        this.loopCurrent = loopCurrent;
    }

    @Override
    public void onDestroy() {
        // Releases the player and wake lock, removes the notification, unregisters both receivers,
        // the lock-screen client, audio focus and the call listener, then removes pending ticks
        // and retries.
        super.onDestroy();
        if (player != null) {
            player.release();
        }
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        cancelNotification();
        unregisterReceiver(controlReceiver);
        unregisterReceiver(noisyReceiver);
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
        if (audioManager != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeCallbacks(retryRunnable);
            handler = null;
        }
        if (retryRunnable != null) {
            retryRunnable = null;
        }
    }

    /**
     * On-demand: clamps position into range, stores the current position and duration on that
     * entry and rewrites the whole queue, which is how prepareEntity later finds the current
     * entry. Live: stores one entry built from the current fields and the player's source. A null
     * or empty queue leaves the stored data untouched.
     */
    public void saveCurrentState() {
        if (!liveStream) {
            if (playList != null && playList.size() > 0) {
                liveListStore.clearAll();
                if (position > playList.size() - 1) {
                    position = 0;
                }
                if (position < 0) {
                    position = 0;
                }
                // Casting to int limits stored positions to about 24.8 days of milliseconds.
                playList.get(position).setCurrent((int) getCurrentPosition());
                playList.get(position).setDuration((int) getDuration());
                liveListStore.saveAll(playList);
            }
        } else {
            liveListStore.clearAll();
            LiveDetailEntity entity = new LiveDetailEntity();
            entity.setTitle(title);
            entity.setPlayTime(time);
            entity.setInfo(detail);
            entity.setProgramId(programId);
            entity.setProgramTitle(programTitle);
            entity.setAlbumUrl(picUrl);
            entity.setType(mType);
            entity.setHosts(info);
            entity.setPlayId(id);
            entity.setIsFavorate(isFavorite);
            entity.setFavorateId(favoriteId);
            entity.setHasDocument(hasDocument);
            entity.setRadioUrl(player.getDataSource());
            List<LiveDetailEntity> list = new ArrayList<>();
            list.add(entity);
            liveListStore.saveAll(list);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private void initMediaButton() {
        // Registers MediaButtonReceiver for hardware media keys and a RemoteControlClient for the
        // lock screen, advertising next, previous and play/pause; pause, play and startPlayback
        // update its playback state and loadAlbumArt its metadata.
        ComponentName remote = new ComponentName(getPackageName(),
                MediaButtonReceiver.class.getName());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerMediaButtonEventReceiver(remote);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(remote);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
        remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        audioManager.registerRemoteControlClient(remoteControlClient);
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
    }

    private PowerManager.WakeLock mWakeLock;
    /**
     * Handles the notification buttons: ACTION_PLAY toggles play and pause, while ACTION_CLOSE
     * pauses the player directly, reports code 0 and removes the notification without stopping a
     * live stream or the progress tick as pause() would.
     */
    BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            // Broadcasts without an action, such as the screen-off one matching no case, fall
            // through with no effect.
            if (arg1 != null && arg1.getAction() != null) {
                switch (arg1.getAction()) {
                    case ACTION_NEXT:
                        playNext();
                        break;
                    case ACTION_PREVIOUS:
                        playPrevious();
                        break;
                    case ACTION_PLAY:
                        if (isPlaying()) {
                            pause();
                        } else {
                            play();
                        }
                        break;
                    case ACTION_CLOSE:
                        player.pause();
                        if (playbackCallback != null) {
                            playbackCallback.onCallBack(0);
                        }
                        cancelNotification();
                        break;
                }
            }
        }
    };

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // pausedForCall records that ringing paused playback. Returning to idle
                    // resumes only in that case and clears the flag.
                    if (pausedForCall) {
                        pausedForCall = false;
                        play();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only ringing while playing pauses and sets the flag, so a call during
                    // silence does not start playback when it ends.
                    if (isPlaying()) {
                        pausedForCall = true;
                        pause();
                    }
                    break;
            }
            super.onCallStateChanged(state, phoneNumber);
        }
    }

    // ==================== Audio focus ====================
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            focusChange -> onAudioFocusChange(focusChange);

    /**
     * Set only by a transient loss that paused playback; the next focus gain resumes playback only
     * in that case.
     */
    private boolean resumeAfterFocus;

    private void requestAudioFocus() {
        // Requested with permanent gain on the music stream on every play and startPlayback; the
        // same listener object is passed later to abandonAudioFocus in onDestroy.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChange(int type) {
        // A permanent loss pauses and disarms resuming; a transient loss or ducking both pause and
        // arm resuming if playing, or disarm it if not.
        switch (type) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeAfterFocus) {
                    play();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    resumeAfterFocus = false;
                    pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (isPlaying()) {
                    resumeAfterFocus = true;
                    pause();
                } else {
                    resumeAfterFocus = false;
                }
                break;
        }
    }

    public void scheduleAlarm(AlarmBean alarm) {
        // Null alarms and alarms already in the past are ignored; the id assigned is a random
        // value from 0 to 9999, then the alarm is scheduled exactly and stored.
        if (alarm != null && alarm.getTime() >= System.currentTimeMillis()) {
            alarm.setAlarmId((int) (Math.random() * 10000));
            AlarmScheduler.scheduleExact(this, alarm);
            alarmStore.save(alarm);
        }
    }

    public void removeAlarm(String alarmId) {
        // Looks the alarm up by id, cancels its system alarm and deletes it; an unknown id does
        // nothing.
        if (null != alarmId && alarmStore.findById(alarmId) != null) {
            AlarmBean alarm = alarmStore.findById(alarmId);
            AlarmScheduler.cancelAlarm(this, alarm);
            alarmStore.deleteById(alarm.getId());
        }
    }

    // ==================== Noisy receiver (headphone unplug) ====================
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unplugging headphones pauses only if playing and sets no resume flag, so playback
            // stays paused afterwards.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if (player != null && player.isPlaying()) {
                    pause();
                }
            }
        }
    };

    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, filter);
    }

    private void markDownloaded() {
        // Runs markRead on an io thread; with no observeOn, the EventBus "downloaded_play" event
        // is posted from that thread when it completes.
        Observable.create(emitter -> markRead(emitter))
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResult((String) value);
                    }

                    public void handleResult(String result) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post("downloaded_play");
                    }
                });
    }

    private void markRead(ObservableEmitter emit) {
        // Clears the new and read markers of the current program's stored entry when its hasRead
        // is 1, then completes; otherwise nothing is emitted and no event is posted.
        MoreDetailBean b = moreDetailStore.findByProgram(id, mType);
        if (b != null && b.getHasRead() == 1) {
            b.setNewItem(0);
            b.setHasRead(0);
            moreDetailStore.save(b);
            emit.onComplete();
        }
    }

    /**
     * Report listening stats for the current playback
     */
    public void reportListening() {
        // Only spans over 30 counted seconds are reported, and the counter resets only then, so
        // shorter spans add up into the next item's report. On-demand mode sends programId as both
        // ids with type "4".
        if (listenedSeconds > 30) {
            if (isOnDemand()) {
                StatisticsUtils.recordProgramDuration(this, getTitle(), getProgramId(), getProgramId(), "4", listenedSeconds);
            } else {
                StatisticsUtils.recordProgramDuration(this, getTitle(), getProgramId(), getCurrentId(), getType(), listenedSeconds);
            }
            listenedSeconds = 0;
        }
    }

    public int getPreferPlayer() {
        return preferPlayer;
    }

    private void reportNetworkError(String error) {
        long currentPingTime = System.currentTimeMillis();
        // Throttled on wall-clock time to one report per 10 s; the ping runs on a new thread
        // because it blocks waiting for the process.
        if (currentPingTime - lastPingTime > 10000) {
            new Thread(() -> pingAndReport(error)).start();
            lastPingTime = currentPingTime;
        }
    }

    private void pingAndReport(String error) {
        try {
            // Pings the source host once, then saves the error text, device info and ping output
            // through ErrorLogDao; any exception is printed and dropped.
            Uri uri = Uri.parse(player.getDataSource());
            Process process = Runtime.getRuntime().exec("ping -c 1 " + uri.getHost());
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder buffer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }

            ErrorInfo info = new ErrorInfo();
            info.populateDeviceInfo(this);
            info.setErrorInfo(error);
            info.setPing(buffer.toString());
            errorReporter.save(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== History pagination ====================

    public void setHistoryParams(int page, int type, String baseId, boolean isAsc) {
        // Must follow playList(), which resets baseId; page is the last history page already in
        // the queue, so loading continues from page + 1.
        this.historyPage = page;
        this.programType = type;
        this.baseId = baseId;
        this.ascending = isAsc;
    }

    public void loadHistoryPage(int page) {
        // Fetches a page on an io thread and handles it on the main thread. Non-empty pages
        // advance historyPage, are tagged with baseId and the program type, converted and
        // appended; errors and empty pages change nothing, so the same page is requested again the
        // next time the trigger in playAt fires.
        if (page <= 0) return;
        RetrofitClient.getInstance().newGsonApi()
                .fetchMoreByPath("program", "historyList", programType, baseId, page,
                        EZFMApplication.getInstance().getTempData().getSession(),
                        ascending ? 0 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MoreBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(MoreBean moreBean) {
                        if (moreBean.getData() != null && moreBean.getData().size() > 0) {
                            historyPage = page;
                            List<MoreDetailBean> data = moreBean.getData();
                            for (MoreDetailBean i : data) {
                                i.setBaseId(baseId);
                                i.setProgramType(String.valueOf(programType));
                            }
                            // This appends to the current playList; a response that arrives with
                            // no list set is dropped.
                            if (playList != null) {
                                playList.addAll(LiveDetailConverter.toLiveDetails(data));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // ==================== Playback speed ====================

    public void setPlaybackSpeed(float speed) {
        // Stored here so getPlaybackSpeed can report it; playLive resets it to 1.0 for every live
        // item.
        this.playbackSpeed = speed;
        player.setPlaybackSpeed(speed);
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public String getCurrentDataSource() {
        // Same as getDataSource but without the check for a missing player.
        return player.getDataSource();
    }

    public void onPlaybackIdle() {
    }
}
