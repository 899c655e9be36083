/*
 * Keeps user and listening state for the app: login fields mirrored into preferences, a daily
 * listening timer that triggers mission events, a cached top category list, and other values such
 * as width and brightness. The constructor only builds the CacheListDao and CacheManager. initData
 * then loads saved login fields, sets runtime defaults, restores or rolls over the day's timer and
 * reads the categories. Playback code feeds addRecordTimeSecond, which at fixed multiples of the
 * total calls the mission checks, recordTimer and checkTimerValue. Events go through
 * execListenMission to EZFMApplication.completeMission and, once accepted, are kept in
 * doneMissions.
 */
package cn.calsavia.easyfm.entity;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.dao.CacheListDao;
import cn.calsavia.easyfm.listener.StringCallback;
import cn.calsavia.easyfm.utils.CacheManager;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Temp implements Serializable {
    /**
     * Null or empty means logged out; isLogin and getSession both treat the two the same way.
     */
    private String session;
    private CacheListDao categoryDao;
    private String username;
    private String avatar;
    private String nickname;
    private String weChatCode;
    private int width;
    /**
     * Made empty by initData and returned live by getMissionsMap. Nothing in this class adds to
     * it, and it is null before initData runs.
     */
    private Map<String, String> missionsMap;
    private int weChatPayResult;
    private String token;
    /**
     * Set once in initData from the hour, with 6 to 18 inclusive giving true: 18:59 gives true,
     * while 19:00 and 05:59 give false. After that, only setCurrentDay changes it.
     */
    private boolean currentDay;
    private String referer;
    private String ipAddress;
    private String currentCity;
    private Song currentRecognizeSong;
    private int brightness;
    /**
     * Seconds listened today, summed by addRecordTimeSecond and saved under recordListenTimer. The
     * 1800, 3600 and 7200 thresholds below compare against it.
     */
    private long currentListenTimer;
    /**
     * Set true by checkTimerValue when a new day starts and the stored day count is a multiple of
     * 10; only initData clears it.
     */
    private boolean needRating = false;
    private int lastRecordDay;
    /**
     * Loaded from preferences with a default of true; setShowMissionTip changes only this field,
     * not the stored value.
     */
    private boolean showMissionTip;
    /**
     * Mission events already completed today, so execListenMission does not send them twice.
     * recordTimer saves it as a comma-joined string.
     */
    private ArrayList<String> doneMissions;
    private CacheManager cache;
    private List<CategoryEntity> categoryEntities;

    /**
     * initData must run before any timer, mission or getter calls, since doneMissions and
     * missionsMap stay null until it does.
     */
    public Temp(Context context) {
        categoryDao = new CacheListDao(context);
        cache = CacheManager.getInstance(context);
    }

    public void initData() {
        session = PreferenceUtils.getString2(EZFMApplication.getInstance(), "session");
        username = PreferenceUtils.getString2(EZFMApplication.getInstance(), "username");
        avatar = PreferenceUtils.getString2(EZFMApplication.getInstance(), "avatar");
        nickname = PreferenceUtils.getString2(EZFMApplication.getInstance(), "nickname");
        referer = PreferenceUtils.getString2(EZFMApplication.getInstance(), "referer");
        missionsMap = new HashMap<>();
        weChatPayResult = 100;
        width = 1080;
        token = "";
        ipAddress = "0.0.0.0";
        currentCity = "China";
        doneMissions = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        currentDay = hour >= 6 && hour <= 18;
        currentRecognizeSong = null;
        brightness = -1;
        // needRating is cleared before checkTimerValue runs, so a true value that checkTimerValue
        // sets on a new day survives initData.
        needRating = false;
        lastRecordDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        showMissionTip = PreferenceUtils.getBoolean2(EZFMApplication.getInstance(), "showMissionTip", true);
        checkTimerValue();
        // Starts from the stored category list; setTopCategory replaces it later.
        categoryEntities = categoryDao.getAll();
    }

    /**
     * Compares today's eight-digit year-month-day string with lastRecordListenDate. On the same
     * date it restores the timer and the done list from preferences. On a new date it counts one
     * more used day, may set needRating, and zeroes both the saved and the current timer.
     */
    private void checkTimerValue() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String s = format.format(new Date());
        String date = PreferenceUtils.getString2(EZFMApplication.getInstance(), "lastRecordListenDate");
        if (s.equals(date)) {
            currentListenTimer = PreferenceUtils.getLong2(EZFMApplication.getInstance(), "recordListenTimer");
            String missions = PreferenceUtils.getString2(EZFMApplication.getInstance(), "lastDoneMission");
            if (!TextUtils.isEmpty(missions)) {
                String[] split = missions.split(",");
                // Only empty pieces yield a zero-length array: "," splits to nothing, so the
                // existing empty list is kept. "a,b," gives [a, b] because split drops trailing
                // empty strings.
                if (split.length > 0) {
                    List<String> strings = Arrays.asList(split);
                    doneMissions = new ArrayList<>(strings);
                }
            }
        } else {
            int usedDayCount = PreferenceUtils.getIntOrDefault(EZFMApplication.getInstance(), "usedDayCount", 0);
            // The test uses the count before it is raised: a stored 0 or 10 sets needRating and
            // then saves 1 or 11, while a stored 3 only saves 4.
            if (usedDayCount % 10 == 0) {
                needRating = true;
            }
            usedDayCount = usedDayCount + 1;
            PreferenceUtils.putInt2(EZFMApplication.getInstance(), "usedDayCount", usedDayCount);
            PreferenceUtils.putLong2(EZFMApplication.getInstance(), "recordListenTimer", 0L);
            PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastRecordListenDate", s);
            currentListenTimer = 0L;
        }
    }

    /**
     * A lighter check than checkTimerValue: on a new date it only zeroes the timer and saves
     * today's date, leaving usedDayCount, needRating and doneMissions unchanged.
     */
    public void tempCheckValue() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String s = format.format(new Date());
        String date = PreferenceUtils.getString2(EZFMApplication.getInstance(), "lastRecordListenDate");
        if (!s.equals(date)) {
            PreferenceUtils.putLong2(EZFMApplication.getInstance(), "recordListenTimer", 0L);
            currentListenTimer = 0L;
            PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastRecordListenDate", s);
        }
    }

    /**
     * When the day of month has changed, this only resets the timer, the date and done missions.
     * Otherwise it reports the single event matching the current total, unless doneMissions holds
     * it. For example, 60 s gives playAudio, 2400 s gives listen30min, 4000 s gives listen60min and
     * 7200 s gives listen120min.
     */
    private void finishListenMission() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (day != lastRecordDay) {
            lastRecordDay = day;
            currentListenTimer = 0L;
            PreferenceUtils.putLong2(EZFMApplication.getInstance(), "recordListenTimer", 0L);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
            String s = format.format(new Date());
            PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastRecordListenDate", s);
            // Clearing the saved list as well keeps a restart on the new day from reloading
            // yesterday's missions.
            PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastDoneMission", "");
            doneMissions = new ArrayList<>();
        } else {
            String eventName = "";
            if (currentListenTimer >= 1800 && currentListenTimer < 3600) {
                eventName = EventNames.listen30minEvent;
            } else if (currentListenTimer >= 3600 && currentListenTimer < 7200) {
                eventName = EventNames.listen60minEvent;
            } else if (currentListenTimer >= 7200) {
                eventName = EventNames.listen120minEvent;
            } else if (currentListenTimer > 0) {
                eventName = EventNames.playAudioEvent;
            }
            if (!TextUtils.isEmpty(eventName)) {
                execListenMission(eventName);
            }
        }
    }

    /**
     * Each check fires only when the new total is an exact multiple. At 1800, with steps of 1, all
     * of them run in this order: finishListenMission, then recordTimer and checkListenMission,
     * then the clearing of the done list, then checkTimerValue.
     */
    public void addRecordTimeSecond(long second) {
        currentListenTimer += second;
        if (currentListenTimer % 60 == 0) {
            finishListenMission();
        }
        if (currentListenTimer % 120 == 0) {
            recordTimer();
            checkListenMission();
        }
        if (currentListenTimer % 600 == 0) {
            // After this clear, a later finishListenMission or checkListenMission may send the
            // current events again, since execListenMission skips only what doneMissions holds.
            PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastDoneMission", "");
            doneMissions = new ArrayList<>();
        }
        if (currentListenTimer % 1800 == 0) {
            // Because 1800 is also a multiple of 120, recordTimer has just saved the timer, so on
            // the same date this reloads the same total. If the date has changed, it rolls the day
            // over and zeroes the timer.
            checkTimerValue();
        }
    }

    /**
     * Scans doneMissions once, then sends every reached band that is missing, in rising order. At
     * 7200 with an empty list it tries the 30, 60 and 120 minute events; unlike
     * finishListenMission, it does not skip lower bands.
     */
    private void checkListenMission() {
        boolean has30min = false;
        boolean has60min = false;
        boolean has120min = false;
        for (String mission : doneMissions) {
            if (mission.equals(EventNames.listen30minEvent)) {
                has30min = true;
            }
            if (mission.equals(EventNames.listen60minEvent)) {
                has60min = true;
            }
            if (mission.equals(EventNames.listen120minEvent)) {
                has120min = true;
            }
        }
        if (currentListenTimer >= 1800 && !has30min) {
            execListenMission(EventNames.listen30minEvent);
        }
        if (currentListenTimer >= 3600 && !has60min) {
            execListenMission(EventNames.listen60minEvent);
        }
        if (currentListenTimer >= 7200 && !has120min) {
            execListenMission(EventNames.listen120minEvent);
        }
    }

    /**
     * An event already in doneMissions is not sent again. On success the timer is persisted and the
     * event is recorded. On failure nothing is recorded, so a later check can send it again.
     */
    private void execListenMission(final String eventName) {
        for (String mission : doneMissions) {
            if (mission.equals(eventName)) {
                return;
            }
        }
        EZFMApplication.getInstance().completeMission(eventName, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                recordTimer();
                doneMissions.add(eventName);
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    public void setShowMissionTip(boolean showMissionTip) {
        this.showMissionTip = showMissionTip;
    }

    /**
     * Inflates view_toast with no parent and fills in only what is given: a zero resource id keeps
     * the layout's image, and empty text keeps its text. The toast is centred on screen.
     */
    private void showMissionTipToast(int imageResource, String text) {
        LayoutInflater layoutInflater = LayoutInflater.from(EZFMApplication.getInstance());
        View view = layoutInflater.inflate(R.layout.view_toast, null);
        if (imageResource != 0) {
            ImageView imageView = view.findViewById(R.id.imageView);
            imageView.setImageResource(imageResource);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(text);
        }
        Toast toast = new Toast(EZFMApplication.getInstance());
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Saves the timer, today's date and the done list joined with a trailing comma. For example,
     * [a, b] becomes "a,b,", and an empty list becomes an empty string, which checkTimerValue
     * reads back as no missions.
     */
    public void recordTimer() {
        PreferenceUtils.putLong2(EZFMApplication.getInstance(), "recordListenTimer", currentListenTimer);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastRecordListenDate", format.format(new Date()));
        StringBuilder sb = new StringBuilder();
        for (String s : doneMissions) {
            sb.append(s);
            sb.append(",");
        }
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "lastDoneMission", sb.toString());
    }

    public String getWeChatCode() {
        return weChatCode;
    }

    public void setWeChatCode(String weChatCode) {
        this.weChatCode = weChatCode;
    }

    /**
     * Writes all four values to preferences and then to the fields, so initData on a later start
     * restores the same user.
     */
    public void login(String session, String nickname, String avatar, String username) {
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "session", session);
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "username", username);
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "avatar", avatar);
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "nickname", nickname);
        this.session = session;
        this.username = username;
        this.avatar = avatar;
        this.nickname = nickname;
    }

    /**
     * Stores only the session; username, avatar and nickname keep their previous values.
     */
    public void login(String session) {
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "session", session);
        this.session = session;
    }

    /**
     * Updates the profile fields in both places but leaves the session as it is, so the login
     * state does not change.
     */
    public void updateInfo(String nickname, String avatar, String username) {
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "username", username);
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "avatar", avatar);
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "nickname", nickname);
        this.nickname = nickname;
        this.username = username;
        this.avatar = avatar;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(session);
    }

    /**
     * Empties the four login values in memory and in preferences; token, weChatCode and mission
     * state are left as they are.
     */
    public void logout() {
        session = "";
        username = "";
        avatar = "";
        nickname = "";
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "session", "");
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "username", "");
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "avatar", "");
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "nickname", "");
    }

    public String getSession() {
        if (TextUtils.isEmpty(session)) {
            return "";
        } else {
            return session;
        }
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Map<String, String> getMissionsMap() {
        return missionsMap;
    }

    public int getWeChatPayResult() {
        return weChatPayResult;
    }

    public void setWeChatPayResult(int weChatPayResult) {
        this.weChatPayResult = weChatPayResult;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(boolean currentDay) {
        this.currentDay = currentDay;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public Song getCurrentRecognizeSong() {
        return currentRecognizeSong;
    }

    public void setCurrentRecognizeSong(Song currentRecognizeSong) {
        this.currentRecognizeSong = currentRecognizeSong;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    /**
     * There is no setter; the flag is set only by checkTimerValue and cleared only by initData.
     */
    public boolean isNeedRating() {
        return needRating;
    }

    /**
     * Does nothing when showMissionTip is false or when the event matches none of the listed
     * names. The point fills the %d, so a point of 5 ends the text with "+5". event must be
     * non-null because equals is called on it.
     */
    public void showMissionFinishTip(String event, int point) {
        if (showMissionTip) {
            if (event.equals(EventNames.commentEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_comment, String.format(Locale.CHINA, "留言 +%d", point));
            } else if (event.equals(EventNames.shareEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_share, String.format(Locale.CHINA, "分享 +%d", point));
            } else if (event.equals(EventNames.playAudioEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_listen, String.format(Locale.CHINA, "收听音频 +%d", point));
            } else if (event.equals(EventNames.listen30minEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_listen, String.format(Locale.CHINA, "收听超过30分钟 +%d", point));
            } else if (event.equals(EventNames.listen60minEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_listen, String.format(Locale.CHINA, "收听超过60分钟 +%d", point));
            } else if (event.equals(EventNames.listen120minEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_listen, String.format(Locale.CHINA, "收听超过120分钟 +%d", point));
            } else if (event.equals(EventNames.sign)) {
                showMissionTipToast(R.mipmap.icon_mission_check_in, String.format(Locale.CHINA, "签到 +%d", point));
            } else if (event.equals(EventNames.completionEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_user_info, String.format(Locale.CHINA, "完善资料 +%d", point));
            } else if (event.equals(EventNames.firstLoginEvent)) {
                showMissionTipToast(R.mipmap.icon_mission_user_info, String.format(Locale.CHINA, "升级使用最新版，奖励+%d分!", point));
            }
        }
    }

    public String getReferer() {
        return referer;
    }

    /**
     * Unlike setWidth, setToken and similar setters, this also saves the value, so initData reads
     * it back on the next start.
     */
    public void setReferer(String referer) {
        this.referer = referer;
        PreferenceUtils.putString2(EZFMApplication.getInstance(), "referer", referer);
    }

    /**
     * A null or empty list is ignored, keeping the previous list in memory and in the DAO;
     * otherwise both are replaced together.
     */
    public void setTopCategory(List<CategoryEntity> categoryEntities) {
        if (categoryEntities != null && categoryEntities.size() > 0) {
            this.categoryEntities = categoryEntities;
            categoryDao.replaceAll(categoryEntities);
        }
    }

    public List<CategoryEntity> getCategoryEntities() {
        return categoryEntities;
    }

    public CacheManager getCache() {
        return cache;
    }
}
