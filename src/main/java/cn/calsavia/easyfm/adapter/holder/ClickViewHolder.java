/*
 * Generic row holder that forwards taps on the layout's click_view child to an item listener
 * together with the row's current adapter position. If no listener is given, no click handler is
 * set at all.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.listener.ItemClickListener;

public class ClickViewHolder extends RecyclerView.ViewHolder {




    private ClickViewHolder(View itemView, ItemClickListener itemClickListener) {
        super(itemView);
        if (itemClickListener != null) {
            // Only the click_view child receives taps, so touches elsewhere in the row are not
            // reported.
            itemView.findViewById(R.id.click_view).setOnClickListener(v -> onItemClick(itemClickListener, itemView, v));
        }
    }

    // Reports the whole item view, not the clicked child.
    private void onItemClick(ItemClickListener itemClickListener, View itemView, View v) {
        itemClickListener.onClick(itemView, getAdapterPosition());
    }

    public static ClickViewHolder create(View itemView, ItemClickListener itemClickListener) {
        return new ClickViewHolder(itemView, itemClickListener);
    }



}
