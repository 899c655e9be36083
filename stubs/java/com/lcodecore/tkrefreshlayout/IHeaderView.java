package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Stand-in for TwinklingRefreshLayout's header interface (the library is not served): the view
 * shown above the content while it is pulled down and while it refreshes.
 */
public interface IHeaderView {

    View getView();

    /**
     * fraction is the pulled distance over headHeight: 1 or more means releasing starts a refresh.
     */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    void onFinish();

    void reset();
}
