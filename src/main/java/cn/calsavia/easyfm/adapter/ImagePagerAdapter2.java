/*
 * Builds a full-size, center-cropped ImageView for each URL whenever the pager asks for a page,
 * and loads the image through ImageLoaderUtils. The view is dropped when the page is destroyed,
 * and the ImageView itself serves as the page key.
 */
package cn.calsavia.easyfm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.calsavia.easyfm.utils.ImageLoaderUtils;

import java.util.List;

//轮播图
public class ImagePagerAdapter2 extends PagerAdapter {
    private List<String> imageUrls;

    public ImagePagerAdapter2(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is created on each call, so pages never reuse views.
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoaderUtils.loadImage(imageUrls.get(position), imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast works because instantiateItem returns the ImageView it added to the container.
        container.removeView((ImageView) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check is enough because the key returned by instantiateItem is the page view
        // itself.
        return view == o;
    }
}
