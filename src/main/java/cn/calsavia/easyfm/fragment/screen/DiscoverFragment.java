/*
 * Hosts the discover tab's layout and hands all the work to a DiscoverPresenter, which it builds
 * in onCreate from the inherited mainActivity field.
 */
package cn.calsavia.easyfm.fragment.screen;

import android.os.Bundle;
import android.view.View;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.library.DiscoverPresenter;

public class DiscoverFragment extends BaseTabFragment {

    private DiscoverPresenter presenter;

    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is made only when the hosting context is a MainActivity; otherwise the
        // field stays null.
        if (getContext() instanceof MainActivity) {
            presenter = new DiscoverPresenter(mainActivity, this);
        }
    }

    @Override
    public void addContent(View inflate) {
        // bindView creates the presenter's list adapter, so this call must come before initData.
        presenter.bindView(inflate);
    }

    @Override
    public void initData() {
        presenter.initData();
    }

    @Override
    public int getResId() {
        return R.layout.fragment_discover;
    }

}
