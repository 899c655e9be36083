/*
 * Shows the user's favorites as a tabbed pager. The toolbar's menu text toggles edit and
 * select-all on the page in view. initData builds the pages, binds the tab strip and keeps the
 * menu text in step with the page being scrolled. onEditClicked branches on the page's type to
 * drive that page's edit state. While started, it listens for download events, which refresh the
 * first page, and for like or unlike events, which reload every MyFavoriteSubFragment page.
 */
package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.FavoriteTabAdapter;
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

public class MyFavoriteFragment extends BaseFragment {

    private ViewPager viewPager;
    private MagicIndicator indicator;
    /**
     * Assigned in initData. onEditClicked, the page listener and the event handler all read it.
     */
    private FavoriteTabAdapter pagerAdapter;


    public static MyFavoriteFragment newInstance() {
        return new MyFavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initContent(View view) {
        indicator = (MagicIndicator) view.findViewById(R.id.indicator);
        viewPager = view.findViewById(R.id.viewPager);
        // Starts as edit. onEditClicked and the page listener switch it between edit and finish.
        showMenuText().setText(getString(R.string.edit));
        showMenuText().setOnClickListener(this::onEditClicked);
    }

    /**
     * Acts on the object pagerAdapter returns for the current page. On a MyFavoriteSubFragment it
     * turns edit mode on, then flips select-all. If everything is checked, the text becomes edit
     * and all rows are unchecked; otherwise it becomes finish and all rows are checked. Pages of
     * any other type are ignored.
     */
    private void onEditClicked(View view) {
        if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MyFavoriteSubFragment) {
            MyFavoriteSubFragment subFragment = (MyFavoriteSubFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            subFragment.setEditMode(true);
            if (subFragment.isAllChecked()) {
                showMenuText().setText(getString(R.string.edit));
                subFragment.setAllChecked(false);
            } else {
                showMenuText().setText(R.string.finish);
                subFragment.setAllChecked(true);
            }
        } else if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof MyFavoriteSongFragment) {
            MyFavoriteSongFragment songFragment = (MyFavoriteSongFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
            // For the song page, rows are made checkable first, then the adapter's edit flag is
            // flipped. If it was editing, the text returns to edit; otherwise it shows finish.
            songFragment.enableEditMode(true);
            if (songFragment.isInEditMode()) {
                showMenuText().setText(getString(R.string.edit));
                songFragment.setEditing(false);
            } else {
                showMenuText().setText(R.string.finish);
                songFragment.setEditing(true);
            }
        }
    }

    @Override
    protected boolean useTitle() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.mycollection);
    }

    @Override
    public void initData() {
        List<Fragment> fragments = new ArrayList<>();
        // At i == 2 the song page is added before sub page 2. The order is therefore Sub(0),
        // Sub(1), Song, Sub(2): four pages from three loop passes.
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                fragments.add(MyFavoriteSongFragment.newInstance());
            }
            fragments.add(MyFavoriteSubFragment.newInstance(i));
        }
        pagerAdapter = new FavoriteTabAdapter(getChildFragmentManager(), fragments, getContext());
        viewPager.setAdapter(pagerAdapter);
        indicator.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Adjust mode on: the tabs share the strip's width evenly and do not scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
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
        // onPageScrolled receives the leftmost page shown during a swipe. The menu text follows
        // that page while swiping and settles on the selected page when scrolling stops.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Same mapping as onEditClicked: all checked, or editing on the song page, shows
                // finish; anything else shows edit.
                if (pagerAdapter.getItem(position) instanceof MyFavoriteSubFragment) {
                    if (((MyFavoriteSubFragment) pagerAdapter.getItem(position)).isAllChecked()) {
                        showMenuText().setText(R.string.finish);
                    } else {
                        showMenuText().setText(R.string.edit);
                    }
                } else if (pagerAdapter.getItem(position) instanceof MyFavoriteSongFragment) {
                    if (((MyFavoriteSongFragment) pagerAdapter.getItem(position)).isInEditMode()) {
                        showMenuText().setText(R.string.finish);
                    } else {
                        showMenuText().setText(R.string.edit);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.fragment_my_favorite;
    }

    @Override
    public boolean hasToolbar() {
        return true;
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
    public void onEventMessage(String message) {
        // Download start or finish refreshes only page 0, and only when that page is a
        // MyFavoriteSubFragment.
        if ("finishedDownload".equals(message) || "startDownload".equals(message)) {
            if (pagerAdapter != null && pagerAdapter.getItem(0) instanceof MyFavoriteSubFragment) {
                ((MyFavoriteSubFragment) pagerAdapter.getItem(0)).refreshAdapter();
            }
        } else if ("like".equals(message) || "unlike".equals(message)) {
            // Reloads every MyFavoriteSubFragment page; the song page is not reloaded.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (pagerAdapter.getItem(i) instanceof MyFavoriteSubFragment) {
                    ((MyFavoriteSubFragment) pagerAdapter.getItem(i)).initData();
                }
            }
        }
    }
}
