/*
 * Builds the podcast screen's tabbed pager, with one CategoryFragment page per category of type 0
 * and a MagicIndicator tab strip bound to the same ViewPager. bindView only looks up the indicator
 * and the pager, so it must run before initData. initData fills pagerAdapter first, and the
 * navigator adapter built in setupIndicator reads its count and titles from that field, so these
 * two steps must stay in that order. Tab clicks move the pager, and ViewPagerHelper feeds page
 * scrolls back to the indicator, which keeps both in step.
 */
package cn.calsavia.easyfm.fragment.library;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.FragmentTitleAdapter;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.CategoryFragment;
import cn.calsavia.easyfm.view.TabTitleView;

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

public class PodcastPresenter extends FragmentPresenter {

    private MagicIndicator indicator;
    private ViewPager viewPager;

    private FragmentTitleAdapter pagerAdapter;
    private MainActivity activity;
    private BaseTabFragment fragment;

    public PodcastPresenter(MainActivity activity, BaseTabFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void bindView(View fragmentView) {
        indicator = fragmentView.findViewById(R.id.indicator);
        viewPager = fragmentView.findViewById(R.id.viewpager);
    }

    public void initData() {
        List<CategoryEntity> fragmentItems = EZFMApplication.getInstance().getTempData().getCategoryEntities();
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // A null or empty category list gives an adapter with no pages and an empty tab strip
        // rather than an error.
        if (fragmentItems != null && fragmentItems.size() > 0) {
            for (CategoryEntity fragmentItem : fragmentItems) {
                if (fragmentItem.getType() == 0) {
                    fragmentList.add(CategoryFragment.newInstance(fragmentItem.getTitle(), String.valueOf(fragmentItem.getId())));
                    // Each title is padded with one space on each side, and the tab views show
                    // these padded strings.
                    titles.add(" " + fragmentItem.getTitle() + " ");
                }
            }
        }

        // The child fragment manager ties the pages to this fragment rather than to the activity.
        pagerAdapter = new FragmentTitleAdapter(fragment.getChildFragmentManager(), fragmentList, titles);
        viewPager.setAdapter(pagerAdapter);

        // more than five tabs: let the indicator scroll instead of fitting the width
        setupIndicator(fragmentList.size() > 5);

        // The limit equals the page count, so every category page stays alive once it has been
        // created; ViewPager treats values under 1 as 1. Example: 4 tabs give a limit of 4.
        viewPager.setOffscreenPageLimit(fragmentList.size());
    }

    private void setupIndicator(boolean scroll) {
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        // Adjust mode spreads the tabs evenly across the width. It is turned off when scrolling so
        // that tabs keep their natural width. Example: 6 tabs give scroll true and adjust mode
        // false.
        commonNavigator.setAdjustMode(!scroll);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView tabTitleView = new TabTitleView(context);
                tabTitleView.setText(pagerAdapter.getPageTitle(i));
                tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tabTitleView.setNormalColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                tabTitleView.setSelectedColor(ContextCompat.getColor(activity, R.color.white));
                // Each title captures its own index i, so a click jumps the pager straight to that
                // page.
                tabTitleView.setOnClickListener(v -> onTitleClick(i, v));
                return tabTitleView;
            }

            private void onTitleClick(int i, View view) {
                viewPager.setCurrentItem(i);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                // Wrap-content mode sizes the line to the title text, and the y offset places it
                // 2dp above the bottom.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ContextCompat.getColor(activity, R.color.colorAccent));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection callbacks to the indicator, so the
        // line follows swipes as well as clicks.
        ViewPagerHelper.bind(indicator, viewPager);
    }
}
