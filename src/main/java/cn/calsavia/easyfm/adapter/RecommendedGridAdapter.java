/*
 * Feeds a staggered grid of recommended programs, optionally topped by one full-width header row
 * that shows the whole header list. getItemViewType, getItemCount, onBindViewHolder and
 * onItemClick all use the same layout: when headerItems is non-empty, position 0 is the header
 * (view type 0) and a program's index is its position minus one; otherwise each position maps
 * directly into items. Clicks on program cards come back through itemClickListener into
 * onItemClick, which opens either a web page or a detail screen depending on the item's
 * advertisement flag and category id. Both lists are created in the constructor and refilled only
 * in place.
 */
package cn.calsavia.easyfm.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.calsavia.easyfm.EZFMApplication;
import cn.calsavia.easyfm.R;
import cn.calsavia.easyfm.activity.CommonWebView;
import cn.calsavia.easyfm.activity.GoodsActivity;
import cn.calsavia.easyfm.activity.MainActivity;
import cn.calsavia.easyfm.adapter.holder.LaneViewHolder;
import cn.calsavia.easyfm.adapter.holder.ProgramCardHolder;
import cn.calsavia.easyfm.constants.EventNames;
import cn.calsavia.easyfm.entity.RecommendedDetailBean;
import cn.calsavia.easyfm.fragment.MoreFragment;
import cn.calsavia.easyfm.fragment.OnAirFragment2;
import cn.calsavia.easyfm.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class RecommendedGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Method reference created once per adapter, so every card holder gets the same listener
     * instance, which routes into onItemClick.
     */
    private final ItemClickListener itemClickListener = this::onItemClick;
    private List<RecommendedDetailBean> headerItems;
    private List<RecommendedDetailBean> items;
    private MainActivity mainActivity;

    /**
     * A null argument leaves that list unchanged, and a non-null one replaces its contents in
     * place, so the adapter keeps reading the lists created in the constructor. Example:
     * setData(null, headers) updates only the header row and keeps the programs.
     */
    public void setData(List<RecommendedDetailBean> programs, List<RecommendedDetailBean> headers) {
        if (programs != null) {
            items.clear();
            items.addAll(programs);
        }
        if (headers != null) {
            headerItems.clear();
            headerItems.addAll(headers);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the current programs and refreshes the whole grid; the header row, if present,
     * stays at position 0.
     */
    public void addItems(List<RecommendedDetailBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public RecommendedGridAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        items = new ArrayList<>();
        headerItems = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with two headers, position 0 gives type 0 and position 3 gives type 1; with no
        // headers, even position 0 gives type 1.
        return (position != 0 || headerItems.size() <= 0) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The header list takes one extra slot, because all headerItems are shown in a single row;
        // e.g. 5 programs plus any headers gives 6 positions.
        if (headerItems.size() > 0) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header row is marked full span so it covers every column of the staggered grid;
        // program cards take one column each.
        if (holder instanceof LaneViewHolder) {
        ((LaneViewHolder) holder).bindRecommended(headerItems);
        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
        } else if (holder instanceof ProgramCardHolder) {
            // Subtracts one when the header holds position 0; e.g. position 4 binds items.get(3).
            if (headerItems == null || headerItems.size() <= 0) {
                ((ProgramCardHolder) holder).bindRecommended(items.get(position));
            } else {
                ((ProgramCardHolder) holder).bindRecommended(items.get(position - 1));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType returns 0 only for the header position, so the category head layout is
        // inflated only for that row type.
        if (viewType == 0) {
            return LaneViewHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_head, parent, false), mainActivity);
        }
        return ProgramCardHolder.create(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_gird, parent, false), itemClickListener);
    }

    /**
     * Opens the screen for a tapped program card; position arrives as an adapter position that
     * counts the header row.
     */
    private void onItemClick(View v, int position) {
        // the header row shifts program positions by one
        if (headerItems != null && headerItems.size() > 0) {
            position--;
        }
        // Advertisements and items with category id "3" or "20" report the read-recommend mission
        // to the application and then open the item's media URL in CommonWebView.
        if (items.get(position).isAdvertisement() || "3".equals(items.get(position).getCategoryId()) || "20".equals(items.get(position).getCategoryId())) {
            EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
            Intent intent = new Intent(mainActivity, CommonWebView.class);
            intent.putExtra("url", items.get(position).getMediaUrl());
            mainActivity.startActivity(intent);
            return;
        }
        String id = items.get(position).getProgramId();
        String categoryId = items.get(position).getCategoryId();
        // Every branch except the default reports the read-recommend mission first. Categories 100
        // and 200 open a MoreFragment list, while 101, 102, 201, 202 and 300 open OnAirFragment2
        // with different type and source arguments, each tagged "onAir" plus the program id.
        // Category 400 starts GoodsActivity with the program id passed as goodsId.
        switch (categoryId) {
            case "100":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(MoreFragment.newInstance("history", items.get(position).getTitle(), id));
                return;
            case "101":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(OnAirFragment2.newInstance("1", id, "1", "from_his"),
                        "onAir" + id);
                return;
            case "102":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(OnAirFragment2.newInstance("2", id, "1", "from_selection"),
                        "onAir" + id);
                return;
            case "200":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(MoreFragment.newInstance("ezfm_rec_history", items.get(position).getTitle(), id));
                return;
            case "201":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(OnAirFragment2.newInstance("5", id, "1", "from_rec_his"),
                        "onAir" + id);
                return;
            case "202":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(OnAirFragment2.newInstance("6", id, "1", "from_rec_sel"),
                        "onAir" + id);
                return;
            case "300":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                mainActivity.showFragment(OnAirFragment2.newInstance("4", items.get(position).getProgramId(), null, "from_recommended"),
                        "onAir" + id);
                return;
            case "400":
                EZFMApplication.getInstance().completeMission(EventNames.readRecommendEvent, null);
                Intent intent2 = new Intent(mainActivity, GoodsActivity.class);
                intent2.putExtra("goodsId", id);
                mainActivity.startActivity(intent2);
                return;
            // Any other category opens OnAirFragment2 with type "3", keyed by getId() rather than
            // the program id, and reports no mission; the fragment tag still uses the program id.
            default:
                mainActivity.showFragment(OnAirFragment2.newInstance("3", items.get(position).getId(), "1", "from_recommended"),
                        "onAir" + id);
                return;
        }
    }
}
