/*
 * Pages through images, building each page on demand as a full-size, center-cropped ImageView
 * loaded through ImageLoaderUtils from the entry's image. instantiateItem returns the ImageView
 * itself as the page key. That is why isViewFromObject compares by identity and destroyItem
 * removes the same object from the container.
 */
package cn.calsavia.easyfm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.calsavia.easyfm.entity.ImageBean;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private List<ImageBean> images;

    public ImagePagerAdapter(List<ImageBean> images){
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoaderUtils.loadImage(images.get(position).getImage(), imageView);
        // The page must be attached to the container here, because the pager only receives the
        // returned key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((ImageView) object);
    }
}
