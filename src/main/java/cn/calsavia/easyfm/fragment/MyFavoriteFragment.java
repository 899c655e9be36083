package cn.calsavia.easyfm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.FavoriteTabAdapter;
import cn.calsavia.easyfm.view.TabTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tabbed favorites screen. The toolbar menu text switches between edit and finish for the page
 * being shown.
 */
public class MyFavoriteFragment extends BaseFragment {

    private ViewPager viewPager;
    private MagicIndicator indicator;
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
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        showMenuText().setText(getString(R.string.edit));
        showMenuText().setOnClickListener(this::onEditClicked);
    }

    /**
     * Both branches act on the page at the current pager position. Any other page type leaves the
     * menu text unchanged.
     */
    private void onEditClicked(View view) {
        if (pagerAdapter.fM(viewPager.getCurrentItem()) instanceof MyFavoriteSubFragment) {
            MyFavoriteSubFragment subFragment = (MyFavoriteSubFragment) pagerAdapter.fM(viewPager.getCurrentItem());
            // Edit mode is switched on with every click. The branch below only flips the
            // all-checked state.
            subFragment.setEditMode(true);
            // The label shows finish while everything is checked, and edit again after clearing
            // it.
            if (subFragment.isAllChecked()) {
                showMenuText().setText(getString(R.string.edit));
                subFragment.setAllChecked(false);
            } else {
                showMenuText().setText(R.string.finish);
                subFragment.setAllChecked(true);
            }
        } else if (pagerAdapter.fM(viewPager.getCurrentItem()) instanceof MyFavoriteSongFragment) {
            MyFavoriteSongFragment songFragment = (MyFavoriteSongFragment) pagerAdapter.fM(viewPager.getCurrentItem());
            // Checkable is enabled on every click. The editing flag is what toggles, and
            // isInEditMode reads that flag.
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
        // Builds four pages: sub(0), sub(1), the song page, then sub(2). Position 3 therefore
        // holds the sub page created with 2, so pager positions and sub arguments differ after
        // index 1.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                fragments.add(MyFavoriteSongFragment.newInstance());
            }
            fragments.add(MyFavoriteSubFragment.newInstance(i));
        }
        pagerAdapter = new FavoriteTabAdapter(getChildFragmentManager(), fragments, getContext());
        viewPager.setAdapter(pagerAdapter);
        indicator.setBackgroundColor(androidx.core.content.d.w(activity, R.color.colorPrimary));
        net.lucode.hackware.magicindicator.buildins.commonnavigator.a_2 commonNavigator =
                new net.lucode.hackware.magicindicator.buildins.commonnavigator.a_2(getContext());
        // Adjust mode stays on because the tab count is always four.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.a.a() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.a.d C(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.c titleView = new TabTitleView(context);
                titleView.setText(pagerAdapter.jd(index));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                titleView.setNormalColor(androidx.core.content.d.w(activity, R.color.textColorCCC));
                titleView.setSelectedColor(androidx.core.content.d.w(activity, R.color.white));
                // index is captured per tab, so a click moves the pager to that same page.
                titleView.setOnClickListener(v -> selectTab(index, v));
                return titleView;
            }

            private void selectTab(final int index, View v) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.a.c aP(Context context) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a indicator =
                        new net.lucode.hackware.magicindicator.buildins.commonnavigator.b.a(context);
                indicator.setYOffset(net.lucode.hackware.magicindicator.buildins.b.a(context, 2));
                indicator.setMode(1);
                indicator.setColors(androidx.core.content.d.w(activity, R.color.colorAccent));
                return indicator;
            }
        });
        indicator.setNavigator(commonNavigator);
        net.lucode.hackware.magicindicator.e.a(indicator, viewPager);
        viewPager.a(new ViewPager.d() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // The label is recomputed from the state of the page at position, so each page
                // keeps its own edit or finish text.
                if (pagerAdapter.fM(position) instanceof MyFavoriteSubFragment) {
                    if (((MyFavoriteSubFragment) pagerAdapter.fM(position)).isAllChecked()) {
                        showMenuText().setText(R.string.finish);
                    } else {
                        showMenuText().setText(R.string.edit);
                    }
                } else if (pagerAdapter.fM(position) instanceof MyFavoriteSongFragment) {
                    if (((MyFavoriteSongFragment) pagerAdapter.fM(position)).isInEditMode()) {
                        showMenuText().setText(R.string.finish);
                    } else {
                        showMenuText().setText(R.string.edit);
                    }
                }
            }

            @Override
            public void jf(int position) {

            }

            @Override
            public void jg(int state) {

            }
        });
    }

    @Override
    public int getResId() {
        return R.layout.fragment_my_favorite;
    }

    @Override
    protected boolean hasToolbar() {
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
        if ("finishedDownload".equals(message) || "startDownload".equals(message)) {
            // Download events refresh only position 0, and only when that page is a sub page.
            if (pagerAdapter != null && pagerAdapter.fM(0) instanceof MyFavoriteSubFragment) {
                ((MyFavoriteSubFragment) pagerAdapter.fM(0)).refreshAdapter();
            }
        } else if ("like".equals(message) || "unlike".equals(message)) {
            // Like and unlike reload every sub page. The song page at position 2 is not reloaded
            // here.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (pagerAdapter.fM(i) instanceof MyFavoriteSubFragment) {
                    ((MyFavoriteSubFragment) pagerAdapter.fM(i)).initData();
                }
            }
        }
    }
}
