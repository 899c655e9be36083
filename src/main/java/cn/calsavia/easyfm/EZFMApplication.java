/*
 * Holds the process-wide application object and the network calls several screens share for points
 * missions, play history and the push token. onCreate stores the instance, builds Temp and
 * restores it with initData, then creates the UserPlatform, so getInstance and getTempData only
 * work once the application has been created. loadMissions fills Temp's missions map and the
 * checked flag. completeMission looks ids up in that map, so a mission can only be reported after
 * a load has put its action there. Every request is asynchronous, and replies come back through
 * callbacks.
 */
package cn.calsavia.easyfm;

import android.app.Application;
import android.text.TextUtils;

import com.mitano.userplatform.UserPlatform;
import com.mitano.userplatform.common.DeviceInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitano.security.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java.util.Locale;

import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dao.HistoryDao;
import cn.calsavia.easyfm.entity.MissionDetailEntity;
import cn.calsavia.easyfm.entity.Temp;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.StringCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The application: holds the one instance that the rest of the app reaches through getInstance,
 * and the in-memory app state (Temp), restored from preferences at start.
 */
public class EZFMApplication extends Application {
    /** The app's id on the user platform (a placeholder: no real id is known). */
    private static final String USER_PLATFORM_APP_ID = "YOUR_USER_PLATFORM_APP_ID";
    /**
     * Set in onCreate; until then getInstance returns null.
     */
    private static EZFMApplication instance;
    private Temp tempData;
    private UserPlatform userPlatform;
    /**
     * Set by MainActivity when it is created. MainActivity clears it in onDestroy only if it still
     * points to that activity, so an older activity's destroy does not clear a newer one.
     */
    private MainActivity mainActivity;
    /**
     * Today's check-in state as the last successful loadMissions reported it; false until then or
     * until setChecked changes it.
     */
    private boolean checked;

    public static EZFMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance is valid for the rest of onCreate and for everything that
        // runs after it.
        instance = this;
        tempData = new Temp(this);
        tempData.initData();
        userPlatform = new UserPlatform(this, USER_PLATFORM_APP_ID);
    }

    public Temp getTempData() {
        return tempData;
    }

    /** The running MainActivity, or null when there is none. */
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public UserPlatform getUserPlatform() {
        return userPlatform;
    }

    /**
     * Reports a points mission (eventName is the mission's action; its id comes from the missions
     * map) for the signed-in user. On success the mission tip shows the reward and callback gets the
     * server's message; callback may be null.
     */
    public boolean isChecked() {
        // Read-only view of the check-in flag that loadMissions sets from the sign mission's
        // status.
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Reloads the points missions of the day date (yyyyMMdd; empty for today) into the missions
     * map, action to id, and sets today's check-in flag from the sign mission, as the drawer's
     * own load does. A failed request leaves both as they were.
     */
    public void loadMissions(String date) {
        Map<String, String> params = new HashMap<>();
        params.put("sessionId", tempData.getSession());
        params.put("app", "ezfm");
        // A null or empty date becomes today, formatted as year, month and day run together as
        // eight digits using the device's clock.
        params.put("date", TextUtils.isEmpty(date) ? new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()) : date);
        // The sign is computed from the params map as it stands, so it must be the last entry put;
        // a parameter added after this line would not be covered by it.
        params.put("sign", SecurityUtil.getSignForCredit(this, params));
        // Date and sign are read back from the map, so the request carries exactly the values that
        // were signed.
        RetrofitClient.getInstance().newStringApi().getSignedContent("https://points.example/v1/task/list",
                tempData.getSession(), "ezfm", params.get("date"), params.get("sign")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // The expected reply is data.missionClasses, an array whose entries each hold
                    // a missions list. A null body or a missing key throws, and the catch only
                    // prints it. Missions read before such a failure keep their new map entries.
                    JSONArray classes = new JSONObject(response.body()).getJSONObject("data").getJSONArray("missionClasses");
                    Type type = new TypeToken<List<MissionDetailEntity>>() {
                    }.getType();
                    for (int i = 0; i < classes.length(); i++) {
                        // optString gives the missions array as JSON text, which Gson reads into a
                        // list of MissionDetailEntity through the generic type built above.
                        List<MissionDetailEntity> missions = new Gson().fromJson(classes.getJSONObject(i).optString("missions"), type);
                        for (MissionDetailEntity mission : missions) {
                            // Keyed by action, so a later mission with the same action overwrites
                            // the id. Entries are never removed, so actions the server stops
                            // listing keep their old ids.
                            tempData.getMissionsMap().put(mission.getAction(), mission.getId());
                            if (EventNames.sign.equals(mission.getAction())) {
                                // Only the sign mission touches the flag; a reply without one
                                // leaves checked as it was.
                                checked = mission.isStatus();
                            }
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

    /**
     * Sends the play history kept on this device (the history table) for the signed-in user,
     * then answers callback with the server's reply, or the failure.
     */
    public void uploadHistory(final StringCallback callback) {
        // The body is one JSON object: the session and the whole list HistoryDao.getAll returns,
        // sent in full on every call.
        Map<String, Object> history = new HashMap<>();
        history.put("session", tempData.getSession());
        history.put("history", new HistoryDao(this).getAll());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(history));
        RetrofitClient.getInstance().newStringApi().saveHistory(body).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-success HTTP status is reported with the same network message as a
                // failure. callback is used without a null check, so unlike completeMission it
                // must be given.
                if (!response.isSuccessful()) {
                    callback.onFail(getString(R.string.net_error));
                    return;
                }
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callback.onFail(getString(R.string.net_error));
            }
        });
    }

    public void completeMission(final String eventName, final StringCallback callback) {
        // The id comes from the map loadMissions fills. Without a login, or when the action has no
        // id, nothing is sent and callback, if any, gets the unavailable message.
        String missionId = tempData.getMissionsMap().get(eventName);
        if (!tempData.isLogin() || TextUtils.isEmpty(missionId)) {
            if (callback != null) {
                callback.onFail(getString(R.string.mission_unavailable));
            }
            return;
        }
        // The request runs on the io scheduler; the reply is handled on the main thread, where the
        // tip and callbacks run.
        RetrofitClient.getInstance().newStringBackupApi().getTaskById(missionId, tempData.getSession(), "ezfm", eventName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A reply that is not JSON throws here, and RxJava routes that to the error
                    // handler below, so the caller sees the network message.
                    JSONObject json = new JSONObject(result);
                    // Only code 100200 counts as done. The tip then gets data.reward, or 0 when
                    // data is absent, and any other code passes the server's msg to onFail.
                    if ("100200".equals(json.optString("code"))) {
                        JSONObject data = json.optJSONObject("data");
                        tempData.showMissionFinishTip(eventName, data == null ? 0 : data.optInt("reward"));
                        if (callback != null) {
                            callback.onSuccess(json.optString("msg"));
                        }
                    } else if (callback != null) {
                        callback.onFail(json.optString("msg"));
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onFail(getString(R.string.net_error));
                    }
                });
    }

    /**
     * Registers this device's push token (Temp.getToken, set once a push service has given one)
     * for the signed-in user on /token/operate (operation 1 = register, system 1 = Android), so
     * pushes for the account reach this device. Without a token or a session there is nothing to
     * report; the reply is not used.
     */
    public void reportPushToken() {
        // With no login or no token, it returns without a request.
        if (!tempData.isLogin() || TextUtils.isEmpty(tempData.getToken())) {
            return;
        }
        // The arguments are the token, the device uuid, 1, the default locale as text such as
        // en_US, 1, and the session. Both the reply and any failure are ignored.
        RetrofitClient.getInstance().newStringApi().operateToken(tempData.getToken(), DeviceInfo.getUuid(), 1,
                Locale.getDefault().toString(), 1, tempData.getSession()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
