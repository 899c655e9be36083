/*
 * Renders a mixed list of lane entries in three view types: category headers, ads and horizontally
 * scrollable sections. getItemViewType picks the type from each LaneInfoEntity, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then dispatches by
 * holder class. Every holder receives the MainActivity passed at construction.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.AdViewHolder;
import cn.calsavia.easyfm.adapter.holder.LaneSectionViewHolder;
import cn.calsavia.easyfm.adapter.holder.LaneViewHolder;
import cn.calsavia.easyfm.entity.LaneInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class LaneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LaneInfoEntity> lanes;

    private MainActivity activity;

    public LaneListAdapter(MainActivity activity) {
        this.lanes = new ArrayList<>();
        this.activity = activity;
    }

    public void setLanes(List<LaneInfoEntity> lanes) {
        this.lanes.clear();
        this.lanes.addAll(lanes);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These numbers must match getItemViewType. Any value other than 1 or 2 falls through to
        // the scrollable section holder.
        if (viewType == 1) {
            return LaneViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_category_head , parent , false) , activity);
        } else if (viewType == 2) {
            return AdViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lane_ad, parent, false), activity);
        } else {
            return LaneSectionViewHolder.create(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lane_scrollable, parent, false), activity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LaneSectionViewHolder) {
            ((LaneSectionViewHolder) holder).bindSection(lanes.get(position));
        } else if (holder instanceof LaneViewHolder) {
            // Type 1 already requires non-null data, so this check only matters if the data
            // changed after the type was chosen. The flag passed to bindLane is the inverse of
            // isHead.
            if (lanes.get(position).getData() != null) {
                ((LaneViewHolder) holder).bindLane(lanes.get(position), !lanes.get(position).isHead());
            }
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).bind(lanes.get(position).getAdEntity());
        }
    }

    // 1：分类头部，2：广告，0：可滚动的栏目
    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: a lane with style 1, rows 1 and data counts as a header
        // even if it also has an ad. Style 1 and rows 2 with an ad gives 2, and style 1 and rows 2
        // without an ad gives 0.
        if (lanes.get(position).getStyle() == 1 && lanes.get(position).getRows() == 1 && lanes.get(position).getData() != null) {
            return 1;
        } else if (lanes.get(position).getAdEntity() != null) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return lanes.size();
    }
}
