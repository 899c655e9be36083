package cn.calsavia.easyfm;

import android.app.Application;
import android.text.TextUtils;

import org.json.JSONObject;

import cn.calsavia.easyfm.entity.Temp;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.StringCallback;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The application: holds the one instance that the rest of the app reaches through getInstance,
 * and the in-memory app state (Temp), restored from preferences at start.
 */
public class EZFMApplication extends Application {
    private static EZFMApplication instance;
    private Temp tempData;

    public static EZFMApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        tempData = new Temp(this);
        tempData.initData();
    }

    public Temp getTempData() {
        return tempData;
    }

    /**
     * Reports a points mission (eventName is the mission's action; its id comes from the missions
     * map) for the signed-in user. On success the mission tip shows the reward and callback gets the
     * server's message; callback may be null.
     */
    public void completeMission(final String eventName, final StringCallback callback) {
        String missionId = tempData.getMissionsMap().get(eventName);
        if (!tempData.isLogin() || TextUtils.isEmpty(missionId)) {
            if (callback != null) {
                callback.onFail(getString(R.string.mission_unavailable));
            }
            return;
        }
        RetrofitClient.getInstance().newStringBackupApi().getTaskById(missionId, tempData.getSession(), "ezfm", eventName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject json = new JSONObject(result);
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
}
