/*
 * Shows notifications as title-and-time rows, and tapping a row starts NotificationInfoActivity
 * with that notification's id, title and time as extras. Rows are created and filled by the public
 * createHolder and bindHolder, which the RecyclerView overrides call.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.NotificationInfoActivity;
import cn.calsavia.easyfm.adapter.holder.TitleTimeViewHolder;
import cn.calsavia.easyfm.entity.NotificationDetailBean;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter {
    private List<NotificationDetailBean> items = new ArrayList<>();

    public NotificationAdapter() {
    }

    /**
     * The given list is kept as the backing list rather than copied.
     */
    public NotificationAdapter(List<NotificationDetailBean> items) {
        this.items = items;
    }

    /**
     * Only the new range is announced: with 10 items and 5 appended, positions 10 to 14 are
     * reported as inserted.
     */
    public void appendItems(List<NotificationDetailBean> list) {
        int start = items.size();
        this.items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setItems(List<NotificationDetailBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public TitleTimeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new TitleTimeViewHolder(view);
    }

    public void bindHolder(TitleTimeViewHolder holder, int position) {
        holder.timeText.setText(items.get(position).getTime());
        holder.titleText.setText(items.get(position).getTitle());
        // The click captures the position at bind time, and openDetail reads that item from the
        // list when the tap happens.
        holder.itemView.setOnClickListener(view -> openDetail(holder, position, view));
    }

    private void openDetail(TitleTimeViewHolder holder, int position, View view) {
        Intent intent = new Intent(holder.itemView.getContext(), NotificationInfoActivity.class);
        intent.putExtra("id", items.get(position).getId());
        intent.putExtra("title", items.get(position).getTitle());
        intent.putExtra("time", items.get(position).getTime());
        holder.itemView.getContext().startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TitleTimeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
