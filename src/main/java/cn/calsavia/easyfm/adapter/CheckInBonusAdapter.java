/*
 * Shows a list of BonusInfo entries in a RecyclerView: onCreateViewHolder and onBindViewHolder
 * forward to createHolder and bindHolder, which inflate the bonus row layout and hand each entry
 * to a BonusViewHolder.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.BonusViewHolder;
import cn.calsavia.easyfm.entity.BonusInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for bind bonus item of the check in page.
 */
public class CheckInBonusAdapter extends RecyclerView.Adapter {
    private List<BonusInfo> items = new ArrayList<>();

    public BonusViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View layout = inflater.inflate(R.layout.item_check_in_bonus, parent, false);
        return BonusViewHolder.create(layout);
    }

    public void bindHolder(BonusViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show here. A null list is ignored and the current rows stay in place.
     */
    public void setItems(List<BonusInfo> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders for this adapter.
        bindHolder((BonusViewHolder)holder, position);
    }
}
