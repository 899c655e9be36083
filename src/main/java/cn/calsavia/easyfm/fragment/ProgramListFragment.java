/*
 * Shows a program schedule in one of two modes chosen by the id argument. onResume rebuilds 30 day
 * tabs in either mode, but only with id "0" is the listener attached that loads a day's full
 * schedule when its tab is selected. With any other id the tab strip is hidden and the live
 * program list for that id is requested directly. Both paths go through loadPrograms, which clears
 * the adapter, shows a spinner and, when data arrives, scrolls to the last program whose category
 * or state is zero. Failures raise the base class's error view, and retries come back through
 * onNetRetry to the matching mode.
 */
package cn.calsavia.easyfm.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.ProgramListAdapter;
import cn.calsavia.easyfm.entity.DefaultResponse;
import cn.calsavia.easyfm.entity.ProgramListBean;
import cn.calsavia.easyfm.entity.ProgramListDetailBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.utils.ToastUtils;

import com.google.android.material.tabs.TabLayout;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProgramListFragment extends BaseFragment {

    /**
     * Selects the mode: "0" means the dated schedule, and anything else is sent as the program id
     * for the live list. It is read without a null check in initContent, so the fragment needs the
     * arguments from newInstance.
     */
    private String id;

    private String title;

    /**
     * Handed to the adapter as its default cover.
     */
    private String defaultImageUrl;

    /**
     * Holds yyyy-MM-dd strings, one per tab in the same order, so a tab's position indexes the
     * date it requests.
     */
    private List<String> dates;

    private ProgramListAdapter adapter;

    /**
     * Kept in a field so the list can be scrolled once a response arrives.
     */
    private LinearLayoutManager layoutManager;

    private TabLayout tabLayout;

    private ProgressBar loadingView;

    public ProgramListFragment() {
    }

    public static ProgramListFragment newInstance(String id, String name, String defaultImage) {
        ProgramListFragment fragment = new ProgramListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("title", name);
        bundle.putString("defaultImage", defaultImage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
            title = getArguments().getString("title");
            defaultImageUrl = getArguments().getString("defaultImage");
        }
    }

    @Override
    public void initContent(View view) {

        XRecyclerView list = view.findViewById(R.id.xrv_program_list);
        tabLayout = view.findViewById(R.id.tab_program_list);
        loadingView = view.findViewById(R.id.pb_list_loading);
        adapter = new ProgramListAdapter(activity);
        adapter.setDefaultCover(defaultImageUrl);
        list.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        // Paging and pull-to-refresh are off; each load replaces the whole list.
        list.setLoadingMoreEnabled(false);
        list.setPullRefreshEnabled(false);
        dates = new ArrayList<>();
        // 分两种布局：id 为 0 时显示日期 tab，按所选日期加载；其他隐藏 tab，直接加载
        if (id.equals("0")) {
            // Selecting a tab turns its two labels white and loads that tab's date, while
            // unselecting turns them grey. Reselecting does nothing, so tapping the current tab
            // does not reload it.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab != null && tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_day))
                                .setTextColor(Color.WHITE);
                        ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_day_of_week))
                                .setTextColor(Color.WHITE);
                        // Relies on loadDates filling dates in tab order before buildTabs adds the
                        // tabs.
                        String date = dates.get(tab.getPosition());
                        loadPrograms(date);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab != null && tab.getCustomView() != null) {
                        ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_day))
                                .setTextColor(getResources().getColor(R.color.textColor999));
                        ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_day_of_week))
                                .setTextColor(getResources().getColor(R.color.textColor999));

                    }
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
            // Non-zero ids have no date, so an empty string is passed, and the live-list branch
            // does not use it.
            loadPrograms("");
        }


    }

    @Override
    protected String getTitle() {
        return title;
    }

    /**
     * 加装日期tab，加载对应节目信息
     */
    @Override
    public void reload() {
        onNetRetry();
    }

    /**
     * 加载日期，此方法固定显示从 22 天前起共 30 天的日期
     */
    private void loadDates() {
        // dates is cleared here, and days and weeks are new on each call, so repeated resumes
        // rebuild the same 30 entries instead of appending to them.
        dates.clear();
        List<String> days = new ArrayList<>();
        List<String> weeks = new ArrayList<>();
        Calendar c = Calendar.getInstance();

        // Starts 22 days back. Index 0 is therefore today minus 22, index 22 is today, index 23 is
        // tomorrow and index 29 is seven days ahead.
        c.add(Calendar.DATE, -22);
        // The MM/dd form is only the tab label; the yyyy-MM-dd form goes into dates for the
        // request.
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM/dd", Locale.CHINA);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        for (int i = 0; i < 30; i++) {
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            Date date = c.getTime();
            String day = dayFormat.format(date);
            String newDate = dateFormat.format(date);
            // Initial value only; the switch below replaces it for each of the seven DAY_OF_WEEK
            // values.
            String dayOfWeek = activity.getString(R.string.monday);

            days.add(day);
            dates.add(newDate);

            switch (weekday) {
                case Calendar.SUNDAY:
                    dayOfWeek = activity.getString(R.string.sunday);
                    break;
                case Calendar.MONDAY:
                    dayOfWeek = activity.getString(R.string.monday);
                    break;
                case Calendar.TUESDAY:
                    dayOfWeek = activity.getString(R.string.tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    dayOfWeek = activity.getString(R.string.wednesday);
                    break;
                case Calendar.THURSDAY:
                    dayOfWeek = activity.getString(R.string.thursday);
                    break;
                case Calendar.FRIDAY:
                    dayOfWeek = activity.getString(R.string.friday);
                    break;
                case Calendar.SATURDAY:
                    dayOfWeek = activity.getString(R.string.saturday);
                    break;
                default:
                    break;
            }
            // Indexes 22 and 23 are today and tomorrow because of the 22-day offset above, and
            // their labels override the weekday name.
            if (i == 22) {
                dayOfWeek = activity.getString(R.string.today);
            }

            if (i == 23) {
                dayOfWeek = activity.getString(R.string.tomorrow);
            }
            weeks.add(dayOfWeek);
            // Calendar.add rolls over months and years, so the 30 days can cross a month end.
            c.add(Calendar.DATE, 1);
        }

        buildTabs(days, weeks);

    }

    private void buildTabs(List<String> days, List<String> weeks) {

        // Old tabs are dropped first, so each resume yields a single set of tabs.
        tabLayout.removeAllTabs();

        for (int i = 0; i < days.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.layout_tab_program_list); //   创建自定义TAB

            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_day))
                        .setText(days.get(i));

                ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_day_of_week))
                        .setText(weeks.get(i));

                // Adding tab 22 as selected fires onTabSelected in date mode, which loads today's
                // programs; every other tab is added unselected.
                if (i == 22) {
                    tabLayout.addTab(tab, true);
                } else {
                    tabLayout.addTab(tab, false);
                }
            }

        }

        // The scroll is posted 200 ms later on the current thread's looper, after the tabs have
        // been added, to bring today's tab into view.
        new Handler().postDelayed(this::scrollToToday, 200);
    }

    private void scrollToToday() {
        // Moves the strip to tab 22 with no offset and without updating the selected text;
        // buildTabs has already made the selection.
        tabLayout.setScrollPosition(22, 0.0F, false);
    }

    /**
     * 加载对应日期的节目
     *
     * @param date 日期，格式：yyyy-MM-dd
     */
    public void loadPrograms(String date) {

        // The spinner is shown and the old items are cleared before the request, so a previous
        // day's programs do not remain on screen while the new ones load.
        loadingView.setVisibility(View.VISIBLE);

        adapter.clear();
        // xxxx-xx-xx
        if (id.equals("0")) {
            // The same date is sent as both arguments, which asks for a single day.
            RetrofitClient.getInstance().newGsonApi()
                    .getProgramList(date, date)
                    .enqueue(new Callback<ProgramListBean>() {
                        @Override
                        public void onResponse(Call<ProgramListBean> call, Response<ProgramListBean> response) {
                            loadingView.setVisibility(View.GONE);
                            if (response.body() != null) {
                                // Status 1 counts as success, and any other status shows the
                                // server's message along with the error view. A successful reply
                                // with no data leaves the list empty and raises no error.
                                if (response.body().getStatus() == 1) {
                                    if ((response.body().getData() != null) && !response.body().getData().isEmpty()
                                            && (response.body().getData().get(0) != null)) {
                                        adapter.setCompactMode(false);//    设置为完整模式
                                        adapter.setItems(response.body().getData().get(0));
                                        // Only the first group of data is shown. The scroll target
                                        // starts at 6 and ends as the last index whose category id
                                        // is 0. For example, with zeros at 3 and 9 the list
                                        // scrolls to 9, and with no zeros it scrolls to 6.
                                        int autoDeployIndex = 6;
                                        for (int i = 0; i < response.body().getData().get(0).size(); i++) {
                                            if (response.body().getData().get(0).get(i).getCategoryId() == 0) {
                                                autoDeployIndex = i;
                                            }
                                        }

                                        // Puts the chosen row at the top edge with offset 0, then
                                        // switches the manager to fill from the end.
                                        layoutManager.scrollToPositionWithOffset(autoDeployIndex, 0);
                                        layoutManager.setStackFromEnd(true);
                                    }
                                } else {
                                    setNetErrorVisible(true);
                                    ToastUtils.showToast(activity, response.body().getMessage());
                                }
                            } else {
                                setNetErrorVisible(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<ProgramListBean> call, Throwable t) {
                            // Both failure paths hide the spinner and show the error view, whose
                            // retry comes back through onNetRetry.
                            setNetErrorVisible(true);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Live mode sends the program id together with the session from the application's temp
            // data.
            RetrofitClient.getInstance().newGsonApi().getLiveProgramList(id, EZFMApplication.getInstance().getTempData().getSession())
                    .enqueue(new Callback<DefaultResponse<List<ProgramListDetailBean>>>() {
                        @Override
                        public void onResponse(Call<DefaultResponse<List<ProgramListDetailBean>>> call, Response<DefaultResponse<List<ProgramListDetailBean>>> response) {
                            loadingView.setVisibility(View.GONE);
                            // No status field is checked here. Any non-null body with a non-empty
                            // list and a non-null first item is shown, in compact mode.
                            if (response.body() != null) {
                                if ((response.body().getData() != null) && !response.body().getData().isEmpty()
                                        && (response.body().getData().get(0) != null)) {
                                    List<ProgramListDetailBean> programList = response.body().getData();
                                    adapter.setCompactMode(true);//    设置为简洁模式
                                    adapter.setItems(programList);
                                    // Same rule as in date mode but applied to program state: the
                                    // last index whose state is 0 wins, with 6 as the fallback
                                    // when none matches.
                                    int autoDeployIndex = 6;
                                    for (int index = 0; index < programList.size(); index++) {
                                        if (programList.get(index).getProgramState() == 0) {
                                            autoDeployIndex = index;
                                        }
                                    }

                                    layoutManager.scrollToPositionWithOffset(autoDeployIndex, 0);
                                    layoutManager.setStackFromEnd(true);
                                }
                            } else {
                                setNetErrorVisible(true);
                            }
                        }

                        @Override
                        public void onFailure(Call<DefaultResponse<List<ProgramListDetailBean>>> call, Throwable t) {
                            setNetErrorVisible(true);
                            loadingView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dates are rebuilt on every resume in either mode; in date mode, the today tab added as
        // selected then loads its programs.
        loadDates();
    }

    @Override
    protected void onNetRetry() {
        super.onNetRetry();
        // In date mode a retry (the banner or its reload button) rebuilds the dates, the same as
        // onResume; otherwise it requests the program details again.
        if (id.equals("0")) {
            loadDates();
        } else {
            loadPrograms("");
        }
    }

    /**
     * Left empty because loading is started from initContent, the tab listener and onResume.
     */
    @Override
    public void initData() {

    }

    @Override
    public boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean useTitle() {
        return true;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_program_list;
    }
}
