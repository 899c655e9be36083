/*
 * Pages through a fixed list of ready-made views, adding each to the container when the pager
 * needs it and removing it afterwards; the view itself is the page key.
 */
package cn.calsavia.easyfm.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is added each time, so it must have no other parent when the pager
        // instantiates it.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view by its position in the list rather than the passed key; both point to
        // the same view while the list is unchanged.
        container.removeView(views.get(position));
    }
}
