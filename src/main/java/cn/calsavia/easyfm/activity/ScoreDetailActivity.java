/*
 * Shows the signed-in user's avatar, nickname and point balance above a two-tab list of point
 * income and point spending. initData fills the header from the application's temp data and the
 * "score" intent extra, builds the tabs, then loads income page 1. Tab clicks and pull-to-refresh
 * go through the same load methods. Income is paged with the page counter and PAGE_SIZE rows, and
 * the scroll listener extends it via loadMoreIncome; spending arrives in one request, and
 * canLoadMore switches paging off while it is shown. All callbacks are observed on the main
 * thread, so the shared flags and views are only touched there.
 */
package cn.calsavia.easyfm.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.ExchangeHistoryAdapter;
import cn.calsavia.easyfm.adapter.ScoreDetailAdapter;
import cn.calsavia.easyfm.entity.IncomeDataBean;
import cn.calsavia.easyfm.entity.IncomeHistoryBean;
import cn.calsavia.easyfm.entity.OutGoingDataBean;
import cn.calsavia.easyfm.entity.OutGoingHistoryBean;
import cn.calsavia.easyfm.entity.ScoreIncomeBean;
import cn.calsavia.easyfm.entity.ScoreOutGoingBean;
import cn.calsavia.easyfm.http.RetrofitClient;
import cn.calsavia.easyfm.view.TabTitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ScoreDetailActivity extends BaseActivity {

    /**
     * Rows requested per income page. It is also the minimum adapter size before the scroll
     * listener asks for another page, so a first page shorter than 30 rows never triggers loading
     * more.
     */
    private static final int PAGE_SIZE = 30;

    private ImageView avatarView;
    private TextView usernameView;
    private TextView scoreView;
    private MagicIndicator tabIndicator;
    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Kept across income loads: the first page replaces its items and later pages append. The
     * spending tab installs its own adapter, so this one must be set back on the RecyclerView
     * whenever income is shown again.
     */
    private ScoreDetailAdapter incomeAdapter;

    /**
     * loading is true while an income request is in flight and stops the scroll listener from
     * starting another. canLoadMore is true only while income data is being shown:
     * loadIncomeHistory sets it and loadOutgoingHistory clears it.
     */
    private boolean loading = false;
    private boolean canLoadMore = false;

    /**
     * The 1-based income page last requested; loadMoreIncome advances it before the call and steps
     * it back on error, and every fresh income load resets it to 1. selectedTab is 0 for income
     * and 1 for spending.
     */
    private int page = 1;
    private int selectedTab = 0;

    @Override
    public String getTitleText() {
        return getString(R.string.my_point);
    }

    /**
     * init view from layout
     */
    @Override
    public void initView() {
        avatarView = findViewById(R.id.civ_user_image);
        usernameView = findViewById(R.id.tv_score_username);
        scoreView = findViewById(R.id.text_view_score);
        tabIndicator = findViewById(R.id.score_indicator);
        recyclerView = findViewById(R.id.lv_score_list);
        emptyLayout = findViewById(R.id.ll_no_score);
        emptyText = findViewById(R.id.tv_no_msg);
        refreshLayout = findViewById(R.id.refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        incomeAdapter = new ScoreDetailAdapter();

        tabIndicator.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_purple,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh reloads whichever tab is currently selected.
        refreshLayout.setOnRefreshListener(this::reloadData);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                // With no laid-out children there is no visible row to test against.
                if(layoutManager == null || layoutManager.getChildCount() <= 0) return;

                int itemCount = layoutManager.getItemCount();
                // With a LinearLayoutManager the last attached child is the bottom-most visible
                // row, so its layout position equals itemCount - 1 only when the final adapter row
                // is on screen. Example: with 30 rows, a last visible position of 29 passes to the
                // checks below.
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams)layoutManager.getChildAt(layoutManager.getChildCount() - 1).getLayoutParams();
                int position = lp.getViewLayoutPosition();
                // last item reached: fetch the next income page
                if(position == itemCount - 1) {
                    if(!loading) {
                        if(canLoadMore) {
                            // Requires at least PAGE_SIZE rows in the income adapter, for example
                            // 30 after a full first page; the > 4 test always holds when the
                            // second one does. Because later pages are appended, the count keeps
                            // growing and later pages pass too.
                            if(incomeAdapter.getItemCount() > 4 && incomeAdapter.getItemCount() >= PAGE_SIZE) {
                                loadMoreIncome();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Income restarts at page 1 so the reloaded list replaces the old one instead of appending;
     * spending has no paging.
     */
    private void reloadData() {
        if(selectedTab == 0) {
            page = 1;
            loadIncomeHistory();
        } else {
            loadOutgoingHistory();
        }
    }

    /**
     * Init content view
     */
    @Override
    public void initData() {
        bindUserInfo();

        initTabs();
        // Page 1 of income matches tab 0, which the indicator shows as selected at start.
        loadIncomeHistory();
    }

    private void bindUserInfo() {
        String avatarUri = EZFMApplication.getInstance().getTempData().getAvatar();
        String userName = EZFMApplication.getInstance().getTempData().getNickname();

        // The score arrives as a string extra; a missing or empty value is shown as 0.
        String score = getIntent().getStringExtra("score");
        if(TextUtils.isEmpty(score)) {
            score = "0";
        }

        Glide.with(EZFMApplication.getInstance()).load(avatarUri).apply(RequestOptions.circleCropTransform()).into(avatarView);
        usernameView.setText(userName);
        scoreView.setText(getString(R.string.point_with, score));
    }

    private void initTabs() {
        final String[] titles = new String[]{
                getString(R.string.score_revenue),
                getString(R.string.score_expense)
        };

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode makes the two titles share the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new TabTitleView(context);
                titleView.setText(titles[index]);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleView.setNormalColor(ContextCompat.getColor(ScoreDetailActivity.this, R.color.textColorCCC));
                titleView.setSelectedColor(ContextCompat.getColor(ScoreDetailActivity.this, R.color.white));

                titleView.setOnClickListener(view -> onTabSelected(index, view));

                return titleView;
            }

            // Moves the indicator highlight and redraws the titles, then records the tab before
            // loading so that a later pull-to-refresh targets the same tab. Selecting income
            // resets to page 1, and tapping the current tab reloads it.
            private void onTabSelected(int index, View v) {
                tabIndicator.onPageSelected(index);
                notifyDataSetChanged();

                selectedTab = index;

                if(index == 0) {
                    page = 1;
                    loadIncomeHistory();
                } else {
                    loadOutgoingHistory();
                }
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setColors(ContextCompat.getColor(ScoreDetailActivity.this, R.color.colorAccent));

                return indicator;
            }
        });

        tabIndicator.setNavigator(commonNavigator);
    }

    /**
     * load user score history
     */
    private void loadIncomeHistory() {
        // Both flags are set before subscribing so the scroll listener cannot start a second page
        // while this one runs. onError or onComplete then clears loading and stops the refresh
        // spinner.
        loading = true;
        canLoadMore = true;

        RetrofitClient.getInstance()
                .newGsonBackupApi()
                .getScoreIncome(EZFMApplication.getInstance().getTempData().getSession(), page, PAGE_SIZE)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ScoreIncomeBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ScoreIncomeBean result) {
                        bindIncome(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Replaces the whole list with the page's rows. A null response, a code other than "100200",
     * null data or an empty history all end the same way: the list is hidden and the no-points
     * message is shown.
     */
    private void bindIncome(ScoreIncomeBean incomeHistory) {
        refreshLayout.setRefreshing(false);

        if(incomeHistory == null) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.label_you_do_not_have_score);
        } else {
            String code = incomeHistory.getCode();
            if("100200".equals(code)) {
                IncomeDataBean dataBean = incomeHistory.getData();
                if(dataBean == null) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.label_you_do_not_have_score);
                } else {
                    List<IncomeHistoryBean> incomes = dataBean.getHistory();
                    if(incomes != null && incomes.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);

                        // Reattached every time because the spending tab may have installed its
                        // own adapter.
                        recyclerView.setAdapter(incomeAdapter);
                        incomeAdapter.setItems(incomes);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.label_you_do_not_have_score);
                    }
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.label_you_do_not_have_score);
            }
        }
    }

    /**
     * The page is advanced first so the request asks for the next one, and onError steps it back
     * so the same page is requested again on the next scroll to the bottom. Example: after page 1
     * this asks for page 2, and a failure leaves page at 1.
     */
    private void loadMoreIncome() {
        loading = true;
        page ++;

        RetrofitClient.getInstance()
                .newGsonBackupApi()
                .getScoreIncome(EZFMApplication.getInstance().getTempData().getSession(), page, PAGE_SIZE)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ScoreIncomeBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ScoreIncomeBean result) {
                        bindMoreIncome(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        page --;
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                        loading = false;
                    }
                });
    }

    /**
     * Appends without changing visibility; a different code or null data leaves the list as it
     * was.
     */
    private void bindMoreIncome(ScoreIncomeBean history) {
        refreshLayout.setRefreshing(false);

        if(history != null && "100200".equals(history.getCode())) {
            IncomeDataBean dataBean = history.getData();
            if(dataBean != null) {
                List<IncomeHistoryBean> incomes = dataBean.getHistory();
                incomeAdapter.appendItems(incomes);
            }
        }
    }

    /**
     * load outgoing history
     */
    private void loadOutgoingHistory() {
        // Turns off income paging so scrolling the spending list never calls loadMoreIncome;
        // loading is not touched here.
        canLoadMore = false;

        RetrofitClient.getInstance()
                .newGsonBackupApi()
                .getScoreExpenditure(EZFMApplication.getInstance().getTempData().getSession())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ScoreOutGoingBean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ScoreOutGoingBean result) {
                        bindOutgoing(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Mirrors bindIncome, but builds a fresh ExchangeHistoryAdapter for each response and shows
     * the no-payment message in every empty or non-"100200" case.
     */
    private void bindOutgoing(ScoreOutGoingBean outgoingHistory) {
        refreshLayout.setRefreshing(false);

        if(outgoingHistory == null) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.label_you_do_not_have_payment);
        } else {
            String code = outgoingHistory.getCode();
            if("100200".equals(code)) {
                OutGoingDataBean dataBean = outgoingHistory.getData();
                if(dataBean == null) {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.label_you_do_not_have_payment);
                } else {
                    List<OutGoingHistoryBean> outgoings = dataBean.getHistory();
                    if(outgoings != null && outgoings.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);

                        ExchangeHistoryAdapter outgoingAdapter = new ExchangeHistoryAdapter(outgoings);

                        recyclerView.setAdapter(outgoingAdapter);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.label_you_do_not_have_payment);
                    }
                }
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.label_you_do_not_have_payment);
            }
        }
    }

    @Override
    public boolean isNavigationBack() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_score_detail;
    }
}
