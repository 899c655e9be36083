/*
 * Supplies a fixed list of fragments as the pages of a pager with two tab titles: the first page
 * is titled with already_download and the second with downloading.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.calsavia.easyfm.R;

import java.util.List;

/**
 * Adapter for Download page.
 */
public class DownloadPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;
    private Context context;

    public DownloadPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Titles exist for positions 0 and 1 only, and any other position falls outside the array, so
     * the fragment list must have at most two entries.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String titles[] = new String[]{ context.getString(R.string.already_download),
                                        context.getString(R.string.downloading) };
        return titles[position];
    }
}
