/*
 * Holds the views of a downloaded-item row and a header title in public fields, for an adapter to
 * fill in directly; the constructor only looks the views up.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class DownloadedViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView, infoView, numView, sizeView, headerTitleView;
    public ImageView downloadedIcon, newIcon, categoryIcon;
    public DownloadedViewHolder(View view) {
        super(view);
        downloadedIcon = view.findViewById(R.id.iv_downloaded);
        categoryIcon = (ImageView) view.findViewById(R.id.iv_category);
        titleView = view.findViewById(R.id.tv_downloaded_title);
        infoView = (TextView) view.findViewById(R.id.tv_downloaded_info);
        numView = (TextView) view.findViewById(R.id.iv_downloaded_num);
        sizeView = (TextView) view.findViewById(R.id.tv_downloaded_size);
        newIcon = (ImageView) view.findViewById(R.id.iv_new);
        // findViewById returns null for any id not in the inflated layout, so the adapter may use
        // only the fields that its layout provides.
        headerTitleView = (TextView) view.findViewById(R.id.text_view_title);
    }
}
