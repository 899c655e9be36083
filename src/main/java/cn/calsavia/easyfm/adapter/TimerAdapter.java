/*
 * Shows timer options and saves the user's choice to preferences in one of two modes, set by
 * setWeekMode. In week mode each row toggles on its own, and its state is kept as one bit of the
 * "week" int, so several rows can be on at once. Otherwise a tap makes that row the only selected
 * one and saves its position under "timmer", with the current time under "timmer_current". Either
 * way the whole list is redrawn afterwards.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.adapter.holder.TimeSelectViewHolder;
import cn.calsavia.easyfm.entity.TimerBean;
import cn.calsavia.easyfm.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class TimerAdapter extends RecyclerView.Adapter {

    private List<TimerBean> timers;

    private boolean weekMode;

    public TimerAdapter() {
        timers = new ArrayList<>();
    }

    /**
     * A null argument is ignored. Otherwise the adapter keeps the caller's list itself, not a
     * copy, so selection changes from clicks show up in that list and in getData.
     */
    public void setData(List<TimerBean> timers){
        if (timers != null){
            this.timers = timers;
            notifyDataSetChanged();
        }
    }

    public List<TimerBean> getData(){
        return timers;
    }

    /**
     * No redraw here; the new mode applies from the next click.
     */
    public void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
    }

@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createTimerHolder(parent, viewType);
        }

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindTimer((TimeSelectViewHolder) holder, position);
        }

@Override
public int getItemCount() {
        return timers.size();
        }

    public TimeSelectViewHolder createTimerHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timer, parent, false);
        return new TimeSelectViewHolder(view);
    }

    public void bindTimer(TimeSelectViewHolder holder, int position) {
        holder.timeView.setText(timers.get(position).getTime());
        if (timers.get(position).isSelect()) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        // The position is captured at bind time. It stays current because every change here
        // redraws the whole list.
        holder.itemView.setOnClickListener(v -> onTimerClick(position, v));
    }

    private void onTimerClick(int position, View v){
        if(weekMode){
            // each bit of "week" marks one day, bit n for the item at position n
            int week = PreferenceUtils.getInt2(v.getContext(), "week");
            // A selected row is toggled off and an unselected one on; positions above 6 toggle the
            // row but change no bit.
            if(timers.get(position).isSelect()){
                timers.get(position).setSelect(false);
                switch (position) {
                    case 0:
                        // Each mask clears only this row's bit among bits 0–6 and also clears any
                        // bit above 6. For example, week 0b0000101 (rows 0 and 2) with row 2
                        // clicked gives 0b0000101 & 0b1111011 = 0b0000001.
                        week = week & 0b01111110;
                        break;
                    case 1:
                        week = week & 0b01111101;
                        break;
                    case 2:
                        week = week & 0b01111011;
                        break;
                    case 3:
                        week = week & 0b01110111;
                        break;
                    case 4:
                        week = week & 0b01101111;
                        break;
                    case 5:
                        week = week & 0b01011111;
                        break;
                    case 6:
                        week = week & 0b00111111;
                        break;
                }
            }else{
                timers.get(position).setSelect(true);
                switch (position) {
                    case 0:
                        // Each OR sets only this row's bit. For example, week 0b0000001 with row 3
                        // clicked gives 0b0001001.
                        week = 0b00000001 | week;
                        break;
                    case 1:
                        week = 0b00000010 | week;
                        break;
                    case 2:
                        week = 0b00000100 | week;
                        break;
                    case 3:
                        week = 0b00001000 | week;
                        break;
                    case 4:
                        week = 0b00010000 | week;
                        break;
                    case 5:
                        week = 0b00100000 | week;
                        break;
                    case 6:
                        week = 0b01000000 | week;
                        break;
                }
            }
            // The updated bits are written back on every click in week mode.
            PreferenceUtils.putInt2(v.getContext(), "week", week);
        }else{
            PreferenceUtils.putInt2(v.getContext(), "timmer", position);
            // Records when the choice was made, next to the chosen position.
            PreferenceUtils.putLong2(v.getContext(), "timmer_current", System.currentTimeMillis());
            // Every row is cleared before the tapped one is set, so exactly one row ends up
            // selected.
            for (int i = 0; i < timers.size(); i++) {
                timers.get(i).setSelect(false);
            }
            timers.get(position).setSelect(true);
        }
        notifyDataSetChanged();
    }
}
