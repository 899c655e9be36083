/*
 * Lists exchange records under a single header row. Position 0 is a count header bound with
 * recordType, and each later position i shows the record at index i - 1. setRecords replaces the
 * whole list and refreshes everything, while setRecordType refreshes only the header. The item
 * count is always one more than the record count, so the header shows even when there are no
 * records.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.ExchangeCountViewHolder;
import cn.calsavia.easyfm.adapter.holder.ExchangeRecordViewHolder;
import cn.calsavia.easyfm.entity.ExchangeRecord;

import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter: setRecords copies the given items into it, so later changes to the
     * caller's list are not seen until the next call.
     */
    private List<ExchangeRecord> records = new ArrayList<>();

    private int recordType;

    public void setRecordType(int recordType) {
        this.recordType = recordType;
        // Only the header reads recordType, so only position 0 is rebound.
        notifyItemChanged(0);
    }


    public void setRecords(List<ExchangeRecord> records) {
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(i == 0) {
            return ExchangeCountViewHolder.create(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_exchange_record_head, viewGroup, false));
        }
        return ExchangeRecordViewHolder.create(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_exchange_record, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        // The holder type picks the binding. The index check keeps records.get in range, e.g.
        // position 1 shows records[0], and a position past the end binds nothing.
        if(u instanceof ExchangeCountViewHolder) {
            ((ExchangeCountViewHolder) u).bind(recordType);
        } else if(u instanceof ExchangeRecordViewHolder && i >= 1 && i - 1 < records.size()) {
            ((ExchangeRecordViewHolder) u).bind(records.get(i - 1));
        }
    }

    @Override
    public int getItemCount() {
        return records.size() + 1;
    }

    /**
     * Type 0 is the header, and type 1 is every record row. onCreateViewHolder picks the layout
     * from this value.
     */
    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

}
