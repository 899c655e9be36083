/*
 * Hosts the app's settings screen. The activity puts a preference fragment into its layout, turns
 * the toolbar's navigation icon into a back press, and turns off transition animations on finish
 * and on move to back. The fragment registers itself as click or change listener on each
 * preference from the XML tree. It seeds the switches and the start-page list from stored values
 * and routes clicks to other activities, often sending logged-out users to sign-in first. Login
 * state comes from the application's shared temp data, which onResume reads to show the avatar,
 * nickname, score and logout entry. Update checks, cache clearing and logout run through dialogs
 * and asynchronous callbacks.
 */
package cn.calsavia.easyfm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.VersionBean;
import cn.calsavia.easyfm.fragment.NotificationFragment;
import cn.calsavia.easyfm.http.ApkDownloader;
import cn.calsavia.easyfm.http.RetrofitClient;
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
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        // The fragment is added with replace on every onCreate, so after recreation a fresh
        // SettingsFragment takes the container instead of being added alongside the restored one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        setActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // The click listener is set on the toolbar itself and leads to navigateBack, which
        // performs an ordinary back press.
        toolbar.setNavigationOnClickListener(v -> {
            navigateBack(v);
        });
    }

    private void navigateBack(View ignored) {
        onBackPressed();
    }

    @Override
    public void finish() {
        // Passing 0, 0 right after finish suppresses the exit animation, so the screen closes
        // without a transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        // The same zero-animation override, applied before the task is moved to the back.
        overridePendingTransition(0, 0);
        return super.moveTaskToBack(nonRoot);
    }

    /**
     * The fragment is its own click and change listener. Both callbacks identify the preference by
     * comparing it against the fields captured in onCreatePreferences, so each field must be
     * assigned before its listener is attached.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat
            implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        /**
         * A field stays null if the XML lacks its key. Every use below either checks for null or
         * is reached only through a listener attached to a non-null preference.
         */
        private Preference userPref, checkInPref, messagePref, timeClosePref;
        private ListPreference launchSettingPref;
        private Preference shopPref, alarmPref, dedicatePref, aiHelperPref, bindPref;
        private SwitchPreferenceCompat autoPlayPref;
        private SwitchPreferenceCompat wifiStatePref;
        private SwitchPreferenceCompat missionTipPref;
        private Preference clearCachePref, versionPref, rateUsPref, logoutPref;

        /**
         * Holds the last score fetched by loadUserScore. It stays 0 until a response with a data
         * object arrives, and it is passed to the exchange screen as the "score" extra.
         */
        private int score = 0;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Load the preferences from an XML resource
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
            // Each lookup is guarded because findPreference returns null when the key is absent
            // from the resource.
            userPref = findPreference("user");
            if (userPref != null) {
                userPref.setOnPreferenceClickListener(this);
            }

            checkInPref = findPreference("checkIn");
            if (checkInPref != null) {
                checkInPref.setOnPreferenceClickListener(this);
            }

            messagePref = findPreference("message");
            if (messagePref != null)
                messagePref.setOnPreferenceClickListener(this);

            timeClosePref = findPreference("timeClose");
            if (timeClosePref != null) {
                timeClosePref.setOnPreferenceClickListener(this);
            }

            // The stored int is used as a position in the list's entries through setValueIndex,
            // and defaults to 1 when nothing has been saved.
            launchSettingPref = findPreference("launchSetting");
            if (launchSettingPref != null) {
                launchSettingPref.setValueIndex(
                        PreferenceUtils.getIntOrDefault(getContext(), "launchSetting", 1)
                );

                // The new value is matched against four label strings and saved as 0 to 3 in that
                // order. Returning false for any other value keeps the list's current value.
                // Example: picking the podcasts label stores 2, so the next load selects entry 2.
                launchSettingPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if (newValue.equals(getString(R.string.discover))) {
                        PreferenceUtils.putInt2(getContext(), "launchSetting", 0);
                        return true;
                    }
                    if (newValue.equals(getString(R.string.radio))) {
                        PreferenceUtils.putInt2(getContext(), "launchSetting", 1);
                        return true;
                    }
                    if (newValue.equals(getString(R.string.podcasts))) {
                        PreferenceUtils.putInt2(getContext(), "launchSetting", 2);
                        return true;
                    }
                    if (newValue.equals(getString(R.string.library))) {
                        PreferenceUtils.putInt2(getContext(), "launchSetting", 3);
                        return true;
                    }

                    return false;
                });
            }

            alarmPref = findPreference("alarm");
            if (alarmPref != null) {
                alarmPref.setOnPreferenceClickListener(this);
            }

            shopPref = findPreference("shop");
            if (shopPref != null) {
                shopPref.setOnPreferenceClickListener(this);
            }

            dedicatePref = findPreference("dedicate");
            if (dedicatePref != null) {
                dedicatePref.setOnPreferenceClickListener(this);
            }

            aiHelperPref = findPreference("aiHelper");
            if (aiHelperPref != null) {
                aiHelperPref.setOnPreferenceClickListener(this);
            }

            bindPref = findPreference("bind");
            if (bindPref != null) {
                bindPref.setOnPreferenceClickListener(this);
            }

            // The switches read app-level keys ("auto", "wifi", "showMissionTip") that differ from
            // the preference keys, and onPreferenceChange writes the same keys back. The context
            // check is needed because the read takes a context. Mission tips default to on; the
            // other two default to off.
            autoPlayPref = findPreference("autoPlay");
            if (autoPlayPref != null && getContext() != null) {
                autoPlayPref.setChecked(
                        PreferenceUtils.getBoolean2(getContext(), "auto", false)
                );
                autoPlayPref.setOnPreferenceChangeListener(this);
            }

            wifiStatePref = findPreference("wifiState");
            if (wifiStatePref != null && getContext() != null) {
                wifiStatePref.setChecked(
                        PreferenceUtils.getBoolean2(getContext(), "wifi", false)
                );
                wifiStatePref.setOnPreferenceChangeListener(this);
            }

            missionTipPref = findPreference("missionTip");
            if (missionTipPref != null && getContext()!= null) {
                missionTipPref.setChecked(
                        PreferenceUtils.getBoolean2(getContext(), "showMissionTip", true)
                );
                missionTipPref.setOnPreferenceChangeListener(this);
            }

            // The summary shows the current cache size. If measuring throws, the error is printed
            // and the summary keeps its XML value.
            clearCachePref = findPreference("clearCache");
            if (clearCachePref != null && getContext() != null) {
                try {
                    clearCachePref.setSummary(
                            FileSizeUtils.formatSize(CacheUtil.getCacheSize(getContext()))
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearCachePref.setOnPreferenceClickListener(this);
            }

            // The summary is a fixed string set here, not read from package info.
            versionPref = findPreference("version");
            if (versionPref != null) {
                versionPref.setOnPreferenceClickListener(this);
                versionPref.setSummary("10.3.0");
            }

            rateUsPref = findPreference("rateUs");
            if (rateUsPref != null)
                rateUsPref.setOnPreferenceClickListener(this);

            logoutPref = findPreference("logout");
            if (logoutPref != null) {
                logoutPref.setOnPreferenceClickListener(this);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Runs on every resume, so returning from the sign-in or profile screens refreshes the
            // entry. When the user is logged out, the user entry keeps whatever title and icon it
            // last had.
            if (EZFMApplication.getInstance().getTempData().isLogin() && userPref != null) {
                // show userinfo
                Glide.with(EZFMApplication.getInstance())
                        .load(EZFMApplication.getInstance()
                                .getTempData().getAvatar())
                        .apply(RequestOptions.circleCropTransform()).into(
                        new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable d, Transition<? super Drawable> transition) {
                                userPref.setIcon(d);
                            }
                        }
                );
                userPref.setTitle(EZFMApplication.getInstance()
                        .getTempData()
                        .getNickname());
                // Each resume starts a fresh network request for the score.
                loadUserScore();
            }
            // The logout entry is visible only while the user is logged in.
            if (logoutPref != null) {
                logoutPref.setVisible(EZFMApplication.getInstance().getTempData().isLogin());
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Branches compare identity against the stored fields. Several actions require login
            // and otherwise open the sign-in screen; shop and dedicate also show a prompt toast.
            // The method always returns true, marking the click as handled.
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
                // Clears the new-notification flag and closes the settings screen. It then posts
                // the hide event and asks the main activity to show a notification fragment built
                // with argument 0.
                if (getActivity() != null) {
                    PreferenceUtils.putBoolean2(getActivity(), "KEY_NEW_NOTIFICATION", false);
                    getActivity().finish();
                }
                EventBus.getDefault().post("KEY_HIDE_NOTIFICATION");
                EZFMApplication.getInstance().getMainActivity()
                        .showFragment(NotificationFragment.newInstance(0));
            } else if (preference == timeClosePref) {
                startActivity(new Intent(getActivity(), TimerActivity.class));
            } else if (preference == alarmPref) {
                startActivity(new Intent(getContext(), AlarmActivity.class));
            } else if (preference == shopPref) {
                if (EZFMApplication.getInstance().getTempData().isLogin()) {
                    Intent intent = new Intent(getContext(), ExchangeActivity.class);
                    intent.putExtra("score", score);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), SignInActivity.class));
                    Toast.makeText(getContext(),
                            R.string.prompt_login_first, Toast.LENGTH_SHORT).show();
                }
            } else if (preference == dedicatePref) {
                if (EZFMApplication.getInstance().getTempData().isLogin()) {
                    startActivity(new Intent(getContext(), VodActivity.class));
                } else {
                    startActivity(new Intent(getContext(), SignInActivity.class));
                    Toast.makeText(getContext(),
                            R.string.prompt_login_first, Toast.LENGTH_SHORT).show();
                }
            } else if (preference == aiHelperPref) {
                // Not gated on login. The page address carries the session id as is and the
                // nickname URL-encoded, and it is handed to the web view screen as the "url"
                // extra.
                Intent intent = new Intent(getContext(), CommonWebView.class);
                String url = "https://web-access.guoranbot.com/?id=150&userId=" +
                        EZFMApplication.getInstance().getTempData().getSession();

                url += "&userName=" + Uri.encode(EZFMApplication.getInstance().getTempData().getNickname());
                intent.putExtra("url", url);
                startActivity(intent);
            } else if (preference == bindPref) {
                if (EZFMApplication.getInstance().getTempData().isLogin()) {
                    Intent intent = new Intent(getContext(), ThirdBindActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getContext(), SignInActivity.class));
                }
            } else if (preference == clearCachePref) {
                if (getContext() != null) {
                    // The cache is cleared only after confirmation. The summary is then recomputed
                    // from storage, so it shows what remains rather than assuming zero; cancel
                    // only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.setting_clear_cache);
                    builder.setPositiveButton(R.string.label_confirm, (dialog, which) -> {
                        CacheUtil.clearCache(getContext());
                        try {
                            clearCachePref.setSummary(
                                    FileSizeUtils.formatSize(CacheUtil.getCacheSize(getContext()))
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    builder.setNegativeButton(R.string.label_cancel,
                            (dialog, which) -> ignoreDialogClick(dialog, which));
                    builder.show();
                }
            } else if (preference == versionPref) {
                checkForUpdate();
            } else if (preference == rateUsPref) {
                try {
                    // Opens the app's store listing through a chooser. If launching throws, a
                    // no-market toast is shown instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=cn.calsavia.easyfm"));
                    Intent chooser = Intent.createChooser(intent,
                            getString(R.string.setting_ezfm));
                    startActivity(chooser);
                } catch (Exception e) {
                    Toast.makeText(getContext(), R.string.prompt_no_market, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else if (preference == logoutPref) {
                // The server logout is requested asynchronously, and the local temp data is
                // cleared right after the call is issued, without waiting for the callback. On
                // success the result is shown and the activity goes back; on error the message is
                // shown as a toast.
                if (getActivity() != null && EZFMApplication.getInstance().getTempData().isLogin()) {
                    EZFMApplication.getInstance().getUserPlatform().logout(
                            getActivity(),
                            EZFMApplication.getInstance().getTempData().getSession(),
                            new ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    handleLogoutResult((EmptyResultEntity) o);
                                }

                                public void handleLogoutResult(EmptyResultEntity entity) {
                                    ResultNotifier.showResult(getContext(), entity);
                                    getActivity().onBackPressed();
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    ToastUtils.showToast(getContext(), throwable.getMessage());
                                }
                            });
                    EZFMApplication.getInstance().getTempData().logout();
                }
            }
            return true;
        }

        /**
         * Requests the user's score and shows it in the shop summary. The parameters go into a map
         * first so the signature covers sessionId, app and date. The sign is added only
         * afterwards, so it is not part of its own input.
         */
        private void loadUserScore() {
            Map<String, String> map = new HashMap<>();
            String userSessionId = EZFMApplication.getInstance().getTempData().getSession();
            map.put("sessionId", userSessionId);
            map.put("app", "ezfm");
            // The date is formatted as eight digits, year then month then day. The locale only
            // fixes the formatting; the day itself is taken in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String dateText = format.format(System.currentTimeMillis());
            map.put("date", dateText);
            String sign = SecurityUtil.getSignForCredit(getContext(), map);
            map.put("sign", sign);

            // The request goes to a fixed absolute address. sessionId, date and sign are read back
            // from the map, so they are exactly the values that were signed.
            RetrofitClient.getInstance()
                    .newStringApi()
                    .getSignedStatus("https://hyajifen.meldingcloud.com/v1/user/getUserInfo",
                            map.get("sessionId"),
                            "ezfm",
                            map.get("date"),
                            map.get("sign"))
                    .enqueue(new retrofit2.Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A body that is not valid JSON, or that lacks a data object, leaves
                            // score and summary unchanged. optInt yields 0 if data has no usable
                            // score.
                            try {
                                if (response.body() != null) {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    JSONObject dataObj = jsonObject.optJSONObject("data");
                                    if (dataObj != null && shopPref != null) {
                                        score = dataObj.optInt("score");
                                        shopPref.setSummary(
                                                getString(R.string.label_score_with, score)
                                        );
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Network failures are ignored, so the summary keeps its previous text.
                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
        }

        /**
         * Used as the cancel handler; the dialog closes on its own when the button is tapped.
         */
        private static void ignoreDialogClick(DialogInterface dlg, int which) {

        }

        /**
         * Asks the version checker whether an update exists and, if so, offers a non-cancelable
         * dialog. Confirming replaces it with a download progress dialog. The method returns early
         * when the fragment is detached, because the dialogs need an activity.
         */
        private void checkForUpdate() {
            if (getActivity() == null) {
                return;
            }
            VersionChecker.checkVersion(getActivity(), new VersionChecker.VersionCheckListener() {
                @Override
                public void onUpdateAvailable(VersionBean version) {
                    // A null version is treated as nothing to offer.
                    if (version == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.version_new);
                    builder.setMessage(version.getMessage());
                    builder.setCancelable(false);
                    // The progress dialog is built up front so the update button and the download
                    // callbacks share one instance. Its cancel button stops the downloader.
                    ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle(R.string.label_downloading);
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.label_cancel),
                            (dlg, which) -> cancelDownload(dlg, which)
                    );
                    builder.setPositiveButton(
                            R.string.label_update,
                            (dlg, which) -> confirmUpdate(progressDialog, version, dlg, which)
                    );
                    builder.setNegativeButton(
                            R.string.label_cancel,
                            (dlg, which) -> dismissDialog(dlg, which)
                    );
                    builder.show();
                }

                // Cancels through ApkDownloader.newInstance(), the same entry point used to start
                // the download.
                private static void cancelDownload(DialogInterface dialogInterface, int which) {
                    ApkDownloader.newInstance().cancel();
                }

                // Runs when the user taps update. The activity is captured before anything else so
                // later callbacks never depend on the fragment.
                private void confirmUpdate(ProgressDialog progressDialog,
                                           VersionBean version,
                                           DialogInterface dlg,
                                           int which) {
                    // The download can outlast this fragment's attachment, so its callbacks use the
                    // activity it was started from.
                    final Activity activity = getActivity();
                    // The update dialog is dismissed before the progress dialog is shown, so only
                    // one dialog is on screen.
                    dlg.dismiss();
                    progressDialog.show();
                    DownloadListener listener = new DownloadListener() {
                        // The progress message reads as the formatted current size, a slash, then
                        // the formatted total.
                        private static void showProgress(ProgressDialog dlg,
                                                         long curL,
                                                         long maxL) {
                            String current = FileSizeUtils.formatSize(curL);
                            String max = FileSizeUtils.formatSize(maxL);
                            dlg.setMessage(current + "/" + max);
                        }

                        // The callback supplies max before curr, while showProgress takes the
                        // current value first, so the arguments are swapped when passed on.
                        @Override
                        public void onDownloadProgress(String id, long max, long curr) {
                            // Download callbacks may arrive off the main thread, so each UI change
                            // is posted through the captured activity.
                            activity.runOnUiThread(() -> {
                                showProgress(progressDialog, curr, max);
                            });
                        }

                        @Override
                        public void onError(String msg) {
                            activity.runOnUiThread(() ->
                                    showError(progressDialog)
                            );
                        }

                        // Closes the progress dialog and shows an update-error toast through the
                        // captured activity, since the fragment may be detached by then.
                        private void showError(ProgressDialog progressDialog) {
                            progressDialog.dismiss();
                            ToastUtils.showToast(activity,
                                    activity.getString(R.string.update_error));
                        }

                        // Start, pause and cancel need no UI change here; a user cancel is handled
                        // by the progress dialog's button.
                        @Override
                        public void onStart(String id) {

                        }

                        @Override
                        public void onPause(String id) {
                        }

                        @Override
                        public void onComplete(String id) {
                            // On completion only the progress dialog is closed; handling of the
                            // downloaded file is left to the downloader.
                            activity.runOnUiThread(progressDialog::dismiss);
                        }

                        @Override
                        public void onCancel(String id) {

                        }
                    };
                    // The captured activity is passed as the downloader's context.
                    ApkDownloader.newInstance().startDownload(
                            version.getDownloadUrl(),
                            listener,
                            activity
                    );
                }

                // Closes the update dialog without starting a download.
                private static void dismissDialog(DialogInterface dlg, int which) {
                    dlg.dismiss();
                }

                // Reached when no newer version is found, and only shows a toast.
                @Override
                public void onUpToDate() {
                    ToastUtils.showToast(getActivity(),
                            getString(R.string.newest_version));
                }
            });
        }

        /**
         * Persists switch changes under the same keys read in onCreatePreferences. The mission tip
         * flag is also copied into the shared temp data so it takes effect without rereading
         * storage. Returns true even without a context, so the switch still toggles although
         * nothing is saved.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (getContext() != null) {
                if (preference == autoPlayPref) {
                    PreferenceUtils.putBoolean2(getContext(),
                            "auto",
                            (boolean) newValue
                    );
                } else if (preference == wifiStatePref) {
                    PreferenceUtils.putBoolean2(getContext(),
                            "wifi",
                            (boolean) newValue
                    );
                } else if (preference == missionTipPref) {
                    PreferenceUtils.putBoolean2(getContext(),
                            "showMissionTip",
                            (boolean) newValue
                    );
                    EZFMApplication.getInstance().getTempData()
                            .setShowMissionTip((Boolean) newValue);
                }
            }
            return true;
        }
    }

}
