/*
 * Pages through program cover images, building one full-size, center-cropped ImageView per page
 * from the program list given at construction. The view itself serves as the page key:
 * instantiateItem adds and returns it, isViewFromObject matches by identity, and destroyItem
 * removes it. Tapping a page opens MoreFragment for that program in the hosting MainActivity.
 */
package cn.calsavia.easyfm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.entity.AllProgramDetailBean;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.List;

public class ProgramImagePagerAdapter extends PagerAdapter {
    /**
     * The list passed in is kept, not copied, so the page count follows it and any change to it
     * needs notifyDataSetChanged.
     */
    private List<AllProgramDetailBean> programs;
    public ProgramImagePagerAdapter(List<AllProgramDetailBean> programs) {
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(params);

        // Set click listener
        imageView.setOnClickListener(v -> openProgram(position,container, v));

        ImageLoaderUtils.loadImage(programs.get(position).getPicUrl(), imageView);
        container.addView(imageView);
        return imageView;
    }

    /**
     * Source "ezfm" picks the "history" mode, and any other source, including null, picks
     * "ezfm_rec_history". The container's context must be a MainActivity, or the cast throws
     * ClassCastException.
     */
    private void openProgram(int position,ViewGroup container, View view) {
        if ("ezfm".equals(programs.get(position).getSource())) {
            ((MainActivity) container.getContext()).showFragment(MoreFragment.newInstance(
                    "history",
                    programs.get(position).getTitle(),
                    programs.get(position).getProgramId()
            ));
        } else {
            ((MainActivity) container.getContext()).showFragment(MoreFragment.newInstance(
                    "ezfm_rec_history",
                    programs.get(position).getTitle(),
                    programs.get(position).getProgramId()
            ));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the ImageView that instantiateItem added for this page.
        container.removeView((ImageView) object);
    }
}
