/*
 * Shows the list of days from the day string array in a TimerAdapter set to week mode. Each entry
 * is marked selected when its bit is set in the stored "week" mask.
 */
package cn.calsavia.easyfm.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.TimerAdapter;
import cn.calsavia.easyfm.entity.TimerBean;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class AlarmDayActivity extends BaseActivity {

    RecyclerView dayList;
    private TimerAdapter dayAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alarm_day;
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public void initView() {
        dayList = findViewById(R.id.rv_alarm_day);
        dayAdapter = new TimerAdapter();
        dayAdapter.setWeekMode(true);
        dayList.setLayoutManager(new LinearLayoutManager(this));
        dayList.setAdapter(dayAdapter);
    }

    @Override
    public void initData() {
        List<TimerBean> days = new ArrayList<>();
        String[] data = getResources().getStringArray(R.array.day);
        // Bit i of this mask stands for entry i of the day array.
        int position = PreferenceUtils.getInt2(this, "week");
        for (int i = 0; i < data.length; i++) {
            TimerBean day = new TimerBean();
            day.setTime(data[i]);
            // Entry 0 tests bit 0 directly, and the other entries test 2^i the same way, so a mask
            // of 5 selects entries 0 and 2.
            if (i == 0) {
                if ((position & 1) == 1) {
                    day.setSelect(true);
                } else {
                    day.setSelect(false);
                }
            } else {
                // Math.pow returns a double, hence the cast to int before the bitwise and.
                if (((int)Math.pow(2,i) & position) == ((int)Math.pow(2,i))) {
                    day.setSelect(true);
                } else {
                    day.setSelect(false);
                }
            }
            days.add(day);
        }

        // The list is built in full and handed to the adapter in one call.
        dayAdapter.setData(days);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.alarm_day);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
