/*
 * Radio tab screen that forwards its lifecycle, event-bus messages and visibility changes to a
 * presenter of class LiveDetailFragment. Every string posted while the fragment is started reaches
 * the presenter's onPlayerEvent. The presenter's refreshIfNewHour runs both on resume and whenever
 * the tab is shown again. hasOnAir lets outside code ask whether the presenter holds an on-air
 * detail.
 */
package cn.calsavia.easyfm.fragment.screen;

import android.os.Bundle;
import android.view.View;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.fragment.BaseTabFragment;
import cn.calsavia.easyfm.fragment.library.LiveDetailFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioFragment extends BaseTabFragment {

    private LiveDetailFragment presenter;

    public static RadioFragment newInstance() {
        return new RadioFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LiveDetailFragment(mainActivity, this);
    }

    @Override
    public void addContent(View inflate) {
        presenter.bindView(inflate);
    }

    @Override
    public void initData() {
        presenter.initData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is told only after the fragment's own view teardown.
        presenter.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop only, matching the unregister call below.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(String s) {
        // No filtering happens here, so the presenter receives every string message on the main
        // thread.
        presenter.onPlayerEvent(s);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding a tab does not resume the fragment, so this path covers tab switches
        // while onResume covers returning to the screen.
        if (!hidden) {
            presenter.refreshIfNewHour();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshIfNewHour();
    }

    /**
     * Whether the page has its on-air programme, which the "alarm" event plays.
     */
    public boolean hasOnAir() {
        return presenter.getOnAirDetail() != null;
    }

    @Override
    public int getResId() {
        return R.layout.fragment_radio;
    }

}
