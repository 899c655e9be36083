/*
 * Holds the image, name text, click target and root view of a host row as public fields, for the
 * adapter to fill and wire up directly.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;

public class HostViewHolder extends RecyclerView.ViewHolder {

    public ImageView hostImage;
    public TextView hostNameText;
    public View clickView;
    /**
     * The row's whole item view, exposed alongside the other fields.
     */
    public View rootView;

    public HostViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        hostImage =  itemView.findViewById(R.id.iv_host);
        hostNameText = itemView.findViewById(R.id.tv_host);
        clickView = itemView.findViewById(R.id.click_view);
    }
}
