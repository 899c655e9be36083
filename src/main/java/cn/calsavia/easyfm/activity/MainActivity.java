/*
 * Hosts the four tab pages, the pages opened over them on a back stack, and the bottom-sheet
 * player panel. onCreate runs in order: tabs and launch extras, then the panel and its
 * PlayerControls, then starting and binding the player and download services. audioService and
 * downloadService stay null until their connections arrive, so calls into them are guarded. The
 * player service reports state codes and progress to two listeners kept here; these update the
 * panel, pass progress to a page's ProgressListener and post playback strings on EventBus.
 * onDestroy detaches the listeners and unbinds both services.
 */
package cn.calsavia.easyfm.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.mitano.social.SocialManager;
import com.mitano.social.model.ShareContent;

import org.greenrobot.eventbus.EventBus;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.main.PlayerControls;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.fragment.screen.DiscoverFragment;
import cn.calsavia.easyfm.fragment.screen.LibraryFragment;
import cn.calsavia.easyfm.fragment.screen.PodcastFragment;
import cn.calsavia.easyfm.fragment.screen.RadioFragment;
import cn.calsavia.easyfm.listener.ProgressListener;
import cn.calsavia.easyfm.service.AudioPlayerService;
import cn.calsavia.easyfm.service.DownloadService;
import cn.calsavia.easyfm.service.DownloadStateCallback;
import cn.calsavia.easyfm.utils.ClipboardHelper;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;

/**
 * The app's main screen: pages in a container, and the player panel, a bottom sheet over them
 * that PlayerControls drives. It starts and binds AudioPlayerService, mirrors the service's state
 * into the panel, and tells the pages of playback through EventBus ("start", "pause", "stop",
 * "refresh").
 */
public class MainActivity extends DefaultActivity {
    /**
     * Null until serviceConnection connects and again after a disconnect. Public methods check it
     * before use.
     */
    private AudioPlayerService audioService;
    private PlayerControls playerControls;
    private BottomSheetBehavior<View> playerBehavior;
    private SocialManager socialManager;
    /**
     * The page listener that follows playback time (a speech document), if one is shown.
     */
    private ProgressListener progressListener;
    private DownloadService downloadService;
    /**
     * Kept only in memory, so each new MainActivity starts at true again.
     */
    private boolean showWifiDialog = true;
    /**
     * Indexes match the tab bar and the launch setting: 0 discover, 1 radio, 2 podcasts, 3
     * library. postPendingAlarm casts index 1 to RadioFragment.
     */
    private Fragment[] tabs;
    private TabLayout tabBar;
    /**
     * A fired alarm whose "alarm" event waits for the radio page's on-air data and the service.
     */
    private boolean alarmPending;

    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // From here getDownloadService and the panel's download can use the service; before
            // this they see null.
            downloadService = ((DownloadService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Registers both listeners, fills the panel from the service's current item, and loads
            // the on-air info. It then retries a waiting alarm, since a bound service is one of
            // the alarm's two conditions.
            audioService = ((AudioPlayerService.LocalBinder) binder).getService();
            audioService.setPlaybackCallback(playbackCallback);
            audioService.setProgressListener(serviceProgressListener);
            updatePlayer();
            playerControls.loadOnAirInfo();
            postPendingAlarm();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    };

    /**
     * The service's playback codes: 0 paused, 1 playing, 2 ready, 3 item finished, 5 and 6
     * buffering starts and ends, 7 a new item, 8 an item shown without playing.
     */
    private final DownloadStateCallback playbackCallback = state -> {
        // Codes not listed here, such as 4, change nothing.
        switch (state) {
            case 0:
                playerControls.setPlayPauseState(false);
                EventBus.getDefault().post("pause");
                break;
            case 1:
                playerControls.setPlayPauseState(true);
                EventBus.getDefault().post("start");
                break;
            case 2:
            case 6:
                playerControls.setLoadingVisible(false);
                break;
            case 3:
                // After an item finishes, the button follows whatever isPlaying reports at that
                // moment rather than assuming playback stopped.
                playerControls.setPlayPauseState(audioService.isPlaying());
                EventBus.getDefault().post("stop");
                break;
            case 5:
                playerControls.setLoadingVisible(true);
                break;
            case 7:
            case 8:
                // A new item, or one only shown, refreshes the panel and tells pages to refresh.
                // It may also release a waiting alarm if the radio page now has on-air data.
                updatePlayer();
                EventBus.getDefault().post("refresh");
                postPendingAlarm();
                break;
        }
    };

    private final AudioPlayerService.ProgressListener serviceProgressListener = new AudioPlayerService.ProgressListener() {
        @Override
        public void onPrepared() {
            updatePlayer();
        }

        @Override
        public void onProgress(long total, long current) {
            // The maximum is set before the position on every tick, so a position is never
            // measured against an earlier item's length.
            playerControls.setMax(total);
            playerControls.setProgress(current, false);
            playerControls.updateTimeText();
            // Only a page registered through setProgressListener gets ticks; it must call
            // clearProgressListener when it goes away.
            if (progressListener != null) {
                progressListener.onProgress(total, current);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered before setup so anything reaching the activity through the application finds
        // it.
        EZFMApplication.getInstance().setMainActivity(this);
        socialManager = new SocialManager(this, getString(R.string.app_name));

        // The tabs must exist before handleLaunchExtras, which selects a tab and may read tabs[1].
        setUpTabs();
        handleLaunchExtras(getIntent());

        // The panel and its controls are built before the services are bound, because the
        // connection callback calls into playerControls.
        View panel = findViewById(R.id.player_panel);
        playerBehavior = BottomSheetBehavior.from(panel);
        playerControls = new PlayerControls(this);
        playerControls.bindViews(panel);

        Intent intent = new Intent(this, AudioPlayerService.class);
        // Started as well as bound, so the player keeps running after this activity unbinds in
        // onDestroy.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Started, not only bound, so onStartCommand sets the download folder.
        Intent downloadIntent = new Intent(this, DownloadService.class);
        startService(downloadIntent);
        bindService(downloadIntent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The four tabs, in the order of the launch setting's values (discover, radio, podcasts,
     * library), created once and switched by show and hide so that each keeps its state. The
     * launch setting picks the first one shown; radio by default.
     */
    private void setUpTabs() {
        // Fresh instances are created each time. After a restore, the fragments the manager kept
        // under tab0 to tab3 replace them, so the array always holds the attached fragments.
        tabs = new Fragment[]{DiscoverFragment.newInstance(), RadioFragment.newInstance(),
                PodcastFragment.newInstance(), LibraryFragment.newInstance()};
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            Fragment restored = manager.findFragmentByTag("tab" + i);
            if (restored != null) {
                tabs[i] = restored;
            } else {
                // New tabs are added hidden; the select at the end decides which one shows.
                transaction.add(R.id.tab_container, tabs[i], "tab" + i).hide(tabs[i]);
            }
        }
        // commitNow attaches the fragments immediately, before the tab select below calls showTab.
        transaction.commitNow();
        tabBar = findViewById(R.id.tab_bar);
        for (int title : new int[]{R.string.discover, R.string.radio, R.string.podcasts, R.string.library}) {
            // Added unselected, so no tab starts selected. Otherwise selecting the launch tab
            // could count as a reselect, whose handler does nothing, and showTab would never run.
            tabBar.addTab(tabBar.newTab().setText(title), false);
        }
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The setting must be 0 to 3 to match a tab; the default 1 opens radio.
        tabBar.getTabAt(PreferenceUtils.getIntOrDefault(this, "launchSetting", 1)).select();
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        // Allowing state loss lets a switch go through after the state is saved, at the cost of
        // that change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A fired wake-up alarm ("AlarmNormal") and the player notification ("RadioId") open the radio
     * tab; the alarm also starts the live stream there, through the "alarm" event the radio page
     * handles once it has its on-air data.
     */
    private void handleLaunchExtras(Intent intent) {
        boolean alarm = intent.getBooleanExtra("AlarmNormal", false);
        if (alarm || intent.hasExtra("RadioId")) {
            // Closes every page opened over the tabs, so the radio tab is actually visible.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            tabBar.getTabAt(1).select();
        }
        if (alarm) {
            // The flag is set before trying. If the page or the service is not ready, the service
            // connection or a new-item callback retries later.
            alarmPending = true;
            postPendingAlarm();
        }
    }

    /**
     * Sends a waiting alarm to the radio page once the page has its on-air programme and the
     * player service is bound (the page and the service come up in either order after a cold
     * start), on the next loop so that the page has finished showing it.
     */
    private void postPendingAlarm() {
        // The flag is cleared before posting, so the alarm is sent once even though three places
        // call this method.
        if (alarmPending && audioService != null && ((RadioFragment) tabs[1]).hasOnAir()) {
            alarmPending = false;
            // Posting on the tab bar's handler delays the event to the next main-loop pass.
            tabBar.post(() -> EventBus.getDefault().post("alarm"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent returns the newest launch; it is then handled like the first
        // launch.
        setIntent(intent);
        handleLaunchExtras(intent);
    }

    /**
     * The bound download service, or null until it is connected.
     */
    public DownloadService getDownloadService() {
        return downloadService;
    }

    /**
     * Pauses audio so a video can play.
     */
    public void beforeVideoPlay() {
        if (audioService != null && audioService.isPlaying()) {
            audioService.pause();
        }
    }

    /**
     * The storage the panel's download asked for is granted: the item playing now goes to
     * DownloadService, which answers (already downloaded, no storage, off Wi-Fi...) as it does for
     * any download.
     */
    void onStoragePermissionGranted() {
        // If either service is not bound yet, the grant is simply not acted on.
        if (audioService == null || downloadService == null) {
            return;
        }
        MoreDetailBean bean = new MoreDetailBean();
        // Copies the playing item into the bean the download service stores; the two boolean flags
        // become 1 or 0.
        bean.setId(audioService.getCurrentId());
        bean.setMediaUrl(audioService.getDataSource());
        bean.setTitle(audioService.getTitle());
        bean.setInfo(audioService.getDetail());
        // As the episode page records it: programId is the episode id, baseId the programme's.
        bean.setProgramId(audioService.getCurrentId());
        bean.setBaseId(audioService.getProgramId());
        bean.setProgramTitle(audioService.getProgramTitle());
        bean.setProgramUrl(audioService.getPicUrl());
        bean.setProgramType(audioService.getType());
        bean.setTime(audioService.getTime());
        bean.setIsFavorite(audioService.getIsFavorite());
        bean.setFavoriteId(audioService.getFavoriteId());
        bean.setHasDocument(audioService.isHasDocument() ? 1 : 0);
        bean.setHasSong(audioService.isShowMusicRecognize() ? 1 : 0);
        downloadService.startDownload(bean, false);
    }

    void showStorageRationale(permissions.dispatcher.PermissionRequest request) {
        // The rationale step proceeds straight away, so the system prompt follows with no
        // explanation shown.
        request.proceed();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before unbinding, so the started service, which keeps running,
        // stops calling into this destroyed activity.
        if (audioService != null) {
            audioService.setPlaybackCallback(null);
            audioService.setProgressListener(null);
        }
        unbindService(serviceConnection);
        unbindService(downloadConnection);
        // A newer MainActivity may already have registered itself; it is left in place.
        if (EZFMApplication.getInstance().getMainActivity() == this) {
            EZFMApplication.getInstance().setMainActivity(null);
        }
        super.onDestroy();
    }

    /**
     * The bound player service, or null until it is connected.
     */
    public AudioPlayerService getAudioService() {
        return audioService;
    }

    /**
     * Shows the current item in the panel.
     */
    private void updatePlayer() {
        if (audioService == null) {
            return;
        }
        playerControls.setTitle(audioService.getTitle());
        playerControls.setHosts(audioService.getInfo());
        playerControls.setMoreTitle(audioService.getTitle());
        // The service keeps the favourite state as a string, where "1" means favourite.
        playerControls.setFavoriteState("1".equals(audioService.getIsFavorite()));
        playerControls.setSongListVisible(audioService.isShowMusicRecognize());
        playerControls.setDownloadVisible(audioService.isDownloadable());
        playerControls.setRepeatOn(audioService.isLoopCurrent());
        // A live stream cannot be seeked, so the bar is disabled for it.
        playerControls.setSeekEnabled(!audioService.isLiveStream());
        playerControls.updateControls();
        playerControls.setPlayPauseState(audioService.isPlaying());
    }

    public void togglePlayPause() {
        if (audioService == null) {
            return;
        }
        if (audioService.isPlaying()) {
            audioService.pause();
        } else {
            audioService.play();
        }
    }

    /**
     * Shows a position the panel's seek bar was moved to; the seek itself is the service's.
     */
    public void seekTo(int position, int duration) {
        playerControls.setPosition(position, duration);
        playerControls.updateTimeText();
    }

    /**
     * Keeps the panel from sliding while its seek bar is dragged.
     */
    public void setSlideEnabled(boolean enabled) {
        playerBehavior.setDraggable(enabled);
    }

    public void collapsePlayer() {
        playerBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Writes a favourite change of the current item to its stored (downloaded) copy.
     */
    public void updateFavorite(String favoriteId, String isFavorite) {
        if (audioService != null) {
            // The stored row is matched by the current item's id and type.
            new MoreDetailDao(this).updateFavorite(audioService.getCurrentId(), audioService.getType(), favoriteId, isFavorite);
        }
    }

    /**
     * The panel menu's download item, which needs the storage: asks for it, and the download
     * starts once it is granted (onStoragePermissionGranted).
     */
    public void handleMenuAction() {
        StoragePermissionHelper.requestStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the helper, so a grant reaches onStoragePermissionGranted.
        StoragePermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shows or hides the panel's song list, for an item whose songs are recognised.
     */
    public void setHasSongList(boolean hasSongList) {
        playerControls.setSongListVisible(hasSongList);
    }

    /**
     * Shares to the target the share dialog names: 0 Weibo, 1 WeChat chat, 2 WeChat moments, 3 QQ,
     * 4 Qzone, 5 copies the link.
     */
    public void share(int type, ShareContent content) {
        // Each share target first registers its key or id with SocialManager, then shares. Copying
        // the link needs no key, and unknown types do nothing.
        switch (type) {
            case 0:
                socialManager.registerWeiboShare("YOUR_WEIBO_APP_KEY");
                socialManager.shareToWeibo(content);
                break;
            case 1:
                socialManager.initWeChat("YOUR_WECHAT_APP_ID");
                socialManager.shareToWeChat(content, true);
                break;
            case 2:
                socialManager.initWeChat("YOUR_WECHAT_APP_ID");
                socialManager.shareToWeChat(content, false);
                break;
            case 3:
                socialManager.initTencent("YOUR_QQ_APP_ID");
                socialManager.shareToQQ(content);
                break;
            case 4:
                socialManager.initTencent("YOUR_QQ_APP_ID");
                socialManager.shareToQzone(content);
                break;
            case 5:
                ClipboardHelper.copyToClipboard(this, content.getUrl());
                ToastUtils.showToastRes(this, R.string.label_address_copied);
                break;
        }
    }

    /**
     * Opens a page over the current one; Back closes it.
     */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, null);
    }

    /**
     * Opens a page under tag. A page already open under the same tag is reused: the pages above
     * it close and it shows again, so the same item always gets the same page.
     */
    public void showFragment(Fragment fragment, String tag) {
        if (tag != null && getSupportFragmentManager().findFragmentByTag(tag) != null) {
            // Flag 0 pops down to the entry named tag and leaves it on top. This works because
            // addToBackStack below uses the tag as the entry name.
            getSupportFragmentManager().popBackStack(tag, 0);
            return;
        }
        // Added rather than replaced, so the tabs and the pages below keep their views. A null tag
        // gives an unnamed entry, so each call opens a new page.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * The activity-wide mobile-data warning: true until the user has been warned once.
     */
    public boolean isShowWifiDialog() {
        return showWifiDialog;
    }

    public void setShowWifiDialog(boolean showWifiDialog) {
        this.showWifiDialog = showWifiDialog;
    }

    /**
     * Called after items are appended to the playing list: the panel's next and previous follow.
     */
    public void refreshPlayList() {
        playerControls.updateNavButtons();
    }

    /**
     * List play mode shows the panel's skip and navigation buttons, which a live stream hides.
     */
    public void setListPlayMode(boolean listMode) {
        // Only turning list mode on does anything here; false leaves the buttons as they are.
        if (listMode) {
            playerControls.showSkipButtons();
        }
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void clearProgressListener() {
        progressListener = null;
    }

    /**
     * 1470 is the song list: "chooseProgress" is the chosen song's place in the item ("id") as a
     * fraction of the list's "duration"; the current item seeks there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to SocialManager first, because share targets return through it.
        socialManager.onActivityResult(requestCode, resultCode, data);
        // The seek applies only if the song list's item is still the one playing.
        if (requestCode == 1470 && resultCode == RESULT_OK && data != null && audioService != null
                && audioService.getCurrentId().equals(data.getStringExtra("id"))) {
            long duration = data.getLongExtra("duration", audioService.getDuration());
            // For example, chooseProgress 0.25 with duration 1200000 gives 300000. A missing
            // fraction gives 0, the start, and a missing duration falls back to the service's.
            int position = (int) (data.getFloatExtra("chooseProgress", 0) * duration);
            audioService.seekTo(position);
            // The panel gets the same position, so the bar and time text move immediately.
            seekTo(position, (int) audioService.getDuration());
        }
    }
}
