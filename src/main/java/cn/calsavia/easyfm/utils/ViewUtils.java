/*
 * Gives a view press feedback by halving its opacity from touch down until the gesture ends or is
 * cancelled.
 */
package cn.calsavia.easyfm.utils;

import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

    /**
     * Dims the view while it is pressed. The touch is not consumed, so click listeners still
     * fire.
     */
    public static void addTouchEffect(View view) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                // ACTION_CANCEL also restores full opacity, so a gesture taken over by a scrolling
                // parent does not leave the view dimmed.
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        });
    }
}
