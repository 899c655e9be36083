/*
 * Hosts two notification pages, NotificationFragment2 instances for index 0 and 1, in a ViewPager
 * under a MagicIndicator tab strip. The "notification_type" argument picks which tab is open
 * first. Each page receives this fragment through setCallback, and setLeftDotVisible and
 * setRightDotVisible show or hide the dot views found in initContent.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.TabPagerAdapter;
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

public class NotificationFragment extends BaseFragment {

    private MagicIndicator indicator;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private View leftDot;
    private View rightDot;
    /**
     * Used as the starting page index, so 0 and 1 are the values that match a page; 0 is the
     * default when no argument is given.
     */
    private int notificationType = 0;

    public NotificationFragment() {

    }

    public static NotificationFragment newInstance(int type) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("notification_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            notificationType = getArguments().getInt("notification_type", 0);
        }
    }

    @Override
    public void initContent(View view) {
        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewPager);
        leftDot = view.findViewById(R.id.left_dot);
        rightDot = view.findViewById(R.id.right_dot);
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
        return R.layout.fragment_m_notification;
    }

    @Override
    protected String getTitle() {
        // The title is the sixth entry of the settings string array.
        return getResources().getStringArray(R.array.setting)[5];
    }

    /**
     * leftDot is found in initContent, so calling this before the view exists throws.
     */
    public void setLeftDotVisible(boolean visible) {
        leftDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightDotVisible(boolean visible) {
        rightDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        List<NotificationFragment2> fragments = new ArrayList<>();
        // Each page gets its index and this fragment as callback before the adapter receives the
        // list.
        for (int i = 0; i < 2; i++) {
            fragments.add(NotificationFragment2.newInstance(i));
            fragments.get(i).setCallback(this);
        }
        // The child fragment manager is used because the pages live inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, getContext());
        viewPager.setAdapter(pagerAdapter);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode spreads the tab titles across the full width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows the pager adapter, so tabs and pages stay in step.
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int pos) {
                SimplePagerTitleView simplePagerTitleView = new TabTitleView(context);
                simplePagerTitleView.setText(pagerAdapter.getPageTitle(pos));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.textColorCCC));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.white));
                // Tapping a title moves the pager to that position.
                simplePagerTitleView.setOnClickListener(view -> onTitleClick(pos, view));
                return simplePagerTitleView;
            }

            private void onTitleClick(int pos, View view) {
                viewPager.setCurrentItem(pos);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line sits 2dp up from the bottom edge.
                indicator.setYOffset(UIUtil.dip2px(context, 2.0));
                // The line is as wide as the title text.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ContextCompat.getColor(getContext(),R.color.colorAccent));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        // Binding makes the tab strip follow page scrolls and selections.
        ViewPagerHelper.bind(indicator, viewPager);
        // The starting tab is chosen after binding so the strip highlights it too.
        viewPager.setCurrentItem(notificationType);
    }
}
