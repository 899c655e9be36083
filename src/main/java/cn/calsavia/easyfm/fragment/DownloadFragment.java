/*
 * Hosts the download screen: a ViewPager with a downloaded page and a downloading page, plus a tab
 * indicator whose tabs carry badges. initContent inflates the two badge views, and initData builds
 * both pages, the pager adapter and the indicator. refreshBadges reads the download DAO on the IO
 * scheduler and, on the main thread, shows the count of items not yet downloaded and a marker when
 * any downloaded item is new. Badges are refreshed when the downloading page reports a finished
 * download and when matching EventBus string messages arrive while the fragment is started.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.DownloadPagerAdapter;
import cn.calsavia.easyfm.dao.MoreDetailDao;
import cn.calsavia.easyfm.entity.MoreDetailBean;
import cn.calsavia.easyfm.listener.PlaybackListener;
import cn.calsavia.easyfm.view.TabTitleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends BaseFragment {

    private ViewPager viewPager;
    private MagicIndicator indicator;
    private DownloadPagerAdapter pagerAdapter;
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;

    /**
     * The downloading badge is a count label on tab 1, and newBadge is an indicator image on tab
     * 0. Both are inflated once and reused by refreshBadges.
     */
    private TextView downloadingBadge;
    private ImageView newBadge;

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    @Override
    public int getResId() {
        return R.layout.fragment_download;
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
    public boolean hasMenuButton() {
        return false;
    }

    @Override
    public void initContent(View view) {
        viewPager = view.findViewById(R.id.download_pager);
        indicator = view.findViewById(R.id.download_indicator);
        viewPager.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        indicator.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        // The badge views are inflated without a parent and are attached later when the indicator
        // builds its tab views.
        newBadge = (ImageView) LayoutInflater.from(activity).inflate(R.layout.simple_count_badge_layout, null);
        downloadingBadge = (TextView) LayoutInflater.from(activity).inflate(R.layout.simple_count_badge_layout2, null);
    }

    @Override
    public void initData() {
        List<Fragment> list = new ArrayList<>();

        // Page order matters: index 0 is the downloaded page and index 1 the downloading page, and
        // getTitleView picks badges by index on that basis.
        downloadedFragment = DownloadedFragment.newInstance();
        list.add(downloadedFragment);

        downloadingFragment = DownloadingFragment.newInstance();
        // Only onFinish does anything. After 100 ms it reloads the downloaded list and both
        // badges, so a finished item moves between the pages.
        downloadingFragment.setFinishCallback(new PlaybackListener() {
            @Override
            public void onPause() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                viewPager.postDelayed(() -> refreshLists(), 100);
            }

            private void refreshLists() {
                downloadedFragment.initData();
                refreshBadges();
            }
        });
        list.add(downloadingFragment);

        pagerAdapter = new DownloadPagerAdapter(activity, getChildFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);

        initIndicator();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.mydownload);
    }

    private void initIndicator() {
        // Returns early when initContent has not yet found the indicator.
        if (indicator == null) return;
        if (getContext() != null)
            indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the tabs evenly across the indicator width.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                // Each tab wraps a TabTitleView inside a badge holder. refreshBadges runs once per
                // tab built, so two tabs start two DAO reads.
                BadgePagerTitleView badgeView = new BadgePagerTitleView(context);
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView simplePagerTitleView = new TabTitleView(context);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(index));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(activity, R.color.white));
                simplePagerTitleView.setOnClickListener(view -> switchPage(index, view));

                badgeView.setInnerPagerTitleView(simplePagerTitleView);
                // Tab 0 gets newBadge and every other index gets downloadingBadge, matching the
                // page order set in initData.
                if (index == 0) {
                    badgeView.setBadgeView(newBadge);
                } else {
                    badgeView.setBadgeView(downloadingBadge);
                }
                refreshBadges();
                badgeView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, UIUtil.dip2px(context, 3.0)));
                badgeView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, 0));
                // Auto-cancel is off, so selecting a tab does not remove its badge.
                badgeView.setAutoCancelBadge(false);

                return badgeView;
            }

            private void switchPage(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
                indicator.setColors(ContextCompat.getColor(activity, R.color.colorAccent));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binding keeps the indicator and the pager in sync in both directions: swipes move the
        // tab line and tab clicks change the page.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void refreshBadges() {
        // Each DAO read runs on the io scheduler and the result is handled on the main thread.
        // The emitter sends one item and never completes, and errors are ignored.
        Observable.create(this::emitDownloading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object downloaded) {
                        // The emitted item is the raw list from getNotDownloaded and is cast back
                        // here.
                        showDownloadingCount((List<MoreDetailBean>) downloaded);
                    }

                    public void showDownloadingCount(List<MoreDetailBean> list) {
                        // Empty or null lists hide the badge. Otherwise the badge shows the size,
                        // e.g. 3 pending items show "3".
                        if (list == null || list.size() <= 0 || downloadingBadge == null) {
                            downloadingBadge.setVisibility(View.GONE);
                        } else {
                            downloadingBadge.setText(String.valueOf(list.size()));
                            downloadingBadge.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

        Observable.create(this::emitNewItems)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object newItem) {
                        showNewBadge((List<MoreDetailBean>) newItem);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void showNewBadge(List<MoreDetailBean> list) {
                        // Counts downloaded items whose newItem flag is 1. Only whether the count
                        // is above zero matters, since this badge shows no number.
                        int newCount = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getNewItem() == 1) {
                                newCount++;
                            }
                        }
                        if (newCount > 0) {
                            newBadge.setVisibility(View.VISIBLE);
                        } else {
                            newBadge.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void emitDownloading(ObservableEmitter downloadingEmitter) {
        // Each call opens a fresh MoreDetailDao on the application context, and the result is
        // emitted once.
        downloadingEmitter.onNext(new MoreDetailDao(activity.getApplicationContext()).getNotDownloaded());
    }

    private void emitNewItems(ObservableEmitter emitter) {
        emitter.onNext(new MoreDetailDao(activity.getApplicationContext()).getDownloaded());
    }

    /**
     * Registration is tied to onStart and onStop, so download events are received only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(String message) {
        // "downloaded_del" refreshes only the badges. "download" also reloads the downloading page
        // if it exists.
        if ("downloaded_del".equals(message)) {
            refreshBadges();
        }
        if ("download".equals(message)) {
            refreshBadges();
            if (downloadingFragment!=null) {
                downloadingFragment.initData();
            }
        }
    }
}
