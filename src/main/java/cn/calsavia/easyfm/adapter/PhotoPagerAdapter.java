/*
 * Pages through photos given as URLs, one zoomable PhotoView per page filled by Glide; tapping a
 * photo finishes the activity that hosts it. Each page view serves as its own key, which
 * isViewFromObject checks by identity and destroyItem removes from the container.
 */
package cn.calsavia.easyfm.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.calsavia.easyfm.EZFMApplication;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener {
    private List<String> photoUrls;

    public PhotoPagerAdapter(List<String> items) {
        this.photoUrls = items;
    }

    @Override
    public int getCount() {
        return photoUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView imageView = new PhotoView(container.getContext());
        imageView.setOnViewTapListener(this);
        // Glide is started from the application instance, so the load follows the application's
        // lifecycle rather than the activity's.
        Glide.with(EZFMApplication.getInstance()).load(photoUrls.get(position)).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).finish();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
