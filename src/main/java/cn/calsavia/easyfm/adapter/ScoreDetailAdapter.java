/*
 * Shows the user's score income history, one IncomeHolder row per record with the task name, the
 * integral value prefixed by a plus sign, and the time. Rows are replaced with setItems, which
 * ignores null, or extended with appendItems, which notifies only the new range.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.IncomeHolder;
import cn.calsavia.easyfm.entity.IncomeHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class ScoreDetailAdapter extends RecyclerView.Adapter {
    private List<IncomeHistoryBean> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((IncomeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setItems(List<IncomeHistoryBean> items){
        if(items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public void appendItems(List<IncomeHistoryBean> items){
        // The size is taken before adding, so the inserted range starts at the old end; e.g. 20
        // rows plus 10 new ones notifies positions 20 to 29.
        int size = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(size, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public IncomeHolder createHolder(final ViewGroup parent, int viewType) {
        return new IncomeHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_score_detail, parent, false));
    }

    public void bindItem(IncomeHolder holder, final int position) {
        holder.nameText.setText(items.get(position).getTaskName());
        // Example: an integral value of "15" is displayed as "+15".
        holder.scoreText.setText(String.format("+%s", items.get(position).getIntegralValue()));
        holder.timeText.setText(items.get(position).getTime());
    }

}
