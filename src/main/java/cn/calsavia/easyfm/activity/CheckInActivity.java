/*
 * Shows a month calendar of daily check-ins and lets the user check in for today or make up missed
 * days. initView wires the views. initData requests the current month's checked days and remaining
 * make-up count, and updateCalendar paints them and records the gaps in gapDates. onResume runs
 * loadMissions, which reads the task list, sets the check-in button's state and stores the make-up
 * reward. Tapping a day opens a confirm dialog whose yes button posts a make-up request and, on
 * code 100200, reruns initData to repaint.
 */
package cn.calsavia.easyfm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.entity.BaseResponse;
import cn.calsavia.easyfm.entity.CalendarResponse;
import cn.calsavia.easyfm.entity.MissionDetailEntity;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.view.MyCalendar;

import com.mitano.security.SecurityUtil;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckInActivity extends BaseActivity implements MyCalendar.OnCalendarClickListener{

    private MyCalendar calendar;
    private FrameLayout container;
    private TextView remainCountView;
    private ImageView checkInButton;
    private TextView checkInText;
    /**
     * Keys are yyyyMMdd strings for days painted as missed. initData replaces the map before each
     * calendar request, so entries never carry over between loads.
     */
    private Map<String, Boolean> gapDates;
    /**
     * Reward for a make-up check-in, taken from the task list's suppleCheck entry; while it is
     * still 0 the dialog shows 15 instead.
     */
    private int reward = 0;

    @Override
    public String getTitleText() {
        return getString(R.string.label_check_in);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_in;
    }

    @Override
    public void initView() {
        calendar = findViewById(R.id.my_calendar);
        calendar.setOnCalendarClickListener(this);

        container = findViewById(R.id.container);
        checkInText = findViewById(R.id.text_check_in);
        checkInButton = findViewById(R.id.button_check_in);
        checkInButton.setOnClickListener( v -> {
            performCheckIn(v);
        } );
        remainCountView = findViewById(R.id.text_remain_count);
        TextView dateView = findViewById(R.id.text_view_date);
        // The header shows today as yyyy-MM-dd, unlike the yyyyMM and yyyyMMdd strings used for
        // requests and calendar cells.
        SimpleDateFormat simpleDateFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String currDate = simpleDateFormat.format(new Date());
        dateView.setText(currDate);
    }

    private void performCheckIn(View view) {
        if ("true".equals(EZFMApplication.getInstance().getTempData().getMissionsMap().get("check"))){
            Snackbar.make(container, getString(R.string.already_check), Snackbar.LENGTH_SHORT).show();
        }
        EZFMApplication.getInstance().completeMission(EventNames.sign, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (!EZFMApplication.getInstance().isChecked()){
                    checkInButton.setImageResource(R.mipmap.checked);
                    checkInText.setText(R.string.label_already_sign);
                    checkInButton.setClickable(false);
                    initData();
                }
                // This is the application's mission loader, not this activity's private
                // loadMissions, which runs from onResume.
                EZFMApplication.getInstance().loadMissions("");
                Snackbar.make(container, response, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String failText) {
                Snackbar.make(container, failText, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initData() {
        gapDates = new HashMap<>();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
        String currentDate = dateFormat.format(new Date());
        RetrofitClient.getInstance().newGsonBackupApi().fetchEpisodeHistory("https://points-api.example/v2/task/calendar/check/suppleCheck", currentDate, EZFMApplication.getInstance().getTempData().getSession(), "APP_ID_PLACEHOLDER").enqueue(new Callback<CalendarResponse>() {
            @Override
            public void onResponse(Call<CalendarResponse> call, Response<CalendarResponse> response) {
                if (response.body() ==null || response.body().getData() == null){
                    return;
                }
                // The remaining make-up count is filled into the label_count format.
                remainCountView.setText( getString(R.string.label_count, response.body().getData().getRemainCount()));
                updateCalendar(response.body().getData().getCheckedDates());
            }

            @Override
            public void onFailure(Call<CalendarResponse> call, Throwable t) {
                // On failure gapDates stays empty and the calendar is not repainted.
                Snackbar.make(container, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the button state and reward are refreshed whenever this screen
        // comes back.
        super.onResume();
        loadMissions();
    }

    /**
     * Paints the current month from the server's checked dates, which are yyyyMMdd strings.
     * Checked days get the focused background. Missing days before the first checked day, between
     * checked days, and between the last one and yesterday get the unfocused background. Those
     * missing days are also put into gapDates.
     * Dates are compared as integers, which only holds within one month, the month initData
     * requests.
     */
    private void updateCalendar(List<String> dateList) {
        if (dateList != null && dateList.size() > 0) {
            // The loops below treat index 0 as the earliest day and the last index as the latest,
            // so the server list is reversed in place, changing the caller's list.
            Collections.reverse(dateList);
            // Old backgrounds are cleared here; the empty-list branch below paints without
            // clearing.
            calendar.clearBgColorsQuiet();
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMM", Locale.CHINA);
            String date = dateFormat2.format(new Date());
            String date2 = date + "01";
            // Example: if the earliest checked day is the 4th, val2 - val1 is 3, so the 1st, 2nd
            // and 3rd are painted as missed.
            if (!dateList.get(0).equals(date2)) {
                int val1 = Integer.parseInt(date2);
                int val2 = Integer.parseInt(dateList.get(0));
                for (int i = 0; i < val2 - val1; i++) {
                    String val3 = String.format(Locale.CHINA, "%d", val1 + i);
                    calendar.putBgColorString(val3, R.drawable.calendar_unfocused);
                    gapDates.put(val3, true);
                }
            }
            // runStart is the first day of the current run and runLength the run's length so far. A
            // date equal to runStart + runLength continues the run, and maxCount keeps the longest
            // run seen.
            int runStart = Integer.parseInt(dateList.get(0));
            int runLength=0;
            int count = 0;
            int maxCount = 0;
            for (int i = 0; i < dateList.size(); i++) {
                calendar.putBgColorString(dateList.get(i), R.drawable.calendar_focused);
                int dateVal = Integer.parseInt(dateList.get(i));
                // Example: a run starting on the 5th with length 2 expects the 7th; if the 9th
                // arrives instead, the else branch paints the 7th and 8th as missed and the 9th
                // starts a new run of length 1.
                if (dateVal == runStart + runLength) {
                    runLength++;
                    count++;
                } else {
                    if (i < dateList.size()) {
                        // Fills each day from the one after the run's end up to, but not
                        // including, dateVal.
                        for(int j = 0; j < Integer.parseInt(dateList.get(i)) - (runStart + runLength); j++) {
                            String val4 = String.format(Locale.CHINA, "%d", runStart + runLength + j);
                            calendar.putBgColorString(val4, R.drawable.calendar_unfocused);
                            gapDates.put(val4, true);
                        }
                    } else if (i + 1 == dateList.size()) {
                        String val4 = String.format(Locale.CHINA, "%d", runStart + runLength);
                        calendar.putBgColorString(val4, R.drawable.calendar_unfocused);
                        gapDates.put(val4, true);
                    }
                    runStart = dateVal;
                    runLength = 1;
                    count = 1;
                }
                // maxCount ends as the length of the longest run of consecutive checked days.
                if (count > maxCount) {
                    maxCount = count;
                }
            }
            SimpleDateFormat format0 = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            // Today as a yyyyMMdd integer, so c - 1 is yesterday as long as today is not the 1st.
            int c = Integer.parseInt(format0.format(new Date()));
            String yesterday = String.format(Locale.CHINA, "%d", c-1);
            int lastListVal = Integer.parseInt(dateList.get(dateList.size()-1));
            // Example: today the 10th and last checked day the 6th give c - lastListVal = 4; i = 0
            // is skipped so today stays unmarked, and i = 1 to 3 paint the 9th, 8th and 7th.
            if (!yesterday.equals(dateList.get(dateList.size()-1))) {
                for (int i = 0; i < c - lastListVal; i++) {
                    if (i == 0) {
                        continue;
                    }
                    String val = String.format(Locale.CHINA, "%d", c-i);
                    calendar.putBgColorString(val, R.drawable.calendar_unfocused);
                    gapDates.put(val, true);
                }
            }
        } else {
            // With no checked days, each day before today counts as missed. Example: on the 3rd,
            // Calendar.DATE is 3 and the loop builds keys for days 00, 01 and 02, so the 3rd
            // itself is not painted.
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyyMM", Locale.CHINA);
            String date = dateFormat2.format(new Date());
            Calendar calendar2 = Calendar.getInstance();
            for (int i = 0; i < calendar2.get(Calendar.DATE); i++) {
                String date2 = String.format(date + "%02d", i);
                calendar.putBgColorString(date2, R.drawable.calendar_unfocused);
                gapDates.put(date2, true);
            }
        }
        // Redraws once after all backgrounds are set.
        calendar.refreshDays();
    }

    /**
     * Fetches today's task list and applies it to the button, the shared missions map and reward.
     * The sign value is computed from the session, app and date entries before it is added, so the
     * signature covers only those three.
     */
    private void loadMissions(){
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sessionId", EZFMApplication.getInstance().getTempData().getSession());
        paramsMap.put("app", "APP_ID_PLACEHOLDER");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        paramsMap.put("date", dateFormat.format(System.currentTimeMillis()));
        paramsMap.put("sign", SecurityUtil.getSignForCredit(this, paramsMap));
        RetrofitClient.getInstance().newStringApi().getSignedContent("https://points-api.example/v1/task/list", EZFMApplication.getInstance().getTempData().getSession(), "APP_ID_PLACEHOLDER", paramsMap.get("date"), paramsMap.get("sign")).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body or missing data or missionClasses throws inside this block and is
                // only printed, leaving the screen and reward unchanged.
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray missionClasses = data.optJSONArray("missionClasses");
                    Type missionsListType = new TypeToken<List<MissionDetailEntity>>() {}.getType();
                    List<MissionDetailEntity> missionDetailEntities = new ArrayList<>();
                    // Each class object's missions value is read as text and parsed by Gson, and
                    // all classes are merged into one flat list.
                    if (missionClasses.length() > 0) {
                        for (int i = 0; i < missionClasses.length(); i++) {
                            JSONObject classesObj = missionClasses.optJSONObject(i);
                            missionDetailEntities.addAll(new Gson().fromJson(classesObj.optString("missions"), missionsListType));
                        }
                    }
                    for (MissionDetailEntity entity : missionDetailEntities) {
                        // save missionrecord
                        EZFMApplication.getInstance().getTempData().getMissionsMap().put(entity.getAction(), entity.getId());
                        // The sign mission's status sets both the application's checked flag,
                        // which performCheckIn's success path reads, and the button's image, text
                        // and clickability.
                        if (EventNames.sign.equals(entity.getAction())) {
                            if (entity.isStatus()) {
                                // 用户已经签到, 设置不可点击
                                EZFMApplication.getInstance().setChecked(true);
                                checkInButton.setClickable(false);
                                checkInButton.setImageResource(R.mipmap.checked);
                                checkInText.setText(R.string.label_already_sign);
                            } else {
                                EZFMApplication.getInstance().setChecked(false);
                                checkInButton.setClickable(true);
                                checkInButton.setImageResource(R.mipmap.check_in);
                                checkInText.setText(R.string.label_check_in);
                            }
                        }
                        if ("suppleCheck".equals(entity.getAction())) {
                            reward = entity.getReward();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public void onCalendarReset() {

    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public void onDayClick(int year, int month, String time) {
        showConfirmDialog(time);
    }

    private void showConfirmDialog(final String time) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.label_complete_check_in);
        // Until loadMissions sets a nonzero reward, 15 is shown in the notice.
        builder.setMessage(reward == 0 ?
                getString(R.string.notice_check_in_before, 15)
                : getString(R.string.notice_check_in_before, reward));
        builder.setPositiveButton(R.string.label_yes, (dialog, which) -> {
            doSupplementCheckIn(time, dialog, which);
        });
        builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
            dismissDialog(dialog, which);
        });
        builder.show();

    }

    /**
     * Posts the chosen day with the session. Any body shows the server message, and only code
     * 100200 reruns initData to repaint the calendar and count; a null body or network failure
     * shows the generic network error.
     */
    private void doSupplementCheckIn(String time, DialogInterface dialog, int which) {
        RetrofitClient.getInstance().newGsonBackupApi().postUrlResult("https://points-api.example/v2/task/supple/suppleCheck/check", time, EZFMApplication.getInstance().getTempData().getSession(), "APP_ID_PLACEHOLDER").enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.body() != null) {
                    Snackbar.make(container, response.body().getMsg(), Snackbar.LENGTH_SHORT).show();
                    if (response.body().getCode() == 100200) {
                        initData();
                    }
                } else {
                    Snackbar.make(container, R.string.net_error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Snackbar.make(container, R.string.net_error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Cancel only closes the dialog; no request is sent.
     */
    private static void dismissDialog(DialogInterface dialog, int which){
        dialog.dismiss();
    }
}
