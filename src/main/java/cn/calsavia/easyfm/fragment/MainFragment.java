/*
 * Hosts the main screen: a drawer layout with a toolbar, a swipeable pager of category pages, a
 * tab strip above the pager, and a dot on the menu icon for unread notifications. initContent
 * finds the views and wires the drawer toggle. initData then builds one page per cached category
 * and binds the tab strip to the pager, so it relies on initContent having run first. While the
 * fragment is started, it listens on the default EventBus for notification keys and shows or hides
 * the dot.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.FragmentTitleAdapter;
import cn.calsavia.easyfm.entity.CategoryEntity;
import cn.calsavia.easyfm.utils.PreferenceUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment {

    private Toolbar toolbar;
    private MagicIndicator indicator;
    private ViewPager viewPager;
    /**
     * Built in initPages. The tab-strip adapter reads its count and titles, so initIndicator runs
     * only after this is assigned.
     */
    private FragmentTitleAdapter pagerAdapter;
    private DrawerLayout drawerLayout;
    /**
     * Its visibility follows the stored KEY_NEW_NOTIFICATION preference, a hide event, or
     * showNotificationDot.
     */
    private View menuDot;

    @Override
    public int getResId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {
        initPages();
    }

    @Override
    public void initContent(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        toolbar = view.findViewById(R.id.toolbar);
        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        drawerLayout = view.findViewById(R.id.drawlayout);
        menuDot = view.findViewById(R.id.menu_dot);
        // Ties the drawer's open state to the toolbar's navigation button. The overridden
        // callbacks only call through to the superclass.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState runs before the drawer indicator is turned off. R.mipmap.icon_menu then
        // replaces the stock icon as the home-as-up indicator.
        drawerToggle.syncState();
        drawerToggle.setDrawerIndicatorEnabled(false);
        drawerToggle.setHomeAsUpIndicator(R.mipmap.icon_menu);
        // Sets the dot from the stored flag when the view is built, because EventBus only reaches
        // this fragment between onStart and onStop.
        updateNotificationDot();
    }

    /**
     * Closes the drawer only when the start-side drawer is open, so calling it on a closed drawer
     * does nothing.
     */
    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * With scrollable false, adjust mode is on and the tabs share the strip's width evenly. With
     * scrollable true, each tab keeps its own width and the strip scrolls.
     */
    private void initIndicator(boolean scrollable) {
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(!scrollable);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab shows its padded title at 15sp, grey when idle and white when selected,
                // and a click moves the pager to that index.
                SimplePagerTitleView titleView = new TabTitleView(context);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                titleView.setNormalColor(ContextCompat.getColor(activity, R.color.textColorCCC));
                titleView.setSelectedColor(ContextCompat.getColor(activity, R.color.white));
                titleView.setOnClickListener(v -> selectTab(index, v));
                return titleView;
            }

            private void selectTab(final int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setYOffset(UIUtil.dip2px(context, 2));
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ContextCompat.getColor(activity, R.color.colorAccent));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    /**
     * Type 1 becomes an OnAirFragment keyed by the category id; any other type becomes a
     * CategoryFragment with its title and id. Every title gets one space on each side. A null or
     * empty list falls back to a single On Air page with id "0".
     */
    private void initPages() {
        List<CategoryEntity> categoryEntities = EZFMApplication.getInstance().getTempData().getCategoryEntities();
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (categoryEntities != null && categoryEntities.size() > 0) {
            for (CategoryEntity entity : categoryEntities) {
                if (entity.getType() == 1) {
                    fragments.add(OnAirFragment.newInstance(String.valueOf(entity.getId())));
                    titles.add(" " + entity.getTitle() + " ");
                } else {
                    fragments.add(CategoryFragment.newInstance(entity.getTitle(), String.valueOf(entity.getId())));
                    titles.add(" " + entity.getTitle() + " ");
                }
            }
        } else {
            fragments.add(OnAirFragment.newInstance("0"));
            titles.add(" On Air ");
        }
        pagerAdapter = new FragmentTitleAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Six categories give scrollable true and turn adjust mode off. Five or fewer spread the
        // tabs evenly.
        initIndicator(fragments.size() > 5);
        // A limit equal to the page count keeps every page created and alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    //选中默认的栏目
    public void selectDefaultPage() {
        if (viewPager != null) {
            // Smooth-scrolls to index 4, the fifth page. ViewPager clamps an index past the end to
            // the last page. viewPager is null until initContent runs.
            viewPager.setCurrentItem(4, true);
        }
    }

    @Override
    public boolean hasToolbar() {
        return false;
    }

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
    public void onEventMessage(String key) {
        if ("KEY_NEW_NOTIFICATION".equals(key)) {
            updateNotificationDot();
        } else if ("KEY_HIDE_NOTIFICATION".equals(key)) {
            menuDot.setVisibility(View.GONE);
        }
    }

    private void updateNotificationDot() {
        // Hidden by default when the preference was never set.
        boolean showDot = PreferenceUtils.getBoolean2(activity, "KEY_NEW_NOTIFICATION", false);
        menuDot.setVisibility(showDot ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the view, not the stored flag, so the next KEY_NEW_NOTIFICATION event or a
     * rebuilt view can override it.
     */
    public void showNotificationDot(boolean show) {
        menuDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
