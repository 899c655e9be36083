/*
 * Supplies notification tab pages to a ViewPager from a fixed list of NotificationFragment2
 * instances. Each tab's title comes from the notificationTab string array at the same position, so
 * the array needs at least as many entries as there are fragments.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.NotificationFragment2;

import java.util.List;

public class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    private List<NotificationFragment2> fragments;

    private Context context;

    public TabPagerAdapter(FragmentManager fm, List<NotificationFragment2> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    /**
     * Returns the same instance that getItem gives the pager, so callers can reach a tab's
     * fragment directly.
     */
    public NotificationFragment2 getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.notificationTab)[position];
    }
}
