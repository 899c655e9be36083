/*
 * Round seek control that draws a filled disc, a background ring and a progress arc from 12
 * o'clock whose sweep is 360 * progress / max, and turns finger movement around the center into
 * progress changes. Touches are acted on only after setDraggable(true) and a positive setMax. A
 * down event records the start angle, each move turns the angle change into a quadratic progress
 * step through setProgress, and an up event reports onProgressEnd if progress moved, then shows a
 * highlight arc for 1.5 s. The paints take their width from strokeWidth, so the attribute
 * constructor reads it before initPaints.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.calsavia.easyfm.R;

/**
 * A circular seek view whose progress changes by moving a finger around its center.
 * <p>
 * The progress change grows with the square of the angle moved per touch event.
 */
public class CircleSeekBar extends View {

    /**
     * Degrees per radian (180 / pi), used to turn Math.acos results into degrees.
     */
    private static final double RAD_TO_DEG = 57.29577951308232;
    
    // Dimensions
    private float size = 0;
    /**
     * Stays 0 in the constructors that do not read attributes, so the ring paints then get stroke
     * width 0, which Android draws as a hairline.
     */
    private float strokeWidth = 0;
    private float thumbSize = 0;
    private int radius;
    /**
     * Side length in pixels for both measuring and drawing; replaced only when the width spec is
     * EXACTLY, otherwise 200.
     */
    private int viewSize = 200;
    
    // Paints
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint inactiveProgressPaint;  // Progress arc when dragging is disabled
    private Paint highlightPaint;
    private Paint pressedPaint;
    private Paint pressedCirclePaint;
    private Paint redPaint;
    private Paint backgroundFillPaint;  // Gray fill for background circle
    private Paint primaryFillPaint;   // Fill for pressed state
    
    // Progress and state
    private float max;
    private float progress;
    /**
     * Degrees of progress arc, recomputed only in setProgress, so it lags a setMax call until the
     * next setProgress.
     */
    private float sweepAngle;
    /**
     * Angle of the previous touch sample, clockwise from 12 o'clock; the per-event progress step
     * comes from its difference with currentAngle.
     */
    private float lastAngle;    
    /**
     * Also positions the highlight arcs in onDraw, so the arc follows the finger.
     */
    private float currentAngle;
    
    // Selection states
    private boolean select;
    /**
     * Set only by setDraggable; false by default, which both ignores touches and draws the arc
     * with the inactive paint.
     */
    private boolean enabled;
    private boolean showHighlight;
    private boolean released;
    /**
     * Set by a move that altered progress, so a tap without dragging does not fire onProgressEnd.
     */
    private boolean progressChanged;
    private boolean isPlaying = false;
    
    // Touch tracking
    float downX = 0;
    float downY = 0;
    private float downAngle;
    
    // Listeners
    private OnProgressListener progressListener;
    private OnPressDownListener pressListener;
    
    public CircleSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleSeekBar);
        // Attributes are read by index into the styleable array, with pixel defaults 300, 20 and
        // 100.
        size = a.getDimension(2, 300);
        strokeWidth = a.getDimension(3, 20);
        thumbSize = a.getDimension(4, 100);
        a.recycle();
        initPaints();
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
    
    /**
     * Must run after strokeWidth is set: every ring paint takes its width from it, and the
     * highlight rings use 2 * strokeWidth + 2 (42 for a stroke of 20).
     */
    private void initPaints() {
        // Background ring paint
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.backgroundDark));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        
        // Progress paint (dragging enabled)
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(getResources().getColor(R.color.colorAccent));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        
        // Inactive progress paint (dragging disabled)
        inactiveProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactiveProgressPaint.setColor(Color.parseColor("#CCCCCC"));
        inactiveProgressPaint.setStyle(Paint.Style.STROKE);
        inactiveProgressPaint.setStrokeWidth(strokeWidth);
        
        // Highlight paint
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(getResources().getColor(R.color.backgroundGray));
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(strokeWidth * 2 + 2);
        
        // Pressed paint
        pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedPaint.setColor(getResources().getColor(R.color.backgroundDark));
        pressedPaint.setStyle(Paint.Style.STROKE);
        pressedPaint.setStrokeWidth(strokeWidth * 2 + 2);
        
        // Pressed circle paint
        pressedCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pressedCirclePaint.setColor(getResources().getColor(R.color.colorPrimaryDark));
        pressedCirclePaint.setStyle(Paint.Style.STROKE);
        pressedCirclePaint.setStrokeWidth(strokeWidth * 2);
        
        // Red paint
        redPaint = new Paint();
        redPaint.setColor(Color.RED);
        
        // Background fill paint (gray)
        backgroundFillPaint = new Paint();
        backgroundFillPaint.setColor(Color.parseColor("#494949"));
        backgroundFillPaint.setStyle(Paint.Style.FILL);
        
        // Primary fill paint (for pressed state)
        primaryFillPaint = new Paint();
        primaryFillPaint.setColor(getResources().getColor(R.color.colorPrimary));
        primaryFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST and UNSPECIFIED widths keep the current viewSize, and the height spec is
        // ignored, so the view is always square.
        if (widthMode == MeasureSpec.EXACTLY) {
            viewSize = widthSize;
        }
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when disabled consumes the gesture, so it does not fall through to
        // views underneath.
        if (!enabled) {
            return true;
        }

        // Without a positive max no progress can be set, and the progress step scales by max.
        if (max <= 0)
            return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                select = true;
                showHighlight = false;
                released = false;
                // Seeds lastAngle so the first move measures its change from the touch-down point.
                recordTouchAngle(event.getX(), event.getY());
                invalidate();
                if (progressListener != null) {
                    progressListener.onProgressStart(progress);
                }
                if (pressListener != null) {
                    pressListener.onPressDown();
                }
                break;
                
            case MotionEvent.ACTION_UP:
                select = false;
                showHighlight = true;
                released = true;
                invalidate();
                // A tap with no move leaves progressChanged false, so only onPressUp is reported.
                if (progressChanged) {
                    if (progressListener != null) {
                        progressListener.onProgressEnd(progress);
                    }
                }
                progressChanged = false;
                if (pressListener != null) {
                    pressListener.onPressUp();
                }
                // Clears the after-release arc 1500 ms later through resetHighlight on the UI
                // thread.
                postResetHighlight(1500);
                break;
                
            case MotionEvent.ACTION_MOVE:
                // onProgressChanged fires on every move, including samples where the angle jump
                // was ignored and progress stayed the same.
                updateProgressByTouch(event.getX(), event.getY());
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
                break;
        }
        return true;
    }
    
    private void postResetHighlight(long delayMs) {
        postDelayed(this::resetHighlight, delayMs);
    }
    
    private void resetHighlight() {
        showHighlight = false;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops scrolling parents from taking over the gesture while the finger circles the
        // control.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    private void updateProgressByTouch(float x, float y) {
        // The angle comes out clockwise from 12 o'clock: with screen y growing downward the top
        // gives cosine -1, so 180 - 180 = 0; the right gives 90, the bottom 180 and the left 270.
        float distance = cosineFromCenter(x, y);
        
        if (x < getWidth() / 2f) {
            currentAngle = (float) (RAD_TO_DEG * Math.acos(distance) + 180);
        } else {
            currentAngle = (float) (180 - RAD_TO_DEG * Math.acos(distance));
        }
        
        // Crossing 12 o'clock jumps between about 359 and 1 degrees; a jump over 200 is taken as a
        // wrap and only resets lastAngle, with no progress change.
        if (Math.abs(lastAngle - currentAngle) > 200) {
            lastAngle = currentAngle;
        } else {
            // The step is quadratic in the angle change: 5 degrees with max 100 gives 25 * 0.02 *
            // 1 = 0.5, while 10 degrees gives 2.0, so faster circling moves further per event.
            if (lastAngle > currentAngle) {
                // Decrease progress (swiped back)
                progress -= (lastAngle - currentAngle) * (lastAngle - currentAngle) * 0.02f * (max / 100f);
                progressChanged = true;
            } else if (lastAngle < currentAngle) {
                // Increase progress (swiped forward)
                progress += (currentAngle - lastAngle) * (currentAngle - lastAngle)* 0.02f * (max / 100f);
                progressChanged = true;
            }
            // Clamps to 0..max and refreshes the arc; notify is false so onProgressEnd is saved
            // for the finger lift.
            setProgress(progress, false);
            lastAngle = currentAngle;
        }
    }

    private void recordTouchAngle(float x, float y) {
        float distance = cosineFromCenter(x, y);
        if (x < getWidth() / 2f) {
            downAngle = (float) (RAD_TO_DEG * Math.acos(distance) + 180);
        } else {
            downAngle = (float) (180 - RAD_TO_DEG * Math.acos(distance));
        }
        lastAngle = downAngle;
    }

    private float cosineFromCenter(float x, float y) {
        float centerX = x - getWidth() / 2;
        float centerY = y - getHeight() / 2;
        return centerY / (float) Math.sqrt(centerX * centerX + centerY * centerY);
    }

    /**
     * Ignored until max is positive; values are clamped to 0..max, e.g. max 200 and progress 50
     * give a 90 degree sweep, and notify reports the clamped value through onProgressEnd.
     */
    public void setProgress(float progress, boolean notify) {
        if (max <= 0) {
            return;
        }
        if (progress <= 0) {
            this.progress = 0;
        } else if (progress > max) {
            this.progress = max;
        } else {
            this.progress = progress;
        }
        sweepAngle = 360 * this.progress / max;
        invalidate();
        if (notify && progressListener != null) {
            progressListener.onProgressEnd(this.progress);
        }
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Stores the scale only; the arc is not redrawn or rescaled until the next setProgress.
     */
    public void setMax(float max) {
        this.max = max;
    }
    
    /**
     * Swaps both arc colors between the playing and paused sets so the ring shows playback state
     * in either draggable mode.
     */
    public void setPlayOrPause(boolean isPlay) {
        this.isPlaying = isPlay;
        if (isPlay) {
            progressPaint.setColor(getResources().getColor(R.color.colorAccent));
            inactiveProgressPaint.setColor(Color.parseColor("#CCCCCC"));
        } else {
            progressPaint.setColor(getResources().getColor(R.color.colorAccentDark2));
            inactiveProgressPaint.setColor(Color.parseColor("#A3A3A3"));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All shapes use viewSize rather than getWidth/getHeight, so they rely on the square size
        // chosen in onMeasure; the ring radius (viewSize - strokeWidth) / 2 keeps the stroke
        // inside the bounds, e.g. 200 and 20 give 90.
        super.onDraw(canvas);
        
        // Draw background fill and border
        if (select) {
            // Draw primary fill when pressed
            canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2, primaryFillPaint);
            // Draw circular border when pressed
            canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2 - strokeWidth * 2, pressedCirclePaint);
        } else {
            // Draw gray fill when not pressed
            canvas.drawCircle(viewSize / 2, viewSize / 2, viewSize / 2, backgroundFillPaint);
        }
        
        // Calculate radius
        radius = (int) (viewSize - strokeWidth) / 2;
        
        // Draw background ring
        canvas.drawCircle(viewSize / 2, viewSize / 2, radius, backgroundPaint);
        
        // Draw progress arc (clockwise from the top)
        // Dragging enabled uses the progress paint, otherwise the inactive paint
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, viewSize - strokeWidth / 2, viewSize - strokeWidth / 2);
        // The rect is inset by half a stroke to line up with the background ring, and the start of
        // -90 puts 0 at 12 o'clock, the same origin as the touch angles.
        if (enabled) {
            canvas.drawArc(rectF, -90, sweepAngle, false, progressPaint);
        } else {
            canvas.drawArc(rectF, -90, sweepAngle, false, inactiveProgressPaint);
        }
        
        // Draw highlight when selected
        if (select) {
            // Canvas angles start at 3 o'clock, so the touch angle t becomes t - 90, and
            // subtracting 45 more centers the 90 degree arc on the finger: a finger at 90 draws
            // from -45 to 45.
            canvas.drawArc(
                    new RectF(strokeWidth * 2, strokeWidth * 2, viewSize - strokeWidth * 2, viewSize - strokeWidth * 2),
                    currentAngle - 135,
                    90,
                    false,
                    highlightPaint
            );
        }
        
        // Draw highlight shown briefly after release
        if (showHighlight) {
            canvas.drawArc(
                    new RectF(strokeWidth * 2, strokeWidth * 2, viewSize - strokeWidth * 2, viewSize - strokeWidth * 2),
                    currentAngle - 135,
                    90,
                    false,
                    pressedPaint
            );
        }
    }

    /**
     * Also chooses the arc paint, but does not invalidate, so the change shows on the next redraw.
     */
    public void setDraggable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }
    
    public void setOnPressDownListener(OnPressDownListener listener) {
        this.pressListener = listener;
    }

    /**
     * onPressDown fires on every touch-down and onPressUp on every lift, whether or not progress
     * changed.
     */
    public interface OnPressDownListener {
        void onPressDown();
        void onPressUp();
    }

    /**
     * onProgressStart gets the progress at touch-down, onProgressChanged fires on each move, and
     * onProgressEnd fires after a drag that changed progress or from setProgress with notify true.
     */
    public interface OnProgressListener {
        void onProgressStart(float progress);
        void onProgressEnd(float progress);
        void onProgressChanged(float progress);
    }
}
