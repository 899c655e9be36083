/*
 * Scales each page down as it moves away from the centre, to 85% at one page away, and lowers its
 * Z so that the centre page draws above its neighbours.
 */
package cn.calsavia.easyfm.view.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks the pages beside the centre one, so overlapping cards (a pager with a negative page
 * margin) show the centre card in front at full size.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page and ±1 one page away. Clamping keeps pages further
        // off at the smallest size. Half a page off, offset 0.5 scales the page to 1 - 0.15*0.5 =
        // 0.925.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        // A lower Z for the pages off centre draws the centre page above its neighbours where they
        // overlap.
        page.setTranslationZ(-offset);
    }
}
