/*
 * Connects the footer callbacks of the refresh layout to the pull, release and running behaviour
 * of RefreshStateView, using the load-more strings.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;

import com.lcodecore.tkrefreshlayout.IBottomView;

import cn.calsavia.easyfm.R;

/**
 * The pull-up footer of the favourites list: tells whether letting go will load more, and spins
 * while the next page loads.
 */
public class RefreshFooterView extends RefreshStateView implements IBottomView {
    public RefreshFooterView(Context context) {
        super(context, R.string.load_pull_up, R.string.load_release, R.string.load_loading);
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        // The fraction is passed on unchanged; RefreshStateView switches to the release text at 1
        // or more.
        onPulling(fraction);
    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {
        // Starting the load animation shows the spinner and the loading text; the height arguments
        // are not used.
        showRunning();
    }
}
