/*
 * Row holder for a program list whose rows slide sideways to reveal a delete area. The constructor
 * measures the delete layout once to learn its natural width. swipe then scrolls the whole item
 * view by that width, either at once or through a 200 ms animation. The open and close animators
 * are kept in fields, so a new animated swipe can cancel one still running before it starts its
 * own.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.DisplayUtils;

public class MoreProgramViewHolder extends RecyclerView.ViewHolder {
    public ImageView programIcon;
    public TextView timeView, infoView;
    public ImageView deleteIcon, newIcon;
    public LinearLayout itemLayout, deleteLayout;
    public TextView statusView;
    /**
     * Natural width of the delete layout in pixels, measured once in the constructor; every open
     * scroll offset is derived from it.
     */
    private int width;
    private ValueAnimator openAnimator, closeAnimator;
    public MoreProgramViewHolder(View view) {
        super(view);
        programIcon = view.findViewById(R.id.iv_more_program);
        timeView = view.findViewById(R.id.tv_more_time);
        infoView = (TextView) view.findViewById(R.id.tv_more_info);
        itemLayout =  (LinearLayout) view.findViewById(R.id.ll_more_item);
        deleteIcon = view.findViewById(R.id.iv_mycollection_delete);
        deleteLayout = (LinearLayout) view.findViewById(R.id.ll_mycollection_delete);
        statusView =  (TextView)view.findViewById(R.id.tv_info);
        newIcon = (ImageView) view.findViewById(R.id.iv_new);
        // UNSPECIFIED specs let the delete layout report its content width before the row has been
        // laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        deleteLayout.measure(w, h);
        width = deleteLayout.getMeasuredWidth();
    }

    public void swipe(boolean swiped, boolean ani) {
        if (!ani) {
            if (swiped) {
                // A negative scrollX shifts the content to the right. Without animation, the open
                // offset is the width minus 10 dp: a 200 px width at density 2 gives
                // scrollTo(-180, 0), while the animated open ends at the full -200.
                itemView.scrollTo(
                        -width+ DisplayUtils.dp2px(deleteLayout.getContext(), 10), 0);
            } else {
                itemView.scrollTo(0,  0);
            }
        } else {
            if (swiped) {
                cancelAnimations();
                openAnimator = ValueAnimator.ofFloat(0, 1);
                openAnimator.setDuration(200);
                openAnimator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float mul = (Float) animation.getAnimatedValue();
                                // The animated value runs from 0 to 1 when opening and from 1 to 0
                                // when closing, so the offset moves between 0 and -width.
                                itemView.scrollTo(-(int)(width * mul), 0);
                            }
                        });
                openAnimator.start();
            } else {
                cancelAnimations();
                closeAnimator = ValueAnimator.ofFloat(1, 0);
                closeAnimator.setDuration(200);
                closeAnimator
                        .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float mul = (Float) animation.getAnimatedValue();
                                itemView.scrollTo(-(int)(width * mul), 0);
                            }
                        });
                closeAnimator.start();
            }
        }
    }

    private void cancelAnimations() {
        if (openAnimator != null) {
            openAnimator.cancel();
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
        }
    }
}
