/*
 * Full-screen intro of four images shown in a ViewPager, which also stores "wifi" as true when it
 * opens. onPageSelected records the current page, and onPageScrollStateChanged uses that page to
 * set draggingOnLastPage. onPageScrolled reads that flag. When the user drags on the last page and
 * the pager reports no movement past it, the activity stores "firstuse2" as true, opens
 * MainActivity and finishes itself. The page views are built up front in createPageViews, and the
 * adapter gives them their images as they are shown.
 */
package cn.calsavia.easyfm.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import java.util.ArrayList;

public class GuideActivity extends DefaultActivity {
    private ViewPager viewPager;
    private ArrayList<ImageView> pageViews;
    private boolean draggingOnLastPage;
    private int currentPage;

    /**
     * The order of this array sets the page order, and its length sets the page count and the last
     * index, which is 3 for four images.
     */
    private static final int[] pageImages = new int[]{R.mipmap.page01, R.mipmap.page02, R.mipmap.page03, R.mipmap.page04};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        viewPager = findViewById(R.id.vp_guide);

        PreferenceUtils.putBoolean2(this, "wifi", true);
        createPageViews();
        viewPager.setAdapter(new GuideActivity.PageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only a drag that starts on the last page gets here. There is no page beyond it,
                // so the pager reports position 3 with zero offset and zero pixels. Scrolling onto
                // page 3 from page 2 does not trigger this, because draggingOnLastPage was
                // computed while currentPage was still 2.
                if (position == pageImages.length - 1 && positionOffset == 0 && positionOffsetPixels == 0 && draggingOnLastPage) {
                    PreferenceUtils.putBoolean2(GuideActivity.this, "firstuse2", true);
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                    GuideActivity.this.finish();
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stays true only while dragging and the current page is the last. Any other
                // state or page clears it.
                draggingOnLastPage = (state == ViewPager.SCROLL_STATE_DRAGGING && currentPage == pageImages.length - 1);
            }
        });
    }

    /**
     * One view per entry of pageImages, so list index i is the view for page i, which
     * instantiateItem relies on.
     */
    private void createPageViews() {
        pageViews = new ArrayList<>();
        for (int i : pageImages) {
            ImageView pageView = new ImageView(this);
            pageViews.add(pageView);
        }
    }

    private class PageAdapter extends PagerAdapter {

        public int getCount() {
            return pageImages.length;
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the view itself as the page key, so identity is the right
            // match.
            return view == object;
        }

        /**
         * Each page reuses its prebuilt view and sets its background again every time the page is
         * created.
         */
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = pageViews.get(position);
            imageView.setBackgroundResource(pageImages[position]);
            container.addView(imageView);
            return imageView;
        }

        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
            container.removeView((View) view);
        }
    }
}
