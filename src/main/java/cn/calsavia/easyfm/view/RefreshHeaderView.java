/*
 * Connects the header callbacks of the refresh layout to the pull, release and running behaviour
 * of RefreshStateView, using the refresh strings.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;

import com.lcodecore.tkrefreshlayout.IHeaderView;

import cn.calsavia.easyfm.R;

/**
 * The pull-down header of the favourites list: tells whether letting go will refresh, and spins
 * while the refresh runs.
 */
public class RefreshHeaderView extends RefreshStateView implements IHeaderView {
    public RefreshHeaderView(Context context) {
        super(context, R.string.refresh_pull_down, R.string.refresh_release, R.string.refresh_refreshing);
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // The fraction is passed on unchanged; RefreshStateView switches to the release text at 1
        // or more.
        onPulling(fraction);
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        // Starting the refresh animation shows the spinner and the refreshing text; the height
        // arguments are not used.
        showRunning();
    }
}
