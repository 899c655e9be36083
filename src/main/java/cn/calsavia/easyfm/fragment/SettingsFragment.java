/*
 * Settings screen that loads the root preference XML, registers this fragment as click or change
 * listener on each entry it finds, and dispatches by comparing the incoming Preference object with
 * the stored fields. Switch values and the launch tab index are written through PreferenceUtils
 * under their own storage keys. onResume refreshes the user entry, the point score and the logout
 * entry from the application's login data. Entries that need an account send logged-out users to
 * the sign-in screen. The version entry runs an update check that can lead to an APK download
 * shown in a progress dialog.
 */
package cn.calsavia.easyfm.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.AlarmActivity;
import cn.calsavia.easyfm.activity.CheckInActivity;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.ExchangeActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.ThirdBindActivity;
import cn.calsavia.easyfm.activity.TimerActivity;
import cn.calsavia.easyfm.activity.UserInfoActivity;
import cn.calsavia.easyfm.activity.VodActivity;
import cn.calsavia.easyfm.entity.VersionBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.http.ApkDownloader;
import cn.calsavia.easyfm.listener.DownloadListener;
import cn.calsavia.easyfm.utils.CacheUtil;
import cn.calsavia.easyfm.utils.FileSizeUtils;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.ToastUtils;
import cn.calsavia.easyfm.utils.VersionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mitano.security.SecurityUtil;
import com.mitano.userplatform.callback.ResultCallback;
import com.mitano.userplatform.common.ResultNotifier;
import com.mitano.userplatform.model.EmptyResultEntity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsFragment extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private Preference userPref;
    private Preference checkInPref;
    private Preference messagePref;
    private Preference timeClosePref;
    private ListPreference launchSettingPref;
    private Preference alarmPref;
    private Preference shopPref;
    private Preference dedicatePref;
    private Preference aiHelperPref;
    private Preference bindPref;
    private SwitchPreferenceCompat autoPlayPref;
    private SwitchPreferenceCompat wifiStatePref;
    private SwitchPreferenceCompat missionTipPref;
    private Preference clearCachePref;
    private Preference versionPref;
    private Preference rateUsPref;
    private Preference logoutPref;
    /**
     * Points last read by loadUserScore. Stays 0 until a response is parsed and is passed as the
     * "score" extra to the exchange screen.
     */
    private int score = 0;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Preferences must be loaded from the XML before any findPreference call below; the
        // framework supplies s as the root key.
        setPreferencesFromResource(R.xml.root_preferences, s);
        //更改头像名称
        userPref = findPreference("user");
        // A key missing from the XML leaves its field null. The identity checks in
        // onPreferenceClick then never match it.
        if (userPref != null) {
            userPref.setOnPreferenceClickListener(this);
        }
        //签到
        checkInPref = findPreference("checkIn");
        if (checkInPref != null) {
            checkInPref.setOnPreferenceClickListener(this);
        }
        //消息
        messagePref = findPreference("message");
        if (messagePref != null) {
            messagePref.setOnPreferenceClickListener(this);
        }
        //定时关机
        timeClosePref = findPreference("timeClose");
        if (timeClosePref != null) {
            timeClosePref.setOnPreferenceClickListener(this);
        }
        //启动选项
        launchSettingPref = findPreference("launchSetting");
        if (launchSettingPref != null) {
            // The stored int is used as the list position, with 1 as the default. The listener
            // below writes 0 for discover, 1 for radio, 2 for podcasts and 3 for library, so the
            // list entries must be in that order for the saved choice to show again.
            launchSettingPref.setValueIndex(PreferenceUtils.getIntOrDefault(getContext(),"launchSetting",1));
            // Compares the new value with localized strings. A value that matches none of them
            // returns false, which rejects the change and leaves the stored index as it was.
            launchSettingPref.setOnPreferenceChangeListener( (preference, newValue) -> {
                if (newValue.equals(getString(R.string.discover))) {
                    PreferenceUtils.putInt2(getContext(), "launchSetting", 0);
                    return true;
                } else if (newValue.equals(getString(R.string.radio))) {
                    PreferenceUtils.putInt2(getContext(), "launchSetting", 1);
                    return true;
                } else if (newValue.equals(getString(R.string.podcasts))) {
                    PreferenceUtils.putInt2(getContext(), "launchSetting", 2);
                    return true;
                } else if (newValue.equals(getString(R.string.library))) {
                    PreferenceUtils.putInt2(getContext(), "launchSetting", 3);
                    return true;
                }
                return false;
            });
        }

        //闹钟
        alarmPref = findPreference("alarm");
        if (alarmPref != null) {
            alarmPref.setOnPreferenceClickListener(this);
        }
        //积分商城
        shopPref = findPreference("shop");
        if (shopPref != null) {
            shopPref.setOnPreferenceClickListener(this);
        }
        //点播
        dedicatePref = findPreference("dedicate");
        if (dedicatePref != null) {
            dedicatePref.setOnPreferenceClickListener(this);
        }
        //智能助手
        aiHelperPref = findPreference("aiHelper");
        if (aiHelperPref != null) {
            aiHelperPref.setOnPreferenceClickListener(this);
        }
        //账户绑定
        bindPref = findPreference("bind");
        if (bindPref != null) {
            bindPref.setOnPreferenceClickListener(this);
        }

        //自动播放
        autoPlayPref = findPreference("autoPlay");
        if (autoPlayPref != null && getContext() != null) {
            // The storage keys differ from the preference keys: "auto", "wifi" and
            // "showMissionTip". The defaults are false, false and true.
            autoPlayPref.setChecked(PreferenceUtils.getBoolean2(getContext(), "auto", false));
            autoPlayPref.setOnPreferenceChangeListener(this);
        }
        //WIFI播放
        wifiStatePref = findPreference("wifiState");
        if (wifiStatePref != null && getContext() != null) {
            wifiStatePref.setChecked(PreferenceUtils.getBoolean2(getContext(), "wifi", false));
            wifiStatePref.setOnPreferenceChangeListener(this);
        }
        //任务提示
        missionTipPref = findPreference("missionTip");
        if (missionTipPref != null && getContext() != null) {
            missionTipPref.setChecked(PreferenceUtils.getBoolean2(getContext(), "showMissionTip", true));
            missionTipPref.setOnPreferenceChangeListener(this);
        }

        //清除缓存
        clearCachePref = findPreference("clearCache");
        if (clearCachePref != null && getContext() != null) {
            // If computing or formatting the cache size throws, the summary stays unset, but the
            // click listener is still attached below.
            try {
                clearCachePref.setSummary(FileSizeUtils.formatSize(CacheUtil.getCacheSize(getContext())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            clearCachePref.setOnPreferenceClickListener(this);
        }

        //检查更新
        versionPref = findPreference("version");
        if (versionPref != null) {
            versionPref.setOnPreferenceClickListener(this);
            versionPref.setSummary("10.3.0");
        }

        //评价我们
        rateUsPref = findPreference("rateUs");
        if (rateUsPref != null) {
            rateUsPref.setOnPreferenceClickListener(this);
        }

        //注销
        logoutPref = findPreference("logout");
        if (logoutPref != null) {
            logoutPref.setOnPreferenceClickListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only for a logged-in user. Otherwise the user entry keeps whatever title and icon
        // it already has.
        if (EZFMApplication.getInstance().getTempData().isLogin() && userPref != null) {
            // Loads the avatar through the application context with a circle crop, so the request
            // is not tied to this fragment's lifecycle.
            Glide.with(EZFMApplication.getInstance()).load(EZFMApplication.getInstance().getTempData().getAvatar())
                    .apply( RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    // Called when the image is ready, which can happen after onResume has
                    // returned.
                    userPref.setIcon(resource);
                }
            });
            userPref.setTitle(EZFMApplication.getInstance().getTempData().getNickname());
            //获取积分
            loadUserScore();
        }
        if (logoutPref != null) {
            // Recomputed on every resume, so the logout entry disappears once the screen returns
            // after logging out.
            logoutPref.setVisible(EZFMApplication.getInstance().getTempData().isLogin());
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Identity comparisons against the stored fields. A null field never matches.
        if (userPref == preference) {
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                startActivity(new Intent(getContext(), UserInfoActivity.class));
            } else {
                startActivity(new Intent(getContext(), SignInActivity.class));
            }
        } else if (preference == checkInPref) {
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                startActivity(new Intent(getContext(), CheckInActivity.class));
            } else {
                startActivity(new Intent(getContext(), SignInActivity.class));
            }
        } else if (messagePref == preference) {
            // Clears the new-notification flag and posts the "KEY_HIDE_NOTIFICATION" string to
            // EventBus subscribers. It then asks the main activity to show the notification list.
            PreferenceUtils.putBoolean2(getActivity(), "KEY_NEW_NOTIFICATION", false);
            EventBus.getDefault().post("KEY_HIDE_NOTIFICATION");
            EZFMApplication.getInstance().getMainActivity().showFragment(NotificationFragment.newInstance(0));
        } else if (preference == timeClosePref) {
            startActivity(new Intent(getActivity(), TimerActivity.class));
        } else if (preference == alarmPref) {
            startActivity(new Intent(getContext(), AlarmActivity.class));
        } else if (preference == shopPref) {
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                Intent shopIntent = new Intent(getContext(), ExchangeActivity.class);
                // Sends the cached score, which is 0 if loadUserScore has not answered yet.
                shopIntent.putExtra("score", score);
                startActivity(shopIntent);
            } else {
                startActivity(new Intent(getContext(), SignInActivity.class));
                Toast.makeText(getContext(), R.string.prompt_login_first, Toast.LENGTH_SHORT).show();
            }
        } else if (preference == dedicatePref) {
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                startActivity(new Intent(getContext(), VodActivity.class));
            } else {
                startActivity(new Intent(getContext(), SignInActivity.class));
                Toast.makeText(getContext(), R.string.prompt_login_first, Toast.LENGTH_SHORT).show();
            }
        } else if (preference == aiHelperPref) {
            Intent intent = new Intent(getContext(), CommonWebView.class);
            // Adds the session id and the URL-encoded nickname as query parameters, so spaces or
            // non-ASCII characters in the nickname do not break the query. Unlike the nearby
            // entries, this one is not gated on login.
            intent.putExtra("url", "https://web-access.guoranbot.com/?id=YOUR_BOT_ID&userId="
                    + EZFMApplication.getInstance().getTempData().getSession() + "&userName=" + Uri.encode(EZFMApplication.getInstance().getTempData().getNickname()));
            startActivity(intent);
        } else if (preference == bindPref) {
            if (EZFMApplication.getInstance().getTempData().isLogin()) {
                startActivity(new Intent(getContext(), ThirdBindActivity.class));
            } else {
                startActivity(new Intent(getContext(), SignInActivity.class));
            }
        } else if (preference == clearCachePref) {
            if (getContext() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.setting_clear_cache);
                // Confirming clears the cache through clearCacheConfirmed. Cancelling uses a
                // no-op, since an AlertDialog closes itself after a button click.
                builder.setPositiveButton(R.string.label_confirm, this::clearCacheConfirmed);
                builder.setNegativeButton(R.string.label_cancel, SettingsFragment::ignoreDialogClick);
                builder.show();
            }
        } else if (preference == versionPref) {
            checkForUpdate();
        } else if (preference == rateUsPref) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store page through a chooser. Any exception from startActivity
                // is caught and reported with the no-market prompt.
                intent.setData(Uri.parse("market://details?id=cn.calsavia.easyfm"));
                startActivity(Intent.createChooser(intent, getString(R.string.setting_ezfm)));
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.prompt_no_market, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (preference == logoutPref) {
            if (getActivity() != null && EZFMApplication.getInstance().getTempData().isLogin()) {
                // Sends the logout request with the current session. On success it shows the
                // server result and leaves the screen through onBackPressed; on error it shows the
                // exception message.
                EZFMApplication.getInstance().getUserPlatform().logout(getActivity(), EZFMApplication.getInstance().getTempData().getSession(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        onLogoutSuccess((EmptyResultEntity) data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getContext(), e.getMessage());
                    }

                    public void onLogoutSuccess(EmptyResultEntity result) {
                        ResultNotifier.showResult(getContext(), result);
                        getActivity().onBackPressed();
                    }
                });
                // Local login data is cleared right after the request is issued, not in the
                // callback. The local state is therefore logged out whatever the server answers.
                EZFMApplication.getInstance().getTempData().logout();
            }
        }
        // Every click is reported as handled, including preferences that matched no branch.
        return true;
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    private void clearCacheConfirmed(DialogInterface dialog, int which) {
        // Clears the cache first, then recomputes the size for the summary. If the recount throws,
        // the old summary stays.
        CacheUtil.clearCache(getContext());
        try {
            this.clearCachePref.setSummary(FileSizeUtils.formatSize(CacheUtil.getCacheSize(this.getContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取积分
    private void loadUserScore() {
        // The sign is computed from the map after sessionId, app and date are put, so it covers
        // those three values. The "sign" entry itself is added only afterwards.
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
        params.put("app", "ezfm");
        // Formats the current time in the device's default time zone as eight digits, year then
        // month then day.
        params.put("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()));
        params.put("sign", SecurityUtil.getSignForCredit(getContext(), params));

        // Each query value is read back from the same map that was signed, so the request carries
        // exactly the signed values.
        RetrofitClient.getInstance().newStringApi().getSignedStatus("https://points.example/v1/user/getUserInfo",
                params.get("sessionId"), "ezfm", params.get("date"), params.get("sign"))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.body() != null) {
                                // Expects a JSON object body with a "data" object. A body that is
                                // not valid JSON is caught below and leaves score unchanged.
                                JSONObject json = new JSONObject(response.body()).optJSONObject("data");
                                if (json != null && shopPref != null) {
                                    // optInt yields 0 when "score" is absent, so a data object
                                    // without it resets the score to 0.
                                    score = json.optInt("score");
                                    shopPref.setSummary(getString(R.string.label_score_with, score));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
    }

    //检查更新的方法
    private void checkForUpdate() {
        // Without an activity there is no context for the dialogs, so no check is made.
        if (getActivity() == null) {
            return;
        }
        VersionChecker.checkVersion(getActivity(), new VersionChecker.VersionCheckListener() {
            @Override
            public void onUpdateAvailable(final VersionBean versionBean) {
                // A null bean shows nothing, so the user sees neither a dialog nor a toast.
                if (versionBean == null) {
                    return;
                }
                AlertDialog.Builder updateDialog = new AlertDialog.Builder(getActivity());
                updateDialog.setTitle(R.string.version_new);
                updateDialog.setMessage(versionBean.getMessage());
                // Not cancelable, so the dialog closes only through the update or cancel button.
                updateDialog.setCancelable(false);

                //为了向待下载的action传递ProgressDialog而构造的外部变量
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(R.string.label_downloading);
                progressDialog.setCancelable(false);
                // The progress dialog cannot be dismissed by the back key. Its cancel button
                // closes it and calls cancel on ApkDownloader.newInstance().
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.label_cancel), (dialog, which) -> ApkDownloader.newInstance().cancel());

                updateDialog.setPositiveButton(R.string.label_update, (dialog, which) -> {
                    // The download can outlast this fragment's attachment, so its callbacks use the
                    // activity it was started from.
                    final Activity activity = getActivity();
                    // The update dialog is closed before the progress dialog opens, so only one
                    // dialog is visible.
                    dialog.dismiss();
                    progressDialog.show();
                    ApkDownloader.newInstance().startDownload(versionBean.getDownloadUrl(), new DownloadListener() {
                        @Override
                        public void onStart(String url) {
                        }

                        @Override
                        public void onError(String url) {
                            // Dialog and toast work is posted through runOnUiThread, so those
                            // views are touched only on the UI thread whatever thread the listener
                            // runs on.
                            activity.runOnUiThread(this::showDownloadError);
                        }

                        private void showDownloadError() {
                            progressDialog.dismiss();
                            ToastUtils.showToast(activity, activity.getString(R.string.update_error));
                        }

                        @Override
                        public void onCancel(String url) {
                        }

                        @Override
                        public void onPause(String url) {
                        }

                        @Override
                        public void onDownloadProgress(String url, long totalBytes, long bytes) {
                            // Each progress callback posts its own update, so the message shows
                            // the most recent pair handled on the UI thread.
                            activity.runOnUiThread(() -> showProgress(progressDialog, bytes, totalBytes));
                        }

                        private void showProgress(ProgressDialog dialog, long bytes, long totalBytes) {
                            // Shows the bytes downloaded so far, then the total size.
                            dialog.setMessage(FileSizeUtils.formatSize(bytes) + "/" + FileSizeUtils.formatSize(totalBytes));
                        }

                        @Override
                        public void onComplete(String url) {
                            // Completion only closes the progress dialog; nothing else happens
                            // here after a download finishes.
                            activity.runOnUiThread(progressDialog::dismiss);
                        }
                    }, activity);
                });
                updateDialog.setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss());
                updateDialog.show();
            }

            @Override
            public void onUpToDate() {
                // Toast shown when the checker reports that no newer version exists.
                ToastUtils.showToast(getActivity(), getString(R.string.newest_version));
            }
        });
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Without a context nothing is stored, but true is still returned, so the switch flips on
        // screen without being saved.
        if (getContext() != null) {
            if (preference == autoPlayPref) {
                // The casts assume each of these preferences is a switch that sends a Boolean
                // value.
                PreferenceUtils.putBoolean2(getContext(), "auto", (boolean) newValue);
            } else if (preference == wifiStatePref) {
                PreferenceUtils.putBoolean2(getContext(), "wifi", (boolean) newValue);
            } else if (preference == missionTipPref) {
                PreferenceUtils.putBoolean2(getContext(), "showMissionTip", (boolean) newValue);
                //同时更改tempData中的数据
                EZFMApplication.getInstance().getTempData().setShowMissionTip((boolean) newValue);
            }
        }
        // Returning true accepts every change, including ones for preferences no branch handles.
        return true;
    }
}
