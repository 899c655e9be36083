/*
 * A settings hub with three rows that open the night mode, alarm and timer screens, showing the
 * saved alarm time and a countdown for the close timer. onResume reads the alarm preferences
 * ("alarm", "hour", "minute") and the "timmer" preference; if a timer is set it sends a message to
 * MoreHandler, whose handleMessage calls refreshTimerDisplay. While a countdown is running,
 * refreshTimerDisplay sends the next message one second later, so the label updates each second.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.PreferenceUtils;
import cn.calsavia.easyfm.utils.StringUtils;
import cn.calsavia.easyfm.utils.TimeUtils;

import java.lang.ref.WeakReference;

/**
 * @fileName:MoreActivity
 * @description:更多页
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout timeCloseLayout;
    private LinearLayout nightModeLayout;
    private LinearLayout clockLayout;
    private TextView clockTimeText;
    private TextView timeCloseText;
    private ImageView timeCloseIcon;
    private ImageView clockIcon;

    /**
     * Created without a looper argument during construction, so it uses the looper of the thread
     * building the activity.
     */
    Handler handler = new MoreHandler(this);

    /**
     * Holds the activity weakly so queued delayed messages do not keep a finished activity alive;
     * once it is collected, a message does nothing and the ticking stops.
     */
    private static class MoreHandler
            extends Handler {
        private WeakReference<MoreActivity> activityRef;

        private MoreHandler(MoreActivity activity) {
            super();
            activityRef = new WeakReference<MoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MoreActivity activity = activityRef.get();
            if(activity == null){
                return;
            }
            activity.refreshTimerDisplay();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.label_more);
    }

    @Override
    public void initView() {
        timeCloseLayout =  findViewById(R.id.ll_time_close);
        nightModeLayout = findViewById(R.id.ll_night_mode);
        clockLayout = findViewById(R.id.ll_clock);
        clockTimeText = findViewById(R.id.tv_clock_time);
        timeCloseText = findViewById(R.id.tv_time_close);
        timeCloseIcon = findViewById(R.id.iv_time_close);
        clockIcon = findViewById(R.id.iv_clock_time);

        nightModeLayout.setOnClickListener(this);
        clockLayout.setOnClickListener(this);
        timeCloseLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Three cases by the value from getTimerMillis: 0 hides the label and whitens the icon,
     * exactly 1 shows a fixed label and schedules nothing, and any other value is treated as an
     * end time in epoch milliseconds.
     */
    private void refreshTimerDisplay() {
        int timmerIndex = PreferenceUtils.getInt2(getApplicationContext(), "timmer");
        long time = TimeUtils.getTimerMillis(getApplicationContext(), timmerIndex);
        if (time != 0) {
            if (time == 1) {
                timeCloseText.setText("自动关闭");
                timeCloseText.setVisibility(View.VISIBLE);
            } else {
                // For example, an end time 125,000 ms after now gives remainTime 125000, which
                // formatDuration turns into text; the delayed message below runs this method again
                // a second later.
                long remainTime = time - System.currentTimeMillis();
                timeCloseText.setVisibility(View.VISIBLE);
                timeCloseText.setText(StringUtils.formatDuration(remainTime));
                handler.sendEmptyMessageDelayed(0, 1000);
            }



        } else {
            timeCloseText.setText("");
            timeCloseText.setVisibility(View.GONE);
            timeCloseIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.white));
        }
    }


    @Override
    public void onClick(View v) {
        // Each row opens its own screen; onResume shows the changed alarm and timer state on
        // return.
        switch (v.getId()) {
            case R.id.ll_night_mode:
                startActivity(new Intent(this, NightModeActivity.class));
                break;
            case R.id.ll_clock:
                startActivity(new Intent(this, AlarmActivity.class));
                break;
            case R.id.ll_time_close:
                startActivity(new Intent(this, TimerActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The alarm time is zero-padded, so hour 7 and minute 5 show as "07:05", and the icon
        // takes the accent colour while the alarm is on.
        boolean isOpen = PreferenceUtils.getBoolean2(this, "alarm", false);
        if (isOpen) {
            int hour = PreferenceUtils.getInt2(this, "hour");
            int min = PreferenceUtils.getInt2(this, "minute");
            String hourStr = (hour < 10) ? ("0" + hour) : ("" + hour);
            String minStr = (min < 10) ? ("0" + min) : ("" + min);
            clockTimeText.setText(String.format("%s:%s", hourStr, minStr));
            clockTimeText.setVisibility(View.VISIBLE);
            clockIcon.setColorFilter(ContextCompat.getColor(this,R.color.colorAccent));
        } else {
            clockTimeText.setText("");
            clockTimeText.setVisibility(View.GONE);
            clockIcon.setColorFilter(ContextCompat.getColor(this,R.color.white));
        }
        // A non-zero timer value starts the tick chain at once through the handler; zero clears
        // the label and whitens the icon.
        int timmerIndex = PreferenceUtils.getInt2(this, "timmer");
        long time = TimeUtils.getTimerMillis(this, timmerIndex);
        if (time != 0) {
            handler.sendEmptyMessage(0);
            timeCloseIcon.setColorFilter(ContextCompat.getColor(this,R.color.colorAccent));
        } else {
            timeCloseText.setText("");
            timeCloseText.setVisibility(View.GONE);
            timeCloseIcon.setColorFilter(ContextCompat.getColor(this,R.color.white));
        }
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }
}
