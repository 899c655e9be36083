/*
 * Binds one advertisement banner into a list row and routes taps on it through the app's deep-link
 * handler. The constructor sizes the banner once from the screen width held in the application's
 * temporary data. Each bind loads the image, shows the tip label only for items marked as ads, and
 * attaches a click listener that captures that bind's item.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.entity.AdEntity;
import cn.calsavia.easyfm.utils.DeepLinkRouter;
import cn.calsavia.easyfm.utils.ImageLoaderUtils;

public class AdViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout adLayout;
    private ImageView adImage;
    private TextView tipText;

    /**
     * Kept so that a tap can hand the main screen to the deep-link router as the context for
     * whatever the link opens.
     */
    private MainActivity mainActivity;

    private AdViewHolder(View itemView, MainActivity activity) {
        super(itemView);
        adLayout = itemView.findViewById(R.id.view_ad);
        // Full screen width, height a third of it
        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        // Sizing happens once per holder, not per bind, because every banner shares the same
        // shape; for example, a width of 1080 gives a height of 360.
        layoutParams.width = EZFMApplication.getInstance().getTempData().getWidth();
        layoutParams.height = layoutParams.width / 3;
        adLayout.setLayoutParams(layoutParams);
        adImage =  itemView.findViewById(R.id.image_ad);
        tipText =  itemView.findViewById(R.id.tip_ad);

        this.mainActivity = activity;
    }

    public static AdViewHolder create(View itemView, MainActivity activity) {
        return new AdViewHolder(itemView, activity);
    }

    public void bind(AdEntity item) {
        // Forced visible on each bind so a reused row always shows its banner.
        adLayout.setVisibility(View.VISIBLE);
        ImageLoaderUtils.loadImage(item.getAdImageUrl(), adImage);

        // The literal comes first, so a null sign simply hides the tip rather than failing.
        if("isAD".equals(item.getSign())){
            tipText.setVisibility(View.VISIBLE);
        }else {
            tipText.setVisibility(View.GONE);
        }

        // Replaced on every bind, so a recycled row opens the link of its current item and not an
        // earlier one.
        adLayout.setOnClickListener(v->onAdClick(item,v));
    }

    private void onAdClick(AdEntity item, View v) {
        // The ad's info URL is parsed as given; what it opens depends entirely on how the router
        // handles that URI.
        Uri uri = Uri.parse(item.getAdInfoUrl());
        DeepLinkRouter.handleUri(mainActivity, uri);
    }

}
