/*
 * Serves a fixed list of ready-made views as pages. setEnabled can shrink the pager to its first
 * page by reporting a count of 1 and hiding the second view. Views are added to and removed from
 * the container as the pager asks.
 */
package cn.calsavia.easyfm.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ToggleViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    public ToggleViewPagerAdapter(List<View> views) {
        this.views = views;
    }
    private boolean enabled = true;

    @Override
    public int getCount() {
        if (enabled) {
            // A null list gives zero pages while enabled. When disabled, the count is 1 whatever
            // the list size.
            return views == null ? 0 : views.size();
        } else {
            return 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    // 关闭时只保留第一页，并隐藏第二页
    public void setEnabled(boolean enabled) {
        if (views != null && views.size() > 1) {
            this.views.get(1).setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        // The flag is set before the notify call so the pager reads the new count. For example,
        // three views when disabled show only page 0.
        this.enabled = enabled;
        notifyDataSetChanged();
    }
}
