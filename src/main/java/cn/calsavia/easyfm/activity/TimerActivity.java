/*
 * Lists the timer choices from a string array resource and marks as selected the entry whose index
 * equals the integer stored under the "timmer" preference; TimerAdapter shows the list.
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

/**
 * 定时器
 */

public class TimerActivity extends BaseActivity {

    RecyclerView recyclerView;
    private TimerAdapter adapter;


    @Override
    public String getTitleText() {
        return getString(R.string.timer);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.rv_timer);
        // initData fills the adapter created here, so it relies on initView having run first.
        adapter = new TimerAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        List<TimerBean> list = new ArrayList<>();
        String[] timmer = getResources().getStringArray(R.array.timmer);
        for (int i = 0; i < timmer.length; i++) {
            TimerBean timerBean = new TimerBean();
            timerBean.setTime(timmer[i]);
            // The preference is read once per entry; if it matches no index, for example a
            // negative value, no entry is selected.
            if (PreferenceUtils.getInt2(this, "timmer") == i) {
                timerBean.setSelect(true);
            } else {
                timerBean.setSelect(false);
            }
            list.add(timerBean);
        }
        adapter.setData(list);
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_timer;
    }
}
