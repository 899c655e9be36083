package com.lcodecore.tkrefreshlayout;

import android.view.View;

/**
 * Stand-in for TwinklingRefreshLayout's footer interface (the library is not served): the view
 * shown below the content while it is pulled up and while more is loading.
 */
public interface IBottomView {

    View getView();

    /**
     * fraction is the pulled distance over bottomHeight: 1 or more means releasing loads more.
     */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    void startAnim(float maxBottomHeight, float bottomHeight);

    void onFinish();

    void reset();
}
