/*
 * Backs a ViewPager with fragments and titles supplied by the caller as two parallel lists matched
 * by index.
 */
package cn.calsavia.easyfm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentTitleAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    /**
     * Only the fragment list sets the page count, so this list needs an entry for every fragment;
     * a shorter list throws IndexOutOfBoundsException for the later positions.
     */
    private List<String> titles;

    public FragmentTitleAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return titles.get(position);
    }
}
