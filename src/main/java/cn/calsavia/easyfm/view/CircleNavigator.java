/*
 * Draws a centred row of equal dots for a pager and turns taps into page indices. onMeasure sizes
 * the view from the dot count, radius and spacing. onDraw and onTouchEvent both place the dots
 * through circleX, so what is drawn and what is hit-tested always agree. onPageSelected stores the
 * selected index and redraws, and the other pager callbacks do nothing. Each setter only stores
 * its value and invalidates, so the count and colours must be set before the row looks right.
 */
package cn.calsavia.easyfm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots for an image pager, one per page: the selected page's dot in the selected colour,
 * the others in the normal colour. Tapping a dot reports its index to the click listener.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    private int circleCount;
    private int normalCircleColor;
    private int selectedCircleColor;
    private int currentIndex;
    /**
     * radius and spacing are in pixels, fixed by the constructor at 3dp and 8dp of the screen
     * density; at density 2 they are 6px and 16px.
     */
    private final float radius;
    private final float spacing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCircleClickListener circleClickListener;

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        this.normalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        this.selectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    private float circleX(int index) {
        // The row is centred in the whole view width, and padding is ignored. With 3 dots, radius
        // 6 and spacing 16, the row is 36+32=68px wide. In a 168px view, dot 0 then sits at
        // 50+6=56, dot 1 at 84 and dot 2 at 112.
        float rowWidth = circleCount * 2 * radius + (circleCount - 1) * spacing;
        return (getWidth() - rowWidth) / 2 + radius + index * (2 * radius + spacing);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Math.max stops a count of 0 from giving a negative width. The height is one dot's
        // diameter plus one spacing of vertical room.
        int width = (int) (circleCount * 2 * radius + Math.max(0, circleCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + spacing) + getPaddingTop() + getPaddingBottom();
        // resolveSize lets an exact or a smaller limit from the parent override the size wanted
        // here.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred vertically in the view's height.
        float y = getHeight() / 2f;
        for (int i = 0; i < circleCount; i++) {
            paint.setColor(i == currentIndex ? selectedCircleColor : normalCircleColor);
            canvas.drawCircle(circleX(i), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, or with no dots, touches fall through to the default View handling.
        if (circleClickListener == null || circleCount == 0) {
            return super.onTouchEvent(event);
        }
        // Only the finger lift picks a dot. Every other action is still consumed and returns true,
        // so the rest of the gesture keeps coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The dot nearest by horizontal distance wins, so a tap anywhere, even past either end
            // of the row, selects some dot. The strict comparison lets ties keep the lower index.
            int nearest = 0;
            for (int i = 1; i < circleCount; i++) {
                if (Math.abs(event.getX() - circleX(i)) < Math.abs(event.getX() - circleX(nearest))) {
                    nearest = i;
                }
            }
            circleClickListener.onClick(nearest);
        }
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The index is not checked against circleCount; an index outside the range simply draws
        // every dot in the normal colour.
        currentIndex = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }
}
