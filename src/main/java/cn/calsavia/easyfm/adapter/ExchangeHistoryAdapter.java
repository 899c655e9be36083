/*
 * Shows exchange history records in a RecyclerView. Each row uses the layout_score_detail layout
 * through IncomeHolder and shows the record's commodity name, integral value and time. The list
 * can be given at construction or swapped later with setItems. Both keep the current list when
 * passed null, so getItemCount always has a list to size.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.IncomeHolder;
import cn.calsavia.easyfm.entity.OutGoingHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryAdapter extends RecyclerView.Adapter {
    private List<OutGoingHistoryBean> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((IncomeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Stores the caller's list reference instead of copying it, so later changes to that list show
     * on screen only after another notify call.
     */
    public void setItems(List<OutGoingHistoryBean> items){
        if(items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public ExchangeHistoryAdapter(List<OutGoingHistoryBean> items){
        if(items != null) this.items = items;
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
        holder.nameText.setText(items.get(position).getCommodityName());
        holder.scoreText.setText(items.get(position).getIntegralValue());
        holder.timeText.setText(items.get(position).getTime());
    }
}
