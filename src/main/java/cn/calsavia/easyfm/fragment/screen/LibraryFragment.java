/*
 * Library tab screen that hands view binding and data loading to a presenter of the library
 * package's LibraryFragment class. It also refreshes that presenter's downloaded content when one
 * of two event-bus messages arrives.
 */
package cn.calsavia.easyfm.fragment.screen;

import android.os.Bundle;
import android.view.View;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.BaseTabFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LibraryFragment extends BaseTabFragment {


    /**
     * Fully qualified because the class shares this class's simple name.
     */
    private cn.calsavia.easyfm.fragment.library.LibraryFragment presenter;

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new cn.calsavia.easyfm.fragment.library.LibraryFragment(mainActivity, this);
    }

    @Override
    public void addContent(View inflate) {
        presenter.bindView(inflate);
    }

    @Override
    public void initData() {
        presenter.showFavorites();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so messages posted while the fragment is
        // stopped are not received; onStop unregisters to balance each registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread, whatever thread posted the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(String s) {
        // Only these two string messages trigger a refresh; any other string on the bus is ignored
        // here.
        if ("downloaded_del".equals(s) || "downloaded_play".equals(s)) {
            presenter.refreshDownloaded();
        }
    }

    @Override
    public int getResId() {
        return R.layout.fragment_library;
    }


}
