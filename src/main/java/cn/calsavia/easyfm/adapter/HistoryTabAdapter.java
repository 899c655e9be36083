/*
 * Pages through a list of PlayHistorySubFragment tabs and takes the titles from the historyTab
 * string array by position. getFragment exposes the typed fragment, so callers can reach a tab's
 * own methods without casting.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.PlayHistorySubFragment;

import java.util.List;

public class HistoryTabAdapter extends FragmentStatePagerAdapter {

    private List<PlayHistorySubFragment> fragments;
    private Context context;

    public HistoryTabAdapter(FragmentManager fm, List<PlayHistorySubFragment> fragments, Context context) {
        super(fm);
        this.fragments = fragments;
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        return getFragment(i);
    }

    /**
     * Returns the same instance from the list that getItem hands to the pager.
     */
    public PlayHistorySubFragment getFragment(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The historyTab array needs an entry for each fragment; a shorter array throws for the
        // higher positions.
        return context.getResources().getStringArray(R.array.historyTab)[position];
    }
}
