/*
 * Side drawer showing the user's avatar and name, a menu list, a daily check-in button and a
 * points score. The view is inflated directly, without the base class's toolbar frame, and
 * initData fills the menu and wires the sign-in and check-in buttons at once. Each onResume reads
 * the login state kept in the application's temp data. Logged-in users get the cached name and
 * avatar, then a fresh profile fetch and the mission list that sets the check-in button, while
 * guests see defaults. Score and notification dot refresh in both cases, and an EventBus
 * subscription active between onStart and onStop refreshes the dot on demand.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CheckInActivity;
import cn.calsavia.easyfm.activity.SignInActivity;
import cn.calsavia.easyfm.activity.UserInfoActivity;
import cn.calsavia.easyfm.adapter.DrawerMenuAdapter;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.entity.MissionDetailEntity;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitano.security.SecurityUtil;
import com.mitano.userplatform.callback.UserPlatformCallback;
import com.mitano.userplatform.model.UserInfo2;
import com.mitano.userplatform.model.UserInfoResponseCode;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawerFragment extends BaseFragment {

    private LinearLayout wholeView;
    private RecyclerView drawerList;
    private ImageView userAvatar;
    private View signButton;
    private TextView usernameText;
    private LinearLayout goBackLayout;
    private TextView checkInButton;
    private TextView animText;

    /**
     * Created in initData. refreshNotificationDot checks it for null, but loadUserScore uses it
     * directly.
     */
    private DrawerMenuAdapter drawerAdapter;

    @Override
    public boolean hasToolbar() {
        // No toolbar for the drawer; this class also builds its own view without the base frame.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Overrides the base onCreateView without calling it, so the base wrapper, cached root
        // view and delayed initData do not apply here. A fresh view is inflated on every call.
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);

        wholeView = view.findViewById(R.id.whole_view);
        drawerList = view.findViewById(R.id.rv_drawer);
        drawerList.setNestedScrollingEnabled(true);

        userAvatar = view.findViewById(R.id.civ_user_image);
        signButton = view.findViewById(R.id.button_sign);
        usernameText = view.findViewById(R.id.textView_username);
        goBackLayout = view.findViewById(R.id.ll_goback);
        checkInButton = view.findViewById(R.id.button_check_in);
        animText = view.findViewById(R.id.tv_anim);
        // Called directly once the views are found, because the base delayed call is never
        // scheduled for this class.
        initData();
        return view;
    }

    @Override
    public void initData() {
        String[] menus = getResources().getStringArray(R.array.setting);
        // Eight icons passed to the adapter along with the menu string array; keep the two lists
        // aligned when adding or removing an entry.
        int[] icons = new int[]{
                R.mipmap.icon_setting_collection,
                R.mipmap.icon_setting_download,
                R.mipmap.icon_setting_play_history,
                R.mipmap.icon_setting_score,
                R.mipmap.icon_vod,
                R.mipmap.icon_setting_notify,
                R.mipmap.icon_manual,
                R.mipmap.icon_setting_more
        };
        drawerAdapter = new DrawerMenuAdapter(menus, icons, activity);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setLayoutManager(new LinearLayoutManager(activity));
        signButton.setOnClickListener(this::onSignClick);
        checkInButton.setOnClickListener(this::onCheckInClick);
    }

    private void onSignClick(View view) {
        // Login state is read from the application-wide temp data at click time, so the
        // destination follows the current session.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            //已登录，进入个人信息页
            startActivity(new Intent(activity, UserInfoActivity.class));
        } else {
            //未登录，进入登陆页
            startActivity(new Intent(activity, SignInActivity.class));
        }
    }

    /**
     * Same login check as onSignClick; guests are sent to sign-in rather than check-in.
     */
    private void onCheckInClick(View view) {
        if (!EZFMApplication.getInstance().getTempData().isLogin()) {
            //未登录，进入登陆页
            startActivity(new Intent(activity, SignInActivity.class));
        } else {
            //已登录，进入签到页面
            startActivity(new Intent(getContext(), CheckInActivity.class));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached nickname and avatar are shown at once, so the header is not blank while the
        // fresh profile is fetched.
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            usernameText.setText(EZFMApplication.getInstance().getTempData().getNickname());
            Glide.with(EZFMApplication.getInstance()).load(EZFMApplication.getInstance().getTempData().getAvatar()).apply(RequestOptions.circleCropTransform()).into(userAvatar);
            // getActivity() is null once the fragment is detached. The profile fetch is then
            // skipped, but the mission and score loads still run.
            if (getActivity() != null) {
                EZFMApplication.getInstance().getUserPlatform().getUserInfo(getActivity(), EZFMApplication.getInstance().getTempData().getSession(), new UserPlatformCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        onUserInfo((UserInfoResponseCode) response);
                    }

                    public void onUserInfo(UserInfoResponseCode respone) {
                        if (respone != null) {
                            // Only state "0" is handled; any other state leaves the cached header
                            // unchanged and shows no message.
                            if (respone.getState().equals("0")) {
                                UserInfo2 userInfo = respone.getUserInfo();
                                Glide.with(EZFMApplication.getInstance()).load(userInfo.getHeadiconURL()).apply(RequestOptions.circleCropTransform()).into(userAvatar);
                                usernameText.setText(userInfo.getNickname());
                                // Saves the login again with the same session but the fresh
                                // nickname, avatar and username, so the next onResume shows them
                                // from the cache.
                                EZFMApplication.getInstance().getTempData().login(EZFMApplication.getInstance().getTempData().getSession(),
                                        respone.getUserInfo().getNickname(),
                                        respone.getUserInfo().getHeadiconURL(),
                                        respone.getUserInfo().getUsername());
                            }
                        } else {
                            // A null response and a transport error both show the same
                            // network-error snackbar on the drawer's root view.
                            Snackbar.make(wholeView, R.string.neterror, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Snackbar.make(wholeView, R.string.neterror, Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
            loadMissions();
        } else {
            // Guest state resets the check-in button to the blue, clickable daily sign-in look,
            // undoing any signed look set by loadMissions on an earlier resume.
            checkInButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_blue_big));
            checkInButton.setClickable(true);
            checkInButton.setText(R.string.label_every_day_sign);
            usernameText.setText(R.string.login);
            Glide.with(EZFMApplication.getInstance()).load(R.mipmap.icon_default_user).into(userAvatar);
        }
        // Both branches refresh the score and notification dot; loadUserScore checks login itself.
        loadUserScore();
        refreshNotificationDot();
    }

    /**
     * Reads the flag stored under KEY_NEW_NOTIFICATION (false when absent) and passes it to the
     * adapter. Does nothing until initData has created the adapter.
     */
    public void refreshNotificationDot() {
        if (drawerAdapter != null) {
            boolean isHaveNewNotice = PreferenceUtils.getBoolean2(activity, "KEY_NEW_NOTIFICATION", false);
            drawerAdapter.setHasNewNotice(isHaveNewNotice);
        }
    }

    private void loadMissions() {
        Map<String, String> getMissionListParams = new HashMap<>();
        // The signature is computed over the map before sign is added, so it covers sessionId, app
        // and date. The date and sign sent with the request are read back from this map, so the
        // signed and sent values match.
        getMissionListParams.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
        getMissionListParams.put("app", "ezfm");
        // Today's date from the device clock as eight digits: year, month, day.
        getMissionListParams.put("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()));
        getMissionListParams.put("sign", SecurityUtil.getSignForCredit(activity, getMissionListParams));
        RetrofitClient.getInstance().newStringApi().getSignedContent("https://points.example/v1/task/list",
                EZFMApplication.getInstance().getTempData().getSession(), "ezfm", getMissionListParams.get("date"), getMissionListParams.get("sign")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                List<MissionDetailEntity> allMissionsList;
                try {
                    // Any exception while parsing, such as a null body or a missing data object or
                    // missionClasses array, is caught below and leaves the button as it was.
                    JSONObject data = new JSONObject(response.body()).optJSONObject("data");
                    JSONArray missionClassesArray = data.optJSONArray("missionClasses");
                    Type type = new TypeToken<List<MissionDetailEntity>>() {
                    }.getType();
                    allMissionsList = new ArrayList<>();
                    // Missions from every class are flattened into one list.
                    if (missionClassesArray.length() > 0) {
                        for (int classPosition = 0; classPosition < missionClassesArray.length(); classPosition++) {
                            JSONObject classObj = missionClassesArray.optJSONObject(classPosition);
                            // Each class's missions field is taken as a JSON string and parsed by
                            // Gson into the list type built above.
                            List<MissionDetailEntity> missionsList = new Gson().fromJson(classObj.optString("missions"), type);
                            allMissionsList.addAll(missionsList);
                        }
                    }
                    for (MissionDetailEntity missionDetailEntity : allMissionsList) {
                        // Each mission's action is mapped to its id in the shared missions map; a
                        // later mission with the same action overwrites an earlier one.
                        EZFMApplication.getInstance().getTempData().getMissionsMap().put(missionDetailEntity.getAction(), missionDetailEntity.getId());
                        // Only the sign mission drives the check-in button and the
                        // application-wide checked flag. A completed status gives the grey
                        // already-signed look; otherwise the button is blue and clickable.
                        if (EventNames.sign.equals(missionDetailEntity.getAction())) {
                            if (missionDetailEntity.isStatus()) {
                                EZFMApplication.getInstance().setChecked(true);
                                checkInButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_grey_big));
                                checkInButton.setText(R.string.label_already_sign);
                            } else {
                                EZFMApplication.getInstance().setChecked(false);
                                checkInButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.round_blue_big));
                                checkInButton.setClickable(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, and the button keeps its current look.
            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * For logged-in users, the score is fetched with the same kind of signed parameters as
     * loadMissions; guests get an empty score text at once.
     */
    public void loadUserScore() {
        if (EZFMApplication.getInstance().getTempData().isLogin()) {
            Map<String, String> params = new HashMap<>();
            params.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
            params.put("app", "ezfm");
            params.put("date", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(System.currentTimeMillis()));
            params.put("sign", SecurityUtil.getSignForCredit(getContext(), params));
            RetrofitClient.getInstance().newStringApi().getSignedStatus("https://points.example/v1/user/getUserInfo",
                    params.get("sessionId"), "ezfm", params.get("date"), params.get("sign")).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            // optString yields an empty string when score is missing, so the label
                            // is still formatted; with no data object nothing is updated.
                            String score = data.optString("score");
                            drawerAdapter.setScoreText(getString(R.string.point_with, score));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } else {
            String score = "";
            // The guest branch writes through drawerAdapter without a null check, so initData must
            // have run first.
            drawerAdapter.setScoreText(score);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so notification events posted while the drawer is stopped
        // are not delivered; the refreshNotificationDot in onResume catches up from preferences.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every String posted to the default bus, on the main thread; only the notification
     * key string triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationEvent(String activityName) {
        if ("KEY_NEW_NOTIFICATION".equals(activityName)) {
            refreshNotificationDot();
        }
    }

    @Override
    public void initContent(View view) {

    }

    @Override
    public int getResId() {
        // Read only by the base onCreateView, which this class replaces; its own onCreateView
        // inflates the same layout directly.
        return R.layout.fragment_drawer;
    }
}
