/*
 * Shows one channel tile. bind loads the program image through Glide with crop options shared by
 * the holder. It marks the selected channel by hiding the cover overlay and scaling the image up,
 * while taps on the click area go to an optional listener with the holder's current adapter
 * position.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.OnAirLiveEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class ChannelViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private View coverView;
    private RequestOptions requestOptions;

    private ChannelViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_channel);
        coverView = itemView.findViewById(R.id.cover_channel);
        if (listener != null) {
            itemView.findViewById(R.id.click_view).setOnClickListener(v -> notifyClick(listener, v));
        }
        // Built once per holder and reused by every bind, so each load gets center crop and no
        // crossfade animation.
        requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        requestOptions.dontAnimate();
    }

    private void notifyClick(ItemClickListener listener, View v) {
        listener.onClick(v, getAdapterPosition());
    }

    public static ChannelViewHolder create(View view, ItemClickListener listener) {
        return new ChannelViewHolder(view, listener);
    }

    public void bind(OnAirLiveEntity onAirLiveEntity) {
        Glide.with(EZFMApplication.getInstance()).load(onAirLiveEntity.getProgramUrl())
                .apply(requestOptions).into(imageView);
        if (onAirLiveEntity.isSelected()) {
            coverView.setVisibility(View.GONE);
            // Only the selected branch animates to 1.2; the other branch resets the scale to 1
            // directly, so a recycled tile that was once selected shows at normal size.
            imageView.animate().scaleX(1.2f).scaleY(1.2f);
        } else {
            coverView.setVisibility(View.VISIBLE);
            imageView.setScaleX(1);
            imageView.setScaleY(1);
        }
    }
}
