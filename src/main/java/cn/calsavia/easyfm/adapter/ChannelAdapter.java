/*
 * Shows live channels in a RecyclerView where one row at a time is marked selected. Tapping a row
 * marks that entry selected and every other entry unselected, passes the position to an optional
 * ChannelClickListener, then redraws the whole list. setChannels copies the given entries into the
 * adapter's own list, so later additions or removals on the caller's list don't reach the adapter.
 * Every holder is built with the same shared click listener.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.ChannelViewHolder;
import cn.calsavia.easyfm.entity.OnAirLiveEntity;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter {

    private List<OnAirLiveEntity> channels;

    private ChannelClickListener clickListener;

    /**
     * Shared by every holder, and pos is the position that holder reports. Selection is updated
     * before the outside listener runs, so the listener already sees the new state. The full
     * redraw is needed because the previously selected row can be anywhere in the list.
     */
    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view, int pos) {
            for (int i = 0; i < channels.size(); i++) {
                channels.get(i).setSelected(pos == i);
            }
            if (clickListener != null) {
                clickListener.onClick(pos);
            }
            notifyDataSetChanged();
        }
    };

    public ChannelAdapter() {
        channels = new ArrayList<>();
    }

    /**
     * Replaces the contents instead of the reference, so the list made in the constructor stays
     * the adapter's own; a null argument makes addAll throw.
     */
    public void setChannels(List<OnAirLiveEntity> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ChannelClickListener clickListener) {
        this.clickListener = clickListener;
    }

@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChannelHolder(parent, viewType);
        }

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createChannelHolder builds every holder, whatever the view type.
        bindChannel((ChannelViewHolder) holder, position);
        }

@Override
public int getItemCount() {
        return channels.size();
        }

    public ChannelViewHolder createChannelHolder(@NonNull ViewGroup parent, int viewType) {
        return ChannelViewHolder.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false), itemClickListener);
    }

    public void bindChannel(ChannelViewHolder holder, int position) {
        holder.bind(channels.get(position));
    }

    public interface ChannelClickListener {
        void onClick(int pos);
    }
}
