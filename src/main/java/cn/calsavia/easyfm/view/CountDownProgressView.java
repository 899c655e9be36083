/*
 * Draws a faint full circle with a white arc on top that shrinks from a full ring to nothing, at a
 * steady rate over timeMillis, once start runs. The animator writes the remaining fraction, from 1
 * down to 0, into remaining and invalidates, and onDraw turns that fraction into degrees of sweep.
 * setTimeMillis must come before start, because the duration is read only when start builds the
 * animator.
 */
package cn.calsavia.easyfm.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A ring that empties clockwise over the set time once started, showing how long the splash ad
 * has left.
 */
public class CountDownProgressView extends View {
    private long timeMillis;
    /**
     * remaining starts at 1, so before start the ring is drawn full.
     */
    private float remaining = 1f;
    private ValueAnimator animator;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CountDownProgressView(Context context) {
        this(context, null);
    }

    public CountDownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#66000000"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void start() {
        // Cancelling the previous animator stops two animators from writing remaining at once when
        // start is called again.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(timeMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            remaining = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach ends the updates to a view that is no longer shown.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the stroke inside the view's bounds instead of
        // clipped at the edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcRect, trackPaint);
        // The arc starts at the top (-90 degrees) and sweeps clockwise by 360 times remaining.
        // Halfway through the time, remaining 0.5 gives a 180-degree half ring.
        canvas.drawArc(arcRect, -90, 360 * remaining, false, progressPaint);
    }
}
