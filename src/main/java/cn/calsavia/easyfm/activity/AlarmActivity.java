/*
 * Lets the user turn a daily alarm on or off, pick its time and choose the weekdays it repeats on,
 * keeping each choice in preferences and handing it to AlarmScheduler. initView wires the views
 * and the repeat dialog, and initData restores the stored hour, minute, repeat mask and on/off
 * state. Every later change, whether from the switch, the time picker or the repeat dialog, ends
 * in scheduleAlarms. The fields time and repeatDays are the shared state that scheduleAlarms
 * reads, so each handler updates them before rescheduling.
 */
package cn.calsavia.easyfm.activity;

import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.dialog.RepeatChooseDialog;
import cn.calsavia.easyfm.utils.AlarmScheduler;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import java.util.Calendar;

public class AlarmActivity extends BaseActivity implements View.OnClickListener {

    private SwitchCompat switchAlarm;
    private TextView repeatText,timeText;
    private LinearLayout alarmLayout;
    private RepeatChooseDialog repeatDialog;
    /**
     * Comma-separated day numbers from getRepeatText with flag 1, where 1 is Monday and 7 is
     * Sunday; it is empty when the mask is 0.
     */
    private String repeatDays;
    /**
     * Zero-padded "HH:mm" text, which scheduleAlarms splits on the colon to get the hour and
     * minute.
     */
    private String time;

    @Override
    public void initView(){
        switchAlarm = findViewById(R.id.switch_alarm);
        repeatText = findViewById(R.id.text_view_repeat);
        LinearLayout repeatLayout = findViewById(R.id.button_repeat);
        timeText = findViewById(R.id.text_view_time);
        LinearLayout timeLayout = findViewById(R.id.button_choose_time);
        alarmLayout = findViewById(R.id.ll_alarm);

        repeatDialog = new RepeatChooseDialog(this);
        // repeatListener is set by a field initializer, so it already exists when initView runs.
        repeatDialog.setListener(repeatListener);

        repeatLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
    }

    @Override
    public void initData(){
        // Falls back to the current clock hour and minute when nothing is stored yet.
        int hour = PreferenceUtils.getIntOrDefault(this, "hour",
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        int min = PreferenceUtils.getIntOrDefault(this,"minute",
                Calendar.getInstance().get(Calendar.MINUTE));
        // Pads single digits, so hour 7 and minute 5 give "07:05".
        time = String.format("%s:%s",hour<10?"0"+hour:""+hour,min<10?"0"+min:""+min);
        timeText.setText(time);
        int num = PreferenceUtils.getIntOrDefault(this,"KeyAlarmRepeat",0);
        repeatText.setText(getRepeatText(num,0));
        repeatDays = getRepeatText(num,1);
        // Presets the dialog with the stored mask so that it opens showing the saved choice.
        repeatDialog.setStatus(num);

        switchAlarm.setChecked(PreferenceUtils.getBoolean2(this,"alarm",false));
        // The listener is attached after setChecked, so restoring the stored state does not
        // trigger scheduling or the success toast.
        switchAlarm.setOnCheckedChangeListener(this::onAlarmToggled);

        if(PreferenceUtils.getBoolean2(this,"alarm",false)){
            alarmLayout.setVisibility(View.VISIBLE);
        } else {
            alarmLayout.setVisibility(View.GONE);
        }
    }

    private void onAlarmToggled(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked){
            PreferenceUtils.putBoolean2(this,"alarm",true);
            alarmLayout.setVisibility(View.VISIBLE);
            scheduleAlarms();
        } else {
            PreferenceUtils.putBoolean2(this,"alarm",false);
            alarmLayout.setVisibility(View.GONE);
            // Cancels ids 0 to 6, the same range that scheduleAlarms cancels before it schedules.
            for (int i = 0; i < 7; i++) AlarmScheduler.cancelById(this,i);
        }
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_time_close;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.clock);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_repeat:
                repeatDialog.show();
                break;
            case R.id.button_choose_time:
                Calendar calendar = Calendar.getInstance();
                // The picker opens at the current clock time in 24-hour mode, not at the stored
                // alarm time.
                TimePickerDialog timePickerDialog = new TimePickerDialog(this,this::onTimeSet,
                        calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
                timePickerDialog.show();
                break;
        }
    }

    private void onTimeSet(TimePicker timePicker, int hour, int m) {
        PreferenceUtils.putInt2(this, "hour",hour);
        PreferenceUtils.putInt2(this, "minute",m);
        String h = hour<10?"0"+hour:""+hour;
        String min = m<10?"0"+m:""+m;
        timeText.setText(String.format("%s:%s",h,min));
        time = String.format("%s:%s",h,min);
        // Stores the new time before rescheduling; scheduleAlarms then writes the same values
        // again from the parsed time string.
        scheduleAlarms();
    }

    /**
     * Rebuilds all alarms from time and repeatDays: it cancels ids 0 to 6, schedules according to
     * the repeat choice, persists the hour and minute, then shows a success toast.
     */
    private void scheduleAlarms() {
        // Returns before a time has been set; initData always sets one.
        if (TextUtils.isEmpty(time)) return;
        String[] s = time.split(":");
        for (int i = 0; i < 7; i++) AlarmScheduler.cancelById(this,i);
        // The second argument to scheduleAlarm is 0 when there is no repeat, 1 when all seven days
        // are chosen, and 2 for each day of a partial set; the fixed label string is passed the
        // same way in every case.
        if (TextUtils.isEmpty(repeatDays)) {
            AlarmScheduler.scheduleAlarm(this,0,Integer.parseInt(s[0]),Integer.parseInt(s[1]),0,0,"正在直播",0);
        } else if (repeatDays.equals("1,2,3,4,5,6,7")) {
            AlarmScheduler.scheduleAlarm(this,1,Integer.parseInt(s[0]),Integer.parseInt(s[1]),0,0,"正在直播",0);
        } else {
            // For "1,3,6" three alarms are scheduled, each given its loop index 0, 1 or 2 and its
            // day number 1, 3 or 6.
            String[] days = repeatDays.split(",");
            for (int i = 0; i < days.length; i++) {
                AlarmScheduler.scheduleAlarm(this,2,Integer.parseInt(s[0]),Integer.parseInt(s[1]),i,Integer.parseInt(days[i]),"正在直播",0);
            }
        }
        PreferenceUtils.putInt2(this, "hour",Integer.parseInt(s[0]));
        PreferenceUtils.putInt2(this,"minute",Integer.parseInt(s[1]));
        Toast.makeText(this,R.string.success,Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when a repeat choice is confirmed in the dialog. It updates both the day list and the
     * display text from the mask, persists the mask under "KeyAlarmRepeat" and reschedules.
     */
    private RepeatChooseDialog.RepeatListener repeatListener = new RepeatChooseDialog.RepeatListener() {

        @Override
        public void onRepeatChosen(int num) {
            repeatDays = getRepeatText(num,1);
            repeatText.setText(getRepeatText(num,0));
            PreferenceUtils.putInt2(AlarmActivity.this,"KeyAlarmRepeat",num);
            scheduleAlarms();
        }
    };

    // num is a weekday bitmask (bit 0 = Monday ... bit 6 = Sunday);
    // flag 0 returns the display text, otherwise the comma-separated day numbers
    public String getRepeatText(int num,int flag){
        // The two strings are built in step, so the display names and the day numbers always list
        // the same days in Monday-to-Sunday order.
        String repeat = "";
        String day = "";
        // Masks 31 (bits 0 to 4) and 127 (all seven bits) get single labels. The day list for 31
        // is not the full week, so scheduleAlarms still schedules it day by day.
        if(num == 31){
            repeat = getString(R.string.weekday);
            day = "1,2,3,4,5";
        } else if (num == 127){
            repeat = getString(R.string.everyday);
            day = "1,2,3,4,5,6,7";
        } else if (num == 0){
            repeat = getString(R.string.once);
        } else {
            // Each check num % 2^(k+1) >= 2^k tests bit k. For num 37 (binary 0100101), Monday,
            // Wednesday and Saturday pass, giving day "1,3,6".
            if(num % 2 == 1){
                repeat = getString(R.string.monday);
                day = "1";
            }
            if(num % 4 >= 2){
                // The first day found starts the strings, and each later day is appended after a
                // comma.
                if("".equals(repeat)){
                    repeat = getString(R.string.tuesday);
                    day = "2";
                } else {
                    repeat = repeat + "," + getString(R.string.tuesday);
                    day = day + "," + 2;
                }
            }
            if(num % 8 >= 4){
                if("".equals(repeat)){
                    repeat = getString(R.string.wednesday);
                    day = "3";
                } else {
                    repeat = repeat + "," + getString(R.string.wednesday);
                    day = day + "," + 3;
                }
            }
            if(num % 16 >= 8){
                if("".equals(repeat)){
                    repeat = getString(R.string.thursday);
                    day = "4";
                } else {
                    repeat = repeat + "," + getString(R.string.thursday);
                    day = day + "," + 4;
                }
            }
            if(num % 32 >= 16){
                if("".equals(repeat)){
                    repeat = getString(R.string.friday);
                    day = "5";
                } else {
                    repeat = repeat + "," + getString(R.string.friday);
                    day = day + "," + 5;
                }
            }
            if(num % 64 >= 32){
                if("".equals(repeat)){
                    repeat = getString(R.string.saturday);
                    day = "6";
                } else {
                    repeat = repeat + "," + getString(R.string.saturday);
                    day = day + "," + 6;
                }
            }
            // Sunday is bit 6, so num / 64 is 1 for any mask from 64 to 127.
            if(num / 64 == 1){
                if("".equals(repeat)){
                    repeat = getString(R.string.sunday);
                    day = "7";
                } else {
                    repeat = repeat + "," + getString(R.string.sunday);
                    day = day + "," + 7;
                }
            }
        }
        return flag == 0 ? repeat : day;
    }


}
