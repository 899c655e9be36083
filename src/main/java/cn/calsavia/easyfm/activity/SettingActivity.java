/*
 * Runs the settings screen. It binds DownloadService while the screen lives, shows the version and
 * cache size, keeps three preference-backed switches, and routes each row to another screen or an
 * action. A version check runs once on load to reveal a red dot. Clicking the version row runs the
 * check again, and if an update is available the user gets a prompt that drives ApkDownloader with
 * a progress dialog. Logout uploads history through the application first, then calls the user
 * platform logout and clears the local session. onResume rebuilds the player label each time the
 * screen returns.
 */
package cn.calsavia.easyfm.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.dialog.AgreementDialog;
import cn.calsavia.easyfm.entity.VersionBean;
import cn.calsavia.easyfm.http.ApkDownloader;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.service.DownloadService;
import cn.calsavia.easyfm.utils.CacheUtil;
import cn.calsavia.easyfm.utils.FileSizeUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.utils.VersionChecker;

import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.model.EmptyResultEntity;
import com.google.android.material.snackbar.Snackbar;

/**
 * Serves as its own ServiceConnection for the DownloadService binding made in initView. Both
 * connection callbacks do nothing, so the binding matters only because it keeps the bound service
 * alive.
 */
public class SettingActivity extends BaseActivity implements ServiceConnection {
    private LinearLayout rootLayout;
    private SwitchCompat autoSwitch;
    private SwitchCompat wifiSwitch;
    private SwitchCompat missionTipSwitch;
    private ImageView redPoint;
    private TextView infoText;

    private TextView cacheSizeText;
    private LinearLayout clearCacheLayout;
    private LinearLayout playerLayout;
    private TextView aboutUsText;
    private Button logoutButton;
    private TextView feedbackText;
    private TextView rateText;
    private TextView accountBindText;
    private TextView aiText;
    private LinearLayout versionLayout;
    private TextView clockText;
    private TextView currentPlayerText;
    private TextView agreementText;

    @Override
    public String getTitleText() {
        // The title is the entry at index 7 of the setting string array.
        return getResources().getStringArray(R.array.setting)[7];
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        rootLayout = findViewById(R.id.whole_view);
        autoSwitch = findViewById(R.id.switch_setting_auto);
        wifiSwitch = findViewById(R.id.switch_wifi_state);
        missionTipSwitch = findViewById(R.id.switch_show_mission_tip);
        redPoint = findViewById(R.id.iv_setting_red_point);
        infoText = findViewById(R.id.tv_setting_info);
        cacheSizeText = findViewById(R.id.tv_cache_size);
        clearCacheLayout = findViewById(R.id.ll_clear_cache);
        aboutUsText = findViewById(R.id.tv_about_us);
        logoutButton = findViewById(R.id.button_log_out);
        feedbackText = findViewById(R.id.button_feedback);
        rateText = findViewById(R.id.button_rate_ez);
        accountBindText = findViewById(R.id.button_account_bind);
        versionLayout = findViewById(R.id.ll_version);
        clockText = findViewById(R.id.button_clock);
        playerLayout = findViewById(R.id.button_choose_player);
        currentPlayerText = findViewById(R.id.text_current_player);
        agreementText = findViewById(R.id.button_agreement);
        aiText = findViewById(R.id.button_ai);
        // BIND_AUTO_CREATE creates the service if it is not running; unbindService in onDestroy
        // releases this binding.
        Intent serviceIntent = new Intent(this, DownloadService.class);
        bindService(serviceIntent, this, BIND_AUTO_CREATE);
    }

    @Override
    public void initData() {
        infoText.setText(String.format("v%s", "10.3.0"));
        // If reading the cache size fails, the stack trace is printed and the text view keeps its
        // layout default.
        try {
            cacheSizeText.setText(FileSizeUtils.formatSize(CacheUtil.getCacheSize(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearCacheLayout.setOnClickListener(this::onClearCacheClick);
        // Switch states are loaded before their listeners are attached, so loading them does not
        // write the same values back. Defaults are off for auto and wifi and on for
        // showMissionTip.
        autoSwitch.setChecked(PreferenceUtils.getBoolean2(this, "auto", false));
        wifiSwitch.setChecked(PreferenceUtils.getBoolean2(this, "wifi", false));
        missionTipSwitch.setChecked(PreferenceUtils.getBoolean2(this, "showMissionTip", true));
        autoSwitch.setOnCheckedChangeListener(this::onAutoChanged);
        missionTipSwitch.setOnCheckedChangeListener(this::onMissionTipChanged);
        wifiSwitch.setOnCheckedChangeListener(this::onWifiChanged);
        aboutUsText.setOnClickListener(this::onAboutUsClick);
        logoutButton.setOnClickListener(this::onLogoutClick);
        feedbackText.setOnClickListener(this::onFeedbackClick);
        rateText.setOnClickListener(this::onRateClick);
        accountBindText.setOnClickListener(this::onAccountBindClick);
        agreementText.setOnClickListener(this::onAgreementClick);
        // This check on open only reveals the red dot when an update exists; the update prompt
        // comes only from checkUpdate.
        VersionChecker.checkVersion(this, new VersionChecker.VersionCheckListener() {
            @Override
            public void onUpdateAvailable(VersionBean version) {
                redPoint.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpToDate() {
                // ignore
            }
        });
        versionLayout.setOnClickListener(this::onVersionClick);
        clockText.setOnClickListener(this::onClockClick);
        playerLayout.setOnClickListener(this::onPlayerClick);
        aiText.setOnClickListener(this::onAiClick);
    }

    /**
     * Asks for confirmation first; only the positive button clears the cache.
     */
    private void onClearCacheClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_clear_cache);
        builder.setPositiveButton(R.string.label_confirm, this::clearCache);
        builder.setNegativeButton(R.string.label_cancel, SettingActivity::ignoreDialog);
        builder.show();
    }

    /**
     * The size is read again after clearing instead of being set to zero, so the label shows
     * whatever CacheUtil still counts.
     */
    private void clearCache(DialogInterface dialog, int which) {
        CacheUtil.clearCache(this);
        try {
            cacheSizeText.setText(FileSizeUtils.formatSize(CacheUtil.getCacheSize(this)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the switch state under "auto"; both branches amount to writing isChecked.
     */
    private void onAutoChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { // auto
            PreferenceUtils.putBoolean2(this, "auto", true);
        } else {
            PreferenceUtils.putBoolean2(this, "auto", false);
        }
    }

    /**
     * Besides the preference, the value is written into the application's temp data, so both
     * copies hold the same setting.
     */
    private void onMissionTipChanged(CompoundButton buttonView, boolean isChecked) {
        PreferenceUtils.putBoolean2(this, "showMissionTip", isChecked);
        EZFMApplication.getInstance().getTempData().setShowMissionTip(isChecked);
    }

    /**
     * Stores the switch state under "wifi" in the same way as onAutoChanged.
     */
    private void onWifiChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) { // wifi
            PreferenceUtils.putBoolean2(this, "wifi", true);
        } else {
            PreferenceUtils.putBoolean2(this, "wifi", false);
        }
    }

    private void onAboutUsClick(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    /**
     * The history upload runs first, and logoutAccount follows on both success and failure, so a
     * failed upload does not block logout.
     */
    private void onLogoutClick(View view) {
        EZFMApplication.getInstance().uploadHistory(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                logoutAccount();
            }

            @Override
            public void onFail(String error) {
                logoutAccount();
            }
        });
    }

    /**
     * Logged-in users open feedback; everyone else is sent to SignInActivity. onAccountBindClick
     * uses the same check.
     */
    private void onFeedbackClick(View view) {
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    /**
     * Opens this package's store details page through a chooser. Any exception while building or
     * starting it shows a Snackbar on rootLayout instead.
     */
    private void onRateClick(View view) {
        try {
            Intent rate = new Intent(Intent.ACTION_VIEW);
            rate.setData(Uri.parse("market://details?id=cn.calsavia.easyfm"));
            startActivity(Intent.createChooser(rate, getString(R.string.setting_ezfm)));
        } catch (Exception e) {
            Snackbar.make(rootLayout, R.string.prompt_no_market, Snackbar.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void onAccountBindClick(View view) {
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            startActivity(new Intent(this, ThirdBindActivity.class));
        } else {
            startActivity(new Intent(this, SignInActivity.class));
        }
    }

    private void onAgreementClick(View view) {
        AgreementDialog dialog = new AgreementDialog(this);
        dialog.setOnDismissListener(DialogInterface::dismiss);
        dialog.show();
    }

    private void onVersionClick(View view) {
        // check update
        checkUpdate();
    }

    private void onClockClick(View view) {
        startActivity(new Intent(this, AlarmActivity.class));
    }

    private void onPlayerClick(View view) {
        startActivity(new Intent(this, ChoosePlayerActivity.class));
    }

    /**
     * Passes a web address to CommonWebView under the "url" extra. The session goes in as userId,
     * and the nickname goes through Uri.encode so spaces and non-ASCII characters are
     * percent-encoded.
     */
    private void onAiClick(View view) {
        Intent intent = new Intent(this, CommonWebView.class);
        intent.putExtra("url", "https://web-access.guoranbot.com/?id=150&userId=" +
                EZFMApplication.getInstance().getTempData().getSession() +
                "&userName=" + Uri.encode(EZFMApplication.getInstance().getTempData().getNickname()));
        startActivity(intent);
    }

    /**
     * Does nothing when used as the cancel handler, because AlertDialog already dismisses itself
     * after any button press.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {
        // ignore
    }

    /**
     * Triggered from the version row. An available update builds a non-cancelable prompt with
     * update and cancel buttons; an up-to-date result only shows a toast.
     */
    private void checkUpdate() {
        VersionChecker.checkVersion(this, new VersionChecker.VersionCheckListener() {
            @Override
            public void onUpdateAvailable(VersionBean version) {
                // A null version gives no prompt at all.
                if (null == version) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                builder.setTitle(R.string.version_new);
                builder.setMessage(version.getMessage());
                builder.setCancelable(false);
                // The progress dialog is created here but shown only after the update button is
                // pressed; its cancel button calls cancel on an ApkDownloader instance.
                ProgressDialog progressDialog = new ProgressDialog(SettingActivity.this);
                progressDialog.setTitle(R.string.label_downloading);
                progressDialog.setCancelable(false);
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.label_cancel), (dialog, which) -> cancelDownload(dialog, which));
                builder.setPositiveButton(R.string.label_update, (dialog, which) -> startDownload(progressDialog, version, dialog, which));
                builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> dismissDialog(dialog, which));
                builder.show();
            }

            private static void cancelDownload(DialogInterface dialog, int which) {
                ApkDownloader.newInstance().cancel();
            }

            // Closes the prompt, shows the progress dialog, then downloads
            // version.getDownloadUrl(). Every listener callback that changes the dialog posts
            // through runOnUiThread, since dialogs must be changed on the main thread.
            private void startDownload(ProgressDialog progressDialog, VersionBean version, DialogInterface dialog, int which) {
                dialog.dismiss();
                progressDialog.show();

                ApkDownloader.newInstance().startDownload(version.getDownloadUrl(), new DownloadListener() {
                    @Override
                    public void onStart(String url) {
                        // ignore
                    }

                    @Override
                    public void onDownloadProgress(String url, long totalSize, final long downloadedSize) {
                        runOnUiThread(() -> updateProgress(progressDialog, downloadedSize, totalSize));
                    }

                    // The message shows the downloaded size over the total size, both formatted by
                    // FileSizeUtils.
                    private static void updateProgress(ProgressDialog progressDialog, long downloadSize, long totalSize) {
                        progressDialog.setMessage(FileSizeUtils.formatSize(downloadSize) + "/" + FileSizeUtils.formatSize(totalSize));
                    }

                    @Override
                    public void onPause(String url) {
                        // ignore
                    }

                    // Completion only dismisses the progress dialog; nothing in this listener acts
                    // on the downloaded file.
                    @Override
                    public void onComplete(String url) {
                        runOnUiThread(progressDialog::dismiss);
                    }

                    @Override
                    public void onError(String url) {
                        // Errors dismiss the dialog and show the update_error toast; pause and
                        // cancel events are ignored.
                        runOnUiThread(() -> showDownloadError(progressDialog));
                    }

                    private void showDownloadError(ProgressDialog progressDialog) {
                        progressDialog.dismiss();
                        ToastUtils.showToast(SettingActivity.this, getString(R.string.update_error));
                    }

                    @Override
                    public void onCancel(String url) {
                        // ignore
                    }
                }, SettingActivity.this);
            }

            private static void dismissDialog(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            @Override
            public void onUpToDate() {
                ToastUtils.showToast(SettingActivity.this, getString(R.string.newest_version));
            }
        });
    }

    /**
     * Calls the user platform logout with the current session. Its success callback shows the
     * returned message and finishes the screen; errors are ignored. getTempData().logout() runs
     * once the call returns, outside both callbacks, so local session data is cleared whatever the
     * outcome.
     */
    private void logoutAccount() {
        EZFMApplication.getInstance().getUserPlatform().logout(this, EZFMApplication.getInstance().getTempData().getSession(), new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                EmptyResultEntity result = (EmptyResultEntity) data;
                ToastUtils.showToast(SettingActivity.this, result.getMessage());
                SettingActivity.this.finish();
            }

            @Override
            public void onError(Throwable t) {
                // ignore
            }
        });
        EZFMApplication.getInstance().getTempData().logout();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // ignore
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // ignore
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in initView.
        unbindService(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Compares the stored preferred player (default 1) with the one the running audio service
        // reports. When they match, the label names the player: 0 gives the ijkplayer string and
        // any other value gives exoplayer. When they differ, the label prefixes a restart prompt,
        // e.g. stored 0 while the service reports 1 names ijkplayer.
        int currentPlayer = PreferenceUtils.getIntOrDefault(this, "KEY_PREFER_PLAYER", 1);
        if (currentPlayer == EZFMApplication.getInstance().getMainActivity().getAudioService().getPreferPlayer()) {
            if (currentPlayer == 0) {
                currentPlayerText.setText(R.string.ijkplayer);
            } else {
                currentPlayerText.setText(R.string.exoplayer);
            }
        } else {
            if (currentPlayer == 0) {
                currentPlayerText.setText(String.format("重启以切换成%s", getString(R.string.ijkplayer)));
            } else {
                currentPlayerText.setText(String.format("重启以切换成%s", getString(R.string.exoplayer)));
            }
        }
    }
}
