/*
 * Supplies a ViewPager with a fixed list of fragments and takes each tab's title from the
 * favoriteTab string array resource, using the same position for both.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.calsavia.easyfm.R;

import java.util.List;

public class FavoriteTabAdapter extends FragmentStatePagerAdapter {

    /**
     * Position i in the pager maps directly to index i here, and the list's size is the page
     * count.
     */
    private List<Fragment> fragments;
    private Context context;

    public FavoriteTabAdapter(FragmentManager fm, List<Fragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the string array again on every call. The array needs at least as many entries as
        // the fragment list, or a higher position throws ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.favoriteTab)[position];
    }
}
