/*
 * Shows a list of episodes; setItems replaces the list, appendItems adds to its end, and both
 * redraw everything. Each bind attaches a click handler to the row's clickView. The handler asks
 * the hosting MainActivity to show an OnAirFragment2 for that episode, with the episode's
 * converted type and ID and a source tag that depends on the type.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.ProgramViewHolder;
import cn.calsavia.easyfm.entity.Episode;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter {

    private List<Episode> items;

    public MoreAdapter() {
        items = new ArrayList<>();
    }

    public void setItems(List<Episode> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<Episode> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it skip notify and won't show until the next
     * redraw.
     */
    public List<Episode> getItems() {
        return items;
    }

    public Episode getItem(int pos) {
        return items.get(pos);
    }

@Override
public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
        }

@Override
public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ProgramViewHolder) holder, position);
        }

@Override
public int getItemCount() {
        return items.size();
        }

    public ProgramViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        return ProgramViewHolder.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_more_item, parent, false));
    }

    public void bindItem(ProgramViewHolder holder, int position) {
        holder.bindProgram(items.get(position));
        // The position is captured at bind time. It stays current because both setItems and
        // appendItems redraw all rows, which rebinds each one.
        holder.clickView.setOnClickListener(v -> onItemClick(position, holder, v));
    }

    /**
     * The type comes from StringUtils.getType, and only "5" selects "from_rec_his". The host
     * context must be a MainActivity, or the cast throws. The fragment tag joins "onAir" with the
     * episode ID, so ID 42 gives "onAir42".
     */
    private void onItemClick(int position, ProgramViewHolder holder, View v) {
        String type = StringUtils.getType(items.get(position).getEpisodeType());
        String from = type.equals("5") ? "from_rec_his" : "from_more";
        ((MainActivity) holder.itemView.getContext()).showFragment(OnAirFragment2.newInstance(type,
                String.valueOf(items.get(position).getEpisodeID()), "1", from),
                "onAir"+String.valueOf(items.get(position).getEpisodeID()));
    }
}
