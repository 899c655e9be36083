package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Stand-in for MagicIndicator's BadgePagerTitleView (the MagicIndicator library is not served): a
 * title with a badge view placed by its x and y rules from the title's content edges. With
 * auto-cancel on, selecting the title removes the badge.
 */
public class BadgePagerTitleView extends FrameLayout implements IMeasurablePagerTitleView {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private boolean autoCancelBadge = true;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        if (this.innerPagerTitleView == innerPagerTitleView) {
            return;
        }
        this.innerPagerTitleView = innerPagerTitleView;
        removeAllViews();
        if (innerPagerTitleView instanceof View) {
            addView((View) innerPagerTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (badgeView != null) {
            addBadge();
        }
    }

    public void setBadgeView(View badgeView) {
        if (this.badgeView == badgeView) {
            return;
        }
        if (this.badgeView != null) {
            removeView(this.badgeView);
        }
        this.badgeView = badgeView;
        if (badgeView != null) {
            addBadge();
        }
    }

    private void addBadge() {
        if (badgeView.getParent() instanceof ViewGroup) {
            ((ViewGroup) badgeView.getParent()).removeView(badgeView);
        }
        addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setXBadgeRule(BadgeRule rule) {
        xBadgeRule = rule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule rule) {
        yBadgeRule = rule;
        requestLayout();
    }

    public void setAutoCancelBadge(boolean autoCancelBadge) {
        this.autoCancelBadge = autoCancelBadge;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (badgeView == null || !(innerPagerTitleView instanceof View)) {
            return;
        }
        View inner = (View) innerPagerTitleView;
        int contentRight = inner.getRight();
        int contentTop = inner.getTop();
        if (innerPagerTitleView instanceof IMeasurablePagerTitleView) {
            IMeasurablePagerTitleView m = (IMeasurablePagerTitleView) innerPagerTitleView;
            contentRight = inner.getLeft() + m.getContentRight();
            contentTop = inner.getTop() + m.getContentTop();
        }
        int x = badgeView.getLeft();
        int y = badgeView.getTop();
        // Only a CONTENT_RIGHT x rule and a CONTENT_TOP y rule move the badge, since this stub has
        // no other anchors, while MagicIndicator also places badges from the view's own edges and
        // centres.
        if (xBadgeRule != null && xBadgeRule.getAnchor() == BadgeAnchor.CONTENT_RIGHT) {
            x = contentRight + xBadgeRule.getOffset();
        }
        if (yBadgeRule != null && yBadgeRule.getAnchor() == BadgeAnchor.CONTENT_TOP) {
            y = contentTop + yBadgeRule.getOffset();
        }
        badgeView.offsetLeftAndRight(x - badgeView.getLeft());
        badgeView.offsetTopAndBottom(y - badgeView.getTop());
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge) {
            setBadgeView(null);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public int getContentLeft() {
        View inner = (View) innerPagerTitleView;
        if (innerPagerTitleView instanceof IMeasurablePagerTitleView) {
            return inner.getLeft() + ((IMeasurablePagerTitleView) innerPagerTitleView).getContentLeft();
        }
        return inner == null ? 0 : inner.getLeft();
    }

    @Override
    public int getContentTop() {
        View inner = (View) innerPagerTitleView;
        if (innerPagerTitleView instanceof IMeasurablePagerTitleView) {
            return inner.getTop() + ((IMeasurablePagerTitleView) innerPagerTitleView).getContentTop();
        }
        return inner == null ? 0 : inner.getTop();
    }

    @Override
    public int getContentRight() {
        View inner = (View) innerPagerTitleView;
        if (innerPagerTitleView instanceof IMeasurablePagerTitleView) {
            return inner.getLeft() + ((IMeasurablePagerTitleView) innerPagerTitleView).getContentRight();
        }
        return inner == null ? getWidth() : inner.getRight();
    }

    @Override
    public int getContentBottom() {
        View inner = (View) innerPagerTitleView;
        if (innerPagerTitleView instanceof IMeasurablePagerTitleView) {
            return inner.getTop() + ((IMeasurablePagerTitleView) innerPagerTitleView).getContentBottom();
        }
        return inner == null ? getHeight() : inner.getBottom();
    }
}
