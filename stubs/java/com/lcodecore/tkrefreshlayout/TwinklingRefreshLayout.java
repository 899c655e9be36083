package com.lcodecore.tkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for TwinklingRefreshLayout (the library is not served). It wraps one content view:
 * pulling the content down from its top past the header's height and letting go refreshes
 * (onRefresh, header shown until finishRefreshing); pulling it up from its bottom past the
 * footer's height loads more (onLoadMore, footer shown until finishLoadmore).
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;

    private final float headHeight;
    private final float maxHeadHeight;
    private final int touchSlop;
    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter refreshListener;
    private View contentView;
    private float downY;
    private int pullState = IDLE;
    private boolean refreshing;
    private boolean loadingMore;
    private float offset;
    private ValueAnimator animator;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 120 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        if (this.headerView != null) {
            removeView(this.headerView.getView());
        }
        this.headerView = headerView;
        if (headerView != null) {
            addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.TOP));
        }
        applyOffset(offset);
    }

    public void setBottomView(IBottomView bottomView) {
        if (this.bottomView != null) {
            removeView(this.bottomView.getView());
        }
        this.bottomView = bottomView;
        if (bottomView != null) {
            addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, (int) headHeight, Gravity.BOTTOM));
        }
        applyOffset(offset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (headerView != null) {
            headerView.onFinish();
        }
        animateOffsetTo(0);
    }

    public void finishLoadmore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        if (bottomView != null) {
            bottomView.onFinish();
        }
        animateOffsetTo(0);
    }

    private View content() {
        if (contentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if ((headerView == null || child != headerView.getView())
                        && (bottomView == null || child != bottomView.getView())) {
                    contentView = child;
                    break;
                }
            }
        }
        return contentView;
    }

    private void applyOffset(float value) {
        offset = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        if (headerView != null) {
            headerView.getView().setTranslationY(Math.max(value, 0) - headHeight);
        }
        if (bottomView != null) {
            bottomView.getView().setTranslationY(headHeight + Math.min(value, 0));
        }
    }

    private void animateOffsetTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> applyOffset((float) a.getAnimatedValue()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (target == 0) {
                    if (headerView != null && !refreshing) {
                        headerView.reset();
                    }
                    if (bottomView != null && !loadingMore) {
                        bottomView.reset();
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsPull(ev) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Watches a gesture until it pulls the content down from its top or up from its bottom.
     */
    private boolean startsPull(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing || loadingMore) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pullState = IDLE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && headerView != null && !content.canScrollVertically(-1)) {
                pullState = PULLING_DOWN;
            } else if (dy < -touchSlop && bottomView != null && !content.canScrollVertically(1)) {
                pullState = PULLING_UP;
            }
            if (pullState != IDLE) {
                downY = ev.getY();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pullState == IDLE) {
            startsPull(ev);
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN || pullState != IDLE || super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - downY) / 2;
                if (pullState == PULLING_DOWN) {
                    float pulled = Math.max(0, Math.min(dy, maxHeadHeight));
                    applyOffset(pulled);
                    headerView.onPullingDown(pulled / headHeight, maxHeadHeight, headHeight);
                } else {
                    float pulled = Math.max(0, Math.min(-dy, maxHeadHeight));
                    applyOffset(-pulled);
                    bottomView.onPullingUp(pulled / headHeight, maxHeadHeight, headHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean farEnough = Math.abs(offset) >= headHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (pullState == PULLING_DOWN && farEnough) {
                    refreshing = true;
                    animateOffsetTo(headHeight);
                    headerView.startAnim(maxHeadHeight, headHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (pullState == PULLING_UP && farEnough) {
                    loadingMore = true;
                    animateOffsetTo(-headHeight);
                    bottomView.startAnim(maxHeadHeight, headHeight);
                    if (refreshListener != null) {
                        refreshListener.onLoadMore(this);
                    }
                } else {
                    animateOffsetTo(0);
                }
                pullState = IDLE;
                return true;
            default:
                return true;
        }
    }
}
