/*
 * Shows one selectable episode label, drawing a selected or normal background from the item's
 * flag, and reports taps on its click area to an optional listener.
 */
package cn.calsavia.easyfm.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.entity.SelectableItem;
import cn.calsavia.easyfm.listener.ItemClickListener;

public class EpisodeViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;

    public static EpisodeViewHolder create(View itemView, ItemClickListener listener) {
        return new EpisodeViewHolder(itemView, listener);
    }

    private EpisodeViewHolder(View view, ItemClickListener listener) {
        super(view);
        titleView = view.findViewById(R.id.text_title);
        if (listener != null) {
            // The listener receives the whole row view, not the tapped child, together with the
            // current adapter position.
            view.findViewById(R.id.click_view).setOnClickListener(v -> notifyClick(listener, view, v));
        }
    }

    private void notifyClick(ItemClickListener listener, View view, View v) {
        listener.onClick(view, getAdapterPosition());
    }

    public void bind(SelectableItem item) {
        titleView.setText(item.getLabel());
        // The background is set in both cases, so a recycled row drops its old selection look.
        titleView.setBackgroundResource(item.isSelect() ? R.drawable.bg_episode_selected : R.drawable.bg_episode);
    }
}
