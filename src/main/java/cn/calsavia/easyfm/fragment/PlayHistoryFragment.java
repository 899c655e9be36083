/*
 * Shows the play history screen as a toolbar page with two swipeable tabs, each a
 * PlayHistorySubFragment built for index 0 or 1. initContent looks up the indicator and the pager,
 * and initData then needs both. initData fills the pager through HistoryTabAdapter and builds a
 * MagicIndicator navigator whose tab count and titles are read back from that same adapter, so the
 * tabs and pages stay in step. ViewPagerHelper links the two, so swipes move the indicator and tab
 * taps move the pager.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.HistoryTabAdapter;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class PlayHistoryFragment extends BaseFragment {

    private MagicIndicator indicator;

    private ViewPager viewPager;

    private HistoryTabAdapter pagerAdapter;

    public static PlayHistoryFragment newInstance() {
        return new PlayHistoryFragment();
    }

    @Override
    public void initContent(View view) {
        indicator = view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewPager);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_play_history);
    }

    @Override
    public void initData() {

        // Without a context neither the adapter nor the colour lookups below can be built, so
        // nothing is set up and the pager stays empty.
        if (getContext() == null) return;

        //创建fragment列表
        List<PlayHistorySubFragment> fragments = new ArrayList<>();
        // Index i becomes the sub-fragment's position, which it uses as the media type for its
        // history query and its delete request; two pages here means two tabs.
        for (int i = 0; i < 2; i++) {
            fragments.add(PlayHistorySubFragment.newInstance(i));
        }

        //创建适配器
        pagerAdapter = new HistoryTabAdapter(getChildFragmentManager(), fragments, getContext());

        viewPager.setAdapter(pagerAdapter);

        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the tabs across the full indicator width instead of letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The count is taken from the pager adapter, so the navigator builds one title per
                // page.
                return pagerAdapter.getCount();
            }

            @NonNull
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Unselected titles use the grey textColorCCC and the selected one white; tapping
                // a title moves the pager to that page.
                SimplePagerTitleView titleView = new TabTitleView(context);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                titleView.setNormalColor(ContextCompat.getColor(PlayHistoryFragment.this.activity, R.color.textColorCCC));
                titleView.setSelectedColor(ContextCompat.getColor(PlayHistoryFragment.this.activity, R.color.white));
                titleView.setOnClickListener(v -> selectTab(index, v));
                return titleView;
            }

            // The clicked view is not used; only the position matters.
            private void selectTab(int position, View view) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline sits 2 dp up from the bottom edge and, in wrap-content mode, is
                // only as wide as the title text rather than the whole tab.
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ContextCompat.getColor(PlayHistoryFragment.this.activity, R.color.colorAccent));
                return indicator;
            }

        });
        indicator.setNavigator(commonNavigator);

        // Forwards the pager's scroll and selection callbacks to the indicator, so the underline
        // follows swipes as well as taps.
        ViewPagerHelper.bind(indicator, viewPager);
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
        return R.layout.fragment_play_history;
    }

}
