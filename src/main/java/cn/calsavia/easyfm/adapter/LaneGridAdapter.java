/*
 * Shows lanes as grid items. The style and rows values given at construction are forwarded to
 * every LaneViewHolder3, which uses them for the item layout. Taps arrive through one shared click
 * listener at onLaneClick, which opens a fragment on MainActivity chosen by the lane's type.
 * Unknown types fall back to the history on-air screen.
 */
package cn.calsavia.easyfm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.LaneViewHolder3;
import cn.calsavia.easyfm.entity.LaneDataEntity;
import cn.calsavia.easyfm.fragment.LaneDetailFragment;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LaneGridAdapter extends RecyclerView.Adapter<LaneViewHolder3> {

    private List<LaneDataEntity> lanes;

    /**
     * Passed unchanged to each holder at creation; the adapter itself never reads it.
     */
    private int style;

    /**
     * Also handed unchanged to each holder at creation.
     */
    private int rows;

    private MainActivity activity;

    private ItemClickListener clickListener;

    public LaneGridAdapter(int style, int rows, MainActivity activity) {
        this.clickListener = (v, position) -> onLaneClick(v, position);
        this.lanes = new ArrayList<>();
        this.style = style;
        this.rows = rows;
        this.activity = activity;
    }

    /**
     * Copies the entries into the adapter-owned list and redraws every item.
     */
    public void setLanes(List<LaneDataEntity> lanes) {
        this.lanes.clear();
        this.lanes.addAll(lanes);
        notifyDataSetChanged();
    }

    @Override
    public LaneViewHolder3 onCreateViewHolder(ViewGroup parent, int position) {
        return LaneViewHolder3.create(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lane , parent , false), rows, style, clickListener);
    }

    @Override
    public void onBindViewHolder(LaneViewHolder3 holder, int position) {
        holder.bindData(lanes.get(position));
    }

    @Override
    public int getItemCount() {
        return lanes.size();
    }

    /**
     * "ezfm" opens MoreFragment with "history", and "other" opens it with "ezfm_rec_history".
     * "lane" opens LaneDetailFragment. The on-air types pass codes "4" for "more" (with null as
     * its third argument), "1", "3" and "5". Each on-air screen is tagged "onAir" plus the lane
     * id, so id 7 gives "onAir7". A null entry is skipped.
     */
    private void onLaneClick(View v, int position) {
        if (lanes.get(position) != null) {
            switch (lanes.get(position).getType()) {
                case "ezfm":
                    activity.showFragment(MoreFragment.newInstance("history", lanes.get(position).getTitle(), lanes.get(position).getId()));
                    break;
                case "lane":
                    activity.showFragment(LaneDetailFragment.newInstance(lanes.get(position).getTitle(), lanes.get(position).getId()));
                    break;
                //更多
                case "more":
                    activity.showFragment(OnAirFragment2.newInstance("4", lanes.get(position).getId(), null, "from_more"), "onAir" + lanes.get(position).getId());
                    break;
                case "other":
                    activity.showFragment(MoreFragment.newInstance("ezfm_rec_history", lanes.get(position).getTitle(), lanes.get(position).getId()));
                    break;
                case "ezfmHistory":
                    activity.showFragment(OnAirFragment2.newInstance("1", lanes.get(position).getId(), "1", "from_his"), "onAir" + lanes.get(position).getId());
                    break;
                case "recommend":
                    activity.showFragment(OnAirFragment2.newInstance("3", lanes.get(position).getId(), "1", "from_recommended"), "onAir" + lanes.get(position).getId());
                    break;
                case "otherHistory":
                    activity.showFragment(OnAirFragment2.newInstance("5", lanes.get(position).getId(), "1", "from_rec_his"), "onAir" + lanes.get(position).getId());
                    break;
                // Any unrecognised type, for example "news", opens the same screen as
                // "ezfmHistory": code "1" with "from_his".
                default:
                    activity.showFragment(OnAirFragment2.newInstance("1", lanes.get(position).getId(), "1", "from_his"), "onAir" + lanes.get(position).getId());
                    break;
            }
        }
    }
}
