/*
 * Shows a reward list under a user header. Position 0 shows the current score as text, and each
 * later position shows the ExchangeEntity at index position - 1. setData replaces the list.
 * appendRecords adds a page and announces only the new rows. setScore refreshes just the header.
 * Tapping a goods row opens GoodsActivity with the score and the item's id, entity and type when
 * its status is 1; any other status shows an activity-ended toast.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.GoodsActivity;
import cn.calsavia.easyfm.adapter.holder.ExchangeGoodsViewHolder;
import cn.calsavia.easyfm.adapter.holder.ExchangeUserViewHolder;
import cn.calsavia.easyfm.entity.ExchangeEntity;
import cn.calsavia.easyfm.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExchangeRewardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as a long so it can go out as a long extra and be shown in the header through
     * String.valueOf. It stays 0 until setScore is called.
     */
    private long score = 0;
    /**
     * Entries here line up with adapter positions shifted by one for the header.
     */
    private List<ExchangeEntity> records = new ArrayList<>();

    public void appendRecords(List<ExchangeEntity> records) {
        int beforeSize = this.records.size();
        this.records.addAll(records);
        // The first new record sits at position beforeSize + 1 because of the header. With 4
        // records and 3 appended, the new rows are 5 to 7.
        notifyItemRangeInserted(beforeSize + 1, records.size());
    }

    /**
     * Copies the given items into the adapter's own list and rebinds everything, header included.
     */
    public void setData(List<ExchangeEntity> records) {
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * Only the header is rebound. Click listeners read score when tapped, so goods rows send the
     * new value without being rebound.
     */
    public void setScore(long score) {
        this.score = score;
        notifyItemChanged(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(i == 0) {
            return ExchangeUserViewHolder.create(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_score_reward_head, viewGroup, false));
        }
        return ExchangeGoodsViewHolder.create(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_score_reward, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        // A fresh listener is set on every bind. It holds the holder rather than a position, so it
        // works out which record was tapped at click time.
        if(u instanceof ExchangeGoodsViewHolder && i >= 1 && i - 1 < records.size()) {
            ExchangeGoodsViewHolder goodsHolder = (ExchangeGoodsViewHolder) u;
            goodsHolder.bind(records.get(i - 1));
            goodsHolder.clickView.setOnClickListener(new GoodsClickListener(goodsHolder));
        } else if(u instanceof ExchangeUserViewHolder) {
            ((ExchangeUserViewHolder) u).bind(String.valueOf(score));
        }
    }

    @Override
    public int getItemCount() {
        return records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Non-static, so it reads the adapter's current records and score each time it fires.
     */
    private class GoodsClickListener implements View.OnClickListener {
        private ExchangeGoodsViewHolder holder;

        GoodsClickListener(ExchangeGoodsViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Subtracts one for the header. A holder no longer in the adapter reports -1, giving
            // -2, and the header would give -1; the range check rejects both.
            int position = holder.getAdapterPosition() - 1;
            if(position >= 0 && position < records.size()) {
                // Status 1 opens the goods screen. Every other status only shows the
                // activity-ended message.
                if (records.get(position).getStatus() == 1) {
                    Intent intent = new Intent(holder.clickView.getContext(), GoodsActivity.class);
                    intent.putExtra("score", score);
                    Bundle bundle = new Bundle();
                    // The id goes as a string under "goodsId", and the whole entity as a
                    // Serializable under "exchange". The score set on the intent and the bundle
                    // merged by putExtras end up in the same extras.
                    bundle.putString("goodsId", String.valueOf(records.get(position).getId()));
                    bundle.putSerializable("exchange", records.get(position));
                    bundle.putInt("type", records.get(position).getType());
                    intent.putExtras(bundle);
                    holder.clickView.getContext().startActivity(intent);
                } else {
                    ToastUtils.showToastRes(holder.clickView.getContext(), R.string.activity_end);
                }
            }
        }
    }

}
