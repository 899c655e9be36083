/*
 * A ViewPager whose interception step catches an IllegalArgumentException from the base pager and
 * answers false.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager for zoomable photos. A photo view's pinch gesture can hand the pager a pointer index it
 * no longer has; such events are dropped instead of crashing.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves that event with the child, so the pager does not start a
            // swipe from it.
            return false;
        }
    }
}
