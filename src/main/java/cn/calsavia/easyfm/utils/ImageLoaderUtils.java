/*
 * Loads remote images into ImageViews with Glide, using a shared app placeholder.
 */
package cn.calsavia.easyfm.utils;

import android.widget.ImageView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;

import com.bumptech.glide.Glide;

public class ImageLoaderUtils {

    public static void loadImage(String url, ImageView iv) {
        // Using the application context ties the request to the app's lifecycle rather than to a
        // screen's. The same image is shown while loading and on failure.
        Glide.with(EZFMApplication.getInstance().getApplicationContext())
                .load(url)
                .placeholder(R.mipmap.icon_ezfm_bg)
                .error(R.mipmap.icon_ezfm_bg)
                .into(iv);
    }

    public static void loadCircleImage(String url, ImageView iv) {
        // This sets no error image and skips Glide's memory cache, so each load decodes again
        // instead of reusing an in-memory copy.
        Glide.with(EZFMApplication.getInstance().getApplicationContext())
                .load(url)
                .placeholder(R.mipmap.icon_ezfm_bg)
                .skipMemoryCache(true)
                .into(iv);
    }
}
