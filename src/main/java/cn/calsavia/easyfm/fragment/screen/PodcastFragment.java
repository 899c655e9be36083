/*
 * Podcast tab screen that creates a PodcastPresenter in onCreate, passes the inflated view to its
 * bindView, and asks it to build the category pages in initData.
 */
package cn.calsavia.easyfm.fragment.screen;

import android.os.Bundle;
import android.view.View;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.library.PodcastPresenter;

public class PodcastFragment extends BaseTabFragment {

    private PodcastPresenter presenter;

    public static PodcastFragment newInstance() {
        return new PodcastFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PodcastPresenter(mainActivity, this);
    }

    @Override
    public void addContent(View inflate) {
        // bindView finds the indicator and pager that the presenter's initData then uses.
        presenter.bindView(inflate);

    }

    @Override
    public void initData() {
        presenter.initData();
    }

    @Override
    public int getResId() {
        return R.layout.fragment_podcast;
    }
}
