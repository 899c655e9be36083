package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator (the MagicIndicator library is not served): a
 * line under the selected title, as wide as the title (MODE_MATCH_EDGE) or as its text
 * (MODE_WRAP_CONTENT), moving along while the pager scrolls.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private int mode = MODE_MATCH_EDGE;
    private float yOffset;
    private final float lineHeight;
    private List<Integer> colors;
    private List<PositionData> positionDataList;
    private int position;
    private float positionOffset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        lineHeight = UIUtil.dip2px(context, 3);
    }

    /**
     * Any value is kept, and every mode but MODE_WRAP_CONTENT draws as MODE_MATCH_EDGE;
     * MagicIndicator throws IllegalArgumentException for a mode it does not support.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (positionDataList == null || positionDataList.isEmpty()) {
            return;
        }
        int current = Math.min(position, positionDataList.size() - 1);
        int next = Math.min(position + 1, positionDataList.size() - 1);
        PositionData from = positionDataList.get(current);
        PositionData to = positionDataList.get(next);
        float fromLeft = mode == MODE_WRAP_CONTENT ? from.mContentLeft : from.mLeft;
        float fromRight = mode == MODE_WRAP_CONTENT ? from.mContentRight : from.mRight;
        float toLeft = mode == MODE_WRAP_CONTENT ? to.mContentLeft : to.mLeft;
        float toRight = mode == MODE_WRAP_CONTENT ? to.mContentRight : to.mRight;
        lineRect.left = fromLeft + (toLeft - fromLeft) * positionOffset;
        lineRect.right = fromRight + (toRight - fromRight) * positionOffset;
        lineRect.bottom = getHeight() - yOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        if (colors != null && !colors.isEmpty()) {
            // Uses the current title's colour only, while MagicIndicator blends it toward the next
            // title's colour by positionOffset.
            paint.setColor(colors.get(current % colors.size()));
        }
        canvas.drawRect(lineRect, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Moves the line at once, while MagicIndicator's onPageSelected does nothing and leaves
        // the line to onPageScrolled.
        this.position = position;
        this.positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positionDataList = dataList;
        invalidate();
    }
}
