package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;

/**
 * Stand-in for MagicIndicator's SimplePagerTitleView (the MagicIndicator library is not served): a
 * centred one-line title drawn in the selected colour while its page is selected and in the normal
 * colour otherwise.
 */
public class SimplePagerTitleView extends TextView implements IMeasurablePagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = UIUtil.dip2px(context, 10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        setTextColor(normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    private int textWidth() {
        int width = (int) getPaint().measureText(getText().toString());
        return Math.min(width, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * These offsets are from this view's own left edge, while MagicIndicator's
     * SimplePagerTitleView adds getLeft() and so gives positions in its parent.
     */
    @Override
    public int getContentLeft() {
        return getLeftOffset();
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        return (int) (getHeight() / 2 - (metrics.bottom - metrics.top) / 2);
    }

    @Override
    public int getContentRight() {
        return getLeftOffset() + textWidth();
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        return (int) (getHeight() / 2 + (metrics.bottom - metrics.top) / 2);
    }

    private int getLeftOffset() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth()) / 2;
    }
}
